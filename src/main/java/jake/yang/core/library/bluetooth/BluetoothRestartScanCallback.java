/*
 * Callback interface with one argument-free hook, onRestartScan, that implementers provide to
 * receive restart-scan notifications.
 */
package jake.yang.core.library.bluetooth;

public interface BluetoothRestartScanCallback {
    void onRestartScan();
}
