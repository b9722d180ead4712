/*
 * Registration request holding phone, nickname, SMS code and password, plus the device IMEI and
 * the inherited device fields, all set in the constructor.
 */
package com.cydevex.woniuguanjia.api.bean.account;

import com.cydevex.woniuguanjia.api.bean.RequestBase;
import com.cydevex.woniuguanjia.utils.CoreUtils;

import jake.yang.core.library.app.Core;

/**
 * 注册账号请求
 */

public class RequestRegisterBean extends RequestBase<RequestRegisterBean> {

    //手机号码
    private String phone;

    //用户昵称
    private String nickname;

    //短信验证码
    private String sms_code;

    //新密码
    private String password;

    public String imei;

    /**
     * newPassword is stored under the name password, and smsCode under sms_code.
     */
    public RequestRegisterBean(String phone, String nickname, String smsCode, String newPassword) {
        this.phone = phone;
        this.nickname = nickname;
        sms_code = smsCode;
        password = newPassword;
        // The IMEI comes from the application context at construction time.
        this.imei = CoreUtils.getImei(Core.getApplicationContext());
    }
}
