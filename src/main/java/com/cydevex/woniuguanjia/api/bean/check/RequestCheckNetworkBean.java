/*
 * Wraps only the token for a network-check request, and the constructor is the single place it is
 * set.
 */
package com.cydevex.woniuguanjia.api.bean.check;

import com.cydevex.woniuguanjia.api.bean.RequestBase;

/**
 *  请求客户
 * Request
 */

public class RequestCheckNetworkBean extends RequestBase<RequestCheckNetworkBean> {

  /**
   * token : _________
   */

  private String token;

  public RequestCheckNetworkBean(String token) {
    this.token = token;
  }
}
