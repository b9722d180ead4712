/*
 * Carries a token and a pdev_id, typed through RequestBase by this class.
 */
package com.cydevex.woniuguanjia.api.bean.get;

import com.cydevex.woniuguanjia.api.bean.RequestBase;

public class RequestGetKeyBean extends RequestBase<RequestGetKeyBean> {

    private String token;
    private String pdev_id;

    public RequestGetKeyBean(String token, String pdev_id) {
        this.token = token;
        this.pdev_id = pdev_id;
    }
}
