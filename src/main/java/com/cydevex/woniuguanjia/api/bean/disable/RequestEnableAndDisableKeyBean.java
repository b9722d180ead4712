/*
 * Carries the same token, pdev_id and kindex_list fields as RequestDisableKeyBean, under its own
 * RequestBase type argument.
 */
package com.cydevex.woniuguanjia.api.bean.disable;

import com.cydevex.woniuguanjia.api.bean.RequestBase;

import java.util.ArrayList;

public class RequestEnableAndDisableKeyBean extends RequestBase<RequestEnableAndDisableKeyBean> {

    private String token;
    private String pdev_id;
    private ArrayList<Integer> kindex_list;

    public RequestEnableAndDisableKeyBean(String token, String pdev_id, ArrayList<Integer> kindex_list) {
        this.token = token;
        this.pdev_id = pdev_id;
        // Stores the given list reference itself; no copy is made.
        this.kindex_list = kindex_list;
    }

}
