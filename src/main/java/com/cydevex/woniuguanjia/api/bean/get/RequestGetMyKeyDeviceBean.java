/*
 * Carries a token and the imei that CoreUtils.getImei returns for Core's application context.
 */
package com.cydevex.woniuguanjia.api.bean.get;

import com.cydevex.woniuguanjia.api.bean.RequestBase;
import com.cydevex.woniuguanjia.utils.CoreUtils;

import jake.yang.core.library.app.Core;

public class RequestGetMyKeyDeviceBean extends RequestBase<RequestGetMyKeyDeviceBean> {

    private String token;
    private String imei;

    public RequestGetMyKeyDeviceBean(String token) {
        this.token = token;
        // The imei is read once, when the object is built.
        this.imei = CoreUtils.getImei(Core.getApplicationContext());
    }
}
