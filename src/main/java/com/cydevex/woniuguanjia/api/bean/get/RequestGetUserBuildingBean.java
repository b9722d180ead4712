/*
 * Carries a token, an int community_id and a user_phone, typed through RequestBase by this class;
 * its fields match RequestGetUserCommunityBean.
 */
package com.cydevex.woniuguanjia.api.bean.get;

import com.cydevex.woniuguanjia.api.bean.RequestBase;

public class RequestGetUserBuildingBean extends RequestBase<RequestGetUserBuildingBean> {

    private String token;
    private int community_id;
    private String user_phone;

    public RequestGetUserBuildingBean(String token, int community_id, String user_phone) {
        this.token = token;
        this.community_id = community_id;
        this.user_phone = user_phone;
    }
}
