/*
 * Turns Bluetooth broadcasts into log lines, and adapter on/off changes into a cached flag and a
 * BluetoothStatusCallback call. Callers build it with create, register it with filter(), which
 * lists only ACTION_STATE_CHANGED, and can poll getBluetoothState afterwards. The ACL connection
 * and bond branches of onReceive only log.
 */
package com.cydevex.woniuguanjia.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import jake.yang.core.library.bluetooth.interfaces.BluetoothStatusCallback;
import jake.yang.core.library.utils.log.CoreLogger;

public class BluetoothStatusBroadcastReceiver extends BroadcastReceiver {

    private BluetoothStatusCallback mCallback;
    /**
     * volatile because onReceive writes it while getBluetoothState may read it on another thread.
     * It starts false and changes only on STATE_ON or STATE_OFF broadcasts, so it does not show
     * the adapter state at registration.
     */
    private volatile boolean mIsOpenBluetooth;

    private BluetoothStatusBroadcastReceiver(BluetoothStatusCallback callback) {
        this.mCallback = callback;
    }

    /**
     * The constructor is private, so instances come only from here, and a null callback is allowed
     * because onReceive checks it.
     */
    public static BluetoothStatusBroadcastReceiver create(BluetoothStatusCallback callback) {
        return new BluetoothStatusBroadcastReceiver(callback);
    }

    public static IntentFilter filter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return intentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        switch (action) {
            case BluetoothDevice.ACTION_ACL_CONNECTED:
                BluetoothDevice device1 = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                CoreLogger.e(device1.getName() + " ACTION_ACL_CONNECTED");
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                BluetoothDevice device2 = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                CoreLogger.e(device2.getName() + " ACTION_ACL_DISCONNECTED");
                break;
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // A missing extra reads as ERROR, which matches no case below and is ignored.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (blueState) {

                    // The TURNING states only log, so the flag and callback change only once the
                    // adapter is fully on or off.
                    case BluetoothAdapter.STATE_TURNING_ON:
                        CoreLogger.e("STATE_TURNING_ON 手机蓝牙正在开启");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        CoreLogger.e("STATE_ON 手机蓝牙开启");
                        mIsOpenBluetooth = true;
                        if (null != mCallback)
                            mCallback.statusChanged(true);
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        CoreLogger.e("STATE_TURNING_OFF 手机蓝牙正在关闭");
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        CoreLogger.e("STATE_OFF 手机蓝牙关闭");
                        mIsOpenBluetooth = false;
                        if (null != mCallback)
                            mCallback.statusChanged(false);
                        break;
                }
                break;
            case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                BluetoothDevice device3 = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                CoreLogger.e("device name: " + device3.getName());
                // -1 marks a missing extra and matches no case.
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                switch (state) {
                    case BluetoothDevice.BOND_BONDING:
                        CoreLogger.e("BOND_BONDING 正在配对");
                        break;

                    case BluetoothDevice.BOND_BONDED:
                        CoreLogger.e("BOND_BONDED 配对成功");
                        break;

                    case BluetoothDevice.BOND_NONE:
                        CoreLogger.e("BOND_NONE 删除配对");
                        break;
                }
                break;

            default:
                break;
        }
    }

    /**
     * 是不是外设（输入设备）
     */
    private boolean isInputDevice(BluetoothDevice device0) {
        // True only when the major device class is PERIPHERAL.
        BluetoothClass mBluetoothClass = device0.getBluetoothClass();
        return mBluetoothClass.getMajorDeviceClass() == BluetoothClass.Device.Major.PERIPHERAL;
    }

    public boolean getBluetoothState() {
        return mIsOpenBluetooth;
    }

}
