/*
 * Holds one entry of the user's device list. The entry is either a single key built from a server
 * DeviceBean, or a community group whose mItems lists its doors. The bean constructor fills both
 * the raw base64 key fields and their hex forms. setMyDevice, setCommunityData and
 * MyItem(MyDevice) each transfer the same 26 device and community fields from another object and
 * leave id and mItems untouched. Because MyItem extends MyDevice, a door inside a group carries
 * the full field set of a standalone device, so selecting one can copy it straight into the
 * current device.
 */
package com.cydevex.woniuguanjia.data;

import com.cydevex.woniuguanjia.api.bean.get.ResponseGetMyKeyDeviceBean;
import com.cydevex.woniuguanjia.utils.CoreUtils;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

import java.util.ArrayList;

/**
 * 我的设备：门锁（33、34、35）一条一个设备，门禁（31、32）按小区分组，组内每个门是一个 MyItem。
 * 字段和 CommunityData 同名，MyItem 序列化成 "community_data" 后按 CommunityData 读回。
 * 密钥保存两份：pdev_id、secret、dkey 为服务器的 base64 原值，mPdevId、mSecret、mDkey 为解码后的16进制
 * （与 BindDevice.set(...) 相同）。
 */
@Entity
public class MyDevice {

    /**
     * Neither copy() nor setCommunityData() transfers this key, so a device filled from another
     * object keeps its own id, which is null for a freshly built one.
     */
    @Id
    private Long id;

    /*-------------我的设备信息----*/
    public String mName;                    //设备名称，分组时为小区名称
    /**
     * Neither constructor assigns it, so a device built from a server bean or as a group keeps 1
     * until a copy brings in another value.
     */
    public int mType = 1;                   //类型，默认为1
    public String mSecret;                  //物理设备密钥（16进制）
    public String mMac;                     //物理设备MAC地址
    public String mPdevId;                  //物理设备Id（16进制）
    public String mDkey;                    //设备密钥（16进制）
    public String mFirmware;                //物理设备固件版本
    public String mCategory;                //物理设备大小类别
    public String mDeviceType;              //物理设备类型，服务器下发的设备为"1"
    public String secret;                   //物理设备密钥（base64）
    public String mCreateTime;              //创建时间
    public String mUpdateTime;              //修改时间
    /**
     * Set only through copy() or setCommunityData(); the bean constructor leaves this field and
     * mUserType null.
     */
    public String mAesCode;                 //软件Key
    public String mUserType;                //物理设备用户类型

    /*-------------小区信息----*/
    public int building_id;                 //楼栋ID
    public String building_name;            //楼栋名称
    public String entrance;                 //单元
    public String floor;                    //楼层
    public String door;                     //户号
    public String community_id;             //小区ID
    public String community_name;           //小区名称
    public String status;                   //状态
    /**
     * Left at 0 for a community group, since the group constructor sets only the two name fields.
     */
    public long expired_timestamps;         //过期时间
    public String pdev_id;                  //物理设备Id（base64）
    public int mKindex;                     //钥匙索引
    public String dkey;                     //设备密钥（base64）

    /**
     * 小区分组下的门，只在内存中
     */
    @Transient
    public ArrayList<MyItem> mItems;

    /**
     * Also runs through the implicit super() before MyItem(MyDevice) copies its source, so every
     * field starts at its default.
     */
    public MyDevice() {
    }

    /**
     * 服务器下发的一条钥匙
     */
    public MyDevice(ResponseGetMyKeyDeviceBean.DeviceBean bean) {
        mName = bean.pdev_name;
        mMac = bean.mac;
        mFirmware = bean.firmware;
        mCategory = bean.pdev_category;
        // Fixed to "1" for every key built here, whatever the bean holds.
        mDeviceType = "1";
        mCreateTime = bean.create_time;
        mUpdateTime = bean.update_time;
        mKindex = bean.kindex;
        pdev_id = bean.pdev_id;
        // The raw pdev_id is assigned on the line before, so the base64 form and the decoded hex
        // form come from the same bean value; the same pairing follows for secret and dkey.
        mPdevId = CoreUtils.bytes2HexStr(CoreUtils.base64Decode(bean.pdev_id));
        secret = bean.secret;
        mSecret = CoreUtils.bytes2HexStr(CoreUtils.base64Decode(bean.secret));
        dkey = bean.dkey;
        mDkey = CoreUtils.bytes2HexStr(CoreUtils.base64Decode(bean.dkey));
        building_id = bean.building_id;
        building_name = bean.building_name;
        entrance = bean.entrance;
        floor = bean.floor;
        door = bean.door;
        community_id = bean.community_id;
        community_name = bean.community_name;
        status = bean.status;
        expired_timestamps = bean.expired_timestamps;
    }

