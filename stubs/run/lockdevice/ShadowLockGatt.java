/*
 * Stand-in for the phone's GATT client link to a lock or key fob (shadow of android.bluetooth.BluetoothGatt,
 * extending Robolectric's ShadowBluetoothGatt). Like a real stack it answers later on the main looper, not
 * inside the call: the connection comes up after connectGatt()/connect() returned, discovery finds service
 * fff0 (fff1-fff4 with their 0x2902 descriptors), a read of fff2 returns a fresh challenge, and each written
 * frame reaches the configured device, whose answers arrive as notifications.
 */
package lockdevice;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

import java.util.UUID;

@Implements(BluetoothGatt.class)
public class ShadowLockGatt extends ShadowBluetoothGatt {

    static final long CONNECT_MS = 100;
    static final long DISCOVER_MS = 50;
    static final long READ_MS = 50;
    static final long WRITE_MS = 50;
    /**
     * A real stack gives up on a device that never answers after about 30 s (status 133).
     */
    static final long CONNECT_TIMEOUT_MS = 30000;
    static final int GATT_ERROR = 133;
    static final int GATT_CONN_TIMEOUT = 8;

    @RealObject
    private BluetoothGatt mGatt;
    private boolean mConnecting;
    private boolean mConnected;
    private boolean mClosed;
    private BluetoothGattService mService;
    private StandInDevice mDevice;

    /**
     * Starts connecting unless already connecting or connected; the outcome is posted.
     */
    synchronized void startConnecting() {
        if (mConnecting || mConnected || mClosed) {
            return;
        }
        mConnecting = true;
        LockDevices.post(new Runnable() {
            @Override
            public void run() {
                connectNow();
            }
        }, CONNECT_MS);
    }

