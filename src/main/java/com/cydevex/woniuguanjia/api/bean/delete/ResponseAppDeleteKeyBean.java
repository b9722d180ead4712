/*
 * Server reply after a key is deleted: the device and key identifiers, key index, category and
 * owner, plus the shared result fields from ResponseBase.
 */
package com.cydevex.woniuguanjia.api.bean.delete;

import com.cydevex.woniuguanjia.api.bean.ResponseBase;

public class ResponseAppDeleteKeyBean extends ResponseBase {
    public String pdev_id;
    public String adev_id;
    public int kindex;
    public String adev_category;
    public String owner;
}
