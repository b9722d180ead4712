/*
 * Request holding a login token and a host ID, set once by the constructor; its fields match
 * RequestResetDeviceBean's field for field.
 */
package com.cydevex.woniuguanjia.api.bean.sync;

import com.cydevex.woniuguanjia.api.bean.RequestBase;

public class RequestSyncKeyCommunityBean extends RequestBase<RequestSyncKeyCommunityBean> {

    private String token;   // 用户登录token。
    private String pdev_id; // 通讯主机ID。

    public RequestSyncKeyCommunityBean(String token, String pdev_id) {
        this.token = token;
        this.pdev_id = pdev_id;
    }
}
