/*
 * Holds the token, pdev_id and adev_id for a request, typed through RequestBase with its own class
 * as the type argument.
 */
package com.cydevex.woniuguanjia.api.bean.delete;

import com.cydevex.woniuguanjia.api.bean.RequestBase;

public class RequestAppDeleteKeyBean extends RequestBase<RequestAppDeleteKeyBean> {

    private String token;
    private String pdev_id;
    private String adev_id;

    public RequestAppDeleteKeyBean(String token, String pdev_id, String adev_id) {
        this.token = token;
        this.pdev_id = pdev_id;
        this.adev_id = adev_id;
    }
}
