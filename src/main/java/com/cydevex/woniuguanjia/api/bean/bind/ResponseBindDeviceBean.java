/*
 * Reply to binding a device, giving its new pdev_id, owner, secret, dkey and the owner's key
 * index.
 */
package com.cydevex.woniuguanjia.api.bean.bind;

import com.cydevex.woniuguanjia.api.bean.ResponseBase;

public class ResponseBindDeviceBean extends ResponseBase {

    public String pdev_id;
    public String owner;
    public String secret;
    public String dkey;
    /**
     * 该设备上 拥有者的钥匙索引号
     */
    public int kindex;
}
