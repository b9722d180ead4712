/*
 * Server reply to a fingerprint dispatch: device ids, the assigned key index and its owner.
 */
package com.cydevex.woniuguanjia.api.bean.dispatch;

import com.cydevex.woniuguanjia.api.bean.ResponseBase;

public class ResponseDispatchFingerBean extends ResponseBase {
    public String pdev_id;
    public String adev_id;
    public int kindex;
    public String owner;
}
