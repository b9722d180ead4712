package com.cydevex.woniuguanjia.api.bean.get;

import com.cydevex.woniuguanjia.api.bean.ResponseBase;

import java.util.ArrayList;

/**
 * Reply listing the caller's keys together with the device each one opens.
 */
public class ResponseGetMyKeyDeviceBean extends ResponseBase {
    public ArrayList<DeviceBean> dkey_list;

    /**
     * Merges device, location and key data in one entry: device id, name and MAC, then community,
     * building, entrance, floor and door, then the key value, secret, index and expiry.
     */
    public static class DeviceBean {


        public String pdev_id;
        public String pdev_name;
        public String pdev_category;
        public String community_id;
        public String community_name;
        /**
         * building_id is an int while community_id is a String, so the two ids need different
         * handling when compared or passed on.
         */
        public int building_id;
        public String building_name;
        public String floor;
        public String door;
        public String entrance;
        public String mac;
        public String firmware;
        public String dkey;
        public String secret;
        public long expired_timestamps;
        public String update_time;
        public String status;
        public int kindex;
        public String create_time;
    }
}
