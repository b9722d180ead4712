/*
 * Public phone, SMS code and new password fields that make up an activation request body.
 */
package com.cydevex.woniuguanjia.api.bean.account;

import com.cydevex.woniuguanjia.api.bean.RequestBase;

public class RequestActivationBean extends RequestBase<RequestActivationBean> {

    public String phone;
    public String sms_code;
    public String new_password;



}
