/*
 * Carries a token, pdev_id, expired_secs and once_done, typed through RequestBase by this class.
 */
package com.cydevex.woniuguanjia.api.bean.get;

import com.cydevex.woniuguanjia.api.bean.RequestBase;

public class RequestAuthorizationCodeBean extends RequestBase<RequestAuthorizationCodeBean> {

    private String token;
    private String pdev_id;
    private int expired_secs;
    /**
     * Both ints are stored exactly as given, with no range check.
     */
    private int once_done;

    public RequestAuthorizationCodeBean(String token, String pdev_id, int expired_secs, int once_done) {
        this.token = token;
        this.pdev_id = pdev_id;
        this.expired_secs = expired_secs;
        this.once_done = once_done;
    }
}
