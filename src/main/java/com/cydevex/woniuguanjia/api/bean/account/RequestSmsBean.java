/*
 * Request body for an SMS code, made of the phone plus an sms_type string picked from an int type
 * constant.
 */
package com.cydevex.woniuguanjia.api.bean.account;

import com.cydevex.woniuguanjia.api.bean.RequestBase;

public class RequestSmsBean extends RequestBase<RequestSmsBean> {

    public String phone;                //手机号
    private String sms_type;             //短信类型

    /**
     * Private, so outside callers reach the signup type only through the one-argument constructor.
     */
    private static final int TYPE_REGISTER = 0; //注册
    public static final int TYPE_ACTIVATION = 1;   //激活
    public static final int TYPE_FIND_PASSWORD = 2; //找回密码

    public RequestSmsBean(String phone, int type){
        setType(type);
        this.phone = phone;
    }

    public RequestSmsBean(String phone){
        setType(TYPE_REGISTER);
        this.phone = phone;
    }

    /**
     * Maps the int type to its server string, so TYPE_FIND_PASSWORD (2) gives "reset_password".
     * Any other int leaves sms_type null.
     */
    private void setType(int type){
        switch (type) {
            // 注册
            case TYPE_REGISTER:
                sms_type = "signup";
                break;
            // 找回密码
            case TYPE_FIND_PASSWORD:
                sms_type = "reset_password";
                break;
            case TYPE_ACTIVATION:
                sms_type = "activation";
                break;
        }
    }


}
