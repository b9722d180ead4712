/*
 * Request envelope for generating an authorization. Its package-private constructor fixes the
 * protocol code, and its nested body carries user, bind and device ids.
 */
package com.cydevex.woniuguanjia.bean.Authorized;

import com.cydevex.woniuguanjia.bean.RequestBeanBase;
import com.cydevex.woniuguanjia.bean.RequestBodyBaseBean;

public class RequestGeneratedAuthorizedBean extends RequestBeanBase<RequestGeneratedAuthorizedBean> {

    public RequestGeneratedAuthorizedBean(String protocol) {
        super(protocol);
    }


    RequestGeneratedAuthorizedBean() {
        super("200039");
    }

    /**
     * Because this extends the raw RequestBodyBaseBean type, toSecurityData here accepts any body,
     * not only Body.
     */
    static class Body extends RequestBodyBaseBean {

        String user_id;
        String bind_id;
        String device_id;

        public Body(String user_id, String bind_id, String device_id) {
            this.user_id = user_id;
            this.bind_id = bind_id;
            this.device_id = device_id;
        }
    }

}
