/*
 * Adds public temp_code and pdev_id strings to ResponseBase; they are read directly, without
 * getters.
 */
package com.cydevex.woniuguanjia.api.bean.get;

import com.cydevex.woniuguanjia.api.bean.ResponseBase;

public class ResponseAuthorizationCodeBean extends ResponseBase {

    public String temp_code;
    public String pdev_id;
}
