/*
 * Holds the user token and the pdev_id for a bind-device error request, and the constructor is the
 * only place either field is set.
 */
package com.cydevex.woniuguanjia.api.bean.bind;

import com.cydevex.woniuguanjia.api.bean.RequestBase;

/**
 *  请求客户
 * Request
 */

public class RequestBindDeviceErrorBean extends RequestBase<RequestBindDeviceErrorBean> {

  /**
   * token : ________ (需要填用户的token)
   */

  private String token;
  /**
   *  "pdev_id":"D6258002",
   */

  private String pdev_id;

  public RequestBindDeviceErrorBean(String token, String pdev_id) {
    this.token = token;
    this.pdev_id = pdev_id;
  }
}
