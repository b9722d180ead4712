/*
 * Login request that carries phone, password and the device IMEI along with the inherited device
 * and version fields.
 */
package com.cydevex.woniuguanjia.api.bean.account;

import com.cydevex.woniuguanjia.api.bean.RequestBase;
import com.cydevex.woniuguanjia.utils.CoreUtils;

import jake.yang.core.library.app.Core;

/**
 * 请求登录接口所需的参数
 */
public class RequestLoginBean extends RequestBase<RequestLoginBean> {
    public String phone;

    public String password;

    public String imei;


    public RequestLoginBean(String phone, String password) {
        this.phone = phone;
        this.password = password;
        // The IMEI is read once, at construction, from the application context returned by Core.
        this.imei = CoreUtils.getImei(Core.getApplicationContext());
    }
}
