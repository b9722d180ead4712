/*
 * Request bean for dispensing a Bluetooth key, with default code "200031" and a public constructor
 * for any other code. Its public Body carries user, bind, applicant and device ids plus the
 * Bluetooth MAC and name as strings.
 */
package com.cydevex.woniuguanjia.bean.dispense;

import com.cydevex.woniuguanjia.bean.RequestBeanBase;
import com.cydevex.woniuguanjia.bean.RequestBodyBaseBean;

public class RequestDispenseBluetoothBean extends RequestBeanBase<RequestDispenseBluetoothBean> {
    public RequestDispenseBluetoothBean(String code) {
        super(code);
    }

    public RequestDispenseBluetoothBean() {
        super("200031");
    }

    public static class Body extends RequestBodyBaseBean<Body> {
        String user_id;
        String bind_id;
        String community_id;
        String apply_user_id;
        String device_id;
        String bluetooth_mac;
        String bluetooth_name;

        /**
         * There is no parameter for community_id, so that field stays null on every Body built
         * here.
         */
        public Body(String user_id, String bind_id, String apply_user_id, String device_id, String bluetooth_mac, String bluetooth_name) {
            this.user_id = user_id;
            this.bind_id = bind_id;
            this.apply_user_id = apply_user_id;
            this.device_id = device_id;
            this.bluetooth_mac = bluetooth_mac;
            this.bluetooth_name = bluetooth_name;
        }
    }
}
