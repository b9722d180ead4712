/*
 * Response bean for a device's keys: Body holds separate lists of fingerprint keys,
 * non-controllers and Bluetooth keys. Each list uses the same Bean, with string fields for bind
 * id, user index and flag, phone, name, privilege and expiry.
 */
package com.cydevex.woniuguanjia.bean.get;

import com.cydevex.woniuguanjia.bean.ResponseBaseBean;

import java.util.ArrayList;

public class ResponseKeyListBean extends ResponseBaseBean {


    public static class Bean {
        public String bind_id;
        public String user_type_flag;
        public String user_index;
        public String non_controller_user_id;
        public String non_controller_phone_number;
        public String name_by_controller;
        public String user_privilege;
        public String expire_time;
    }

    public static class Body {
        public ArrayList<Bean> fingerprint_keys;
        public ArrayList<Bean> non_controllers;
        public ArrayList<Bean> bluetooth_keys;

    }

}
