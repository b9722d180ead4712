/*
 * Stand-in for the phone's Bluetooth adapter (shadow of android.bluetooth.BluetoothAdapter, extending
 * Robolectric's ShadowBluetoothAdapter): Bluetooth is on, and while an LE scan runs, every configured device
 * in range advertises to the app's LeScanCallback on the main looper, now and every ADVERT_INTERVAL_MS.
 */
package lockdevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

@Implements(BluetoothAdapter.class)
public class ShadowLockAdapter extends ShadowBluetoothAdapter {

    static final long ADVERT_INTERVAL_MS = 1000;

    @RealObject
    private BluetoothAdapter mAdapter;
    private final Set<BluetoothAdapter.LeScanCallback> mAdvertising = new HashSet<>();

    public ShadowLockAdapter() {
        setState(BluetoothAdapter.STATE_ON);
    }

    @Override
    @Implementation
    protected boolean startLeScan(UUID[] serviceUuids, final BluetoothAdapter.LeScanCallback callback) {
        boolean started = super.startLeScan(serviceUuids, callback);
        if (started) {
            synchronized (mAdvertising) {
                if (!mAdvertising.add(callback)) {
                    return true;
                }
            }
            LockDevices.post(new Runnable() {
                @Override
                public void run() {
                    if (!getLeScanCallbacks().contains(callback)) {
                        synchronized (mAdvertising) {
                            mAdvertising.remove(callback);
                        }
                        return;
                    }
                    for (StandInDevice device : LockDevices.devices()) {
                        if (device.isInRange()) {
                            callback.onLeScan(remoteDevice(device), device.rssi(), device.advert());
                        }
                    }
                    LockDevices.post(this, ADVERT_INTERVAL_MS);
                }
            }, 0);
        }
        return started;
    }

    /**
     * The BluetoothDevice the app also gets from getRemoteDevice(mac), named like the device; a connectGatt
     * on it starts connecting, as on a real stack.
     */
    private BluetoothDevice remoteDevice(StandInDevice device) {
        BluetoothDevice remote = mAdapter.getRemoteDevice(device.getMac());
        ShadowBluetoothDevice shadow = Shadow.extract(remote);
        shadow.setName(device.name());
        shadow.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt gatt) {
                ShadowLockGatt shadowGatt = Shadow.extract(gatt);
                shadowGatt.startConnecting();
            }
        });
        return remote;
    }
}
