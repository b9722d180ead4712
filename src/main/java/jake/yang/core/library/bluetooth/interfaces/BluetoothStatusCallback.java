/*
 * One-method listener that receives a single boolean status value through statusChanged.
 */
package jake.yang.core.library.bluetooth.interfaces;

public interface BluetoothStatusCallback {

    void statusChanged(boolean status);

}
