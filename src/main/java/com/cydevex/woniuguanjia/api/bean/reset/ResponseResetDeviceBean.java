/*
 * Response extending ResponseBase with one public host ID field.
 */
package com.cydevex.woniuguanjia.api.bean.reset;

import com.cydevex.woniuguanjia.api.bean.ResponseBase;

public class ResponseResetDeviceBean extends ResponseBase {

    public String pdev_id;          //通讯主机ID。
}
