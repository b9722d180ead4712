/*
 * Response shape whose nested body names the device uuid, secret key and AES code fields.
 */
package com.cydevex.woniuguanjia.bean.Authorized;

import com.cydevex.woniuguanjia.bean.ResponseBaseBean;

public class ResponseAuthorizedBean extends ResponseBaseBean {

    static class Body {
        String device_uuid;
        String device_secret_key;
        String aes_code;
    }

}
