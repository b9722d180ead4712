/*
 * Listener for a scan's lifecycle: start, restart, each device found with its signal strength and
 * advertisement bytes, and end.
 */
package jake.yang.core.library.bluetooth.interfaces;

import android.bluetooth.BluetoothDevice;

public interface BluetoothScanCallback {

    void startScan();

    void restartScan();

    void scan(BluetoothDevice device, int rssi, byte[] scanRecord);

    void endScan(boolean is);

}
