/*
 * Carries a token, pdev_id and kindex_list in a request, typed through RequestBase by this class.
 */
package com.cydevex.woniuguanjia.api.bean.disable;

import com.cydevex.woniuguanjia.api.bean.RequestBase;

import java.util.ArrayList;

public class RequestDisableKeyBean extends RequestBase<RequestDisableKeyBean> {

    private String token;
    private String pdev_id;
    private ArrayList<Integer> kindex_list;

    public RequestDisableKeyBean(String token, String pdev_id, ArrayList<Integer> kindex_list) {
        this.token = token;
        this.pdev_id = pdev_id;
        // The list is held by reference, not copied.
        this.kindex_list = kindex_list;
    }
}
