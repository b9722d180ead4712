package com.cydevex.woniuguanjia.utils;

import com.cydevex.woniuguanjia.api.bean.bind.ResponseBindCommunityKeyBean;
import com.cydevex.woniuguanjia.api.bean.sync.ResponseSyncKeyCommunityBean;

/**
 * One community key of a device, (de)serialised with Gson.
 * <p/>
 * For a community Bluetooth key it is read from the JSON of AuthorizationDeviceActivity.Bean
 * (pdevId and floor keep the names of that class), then setValue adds the key the server made for
 * the device. For a key-permission sync it comes from the server's key list.
 */
public class SyncData {
    //设备ID
    public String pdevId;
    //楼层
    public String floor;
    public String secret;
    public String adev_id;
    public String dkey;
    public String owner;
    //"enabled" 或 "disabled"
    public String status;
    public int kindex;
    //启用（开关）状态
    public boolean switch_state;
    //选中状态
    public boolean check_state;

    public SyncData() {
    }

    /**
     * A key of the sync list; switch_state is true only for the status "enabled". Every listed
     * key takes part in the sync, so it starts checked.
     */
    public SyncData(ResponseSyncKeyCommunityBean.SyncKeyCommunity community) {
        adev_id = community.adev_id;
        kindex = community.kindex;
        owner = community.owner;
        status = community.status;
        switch_state = "enabled".equals(community.status);
        check_state = true;
    }

    /**
     * Takes the key the server created for this device.
     */
    public void setValue(ResponseBindCommunityKeyBean.KeyDevice keyDevice) {
        secret = keyDevice.secret;
        owner = keyDevice.owner;
        dkey = keyDevice.dkey;
        adev_id = keyDevice.adev_id;
        kindex = keyDevice.kindex;
    }
}
