/*
 * Wraps the Android Bluetooth LE API around one GATT connection at a time: it scans with a timed
 * auto-stop, connects by MAC address, and reads, writes and subscribes to characteristics. An
 * instance holds the adapter, the current BluetoothGatt and a connection state. The inner
 * BluetoothGattCallback forwards each GATT event to a CoreBluetoothGattCallback and closes the
 * gatt on disconnect or on failed service discovery. Connecting, disconnecting and characteristic
 * operations are posted to Core's handler, and reads and writes are delayed by 200 ms. A scan is
 * ended either by stopScanLeDevice or by BluetoothRunnable after the timeout, and both share one
 * boolean array as the scanning flag.
 */
package jake.yang.core.library.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.ArrayMap;

import jake.yang.core.library.app.Core;
import jake.yang.core.library.bluetooth.interfaces.BluetoothScanCallback;
import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.toast.CoreToast;

import java.lang.ref.SoftReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class CoreBluetooth{
    
    
    public static final String UUID_SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String UUID_BIND = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static final String UUID_AUTHORITY = "0000fff2-0000-1000-8000-00805f9b34fb";
    public static final String UUID_COMMAND = "0000fff3-0000-1000-8000-00805f9b34fb";
    public static final String UUID_RECORD = "0000fff4-0000-1000-8000-00805f9b34fb";
    public static final String UUID_VERSION = "0000180a-0000-1000-8000-00805f9b34fb";
    public static final String UUID_HD_VERSION = "00002a27-0000-1000-8000-00805f9b34fb";
    public static final String UUID_LK_VERSION = "00002a26-0000-1000-8000-00805f9b34fb";
    /**
     * 断开连接
     */
    private static final int STATE_DISCONNECTED = 0;
    /**
     * 连接中
     */
    private static final int STATE_CONNECTING = 1;
    /**
     * 连接成功
     */
    private static final int STATE_CONNECTED = 2;
    
    
    private static CoreBluetooth mCoreBluetooth;
    
    /**
     * Process-wide cache of characteristics under caller-chosen string keys. Every accessor is a
     * synchronized static method, so they lock CoreBluetooth.class, the same lock destroy takes to
     * clear it.
     */
    private volatile static ArrayMap<String, BluetoothGattCharacteristic> BLUETOOTH = new ArrayMap<>();
    /**
     * Listeners that are asked to restartScan whenever a posted read or write finds no adapter or
     * gatt. Being copy-on-write, a loop over it sees a snapshot, so adding or removing a listener
     * during that loop does not throw.
     */
    private static final CopyOnWriteArrayList<BluetoothScanCallback> SCAN_CALLBACKS = new CopyOnWriteArrayList<>(new ArrayList<BluetoothScanCallback>());
    
    private BluetoothAdapter mBluetoothAdapter;
    private CoreLeScanCallback mCallback;
    private volatile BluetoothGatt mBluetoothGatt;
    /**
     * A one-element array rather than a plain boolean, so that BluetoothRunnable holds the same
     * array and its write at timeout is what isScanning later reads.
     */
    private volatile boolean[] mIsScanLe = new boolean[]{false};
    /**
     * Holds one of the three STATE_ constants. It becomes STATE_CONNECTED only in
     * onConnectionStateChange, and STATE_CONNECTING only after connect() starts a connection.
     */
    private volatile int mConnectionState = STATE_DISCONNECTED;
    private CoreBluetoothGattCallback mCoreBluetoothGattCallback;
    private BluetoothRunnable mBluetoothRunnable;
    /**
     * Scan timeout in milliseconds, after which BluetoothRunnable stops the scan.
     */
    private long mTime;
    private String mAddress = null;
    /**
     * The notify flag of the latest writeCharacteristic, kept until onCharacteristicWrite uses it
     * for the descriptor write. Only one value is held, so a second write posted before the first
     * completes replaces it.
     */
    private volatile boolean mNotifyAfterWrite;
    /**
     * Receives every GATT event for the gatt opened in connect, converts the status into a boolean
     * and hands it to mCoreBluetoothGattCallback when one is set.
     */
    private BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback(){
        
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            CoreLogger.e("onConnectionStateChange newState = " + newState);
            // Only this branch marks the link as connected. STATE_CONNECTING and
            // STATE_DISCONNECTING events change nothing here.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mConnectionState = STATE_CONNECTED;
                if (mCoreBluetoothGattCallback != null) {
                    mCoreBluetoothGattCallback.onConnectionStateChange(gatt, true);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The listener is told first and the gatt is closed afterwards, so during the
                // callback the listener can still use the gatt it receives.
                if (mCoreBluetoothGattCallback != null) {
                    mCoreBluetoothGattCallback.onConnectionStateChange(gatt, false);
                }
                mConnectionState = STATE_DISCONNECTED;
                closeBluetoothGatt();
            }
        }
        
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // Only GATT_SUCCESS counts as success. Any other status takes the failure path below,
            // which tears the connection down.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                CoreLogger.e("连接成功 address=" + gatt.getDevice().getAddress());
                if (mCoreBluetoothGattCallback != null) {
                    mCoreBluetoothGattCallback.onServicesDiscovered(gatt, true);
                }
                
            } else {
                CoreLogger.e("连接失败 address=" + gatt.getDevice().getAddress());
                if (mCoreBluetoothGattCallback != null) {
                    mCoreBluetoothGattCallback.onServicesDiscovered(gatt, false);
                }
                // A failed discovery clears the device's cached services (only on API 26 and
                // below, see refreshDeviceCache) and then closes the gatt, so the next connect
                // starts from scratch.
                CoreLogger.e("刷新蓝牙缓存=" + CoreBluetooth.getCoreBluetooth().refreshDeviceCache(gatt));
                closeBluetoothGatt();
            }
        }
        
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (mCoreBluetoothGattCallback != null) {
                    mCoreBluetoothGattCallback.onCharacteristicRead(gatt, characteristic, true);
                }
            } else {
                if (mCoreBluetoothGattCallback != null) {
                    mCoreBluetoothGattCallback.onCharacteristicRead(gatt, characteristic, false);
                }
            }
        }
        
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // Runs before the status check, so the notification descriptor is written whether the
            // write succeeded or failed, using the flag saved in writeCharacteristic.
            setCharacteristicNotification(characteristic, mNotifyAfterWrite);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                CoreLogger.e("onCharacteristicWrite");
                if (mCoreBluetoothGattCallback != null) {
                    mCoreBluetoothGattCallback.onCharacteristicWrite(gatt, characteristic, true);
                }
            } else {
                if (mCoreBluetoothGattCallback != null) {
                    mCoreBluetoothGattCallback.onCharacteristicWrite(gatt, characteristic, false);
                }
            }
        }
        
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Notifications and indications arrive here once setCharacteristicNotification has
            // registered the characteristic locally.
            if (mCoreBluetoothGattCallback != null) {
                mCoreBluetoothGattCallback.onCharacteristicChanged(gatt, characteristic);
            }
        }
        
        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Descriptor events are only logged and are not passed on to the listener.
            super.onDescriptorRead(gatt, descriptor, status);
            CoreLogger.e("onDescriptorRead");
        }
        
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            CoreLogger.e("onDescriptorWrite");
        }
    };
    
    
    /**
     * Gets the adapter from the given context and fixes the scan callback, GATT listener and
     * timeout for this instance. If the system returns no BluetoothManager, the adapter stays null
     * and scanning and connecting do nothing until getBluetoothAdapter looks it up again.
     */
    CoreBluetooth(SoftReference<Context> context, CoreLeScanCallback callback, CoreBluetoothGattCallback gattCallback, long time) {
        BluetoothManager blue = (BluetoothManager) context.get().getSystemService(Context.BLUETOOTH_SERVICE);
        if (blue != null) {
            mBluetoothAdapter = blue.getAdapter();
        }
        this.mCallback = callback;
        this.mCoreBluetoothGattCallback = gattCallback;
        // A time of 0 selects the default: with 0, mTime is 20 * 1000 = 20000 ms, so a scan stops
        // 20 s after it starts. Any other value, negative included, is used as given.
        this.mTime = time == 0 ? 20 * 1000 : time;
        // The runnable takes the adapter as it is at this moment. If the adapter is null here, the
        // runnable's own null check later makes its timeout do nothing.
        this.mBluetoothRunnable = new BluetoothRunnable(mBluetoothAdapter, mCallback, mIsScanLe);
    }
    
    /**
     * Falls back to a lazy lookup through the application context when the constructor got no
     * adapter, and stores the result for later calls.
     */
    public BluetoothAdapter getBluetoothAdapter() {
        if (mBluetoothAdapter == null) {
            BluetoothManager blue = (BluetoothManager) Core.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
            if (blue != null) {
                mBluetoothAdapter = blue.getAdapter();
            }
        }
        return mBluetoothAdapter;
    }
    
    /**
     * Passes the application context instead of the one given.
     */
    public static BluetoothInfo build(Context context) {
        return new BluetoothInfo(context.getApplicationContext());
    }
    
    
    /**
     * 获取蓝牙实例
     */
    public static CoreBluetooth getCoreBluetooth() {
        // Looks the shared instance up in Core under a fixed key and casts it. The GATT callback
        // and BluetoothRunnable reach the instance through this method.
        return (CoreBluetooth) Core.value("bluetooth =");
    }
    
    /**
     * 判断蓝牙是否已开启
     */
    public static boolean enable(Activity activity, int requestCode) {
        // Only reports the state and never asks the user to turn Bluetooth on. It returns true
        // only when a manager and an adapter exist and the adapter is enabled. A missing manager
        // or adapter also shows a toast.
        if (activity == null) {
            throw new RuntimeException("activity is null.");
        }
        BluetoothManager blue = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        if (blue != null) {
            BluetoothAdapter adapter = blue.getAdapter();
            if (adapter != null) {
                if (adapter.isEnabled()) {
                    CoreLogger.e("isEnabled");
                    return true;
                }
                
                return false;
            }
            CoreToast.builder().show("手机不支持蓝牙设备！");
        } else {
            CoreToast.builder().show("手机不支持蓝牙设备！");
        }
        return false;
    }
    
    /**
     * Turns the adapter off only when it is currently on, and does nothing if it is already off. A
     * missing manager or adapter shows a toast.
     */
    public static void disable(Activity activity) {
        if (activity == null) {
            throw new RuntimeException("activity is null.");
        }
        BluetoothManager blue = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        if (blue != null) {
            BluetoothAdapter adapter = blue.getAdapter();
            if (adapter == null) {
                CoreToast.builder().show("手机不支持蓝牙设备！");
            } else if (adapter.isEnabled()) {
                adapter.disable();
            }
        } else {
            CoreToast.builder().show("手机不支持蓝牙设备！");
        }
    }
    
    
    /**
     * Same check as the two-argument form, with a request code of -1.
     */
    public static boolean enable(Activity activity) {
        return enable(activity, -1);
    }
    
    /**
     * Starts the system prompt that asks the user to enable Bluetooth. The answer arrives in the
     * activity's onActivityResult with this requestCode.
     */
    public static void openBluetooth(Activity activity, int requestCode) {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(intent, requestCode);
    }
    
    /**
     * 开启扫描设备
     */
    public CoreBluetooth startScanLeDevice() {
        // Below API 18 the LE scan API is not available, so the method only clears the flag and
        // shows a toast. It returns this in every case so calls can be chained.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Any live connection is closed before scanning, which leaves isConnection false for
            // the whole scan.
            if (isConnection()) {
                closeConnectionDevice();
            }
            if (mCallback != null && mBluetoothAdapter != null) {
                // This disconnect is posted to the handler, so it runs after startLeScan below,
                // not before it.
                disconnect();
                mIsScanLe[0] = true;
                mCallback.startScan();
                if (mBluetoothRunnable != null) {
                    // The timeout is removed before it is posted again, so repeated starts move
                    // the deadline instead of stacking timers. Starting at t=0 s and again at t=5
                    // s with 20000 ms stops the scan at t=25 s.
                    Core.getHandler().removeCallbacks(mBluetoothRunnable);
                    Core.getHandler().postDelayed(mBluetoothRunnable, mTime);
                }
                CoreLogger.e("startScan=====");
                mBluetoothAdapter.startLeScan(mCallback);
            }
        } else {
            // On these old API levels the flag is cleared and nothing is scanned.
            mIsScanLe[0] = false;
            CoreToast.builder().show("手机不支持蓝牙设备！");
        }
        return this;
    }
    
    /**
     * Cancels the pending scan timeout only. A running scan keeps going until it is stopped
     * explicitly.
     */
    public void removeTimeOut() {
        if (mBluetoothRunnable != null) {
            Core.getHandler().removeCallbacks(mBluetoothRunnable);
        }
    }
    
    /**
     * Builds the timeout runnable lazily if none exists, using getBluetoothAdapter so the adapter
     * can be looked up again.
     */
    public BluetoothRunnable getBluetoothRunnable(){
        if(mBluetoothRunnable == null){
            mBluetoothRunnable = new BluetoothRunnable(getBluetoothAdapter(), mCallback, mIsScanLe);
        }
        return mBluetoothRunnable;
    }
    
    /**
     * 连接蓝牙
     */
    public synchronized void connect(final String address) {
        // An empty or null address throws. A missing adapter, checked next, just returns without
        // doing anything.
        if (TextUtils.isEmpty(address)) {
            throw new RuntimeException("mac is null.");
        }
        // A running scan is stopped first, because stopScanLeDevice also cancels the timeout.
        // Otherwise the timeout could later close the new connection.
        if (mIsScanLe[0]) {
            stopScanLeDevice();
        }
        if (mBluetoothAdapter == null || TextUtils.isEmpty(address)) {
            return;
        }
        // The GATT work runs on Core's handler, so connect returns before the connection attempt
        // has even started. Without a mCoreBluetoothGattCallback the posted task does nothing.
        Core.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mCoreBluetoothGattCallback != null) {
                    // Any earlier gatt is closed before a new one is opened, so only one gatt is
                    // ever held in mBluetoothGatt.
                    if (mBluetoothGatt != null) {
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                    }
                    
                    BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                    if (device != null) {
                        // autoConnect is false, so the system makes one direct connection attempt
                        // instead of waiting for the device to come into range. getRemoteDevice
                        // throws IllegalArgumentException for a malformed address.
                        mBluetoothGatt = device.connectGatt(Core.getApplicationContext(), false, mBluetoothGattCallback);
                        // State and address are recorded only when a gatt was returned and
                        // connect() accepted the request. STATE_CONNECTED comes later, from
                        // onConnectionStateChange.
                        if (mBluetoothGatt != null && mBluetoothGatt.connect()) {
                            mConnectionState = STATE_CONNECTING;
                            mAddress = address;
                        } else {
                            mConnectionState = STATE_DISCONNECTED;
                        }
                    } else {
                        mConnectionState = STATE_DISCONNECTED;
                    }
                }
            }
        });
    }
    
    /**
     * 断开蓝牙
     */
    public void disconnect() {
        // Posted to the handler, so it runs after any connect already queued there. The gatt is
        // not closed here; that happens when the disconnected callback arrives.
        Core.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mBluetoothAdapter == null || mBluetoothGatt == null) {
                    return;
                }
                CoreLogger.e("调用关闭蓝牙服务，disconnect");
                // The state is cleared before disconnect() is called, so isConnection is false
                // even before the callback confirms it.
                mConnectionState = STATE_DISCONNECTED;
                mBluetoothGatt.disconnect();
            }
        });
    }
    
    /**
     * 停止扫描
     */
    public CoreBluetooth stopScanLeDevice() {
        // When called on the main looper it stops at once; from any other thread the same steps
        // are posted to Core's handler. The stop runs only while isScanning is true, so stopping
        // twice has no effect.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // Clearing the flag and removing the timeout before stopLeScan keeps
                // BluetoothRunnable from stopping the scan a second time.
                if (mCallback != null && mBluetoothAdapter != null && isScanning()) {
                    mIsScanLe[0] = false;
                    Core.getHandler().removeCallbacks(mBluetoothRunnable);
                    mBluetoothAdapter.stopLeScan(mCallback);
                    // false here marks a manual stop; BluetoothRunnable passes true when the
                    // timeout ends the scan.
                    mCallback.endScan(false);
                }
            } else {
                CoreToast.builder().show("手机不支持蓝牙设备！");
            }
        } else {
            Core.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        if (mCallback != null && mBluetoothAdapter != null && isScanning()) {
                            mIsScanLe[0] = false;
                            Core.getHandler().removeCallbacks(mBluetoothRunnable);
                            mBluetoothAdapter.stopLeScan(mCallback);
                            mCallback.endScan(false);
                        }
                    } else {
                        CoreToast.builder().show("手机不支持蓝牙设备！");
                    }
                }
            });
        }
        return this;
    }
    
    /**
     * Reads the flag shared with BluetoothRunnable, so it turns false after either a manual stop
     * or the timeout.
     */
    public boolean isScanning() {
        return mIsScanLe[0];
    }
    
    
    /**
     * Stops the timeout, the scan and adapter discovery, and requests a disconnect of the gatt
     * without closing it. Both static collections are cleared too, which affects every user of
     * this class and not only this instance.
     */
    public void destroy() {
        if (mBluetoothRunnable != null) {
            Core.getHandler().removeCallbacks(mBluetoothRunnable);
        }
        if (mBluetoothAdapter != null) {
            if (mCallback != null) {
                mIsScanLe[0] = false;
                if (mBluetoothGatt != null) {
                    // Only a disconnect is requested here. The disconnected callback then closes
                    // the gatt, if that callback still arrives.
                    mBluetoothGatt.disconnect();
                }
                mBluetoothAdapter.stopLeScan(mCallback);
            }
            mBluetoothAdapter.cancelDiscovery();
        }
        mConnectionState = STATE_DISCONNECTED;
        // The scan-callback list is cleared outside the class lock, because the copy-on-write list
        // needs no lock. The map is cleared inside the lock, matching its other accessors.
        SCAN_CALLBACKS.clear();
        synchronized (CoreBluetooth.class) {
            BLUETOOTH.clear();
        }
    }
    
    /**
     * The list does not skip duplicates, so a listener added twice is asked to restartScan twice.
     */
    public synchronized static void addScanCallback(BluetoothScanCallback scanCallback) {
        SCAN_CALLBACKS.add(scanCallback);
    }
    
    
    /**
     * An existing key is overwritten with the new characteristic.
     */
    public synchronized static void addBluetoothGattCharacteristic(String key, BluetoothGattCharacteristic gattCharacteristic) {
        BLUETOOTH.put(key, gattCharacteristic);
    }
    
    
    public synchronized static BluetoothGattCharacteristic getBluetoothGattCharacteristic(String key) {
        return BLUETOOTH.get(key);
    }
    
    public synchronized static boolean containsKey(String key) {
        return BLUETOOTH.containsKey(key);
    }
    
    /**
     * Removes by key only; the characteristic argument is not consulted.
     */
    public synchronized static void removeBluetoothGattCharacteristic(String key, BluetoothGattCharacteristic gattCharacteristic) {
        BLUETOOTH.remove(key);
    }
    
    public synchronized static void removeScanCallback(BluetoothScanCallback scanCallback) {
        SCAN_CALLBACKS.remove(scanCallback);
    }
    
    /**
     * Returns the live list itself, not a copy, so changes made through it affect every user.
     */
    public synchronized static CopyOnWriteArrayList<BluetoothScanCallback> getScanCallbacks() {
        return SCAN_CALLBACKS;
    }
    
    /**
     * Disconnects and then closes and drops the gatt straight away, unlike disconnect(), which
     * leaves the close to the callback.
     */
    private void close() {
        mConnectionState = STATE_DISCONNECTED;
        CoreLogger.e("调用关闭蓝牙服务，close");
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
                mBluetoothGatt = null;
            }
        }
    }
    
    /**
     * Closes the gatt without disconnecting first. It is called from the GATT callback once the
     * link has already dropped or service discovery has failed.
     */
    public void closeBluetoothGatt() {
        mConnectionState = STATE_DISCONNECTED;
        CoreLogger.e("调用关闭蓝牙服务，close");
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }
    
    /**
     * 是否连接成功
     */
    public boolean isConnection() {
        // Only the confirmed state counts: a link that is still connecting returns false.
        return mConnectionState == STATE_CONNECTED;
    }
    
    /**
     * Writes with notifications enabled.
     */
    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        writeCharacteristic(characteristic, true);
    }
    
    public void writeCharacteristic(BluetoothGattCharacteristic characteristic, boolean isNotification) {
        // The write runs 200 ms later on Core's handler, so this method returns before anything is
        // sent and reports no result. The outcome comes through onCharacteristicWrite.
        Core.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Without an adapter or a gatt, nothing is written and every registered scan
                // callback is asked to restartScan.
                if (mBluetoothAdapter == null || mBluetoothGatt == null) {
                    for (BluetoothScanCallback callback : SCAN_CALLBACKS) {
                        callback.restartScan();
                    }
                    CoreLogger.e("BluetoothAdapter not initialized");
                    CoreLogger.e("mBluetoothAdapter=" + mBluetoothAdapter);
                    CoreLogger.e("mBluetoothGatt=" + mBluetoothGatt);
                    return;
                }
                if (mBluetoothGatt != null) {
                    // Saved before the write starts, because onCharacteristicWrite reads it to
                    // decide whether to enable or disable the descriptor.
                    mNotifyAfterWrite = isNotification;
                    // Local delivery is registered before the write so the reply is not missed; the descriptor
                    // write follows once the write completes, or at once if the write could not start.
                    mBluetoothGatt.setCharacteristicNotification(characteristic, isNotification);
                    if (!mBluetoothGatt.writeCharacteristic(characteristic)) {
                        setCharacteristicNotification(characteristic, isNotification);
                    }
                } else {
                    close();
                    CoreToast.builder().show("系统蓝牙异常，请重新启动蓝牙");
                }
            }
        }, 200);
    }
    
    public void readCharacteristic(final BluetoothGattCharacteristic characteristic) {
        // Delayed by 200 ms like writes. The value arrives later in onCharacteristicRead, and a
        // null characteristic closes the connection and shows a toast.
        Core.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mBluetoothAdapter == null || mBluetoothGatt == null) {
                    CoreLogger.e("BluetoothAdapter not initialized");
                    for (BluetoothScanCallback callback : SCAN_CALLBACKS) {
                        callback.restartScan();
                    }
                    return;
                }
                if (mBluetoothGatt != null && characteristic != null) {
                    CoreLogger.e("readCharacteristic=" + characteristic);
                    mBluetoothGatt.readCharacteristic(characteristic);
                } else {
                    close();
                    CoreToast.builder().show("系统蓝牙异常，请重新启动蓝牙");
                }
            }
        }, 200);
        
    }
    
    /**
     * Requests a read and then registers local delivery on the characteristic, without writing its
     * descriptor. Whether the device then notifies depends on that descriptor's current value.
     */
    public void readCharacteristicNotification(final BluetoothGattCharacteristic characteristic, final boolean enable) {
        Core.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mBluetoothAdapter == null || mBluetoothGatt == null) {
                    CoreLogger.e("BluetoothAdapter not initialized");
                    for (BluetoothScanCallback callback : SCAN_CALLBACKS) {
                        callback.restartScan();
                    }
                    return;
                }
                if (mBluetoothGatt != null && characteristic != null) {
                    mBluetoothGatt.readCharacteristic(characteristic);
                    mBluetoothGatt.setCharacteristicNotification(characteristic, enable);
                } else {
                    close();
                    CoreToast.builder().show("系统蓝牙异常，请重新启动蓝牙");
                }
            }
        }, 200);
    }
    
    
    /**
     * Registers local delivery only, always with true, and writes no descriptor. A null
     * characteristic disconnects and closes the gatt and shows a toast.
     */
    public void setCharacteristicNotification(final BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            CoreLogger.e("BluetoothAdapter not initialized");
            return;
        }
        if (mBluetoothGatt != null && characteristic != null) {
            mBluetoothGatt.setCharacteristicNotification(characteristic, true);
        } else {
            close();
            CoreToast.builder().show("系统蓝牙异常，请重新启动蓝牙");
        }
    }
    
    /**
     * Turns notifications or indications on or off, both locally and on the device. NOTIFY is
     * checked first, so a characteristic with both properties gets notification values. A
     * characteristic with neither property is left unchanged.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            CoreLogger.e("BluetoothAdapter not initialized");
            return;
        }
        // Enable or disable notifications or indications on the specified characteristic
        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            // The local registration lets onCharacteristicChanged receive values, but the device
            // sends them only after the descriptor write below.
            mBluetoothGatt.setCharacteristicNotification(characteristic, enable);
            
            // getDescriptor returns null when the characteristic has no descriptor with this UUID,
            // in which case setValue throws.
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
            mBluetoothGatt.setCharacteristicNotification(characteristic, enable);
            
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }
    
    
    /**
     * Retrieves a list of supported GATT services on the connected device.
     * This should be invoked only after {@link BluetoothGatt#discoverServices()}
     * completes successfully.
     *
     * @return A {@code List} of supported services.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        // Null when no gatt is held, so callers must check for null as well as for an empty list.
        if (mBluetoothGatt == null) return null;
        
        return mBluetoothGatt.getServices();
    }
    
    /**
     * 通过反射执行BluetoothGatt中的 <b>refresh()</b> 方法，刷新本地蓝牙缓存。<br/>
     * 仅在 Android 8.0 及以下版本执行。
     */
    public boolean refreshDeviceCache(BluetoothGatt gatt) {
        // Calls the gatt's refresh method by reflection and only on API 26 and below. It returns
        // false for a null gatt, on newer API levels, or when the lookup or the call throws.
        if (gatt != null && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            try {
                final Method refresh = gatt.getClass().getMethod("refresh");
                if (refresh != null) {
                    // The reflective result is cast to Boolean and unboxed, so a call returning
                    // null would throw here. That NullPointerException is caught below and the
                    // method returns false.
                    return (Boolean) refresh.invoke(gatt);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    
    /**
     * Refreshes the current gatt, which does nothing and returns false when no gatt is held.
     */
    public void refreshDeviceCache() {
        refreshDeviceCache(mBluetoothGatt);
    }
    
    /**
     * 请求读取远程设备的信号强度
     */
    public boolean getRssiVal() {
        // Returns true only when a gatt exists and the request was accepted. The signal strength
        // itself is not returned by this method.
        return mBluetoothGatt != null && mBluetoothGatt.readRemoteRssi();
    }
    
    /**
     * 关闭蓝牙服务
     */
    public void closeConnectionDevice() {
        // Disconnects and closes the gatt at once through close().
        close();
    }
    
    /**
     * Timeout task for a scan. It clears the shared scanning flag, closes any live connection and
     * stops the LE scan, then reports the end of the scan with true.
     */
    public static class BluetoothRunnable implements Runnable {
        
        private BluetoothAdapter mAdapter;
        private CoreLeScanCallback mCallback;
        /**
         * The same array as CoreBluetooth.mIsScanLe, so the write below is seen by isScanning.
         */
        private boolean[] mBooleans;
        /**
         * Used only to refresh the device cache at timeout, and only once setBluetoothGatt has
         * been called.
         */
        private BluetoothGatt mBluetoothGatt;
        
        private BluetoothRunnable(BluetoothAdapter adapter, CoreLeScanCallback callback, boolean[] booleans) {
            this.mAdapter = adapter;
            this.mCallback = callback;
            this.mBooleans = booleans;
        }
        
        @Override
        public void run() {
            // The flag is cleared even when the adapter or callback is null and nothing else
            // happens.
            mBooleans[0] = false;
            // 扫描超时后停止
            if (mCallback != null && mAdapter != null) {
                if (mBluetoothGatt != null) {
                    CoreLogger.e("刷新蓝牙缓存=" + CoreBluetooth.getCoreBluetooth().refreshDeviceCache(mBluetoothGatt));
                }
                CoreBluetooth coreBluetooth = CoreBluetooth.getCoreBluetooth();
                // The instance is looked up through Core again, not held. A null result skips only
                // the close, and the scan is still stopped.
                if (coreBluetooth != null && coreBluetooth.isConnection()) {
                    coreBluetooth.closeConnectionDevice();
                }
                mAdapter.stopLeScan(mCallback);
                // true marks that the timeout, not a caller, ended the scan.
                mCallback.endScan(true);
                CoreLogger.e("测试自动关闭");
            }
        }
        
        /**
         * Sets the gatt that run() refreshes, replacing any earlier one. Without this call run()
         * skips the refresh.
         */
        public void setBluetoothGatt(BluetoothGatt gatt) {
            this.mBluetoothGatt = gatt;
        }
    }
    
}
