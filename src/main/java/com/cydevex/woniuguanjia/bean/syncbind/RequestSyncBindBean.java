/*
 * Builds the request that syncs a controller's bound door lock, with the nested Body holding its
 * five string fields.
 */
package com.cydevex.woniuguanjia.bean.syncbind;

import com.cydevex.woniuguanjia.bean.RequestBeanBase;
import com.cydevex.woniuguanjia.bean.RequestBodyBaseBean;

/**
 * 同步绑定控制器的门锁
 */

public class RequestSyncBindBean extends RequestBeanBase<RequestSyncBindBean>{

    public RequestSyncBindBean() {
        // Every instance passes the same fixed code up, so all sync-bind requests are tagged alike
        // whatever their body.
        super("200025");
    }

    public static class Body extends RequestBodyBaseBean<Body>{
        public String user_id;
        public String controller_bind_id;
        public String bind_id;
        public String device_id;
        public String operate_flag;

        /**
         * Fields are stored exactly as given, with no checks or defaults, so nulls pass through.
         */
        public Body(String user_id, String controller_bind_id, String bind_id, String device_id, String operate_flag) {
            this.user_id = user_id;
            this.controller_bind_id = controller_bind_id;
            this.bind_id = bind_id;
            this.device_id = device_id;
            this.operate_flag = operate_flag;
        }
    }
}
