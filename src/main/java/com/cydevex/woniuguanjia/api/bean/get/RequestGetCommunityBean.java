/*
 * Carries only a token, typed through RequestBase by this class.
 */
package com.cydevex.woniuguanjia.api.bean.get;

import com.cydevex.woniuguanjia.api.bean.RequestBase;

public class RequestGetCommunityBean extends RequestBase<RequestGetCommunityBean> {

    private String token;

    public RequestGetCommunityBean(String token) {
        this.token = token;
    }
}
