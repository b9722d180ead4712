/*
 * Request that binds one Bluetooth key (adev_id) to several devices at once in pdev_id_list, with
 * adev_category preset to "btkey". The constructor fills every other field.
 */
package com.cydevex.woniuguanjia.api.bean.bind;

import com.cydevex.woniuguanjia.api.bean.RequestBase;

import java.util.List;

public class RequestBindCommunityKeyBean extends RequestBase<RequestBindCommunityKeyBean> {
    public String adev_category = "btkey";
    public String token;
    public List<String> pdev_id_list;
    public String adev_id;
    public String owner;

    public RequestBindCommunityKeyBean(String token, List<String> pdev_id_list, String adev_id, String owner) {
        this.token = token;
        this.pdev_id_list = pdev_id_list;
        this.adev_id = adev_id;
        this.owner = owner;
    }
}
