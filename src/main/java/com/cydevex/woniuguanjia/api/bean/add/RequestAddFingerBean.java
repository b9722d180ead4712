/*
 * Request body for adding a fingerprint to a device, with adev_category preset to "finger".
 */
package com.cydevex.woniuguanjia.api.bean.add;

import com.cydevex.woniuguanjia.api.bean.RequestBase;

public class RequestAddFingerBean extends RequestBase<RequestAddFingerBean> {
    private String adev_category = "finger";
    private String token;
    private String pdev_id;
    private String owner;
}
