package com.cydevex.woniuguanjia.api.bean.get;

import com.cydevex.woniuguanjia.api.bean.ResponseBase;

import java.util.ArrayList;

/**
 * Keys of one device, split into three lists by kind; all three share the Key shape below.
 */
public class ResponseGetKeyBean extends ResponseBase {
    public String pdev_id;
    public ArrayList<Key> bt_dkey_list;
    public ArrayList<Key> finger_dkey_list;
    public ArrayList<Key> phone_dkey_list;

    /**
     * A single key: holder device id, key index, owner, expiry, status and last update time.
     */
    public static class Key {
        public String adev_id;
        public int kindex;
        public String owner;
        public long expired_timestamps;
        public String status;
        public String update_time;
    }
}
