/*
 * One row of a key list: either a header row with a key type and sequence number, or an info row
 * for a single fingerprint, APP or Bluetooth key. The info constructors copy index, device id,
 * owner, status and expiry from a server response, another KeyDevice or a KeyTable row. They then
 * call setKeyDevice, which maps the type through value to a title, update_flag and icon.
 * update_flag then drives isFinger, isApp and getTime, and status drives isPrivilege and the open
 * switch. setClickData pushes the chosen key's index into the account's BindDevice.
 */
package com.cydevex.woniuguanjia.data;

import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.api.bean.get.ResponseGetKeyBean;
import com.cydevex.woniuguanjia.sqlite.KeyTable;
import com.cydevex.woniuguanjia.utils.Account;
import com.cydevex.woniuguanjia.utils.CoreUtils;

import jake.yang.core.library.utils.log.CoreLogger;

/**
 * 钥匙数据
 */

public class KeyDevice {
    /**
     * 指纹钥匙
     */
    public static final int TYPE_FINGER = 1;
    /**
     * APP钥匙
     */
    public static final int TYPE_APP = 2;
    /**
     * 蓝牙钥匙
     */
    public static final int TYPE_BLUETOOTH = 3;

    /**
     * 列表项类型：0 钥匙序号，1 钥匙信息
     */
    public int mType;
    /**
     * 钥匙设备类型          1: 指纹钥匙 2: APP钥匙 3: 蓝牙钥匙
     */
    public int mDeviceType;

    public int timer;
    /**
     * 钥匙类型名称
     */
    public String mTitleName;
    /**
     * 用户名称
     */
    public String mName;
    /**
     * 图片资源
     */
    public int mDrawableId;
    /**
     * 钥匙卡编号
     */
    public String mNum;
    /**
     * 时间  (钥匙所有者手机号)
     */
    public String mTime;
    /**
     * 开关
     */
    public boolean mIsOpen;
    /**
     * 钥匙类型  1 管理员钥匙 2 普通用户钥匙 3 临时用户钥匙  （根据接口返回的值  确定 增加，修改，删除等操作权限）
     */
    public String user_privilege;
    /**
     * 钥匙类型标记：指纹钥匙：1，APP钥匙：2，蓝牙钥匙：3
     */
    public String update_flag;
    /**
     * 钥匙索引编号
     */
    public int kindex;
    /**
     * 所属物理设备id，可空，不可修改添加后的设备ID；
     */
    public String adev_id;
    /**
     * 用户手机号码（所有者）
     */
    public String owner;
    /**
     * 代表钥匙卡状态：enabled：可用，disabled：不可用；
     */
    public String status;
    /**
     * 过期时间
     */
    public long expire_time;
    /**
     * 钥匙索引ID
     */
    public String bind_id;

    /**
     * 非管理员钥匙保存管理员的手机号
     */
    public String non_controller_phone_number;

    /**
     * 非管理员钥匙保存管理员的user_id
     */
    public String non_controller_user_id;

    public String user_index;

    public String getBind_id() {
        return bind_id;
    }

    /**
     * True when update_flag is "1", which value sets for TYPE_FINGER.
     */
    public boolean isFinger() {
        return "1".equals(update_flag);
    }

    private boolean isApp() {
        return "2".equals(update_flag);
    }

    /**
     * Only APP keys show a real expiry. An APP key with expire_time 0, and a key of any other
     * type, reads as permanent (永久有效). An APP key with any other value is formatted by
     * CoreUtils.toTimeStr.
     */
    public String getTime() {
        if (isApp()) {
            if (expire_time == 0) {
                return "永久有效";
            } else {
                CoreLogger.e("时间：" + expire_time);
                return CoreUtils.toTimeStr(expire_time);
            }
        } else {
            return "永久有效";
        }
    }

