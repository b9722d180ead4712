/*
 * Request wrapper for renaming a door lock. The package-private constructor fixes the control code
 * and the public one takes any code. Body holds the user, device and bind ids plus the new device
 * name, all set once in its constructor.
 */
package com.cydevex.woniuguanjia.bean.update;

import com.cydevex.woniuguanjia.bean.RequestBeanBase;
import com.cydevex.woniuguanjia.bean.RequestBodyBaseBean;

public class RequestChangeDoorLookNameBean extends RequestBeanBase<RequestChangeDoorLookNameBean> {
    public RequestChangeDoorLookNameBean(String request_ctrl) {
        super(request_ctrl);
    }

    RequestChangeDoorLookNameBean() {
        super("200035");
    }

    static class Body extends RequestBodyBaseBean<Body> {
        private String user_id;
        private String device_id;
        private String bind_id;
        private String device_name;

        public Body(String user_id, String device_id, String bind_id, String device_name) {
            this.user_id = user_id;
            this.device_id = device_id;
            this.bind_id = bind_id;
            this.device_name = device_name;
        }
    }
}
