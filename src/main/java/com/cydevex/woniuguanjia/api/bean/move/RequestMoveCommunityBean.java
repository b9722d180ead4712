/*
 * Request body for handing a community over to a new administrator, who is identified by phone
 * number.
 */
package com.cydevex.woniuguanjia.api.bean.move;

import com.cydevex.woniuguanjia.api.bean.RequestBase;
import com.cydevex.woniuguanjia.utils.Account;

/**
 * 请求准备移交社区
 *
 */
public class RequestMoveCommunityBean extends RequestBase<RequestMoveCommunityBean> {

    /**
     * new_admin_phone : 移交的的管理员手机号码
     * community_id : 准备移交社区的id
     * token:token
     */
    public String token;
    public String new_admin_phone;
    public int community_id;

    public RequestMoveCommunityBean(String phone, int community_id) {
        this.new_admin_phone = phone;
        this.community_id = community_id;
        // The token is read from Account when the bean is built, so a bean built before the token
        // changes still carries the old one.
        this.token = Account.create().getToken();
    }

}
