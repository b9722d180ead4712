/*
 * Request envelope fixed to function code "200092" by the no-argument constructor, while the other
 * constructor passes any code to the base class. The nested Body carries five strings: user_id,
 * bind_id, non_controller_bind_id, device_id and delete_flag.
 */
package com.cydevex.woniuguanjia.bean.delete;

import com.cydevex.woniuguanjia.bean.RequestBeanBase;
import com.cydevex.woniuguanjia.bean.RequestBodyBaseBean;

public class RequestDeleteAppBean extends RequestBeanBase<RequestDeleteAppBean> {

    private static final String FUNCTION_CODE = "200092";

    public RequestDeleteAppBean() {
        this(FUNCTION_CODE);
    }

    public RequestDeleteAppBean(String function_code) {
        super(function_code);
    }

    /**
     * The Body fields are private and set only through the constructor, with no setters here, so a
     * body's values are fixed once built.
     */
    public static class Body extends RequestBodyBaseBean<Body> {
        private String user_id;
        private String bind_id;
        private String non_controller_bind_id;
        private String device_id;
        private String delete_flag;

        /**
         * The arguments are stored in the order given, with no checks, so null or empty strings
         * pass through unchanged.
         */
        public Body(String user_id,
                    String bind_id,
                    String non_controller_bind_id,
                    String device_id,
                    String delete_flag) {
            this.user_id = user_id;
            this.bind_id = bind_id;
            this.non_controller_bind_id = non_controller_bind_id;
            this.device_id = device_id;
            this.delete_flag = delete_flag;
        }

    }

}
