/*
 * Single-method listener whose deviceDisconnected call carries one boolean flag named isForce.
 */
package com.cydevex.woniuguanjia.bluetooth.callback;

public interface BluetoothDeviceDisconnectCallback {
    void deviceDisconnected(boolean isForce);
}
