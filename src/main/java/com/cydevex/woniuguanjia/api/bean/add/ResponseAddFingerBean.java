/*
 * Server reply after adding a fingerprint, giving the new adev_id, its pdev_id, owner and key
 * index kindex.
 */
package com.cydevex.woniuguanjia.api.bean.add;

import com.cydevex.woniuguanjia.api.bean.ResponseBase;

public class ResponseAddFingerBean extends ResponseBase {

    public String adev_id;
    public String pdev_id;
    public String owner;
    public int kindex;

}
