package com.cydevex.woniuguanjia.api.bean.account;

import com.cydevex.woniuguanjia.api.bean.ResponseBase;

/**
 * Registration reply: the ResponseBase fields plus the phone and nickname.
 */
public class ResponseRegisterBean extends ResponseBase {

    public String phone;

    public String nickname;
}
