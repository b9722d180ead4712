package com.cydevex.woniuguanjia.api.bean.account;

import com.cydevex.woniuguanjia.api.bean.ResponseBase;

/**
 * 设置密码响应
 */

public class ResponseFindPasswordBean extends ResponseBase {
    //成功必给参数
    public String phone;
}
