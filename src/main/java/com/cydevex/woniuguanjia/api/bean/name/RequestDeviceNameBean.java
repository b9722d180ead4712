/*
 * Request body for renaming a device: the token, the device id and the new device name, all as
 * strings.
 */
package com.cydevex.woniuguanjia.api.bean.name;

import com.cydevex.woniuguanjia.api.bean.RequestBase;

public class RequestDeviceNameBean extends RequestBase<RequestDeviceNameBean> {

    /**
     * token : token已加密
     * pdev_id : 183211
     * new_pdev_name : 测试修改222
     */

    private String token;
    private String pdev_id;
    private String new_pdev_name;

}
