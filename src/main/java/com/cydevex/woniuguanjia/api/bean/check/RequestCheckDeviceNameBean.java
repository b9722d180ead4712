/*
 * Pairs the user token with a pdev_name to check, such as the sample name in the field comment,
 * and the constructor sets both.
 */
package com.cydevex.woniuguanjia.api.bean.check;

import com.cydevex.woniuguanjia.api.bean.RequestBase;

/**
 *  请求客户
 * Request
 */

public class RequestCheckDeviceNameBean extends RequestBase<RequestCheckDeviceNameBean> {

  /**
   * token : ________ (需要填用户的token)
   * pdev_name : 1单元1001室大门
   */

  private String token;
  private String pdev_name;

  public RequestCheckDeviceNameBean(String token, String pdev_name) {
    this.token = token;
    this.pdev_name = pdev_name;
  }
}
