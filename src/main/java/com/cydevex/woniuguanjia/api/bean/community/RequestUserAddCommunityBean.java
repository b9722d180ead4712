/*
 * Collects the token and a user's phone, nickname, gender, building_id, entrance, floor and door
 * for an add-to-community request, and the constructor sets every field.
 */
package com.cydevex.woniuguanjia.api.bean.community;

import com.cydevex.woniuguanjia.api.bean.RequestBase;

/**
 *  请求客户
 * Request
 */

public class RequestUserAddCommunityBean extends RequestBase<RequestUserAddCommunityBean> {

  /**
   * phone : ______________
   * nickname : ______________
   * gender : man
   * building_id : 1533103358
   * entrance : 1
   * floor : 1
   * door : 1
   * token : ______________
   */

  private String token;
  private String phone;
  private String nickname;
  private String gender;
  /**
   * building_id alone is an int, like the unquoted sample 1533103358 above, while entrance, floor
   * and door are Strings even though their samples are numbers.
   */
  private int building_id;
  private String entrance;
  private String floor;
  private String door;

  public RequestUserAddCommunityBean(String token,String phone, String nickname, String gender,
      int building_id, String entrance, String floor, String door) {
    this.token = token;
    this.phone = phone;
    this.nickname = nickname;
    this.gender = gender;
    this.building_id = building_id;
    this.entrance = entrance;
    this.floor = floor;
    this.door = door;
  }
}
