/*
 * Server reply after a fingerprint is deleted, with the same device, key index, category and owner
 * fields plus the ResponseBase result.
 */
package com.cydevex.woniuguanjia.api.bean.delete;

import com.cydevex.woniuguanjia.api.bean.ResponseBase;

public class ResponseDeleteFingerBean extends ResponseBase {
    public String pdev_id;
    public String adev_id;
    public int kindex;
    public String adev_category;
    public String owner;
}
