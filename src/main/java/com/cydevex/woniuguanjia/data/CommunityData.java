/*
 * Plain data holder for a community unit and the physical device bound to it, with public fields
 * that callers read and write directly. The first group describes a key entry: building, unit,
 * floor, door, community, status and expiry. The second group, after the divider, holds the user's
 * own device record, such as MAC, secret, firmware and user type. Nothing is validated or derived
 * here, and mType starts at 1 unless the two-argument constructor sets it.
 */
package com.cydevex.woniuguanjia.data;

/**
 * 社区信息类
 */

public class CommunityData {


    /**
     * 楼栋ID
     */
    public int building_id;
    /**
     * 楼栋名称
     */
    public String building_name;
    /**
     * 单元
     */
    public String entrance;
    /**
     * 楼层
     */
    public String floor;
    /**
     * 户号
     */
    public String door;
    /**
     * 小区ID
     */
    public String community_id;
    /**
     * 小区名称
     */
    public String community_name;
    /**
     * 状态
     */
    public String status;
    /**
     * 过期时间
     */
    public long expired_timestamps;
    /**
     * 物理设备Id
     */
    public String pdev_id;
    /**
     * 钥匙索引Key
     */
    public int mKindex;
    /**
     * 设备转成明文密钥
     */
    public String dkey;

    /*-------------我的设备信息----*/
    /**
     * 小区名称
     */
    public String mName;
    /**
     * 类型，默认为1
     */
    public int mType = 1;
    /**
     * 物理设备密钥
     */
    public String mSecret;
    /**
     * 物理设备MAC地址
     */
    public String mMac;
    /**
     * 物理设备Id
     */
    public String mPdevId;
    /**
     * 设备转成明文密钥
     */
    public String mDkey;
    /**
     * 物理设备固件版本
     */
    public String mFirmware;
    /**
     * 物理设备大小类别
     */
    public String mCategory;
    /**
     * 物理设备类型
     */
    public String mDeviceType;

    /**
     * 物理设备密钥
     */
    public String secret;

    /**
     * 创建时间
     */
    public String mCreateTime;
    /**
     * 修改时间
     */
    public String mUpdateTime;
    /**
     * 软件Key
     */
    public String mAesCode;
    /**
     * 物理设备用户类型：
     * 0：	普通用户
     * 1：	管理员，拥有管理设备系统权限
     * 2：	工程师
     * 3：	超级管理员，拥有管理设备系统权限，不可禁用
     */
    public String mUserType;

    /**
     * The key argument is stored in entrance, so callers must read it back from entrance.
     */
    public CommunityData(int tyep, String key) {
        mType = tyep;
        entrance = key;
    }

    /**
     * Leaves every field at its default, so mType stays 1 and all strings are null.
     */
    public CommunityData() {
    }
}
