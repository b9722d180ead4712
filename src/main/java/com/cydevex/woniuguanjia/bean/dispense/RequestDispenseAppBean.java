/*
 * Request bean for dispensing an app key, built on RequestBeanBase with a request code. The
 * no-argument constructor fixes the code "200026", while the public one takes any code. The nested
 * Body holds the string fields for the request: user, bind and device ids, the receiver's name,
 * phone number and type, and the expire time, which is a string here.
 */
package com.cydevex.woniuguanjia.bean.dispense;

import com.cydevex.woniuguanjia.bean.RequestBeanBase;
import com.cydevex.woniuguanjia.bean.RequestBodyBaseBean;

public class RequestDispenseAppBean extends RequestBeanBase<RequestDispenseAppBean> {


    public RequestDispenseAppBean(String code) {
        super(code);
    }

    /**
     * Package-private, so only classes in this package can create the bean with the default code.
     */
    RequestDispenseAppBean() {
        super("200026");
    }

    static class Body extends RequestBodyBaseBean<Body> {
        String user_id;
        String bind_id;
        String device_id;
        String non_controller_name;
        String non_controller_phone_number;
        String expire_time;
        String non_controller_type;

        /**
         * Every field is set from the argument in the same position, with no checks, so null
         * arguments stay null.
         */
        public Body(String user_id, String bind_id, String device_id, String non_controller_name, String non_controller_phone_number, String expire_time, String non_controller_type) {
            this.user_id = user_id;
            this.bind_id = bind_id;
            this.device_id = device_id;
            this.non_controller_name = non_controller_name;
            this.non_controller_phone_number = non_controller_phone_number;
            this.expire_time = expire_time;
            this.non_controller_type = non_controller_type;
        }
    }


}
