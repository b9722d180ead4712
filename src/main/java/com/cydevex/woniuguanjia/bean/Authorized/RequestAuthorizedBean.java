/*
 * Request envelope for using a temporary authorization code. The no-argument constructor presets
 * this request's protocol code.
 */
package com.cydevex.woniuguanjia.bean.Authorized;

import com.cydevex.woniuguanjia.bean.RequestBeanBase;
import com.cydevex.woniuguanjia.bean.RequestBodyBaseBean;

/**
 * 使用授权码
 */
public class RequestAuthorizedBean extends RequestBeanBase<RequestAuthorizedBean> {

    public RequestAuthorizedBean(String protocol) {
        super(protocol);
    }

    RequestAuthorizedBean(){
        super("200040");
    }

    /**
     * The Gson field names of Body become the JSON keys that RequestBodyBaseBean encrypts.
     */
    static class Body extends RequestBodyBaseBean<Body> {

        String temporary_authorization_code;

        Body(String code) {
            this.temporary_authorization_code = code;
        }
    }

}
