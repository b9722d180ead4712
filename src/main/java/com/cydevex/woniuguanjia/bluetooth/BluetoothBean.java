/*
 * Holds one scanned Bluetooth device, either parsed from its advertisement or built from known
 * values, and sorts devices by signal strength. The first constructor reads the type, firmware and
 * config fields from fixed positions in the hex form of the scan record, and sets at most one
 * category flag. The second constructor takes its fields directly and only picks a display name
 * from the category byte.
 */
package com.cydevex.woniuguanjia.bluetooth;

import com.cydevex.woniuguanjia.utils.CoreUtils;

import jake.yang.core.library.utils.log.CoreLogger;

public class BluetoothBean implements Comparable<BluetoothBean> {
    public String mMac;
    public int mRssi;
    public boolean mIsHas;
    public String mShowName = "";
    public String mScanRecord;
    public String mVersion; // 设备型号

    public String mFirmware; //固件版本

    public int mNumBluetoothKey; //蓝牙钥匙数量
    public boolean mIsDoorLock; //是否是门锁 ：33
    public boolean mHaveFingerDoorLock; //是否是门锁 ：35
    public boolean mIsMenSuan; //是否是门闩 ：34
    public boolean mIsMenJin; //是否是门禁 ：31
    public boolean mIsTiKong; //是否是梯控 ：32
    public String mVer;
    public boolean mIsAdmin; // false -> 不是管理员     true-> 是管理员

    /**
     * Sorts by descending RSSI. For this = -50 and bb = -70 the result is -20, so the stronger
     * device comes first; equal RSSI gives 0.
     */
    public int compareTo(BluetoothBean bb) {
        return bb.mRssi - mRssi;// descent
    }

    /**
     * 添加设备
     * @param  mac 设备蓝牙mac地址
     * @param rssi 信号强度
     * @param bytes 广播数据
     * */
    public BluetoothBean(String mac, int rssi, byte[] bytes, String ver) {
        // The hex string must have at least 24 characters, because the substrings below read up to
        // that index and a shorter record throws.
        mScanRecord = CoreUtils.bytes2HexStr(bytes);

        String category = mScanRecord.substring(18, 20); //分类

        String config = mScanRecord.substring(22, 24); //设备信息配置位
        // Bit 0 of the config field marks admin. Config "03" gives 3 & 1 = 1, so admin; "02" gives
        // 0.
        int bind = CoreUtils.hex2Int(config) & 0x1;
        mIsAdmin = (bind == 1);

        mMac = mac;
        mRssi = rssi;

        mHaveFingerDoorLock = "35".equals(category);
        mIsDoorLock = "33".equals(category);
        mIsMenSuan = "34".equals(category);
        mIsMenJin = "31".equals(category);
        mIsTiKong = "32".equals(category);

        mVersion = mScanRecord.substring(18, 20);
        mFirmware = mScanRecord.substring(20, 22);//固件版本
        // Reads the same two characters as config, so the key count is the whole field value,
        // admin bit included.
        mNumBluetoothKey = CoreUtils.hex2Int(mScanRecord.substring(22, 24)); //蓝牙钥匙数量
        mVer = ver;
        CoreLogger.e("test:config=" + bind);
        CoreLogger.e("test:mIsAdmin=" + mIsAdmin);
    }

    /**
     * @param mac
     * @param rssi
     * @param mIsAdmin 是否是管理员
     * @param isHas
     * @param category 类型
     * **/
    public BluetoothBean(String mac, int rssi, boolean mIsAdmin, boolean isHas, byte category, String scan, String ver) {
        mScanRecord = scan;
        mVer = ver;
        this.mIsAdmin = mIsAdmin;
        mMac = mac;
        mRssi = rssi;
        mIsHas = isHas;

        // Categories not listed here leave mShowName empty, and this constructor sets none of the
        // category flags.
        if (category == 0x33) {
            mShowName = "门锁";
        } else if (category == 0x35) {
            mShowName = "门锁";
        } else if (category == 0x31) {
            mShowName = "门禁";
        } else if (category == 0x34) {
            mShowName = "门闩";
        } else if (category == 0x32) {
            mShowName = "梯控";
        } else if (category == 0x21) {
            mShowName = "蓝牙钥匙";
        } else if (category == 0x22) {
            mShowName = "蓝牙钥匙";
        }
    }
}
