/*
 * Password-reset request: the constructor sets the phone, SMS code and new password once,
 * alongside the inherited device fields.
 */
package com.cydevex.woniuguanjia.api.bean.account;

import com.cydevex.woniuguanjia.api.bean.RequestBase;

/**
 * 找回密码请求
 */

public class RequestFindPasswordBean extends RequestBase<RequestFindPasswordBean> {

    //需要重置密码的手机号码
    private String phone;

    //短信验证码
    private String sms_code;

    //新密码(服务器需要的密码)
    private String new_password;

    public RequestFindPasswordBean(String phone, String verCode, String newPassword) {
        this.phone = phone;
        // The verCode argument is stored as sms_code.
        sms_code = verCode;
        new_password = newPassword;
    }
}
