/*
 * Response to a key sync report, echoing the key index, status and device id.
 */
package com.cydevex.woniuguanjia.api.bean.sync;

import com.cydevex.woniuguanjia.api.bean.ResponseBase;

public class ResponseSyneKeyBean extends ResponseBase {


    /**
     * kindex : 1
     * status : 1
     * pdev_id : 183211
     */

    public int kindex;
    public String status;
    public String pdev_id;
}
