/*
 * Request wrapper for a factory-setting call. The no-argument constructor fixes the control code
 * passed to RequestBeanBase, the other accepts any code, and the nested Body carries the user,
 * device and bind ids.
 */
package com.cydevex.woniuguanjia.bean.setting;

import com.cydevex.woniuguanjia.bean.RequestBeanBase;
import com.cydevex.woniuguanjia.bean.RequestBodyBaseBean;

public class RequestFactorySettingBean extends RequestBeanBase<RequestFactorySettingBean> {
    public RequestFactorySettingBean(String request_ctrl) {
        super(request_ctrl);
    }

    RequestFactorySettingBean() {
        super("200038");
    }

    static class Body extends RequestBodyBaseBean<Body> {
        String user_id;
        String device_id;
        String bind_id;

        public Body(String user_id, String device_id, String bind_id) {
            this.user_id = user_id;
            this.device_id = device_id;
            this.bind_id = bind_id;
        }
    }
}
