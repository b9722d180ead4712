/*
 * Orders beans by descending RSSI, strongest first, the same as BluetoothBean.compareTo.
 */
package com.cydevex.woniuguanjia.bluetooth;

import java.util.Comparator;

public class CoreComparator implements Comparator<BluetoothBean> {
    @Override
    public int compare(BluetoothBean o1, BluetoothBean o2) {
        return o2.mRssi - o1.mRssi;
    }
}
