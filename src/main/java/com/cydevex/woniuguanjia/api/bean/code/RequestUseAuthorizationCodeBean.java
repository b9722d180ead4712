/*
 * Wraps one temp_code, with no token field, for an authorization-code request, and the constructor
 * sets it once.
 */
package com.cydevex.woniuguanjia.api.bean.code;

import com.cydevex.woniuguanjia.api.bean.RequestBase;

/**
 *  请求客户
 * Request
 */

public class RequestUseAuthorizationCodeBean extends RequestBase<RequestUseAuthorizationCodeBean> {

  /**
   * temp_code : _______
   */

  private String temp_code;

  public RequestUseAuthorizationCodeBean(String temp_code) {
    this.temp_code = temp_code;
  }
}
