/*
 * Carries a token, phone, nickname, gender, role and an int community_id, typed through
 * RequestBase by this class.
 */
package com.cydevex.woniuguanjia.api.bean.dispatch;

import com.cydevex.woniuguanjia.api.bean.RequestBase;

public class RequestDispatchCommunityKeyBean extends RequestBase<RequestDispatchCommunityKeyBean> {

    private String token;
    private String phone;
    private String nickname;
    private String gender;
    /**
     * community_id is an int, so it can never be null, unlike the string fields here.
     */
    private int community_id;
    private String role;

    public RequestDispatchCommunityKeyBean(String token, String phone, String nickname, String gender, int community_id, String role) {
        this.token = token;
        this.phone = phone;
        this.nickname = nickname;
        this.gender = gender;
        this.community_id = community_id;
        this.role = role;
    }
}
