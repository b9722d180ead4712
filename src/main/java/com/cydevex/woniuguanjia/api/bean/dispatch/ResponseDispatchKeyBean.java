/*
 * Server reply to a key dispatch, carrying the device ids, key index, key value, secret and expiry
 * value.
 */
package com.cydevex.woniuguanjia.api.bean.dispatch;

import com.cydevex.woniuguanjia.api.bean.ResponseBase;

public class ResponseDispatchKeyBean extends ResponseBase {
    public String pdev_id;
    public String adev_id;
    public int kindex;
    public String dkey;
    public long expired_timestamps;
    public String secret;
}
