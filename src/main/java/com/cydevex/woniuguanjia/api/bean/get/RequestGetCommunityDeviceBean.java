/*
 * Carries a token and an int community_id, typed through RequestBase by this class.
 */
package com.cydevex.woniuguanjia.api.bean.get;

import com.cydevex.woniuguanjia.api.bean.RequestBase;

public class RequestGetCommunityDeviceBean extends RequestBase<RequestGetCommunityDeviceBean> {

    private String token;
    private int community_id;

    public RequestGetCommunityDeviceBean(String token, int communityId) {
        this.token = token;
        // The argument communityId is stored under the field name community_id.
        this.community_id = communityId;
    }
}
