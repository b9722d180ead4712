/*
 * Response listing a device's keys, split into Bluetooth keys and phone keys, with each entry
 * giving its device, index, owner, status and update time.
 */
package com.cydevex.woniuguanjia.api.bean.sync;

import com.cydevex.woniuguanjia.api.bean.ResponseBase;

import java.util.List;

/**
 * 获取门禁密码列表
 */
public class ResponseSyncKeyCommunityBean extends ResponseBase {

    /**
     * bt_dkey_list :
     * pdev_id :
     * phone_dkey_list :
     */

    public String pdev_id;
    public List<SyncKeyCommunity> bt_dkey_list;
    public List<SyncKeyCommunity> phone_dkey_list;

    /**
     * One key entry; kindex is the key's numeric index, and status is kept as a string.
     */
    public static class SyncKeyCommunity {
        /**
         * adev_id : 10547
         * kindex : 3
         * owner :
         * status : 1
         * update_time :
         */
        public String adev_id;
        public int kindex;
        public String owner;
        public String status;
        public String update_time;
    }

}
