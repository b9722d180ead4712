/*
 * Reply to a device change, carrying the device id and black_list as a list of integers.
 */
package com.cydevex.woniuguanjia.api.bean.change;

import com.cydevex.woniuguanjia.api.bean.ResponseBase;

import java.util.ArrayList;

public class ResponseChangeDeviceBean extends ResponseBase {
    public String pdev_id;
    public ArrayList<Integer> black_list;
}
