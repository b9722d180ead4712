/*
 * Fluent builder that collects a scan callback, a scan duration and a GATT callback; builder()
 * then passes them, with the context reference, to a new CoreBluetooth. Callbacks that were never
 * set pass as null, and the duration passes as 0.
 */
package jake.yang.core.library.bluetooth;

import android.content.Context;

import java.lang.ref.SoftReference;

public class BluetoothInfo {

    /**
     * Held softly, so the context can be reclaimed under memory pressure and get() may then return
     * null.
     */
    private SoftReference<Context> mSoftReference;

    private CoreLeScanCallback mCoreLeScanCallback;

    private long mTime;

    private CoreBluetoothGattCallback mCoreBluetoothGattCallback;

    /**
     * Package-private, so instances are made only from within this package.
     */
    BluetoothInfo(Context context) {
        this.mSoftReference = new SoftReference<>(context);
    }

    public BluetoothInfo setCoreLeScanCallback(CoreLeScanCallback mCoreLeScanCallback) {
        this.mCoreLeScanCallback = mCoreLeScanCallback;
        return this;
    }

    public BluetoothInfo setScanLeTime(long mTime) {
        this.mTime = mTime;
        return this;
    }

    public BluetoothInfo setCoreBluetoothGattCallback(CoreBluetoothGattCallback mCoreBluetoothGattCallback) {
        this.mCoreBluetoothGattCallback = mCoreBluetoothGattCallback;
        return this;
    }

    public CoreBluetooth builder() {
        return new CoreBluetooth(mSoftReference, mCoreLeScanCallback, mCoreBluetoothGattCallback, mTime);
    }
}
