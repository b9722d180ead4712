/*
 * Request body for removing keys from one device: the caller's token, the device id and a list of
 * key indexes to delete, all set only through the constructor.
 */
package com.cydevex.woniuguanjia.api.bean.delete;

import com.cydevex.woniuguanjia.api.bean.RequestBase;

import java.util.ArrayList;

public class RequestAdminDeleteKeyBean extends RequestBase<RequestAdminDeleteKeyBean> {
    private String token;
    private String pdev_id;
    private ArrayList<Integer> kindex_list;

    public RequestAdminDeleteKeyBean(String token, String pdev_id, ArrayList<Integer> kindex_list) {
        this.token = token;
        this.pdev_id = pdev_id;
        this.kindex_list = kindex_list;
    }

}