    /**
     * 一个小区分组，name 为小区名称；items 被复制，调用者之后可以清空自己的列表
     */
    public MyDevice(String name, ArrayList<MyItem> items) {
        mName = name;
        community_name = name;
        // A null list stays null rather than becoming empty, so readers of mItems must check for
        // null. A non-null list is copied shallowly, so the MyItem objects themselves are shared.
        mItems = items == null ? null : new ArrayList<>(items);
    }

    /**
     * 选中小区下的一个门：复制它的全部设备信息（不含 id 和 mItems）
     */
    public void setMyDevice(MyItem item) {
        // Works because MyItem is a MyDevice, so the private copy() accepts it directly.
        copy(item);
    }

    /**
     * 从小区列表选中的门
     */
    public void setCommunityData(CommunityData data) {
        // Assigns the same 26 fields as copy(), one by one, from a CommunityData, and leaves id
        // and mItems as they were; add any new field to both lists.
        mName = data.mName;
        mType = data.mType;
        mSecret = data.mSecret;
        mMac = data.mMac;
        mPdevId = data.mPdevId;
        mDkey = data.mDkey;
        mFirmware = data.mFirmware;
        mCategory = data.mCategory;
        mDeviceType = data.mDeviceType;
        secret = data.secret;
        mCreateTime = data.mCreateTime;
        mUpdateTime = data.mUpdateTime;
        mAesCode = data.mAesCode;
        mUserType = data.mUserType;
        building_id = data.building_id;
        building_name = data.building_name;
        entrance = data.entrance;
        floor = data.floor;
        door = data.door;
        community_id = data.community_id;
        community_name = data.community_name;
        status = data.status;
        expired_timestamps = data.expired_timestamps;
        pdev_id = data.pdev_id;
        mKindex = data.mKindex;
        dkey = data.dkey;
    }

    /**
     * 门锁、门栓、指纹门锁
     */
    public boolean isDoorLock() {
        // Compares strings with the constant first, so a null mCategory gives false; for example
        // "34" gives true and "31" gives false.
        return "33".equals(mCategory) || "34".equals(mCategory) || "35".equals(mCategory);
    }

    /**
     * Shared by setMyDevice and MyItem(MyDevice); it overwrites every device and community field
     * but never id or mItems.
     */
    private void copy(MyDevice device) {
        mName = device.mName;
        mType = device.mType;
        mSecret = device.mSecret;
        mMac = device.mMac;
        mPdevId = device.mPdevId;
        mDkey = device.mDkey;
        mFirmware = device.mFirmware;
        mCategory = device.mCategory;
        mDeviceType = device.mDeviceType;
        secret = device.secret;
        mCreateTime = device.mCreateTime;
        mUpdateTime = device.mUpdateTime;
        mAesCode = device.mAesCode;
        mUserType = device.mUserType;
        building_id = device.building_id;
        building_name = device.building_name;
        entrance = device.entrance;
        floor = device.floor;
        door = device.door;
        community_id = device.community_id;
        community_name = device.community_name;
        status = device.status;
        expired_timestamps = device.expired_timestamps;
        pdev_id = device.pdev_id;
        mKindex = device.mKindex;
        dkey = device.dkey;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMDeviceType() {
        return mDeviceType;
    }

    public void setMName(String mName) {
        this.mName = mName;
    }

    /**
     * 小区下的一个门（门禁、梯控），Gson 序列化的字段名与 CommunityData 相同
     */
    public static class MyItem extends MyDevice {

        public MyItem(ResponseGetMyKeyDeviceBean.DeviceBean bean) {
            super(bean);
        }

        /**
         * 由数据库里存储的门重建
         */
        public MyItem(MyDevice device) {
            // super() has already left every field at its default, so this only overwrites fields;
            // the source's id and mItems are not carried over.
            super.copy(device);
        }
    }
}
