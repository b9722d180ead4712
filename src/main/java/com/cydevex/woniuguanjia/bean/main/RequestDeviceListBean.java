/*
 * Builds the request for the device list: the outer class passes a fixed code to its base class,
 * and the nested Body carries the user id given at construction.
 */
package com.cydevex.woniuguanjia.bean.main;

import com.cydevex.woniuguanjia.bean.RequestBeanBase;
import com.cydevex.woniuguanjia.bean.RequestBodyBaseBean;

/**
 * 获取设备列表的请求数据
 */
public class RequestDeviceListBean extends RequestBeanBase<RequestDeviceListBean> {

    public RequestDeviceListBean() {
        // Every instance gets this same fixed code, because the constructor takes no arguments.
        super("200021");
    }

    /**
     * 获取设备列表的请求体
     */
    public static class Body extends RequestBodyBaseBean<Body> {

        String user_id ;

        public Body( String user_id) {
            this.user_id = user_id ;
        }
    }
}
