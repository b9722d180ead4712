/*
 * Callback contract for one GATT connection, covering write, read and service-discovery results,
 * connection changes and characteristic notifications, with each outcome reduced to a boolean.
 */
package jake.yang.core.library.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public interface CoreBluetoothGattCallback {

    void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean success);

    void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean success);

    void onServicesDiscovered(BluetoothGatt gatt, boolean success);

    void onConnectionStateChange(BluetoothGatt gatt, boolean connected);

    void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
}
