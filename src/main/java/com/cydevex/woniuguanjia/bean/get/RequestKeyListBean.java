/*
 * Request bean for a device's key list, with default code "200091" and a public constructor for
 * any code. Body carries user, bind and device ids, and extends the raw RequestBodyBaseBean type.
 */
package com.cydevex.woniuguanjia.bean.get;

import com.cydevex.woniuguanjia.bean.RequestBeanBase;
import com.cydevex.woniuguanjia.bean.RequestBodyBaseBean;

public class RequestKeyListBean extends RequestBeanBase<RequestKeyListBean> {


    public RequestKeyListBean(String code) {
        super(code);
    }

    public RequestKeyListBean() {
        super("200091");
    }


    public static class Body extends RequestBodyBaseBean {
        public String user_id;
        public String bind_id;
        public String device_id;

        public Body(String user_id, String bind_id, String device_id) {
            this.user_id = user_id;
            this.bind_id = bind_id;
            this.device_id = device_id;
        }

    }
}
