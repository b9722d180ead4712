/*
 * Single-method listener that is handed a BluetoothDevice and a boolean connected flag.
 */
package com.cydevex.woniuguanjia.bluetooth.callback;

import android.bluetooth.BluetoothDevice;

public interface BluetoothConnectChangedCallback {
    void connectChanged(BluetoothDevice result, boolean isConnected);
}
