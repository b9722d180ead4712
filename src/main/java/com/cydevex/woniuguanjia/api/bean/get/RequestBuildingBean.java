/*
 * Carries a token and an int community_id, typed through RequestBase by this class.
 */
package com.cydevex.woniuguanjia.api.bean.get;

import com.cydevex.woniuguanjia.api.bean.RequestBase;

public class RequestBuildingBean extends RequestBase<RequestBuildingBean> {

    private String token;
    private int community_id;

    public RequestBuildingBean(String token, int community_id) {
        this.token = token;
        this.community_id = community_id;
    }

}
