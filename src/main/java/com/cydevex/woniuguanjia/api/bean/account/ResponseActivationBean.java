/*
 * Activation response that adds a phone field to the inherited ones.
 */
package com.cydevex.woniuguanjia.api.bean.account;

import com.cydevex.woniuguanjia.api.bean.ResponseBase;

/**
 * 激活账号响应
 */

public class ResponseActivationBean extends ResponseBase {
    public String phone;
}
