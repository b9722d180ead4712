/*
 * Reply to renaming a lock, echoing the device id and its new name.
 */
package com.cydevex.woniuguanjia.api.bean.change;

import com.cydevex.woniuguanjia.api.bean.ResponseBase;

public class ResponseChangeDoorLockName extends ResponseBase {
    /**
     * 指定设备的id
     */
    public String pdev_id;

    /**
     * 设备新名称
     */
    public String new_pdev_name;
}
