/*
 * Request wrapper for a name update. The package-private constructor fixes the control code and
 * the public one accepts any. Body holds the user, bind and device ids, non_controller_bind_id,
 * name_by_controller and update_flag, all passed to its constructor as strings in that order.
 */
package com.cydevex.woniuguanjia.bean.update;

import com.cydevex.woniuguanjia.bean.RequestBeanBase;
import com.cydevex.woniuguanjia.bean.RequestBodyBaseBean;

public class RequestKeyNameBean extends RequestBeanBase<RequestKeyNameBean> {
    public RequestKeyNameBean( String request_ctrl) {
        super(request_ctrl);
    }

    RequestKeyNameBean() {
        super("200093");
    }

    static class Body extends RequestBodyBaseBean<Body> {
        String user_id;
        String bind_id;
        String device_id;
        String non_controller_bind_id;
        String name_by_controller;
        String update_flag;

        public Body(String user_id, String bind_id, String device_id,
                    String non_controller_bind_id, String name_by_controller, String update_flag) {
            this.user_id = user_id;
            this.bind_id = bind_id;
            this.device_id = device_id;
            this.non_controller_bind_id = non_controller_bind_id;
            this.name_by_controller = name_by_controller;
            this.update_flag = update_flag;
        }
    }
}
