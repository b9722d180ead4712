/*
 * Request body for binding a device to a building, built entirely in the constructor. Entrance
 * falls back to "public", and floor and door are fixed to "public". The current location, if one
 * is available, is stamped in as longitude and latitude.
 */
package com.cydevex.woniuguanjia.api.bean.bind;

import android.location.Location;
import android.text.TextUtils;

import com.cydevex.woniuguanjia.api.bean.RequestBase;
import com.cydevex.woniuguanjia.utils.CoreUtils;

import jake.yang.core.library.utils.log.CoreLogger;

public class RequestBindDeviceBean extends RequestBase<RequestBindDeviceBean> {
    /**
     * 用户登录token
     */
    private String token;
    /**
     * 设备名称
     */
    private String pdev_name;
    /**
     * 设备地址
     */
    private String pdev_mac;
    private String pdev_category;
    /**
     * 设备固件版本
     */
    private String pdev_firmware;
    /**
     * 设备所在楼栋id
     */
    private int building_id;
    /**
     * 门栋name
     */
    private String entrance;
    /**
     * 楼层name
     */
    private String floor;
    /**
     * 门牌号
     */
    private String door;

    /**
     * 经度
     */
    private double longitude;
    /**
     * 纬度
     */
    private double latitude;

    public RequestBindDeviceBean(String token, String pdev_name, String pdev_mac, String pdev_category
            , String pdev_firmware, int building_id, String entrance) {
        this.token = token;
        this.pdev_name = pdev_name;
        this.pdev_mac = pdev_mac;
        this.pdev_category = pdev_category;
        this.pdev_firmware = pdev_firmware;
        this.building_id = building_id;
        // TextUtils.isEmpty is true for both null and "", so either becomes "public". For example,
        // an entrance of "" is sent as "public", while "A" stays "A".
        this.entrance = TextUtils.isEmpty(entrance) ? "public" : entrance;
        // This constructor takes no floor or door, so both are always sent as "public".
        this.floor = "public";
        this.door = "public";
        // The location is read once at construction, so a request object keeps the position from
        // the moment it was created.
        Location mLocation = CoreUtils.getLocation();
        if (mLocation != null) {
            this.longitude = mLocation.getLongitude();
            this.latitude = mLocation.getLatitude();
            CoreLogger.e("绑定获取位置=longitude:" + longitude + " latitude:" + latitude);
        } else {
            // With no location available, 0.0/0.0 is sent instead of leaving the fields unset.
            this.longitude = 0.0d;
            this.latitude = 0.0d;
        }
    }
}
