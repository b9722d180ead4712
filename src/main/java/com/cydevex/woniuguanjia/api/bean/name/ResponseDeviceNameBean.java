/*
 * Response to a rename, echoing the device id and the new device name.
 */
package com.cydevex.woniuguanjia.api.bean.name;

import com.cydevex.woniuguanjia.api.bean.ResponseBase;

public class ResponseDeviceNameBean extends ResponseBase {

    /**
     * pdev_id : 1
     * new_pdev_name : new_pdev_name
     */

    public String pdev_id;
    public String new_pdev_name;

}
