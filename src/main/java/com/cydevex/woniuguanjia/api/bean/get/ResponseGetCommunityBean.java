package com.cydevex.woniuguanjia.api.bean.get;

import com.cydevex.woniuguanjia.api.bean.ResponseBase;

import java.util.ArrayList;

/**
 * Reply carrying the communities visible to the token sent in RequestGetCommunityBean.
 */
public class ResponseGetCommunityBean extends ResponseBase {

    /**
     * Handed unchanged to CommunityActivity.networkSuccess on the UI thread.
     */
    public ArrayList<CommunityBean> community_list;

    public static class CommunityBean {
        public int id;
        public String name;
        public String dkey;
        public String addess;
    }
}
