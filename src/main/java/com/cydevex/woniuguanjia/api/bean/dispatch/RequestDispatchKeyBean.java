/*
 * Carries a token, pdev_id, adev_id, adev_category, owner and an int expiry for a request, typed
 * through RequestBase by this class.
 */
package com.cydevex.woniuguanjia.api.bean.dispatch;

import com.cydevex.woniuguanjia.api.bean.RequestBase;

public class RequestDispatchKeyBean extends RequestBase<RequestDispatchKeyBean> {

    private String token;
    private String pdev_id;
    private String adev_id;
    private String adev_category;
    private String owner;
    private int expired_secs;

    public RequestDispatchKeyBean(String token, String pdev_id, String adev_id, String adev_category, String owner, int expired) {
        this.token = token;
        this.pdev_id = pdev_id;
        this.adev_id = adev_id;
        this.adev_category = adev_category;
        this.owner = owner;
        // The constructor argument expired is stored in field expired_secs.
        this.expired_secs = expired;
    }
}
