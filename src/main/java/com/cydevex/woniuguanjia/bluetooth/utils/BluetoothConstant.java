/*
 * Holds shared Bluetooth constants as static final integer fields.
 */
package com.cydevex.woniuguanjia.bluetooth.utils;

public class BluetoothConstant {
    // 请求打开蓝牙
    public static final int REQUEST_CODE_OPEN = 2;

}
