/*
 * Pairs a Bluetooth device's RSSI value with its name, both as public fields.
 */
package com.cydevex.woniuguanjia.bean;

public class BluetoothDeviceInfo {
    public int mRssi;
    public String mName;

    public BluetoothDeviceInfo(int Rssi, String name) {
        mRssi = Rssi;
        mName = name;
    }
}
