/*
 * Response bean for Bluetooth key dispensing; Body adds an is_distributed string to index, time
 * and bind id.
 */
package com.cydevex.woniuguanjia.bean.dispense;

import com.cydevex.woniuguanjia.bean.ResponseBaseBean;

public class ResponseDispenseBluetoothBean extends ResponseBaseBean {

    public static class Body {
        public String user_index;
        public String create_time;
        public String is_distributed;
        public String bind_id;
    }
}
