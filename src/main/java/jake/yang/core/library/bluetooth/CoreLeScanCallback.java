/*
 * Adds scan start and end notifications to the platform's per-device LE scan callback.
 */
package jake.yang.core.library.bluetooth;

import android.bluetooth.BluetoothAdapter;

public interface CoreLeScanCallback extends BluetoothAdapter.LeScanCallback {

    void startScan();

    void endScan(boolean finishScan);
}
