/*
 * Reply to using an authorization code, giving a device's id, secret, dkey and category.
 */
package com.cydevex.woniuguanjia.api.bean.code;

import com.cydevex.woniuguanjia.api.bean.ResponseBase;

public class ResponseUseAuthorizationCodeBean extends ResponseBase {
    public String pdev_id;
    public String secret;
    public String dkey;
    public String pdev_category;
}
