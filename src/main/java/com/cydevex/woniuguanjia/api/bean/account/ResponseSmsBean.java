package com.cydevex.woniuguanjia.api.bean.account;

import com.cydevex.woniuguanjia.api.bean.ResponseBase;

/**
 * 获取验证码响应
 */

public class ResponseSmsBean extends ResponseBase {

    //成功必给参数
    public String phone;
}
