/*
 * Request holding a login token and a host ID, both assigned once by the constructor.
 */
package com.cydevex.woniuguanjia.api.bean.reset;

import com.cydevex.woniuguanjia.api.bean.RequestBase;

public class RequestResetDeviceBean extends RequestBase<RequestResetDeviceBean>{

    private String token;           // 用户登录token。
    private String pdev_id;         // 通讯主机ID。

    /**
     * Both parameters are Strings, so swapped arguments still compile.
     */
    public RequestResetDeviceBean(String token,String pdev_id){
        this.token = token;
        this.pdev_id = pdev_id;
    }
}
