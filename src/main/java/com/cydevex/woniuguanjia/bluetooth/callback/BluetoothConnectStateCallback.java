package com.cydevex.woniuguanjia.bluetooth.callback;

/**
 * 蓝牙连接状态回调
 */
public interface BluetoothConnectStateCallback {
    /**
     * 蓝牙连接状态
     *
     * @param connect 蓝牙连接状态
     */
    void bluetoothConnectState(boolean connect);

    /**
     * 蓝牙状态
     *
     * @param state 蓝牙状态
     */
    void bluetoothState(boolean state);
}
