/*
 * Request wrapper for the app version query. The no-argument constructor fixes the control code,
 * and Body always sends os_type "1".
 */
package com.cydevex.woniuguanjia.bean.update;

import com.cydevex.woniuguanjia.bean.RequestBeanBase;
import com.cydevex.woniuguanjia.bean.RequestBodyBaseBean;

public class RequestAppVersionBean extends RequestBeanBase<RequestAppVersionBean> {
    public RequestAppVersionBean(String request_ctrl) {
        super(request_ctrl);
    }

    public RequestAppVersionBean() {
        super("200015");
    }

    static class Body extends RequestBodyBaseBean<Body> {
        String os_type = "1";
    }
}
