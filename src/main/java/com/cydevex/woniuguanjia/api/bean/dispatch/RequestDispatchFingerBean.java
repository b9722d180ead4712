/*
 * Request body for issuing a fingerprint key on a device to a named owner, sent with the caller's
 * token.
 */
package com.cydevex.woniuguanjia.api.bean.dispatch;

import com.cydevex.woniuguanjia.api.bean.RequestBase;

public class RequestDispatchFingerBean extends RequestBase<RequestDispatchFingerBean> {
    private String token;
    private String pdev_id;
    /**
     * Preset to "finger" and never set by the constructor, so every instance of this request names
     * the fingerprint category.
     */
    private String adev_category = "finger";
    private String owner;

    public RequestDispatchFingerBean(String token, String pdev_id, String owner) {
        this.token = token;
        this.pdev_id = pdev_id;
        this.owner = owner;
    }
}
