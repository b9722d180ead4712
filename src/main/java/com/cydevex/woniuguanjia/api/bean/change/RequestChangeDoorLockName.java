/*
 * Bundles the token, pdev_id and new_pdev_name for a rename request, and the constructor is the
 * only place the three fields are set.
 */
package com.cydevex.woniuguanjia.api.bean.change;

import com.cydevex.woniuguanjia.api.bean.RequestBase;

/**
 * Request
 */

public class RequestChangeDoorLockName extends RequestBase<RequestChangeDoorLockName> {


  /**
   * pdev_id : ___________
   * new_pdev_name : ___________
   * token : ___________
   */

  private String token;
  private String pdev_id;
  private String new_pdev_name;

  /**
   * All three parameters are Strings, so swapping pdev_id and new_pdev_name still compiles.
   */
  public RequestChangeDoorLockName(String token, String pdev_id, String new_pdev_name) {
    this.token = token;
    this.pdev_id = pdev_id;
    this.new_pdev_name = new_pdev_name;
  }
}
