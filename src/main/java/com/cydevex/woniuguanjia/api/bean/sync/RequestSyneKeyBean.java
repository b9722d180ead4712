/*
 * Request body that reports whether syncing one key to a device succeeded: token, key index,
 * status and device id.
 */
package com.cydevex.woniuguanjia.api.bean.sync;

import com.cydevex.woniuguanjia.api.bean.RequestBase;

/**
 * 同步密码是否成功
 */
public class RequestSyneKeyBean extends RequestBase<RequestSyneKeyBean> {

    /**
     * token : YOUR_TOKEN
     * kindex : 1
     * status : 1
     * pdev_id : 183211
     */

    private String token;
    private int kindex;
    private String status;
    private String pdev_id;
}
