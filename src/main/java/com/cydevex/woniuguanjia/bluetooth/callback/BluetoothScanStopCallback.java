/*
 * Two callbacks: one takes an int and message text, the other an int command and a mac string.
 */
package com.cydevex.woniuguanjia.bluetooth.callback;

public interface BluetoothScanStopCallback {
    void updateUiMessage(int what, String msg);

    void sendCommand(int command, String mac);
}
