/*
 * Forwards the core library's scan events to every callback registered in CoreBluetooth's list, in
 * list order. startScan and endScan call the callbacks directly on the calling thread. Each
 * advertisement is instead wrapped in a Runnable given to Core.runOnSyn, and that Runnable passes
 * the device, RSSI and raw scan record unchanged to every callback.
 */
package com.cydevex.woniuguanjia.bluetooth.callback;

import android.bluetooth.BluetoothDevice;

import jake.yang.core.library.app.Core;
import jake.yang.core.library.bluetooth.CoreBluetooth;
import jake.yang.core.library.bluetooth.CoreLeScanCallback;
import jake.yang.core.library.bluetooth.interfaces.BluetoothScanCallback;

/**
 * 扫描蓝牙;底层通过回调告诉app扫描情况
 */
public class ApplicationCoreLeScanCallback implements CoreLeScanCallback {

    @Override
    public void startScan() {
        for (BluetoothScanCallback bs : CoreBluetooth.getScanCallbacks()) {
            bs.startScan();
        }
    }

    @Override
    public void endScan(boolean flag) {
        for (BluetoothScanCallback bs : CoreBluetooth.getScanCallbacks()) {
            bs.endScan(flag);
        }
    }

    @Override
    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        Core.runOnSyn(new Runnable() {
            @Override
            public void run() {
                for (BluetoothScanCallback bs : CoreBluetooth.getScanCallbacks()) {
                    bs.scan(device, rssi, scanRecord);
                }
            }
        });

    }
}