    /**
     * 由接口返回的钥匙创建
     *
     * @param type 钥匙类型：1，2，3
     * @param key  接口返回的钥匙
     */
    public KeyDevice(int type, ResponseGetKeyBean.Key key) {
        // mType is set here, but setKeyDevice overwrites it with 1, so the type argument only
        // selects the key kind through value.
        mType = type;
        kindex = key.kindex;
        adev_id = key.adev_id;
        owner = key.owner;
        status = key.status;
        expire_time = key.expired_timestamps;
        // The owner phone is used as both the display name and mTime. isPrivilege must run after
        // status is copied, since it reads that field.
        setKeyDevice(type, owner, owner, isPrivilege());
        CoreLogger.e("钥匙是否可用：" + ("enabled".equals(status)));
    }

    /**
     * 由已有钥匙创建
     *
     * @param type 钥匙类型：1，2，3
     * @param key  已有钥匙
     */
    public KeyDevice(int type, KeyDevice key) {
        mType = type;
        kindex = key.kindex;
        adev_id = key.adev_id;
        owner = key.owner;
        status = key.status;
        expire_time = key.expire_time;
        // Unlike the other constructors, mTime comes from the source key's mTime rather than its
        // owner, so a copied row keeps whatever the source showed.
        setKeyDevice(type, owner, key.mTime, isPrivilege());
        CoreLogger.e("钥匙是否可用：" + ("enabled".equals(status)));
    }


    public KeyDevice(int type, KeyTable key) {
        mType = type;
        kindex = key.getKindex();
        adev_id = key.getAdev_id();
        owner = key.getOwner();
        status = key.getStatus();
        // expire_time comes from the table's timer value, the same number getTime later formats
        // for APP keys.
        expire_time = key.getTimer();
        setKeyDevice(type, owner, key.getOwner(), isPrivilege());
        CoreLogger.e("钥匙是否可用：" + ("enabled".equals(status)));
    }

    /**
     * @param type 钥匙类型：1，2，3
     * @param num  钥匙序号
     */
    public KeyDevice(int type, int num) {
        // Header row: mType is 0, and value runs with isShow false, so the title and flags are set
        // but mDrawableId stays 0.
        mType = 0;
        value(type, false);
        mNum = String.valueOf(num);
    }

    /**
     * 设置钥匙信息
     *
     * @param type  钥匙类型：1，2，3
     * @param name  用户名称
     * @param phone 钥匙所有者手机号
     */
    public void setKeyDevice(int type, String name, String phone, boolean isOpen) {
        // Marks the row as an info row whatever mType held before, then fills title, flag and icon
        // through value.
        mType = 1;
        mName = name;
        value(type, true);
        mTime = phone;
        mIsOpen = isOpen;
    }

    /**
     * Maps 1, 2 or 3 to a title, update_flag and mDeviceType, and isShow decides whether the icon
     * is also set. Any other type falls to default and leaves all of these untouched, so
     * update_flag stays null and isFinger and isApp return false.
     */
    private void value(int type, boolean isShow) {
        switch (type) {
            case TYPE_FINGER:
                mTitleName = "指纹钥匙";
                update_flag = "1";
                mDeviceType = TYPE_FINGER;
                if (isShow) {
                    mDrawableId = R.drawable.finger_key;
                }
                break;
            case TYPE_APP:
                mTitleName = "APP钥匙";
                update_flag = "2";
                mDeviceType = TYPE_APP;
                if (isShow) {
                    mDrawableId = R.drawable.app_key;
                }
                break;
            case TYPE_BLUETOOTH:
                mTitleName = "蓝牙钥匙";
                update_flag = "3";
                mDeviceType = TYPE_BLUETOOTH;
                if (isShow) {
                    mDrawableId = R.drawable.blue_key;
                }
                break;
            default:
                break;
        }
    }


    /**
     * 设置Session的钥匙索引
     */
    public void setClickData() {
        // Both calls update the BindDevice that Account.create() returns. The app-key array is
        // rebuilt to hold only this key's kindex, so kindex 5 gives {5}.
        BindDevice bindDevice = Account.create().getBindDevice();
        bindDevice.setKeyIndex(this);
        bindDevice.setBindAppKey(new int[]{kindex});
    }

    /**
     * Checks only that status equals "enabled"; null, "disabled" or any other value gives false.
     * The constructors pass this result as the row's open switch.
     */
    public boolean isPrivilege() {
        return "enabled".equals(status);
    }
}