    private void connectNow() {
        BluetoothGattCallback callback;
        synchronized (this) {
            if (!mConnecting || mClosed) {
                return;
            }
            StandInDevice device = LockDevices.find(mGatt.getDevice().getAddress());
            if (device == null || !device.isInRange()) {
                LockDevices.post(new Runnable() {
                    @Override
                    public void run() {
                        giveUp();
                    }
                }, CONNECT_TIMEOUT_MS);
                return;
            }
            mConnecting = false;
            mConnected = true;
            mDevice = device;
            if (mService == null) {
                mService = buildService();
                addDiscoverableService(mService);
            }
            ReflectionHelpers.setField(ShadowBluetoothGatt.class, this, "isConnected", true);
            callback = getGattCallback();
        }
        mDevice.connected(this);
        callback.onConnectionStateChange(mGatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    }

    private void giveUp() {
        BluetoothGattCallback callback;
        synchronized (this) {
            if (!mConnecting || mClosed) {
                return;
            }
            mConnecting = false;
            callback = getGattCallback();
        }
        callback.onConnectionStateChange(mGatt, GATT_ERROR, BluetoothProfile.STATE_DISCONNECTED);
    }

    /**
     * The device went away (out of range or removed): the app is told the link timed out.
     */
    void dropConnection() {
        synchronized (this) {
            if (!mConnected) {
                return;
            }
        }
        LockDevices.post(new Runnable() {
            @Override
            public void run() {
                lostLink(GATT_CONN_TIMEOUT);
            }
        }, 0);
    }

    private void lostLink(int status) {
        BluetoothGattCallback callback;
        synchronized (this) {
            if (!mConnected) {
                return;
            }
            mConnected = false;
            ReflectionHelpers.setField(ShadowBluetoothGatt.class, this, "isConnected", false);
            callback = mClosed ? null : getGattCallback();
        }
        mDevice.disconnected(this);
        if (callback != null) {
            callback.onConnectionStateChange(mGatt, status, BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    @Override
    @Implementation
    protected boolean connect() {
        if (getGattCallback() == null) {
            return false;
        }
        startConnecting();
        return true;
    }

    @Override
    @Implementation
    protected void disconnect() {
        synchronized (this) {
            mConnecting = false;
            if (!mConnected) {
                return;
            }
        }
        LockDevices.post(new Runnable() {
            @Override
            public void run() {
                lostLink(BluetoothGatt.GATT_SUCCESS);
            }
        }, CONNECT_MS);
    }

    @Override
    @Implementation
    protected void close() {
        boolean wasConnected;
        synchronized (this) {
            mClosed = true;
            mConnecting = false;
            wasConnected = mConnected;
            mConnected = false;
        }
        if (wasConnected) {
            mDevice.disconnected(this);
        }
        super.close();
    }

    @Override
    @Implementation
    protected boolean discoverServices() {
        synchronized (this) {
            if (!mConnected) {
                return false;
            }
        }
        LockDevices.post(new Runnable() {
            @Override
            public void run() {
                if (isLinkUp()) {
                    ShadowLockGatt.super.discoverServices();
                }
            }
        }, DISCOVER_MS);
        return true;
    }

    @Override
    @Implementation
    protected boolean readCharacteristic(final BluetoothGattCharacteristic characteristic) {
        // Unlike Android's BluetoothGatt, which returns false while an earlier read or write is
        // still pending, this stub accepts overlapping reads and writes and posts each one on its
        // own.
        if (!isLinkUp() || characteristic.getService() == null
                || (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == 0) {
            return false;
        }
        LockDevices.post(new Runnable() {
            @Override
            public void run() {
                if (!isLinkUp()) {
                    return;
                }
                byte[] value = mDevice.read(characteristic.getUuid());
                characteristic.setValue(value);
                getGattCallback().onCharacteristicRead(mGatt, characteristic,
                        value == null ? new byte[0] : value, BluetoothGatt.GATT_SUCCESS);
            }
        }, READ_MS);
        return true;
    }

    @Override
    @Implementation
    protected boolean writeCharacteristic(final BluetoothGattCharacteristic characteristic) {
        int properties = characteristic.getProperties();
        if (!isLinkUp() || characteristic.getService() == null || characteristic.getValue() == null
                || (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0) {
            return false;
        }
        final byte[] frame = characteristic.getValue().clone();
        LockDevices.post(new Runnable() {
            @Override
            public void run() {
                if (!isLinkUp()) {
                    return;
                }
                getGattCallback().onCharacteristicWrite(mGatt, characteristic, BluetoothGatt.GATT_SUCCESS);
                mDevice.write(ShadowLockGatt.this, characteristic.getUuid(), frame);
            }
        }, WRITE_MS);
        return true;
    }

    /**
     * A notification from the device on uuid, delivered as the stack does on SDK 33+ (value set, then the
     * three-argument onCharacteristicChanged, whose default calls the two-argument one).
     */
    void notifyLater(final UUID uuid, final byte[] value, long delayMs) {
        LockDevices.post(new Runnable() {
            @Override
            public void run() {
                if (!isLinkUp()) {
                    return;
                }
                // The value goes to the app whether or not it turned notifications on for uuid. On
                // Android, onCharacteristicChanged arrives only for a characteristic the app
                // registered with setCharacteristicNotification.
                BluetoothGattCharacteristic characteristic = mService.getCharacteristic(uuid);
                characteristic.setValue(value);
                getGattCallback().onCharacteristicChanged(mGatt, characteristic, value);
            }
        }, delayMs);
    }

    private synchronized boolean isLinkUp() {
        return mConnected && !mClosed && getGattCallback() != null;
    }

    private static BluetoothGattService buildService() {
        BluetoothGattService service = new BluetoothGattService(LockDevices.SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        int read = BluetoothGattCharacteristic.PROPERTY_READ;
        service.addCharacteristic(characteristic(LockDevices.BIND, write | notify));
        service.addCharacteristic(characteristic(LockDevices.AUTHORITY, read | write | notify));
        service.addCharacteristic(characteristic(LockDevices.COMMAND, write | notify));
        service.addCharacteristic(characteristic(LockDevices.RECORD, notify));
        return service;
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(LockDevices.CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return characteristic;
    }
}
