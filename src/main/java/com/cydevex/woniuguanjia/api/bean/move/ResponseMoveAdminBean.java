/*
 * Response to a handover, echoing the device id plus the id and phone number of its owner.
 */
package com.cydevex.woniuguanjia.api.bean.move;

import com.cydevex.woniuguanjia.api.bean.ResponseBase;

public class ResponseMoveAdminBean extends ResponseBase {

    /**
     * pdev_id : 183211
     * owner_id : owner_et
     * owner_phone : owner_phone
     */

    public String pdev_id;
    public String owner_id;
    public String owner_phone;//移交者手机号码
}
