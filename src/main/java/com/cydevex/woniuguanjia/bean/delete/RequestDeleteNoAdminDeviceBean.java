/*
 * Envelope for function code "200036", with a Body holding user, device and bind ids.
 */
package com.cydevex.woniuguanjia.bean.delete;

import com.cydevex.woniuguanjia.bean.RequestBeanBase;
import com.cydevex.woniuguanjia.bean.RequestBodyBaseBean;

/**
 * 非管理员删除绑定设备请求
 */
public class RequestDeleteNoAdminDeviceBean extends RequestBeanBase<RequestDeleteNoAdminDeviceBean> {

    private static final String FUNCTION_CODE = "200036";

    /**
     * This constructor is package-private, so only classes in this package can get the default
     * code; other callers must supply one.
     */
    RequestDeleteNoAdminDeviceBean() {
        this(FUNCTION_CODE);
    }

    public RequestDeleteNoAdminDeviceBean(String function_code) {
        super(function_code);
    }

    /**
     * Body is package-private with package-visible fields, so it can only be built and read within
     * this package.
     */
    static class Body extends RequestBodyBaseBean<Body> {
        String user_id;
        String device_id;
        String bind_id;

        public Body(String user_id,
                    String device_id,
                    String bind_id) {
            this.user_id = user_id;
            this.device_id = device_id;
            this.bind_id = bind_id;
        }
    }
}
