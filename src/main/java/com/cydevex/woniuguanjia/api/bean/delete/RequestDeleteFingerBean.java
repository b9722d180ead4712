/*
 * Carries a token, pdev_id and kindex_list in a request, typed through RequestBase by this class.
 */
package com.cydevex.woniuguanjia.api.bean.delete;

import com.cydevex.woniuguanjia.api.bean.RequestBase;

import java.util.ArrayList;

public class RequestDeleteFingerBean extends RequestBase<RequestDeleteFingerBean> {

    private String token;
    private String pdev_id;
    private ArrayList<Integer> kindex_list;

    public RequestDeleteFingerBean(String token, String pdev_id, ArrayList<Integer> kindex_list) {
        this.token = token;
        this.pdev_id = pdev_id;
        // Keeps the caller's list itself, not a copy.
        this.kindex_list = kindex_list;
    }
}
