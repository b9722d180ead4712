/*
 * Carries the same token, community_id and user_phone fields as RequestGetUserBuildingBean, typed
 * through RequestBase by this class.
 */
package com.cydevex.woniuguanjia.api.bean.get;

import com.cydevex.woniuguanjia.api.bean.RequestBase;

public class RequestGetUserCommunityBean extends RequestBase<RequestGetUserCommunityBean> {

    private String token;
    private int community_id;
    private String user_phone;

    public RequestGetUserCommunityBean(String token, int community_id, String user_phone) {
        this.token = token;
        this.community_id = community_id;
        this.user_phone = user_phone;
    }
}
