/*
 * Keeps a shared set of scanned beans ordered by RSSI and forwards scan results to the filters in
 * BluetoothDeviceData. addBindSanBluetooth parses a record into a BluetoothBean and adds it,
 * getNoBindBluetoothBean returns the strongest one, and clearBindDevice empties the set. A
 * repeating timer runs a CustomTimerTask every 3 seconds after a 3-second delay, until cancelTimer
 * or clear stops it.
 */
package com.cydevex.woniuguanjia.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.cydevex.woniuguanjia.bean.timer.CustomTimerTask;

import jake.yang.core.library.utils.log.CoreLogger;

import java.util.Collections;
import java.util.Set;
import java.util.Timer;
import java.util.TreeSet;

public class BluetoothScanDispatch {
    /**添加绑定的蓝牙钥匙**/
    private static volatile Set<BluetoothBean> BIND_SCAN_DEVICE = Collections.synchronizedSet(new TreeSet<BluetoothBean>());

    private static class BluetoothScanDispatchHolder {
        private static final BluetoothScanDispatch HOLDER = new BluetoothScanDispatch();
    }

    public void dispatchChangeDoorLockDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        BluetoothDeviceData.scanChangeDoorLockDevice(device, rssi, scanRecord);
    }

    public void dispatchBindBluetoothDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        BluetoothDeviceData.scanBindBluetoothDevice(device, rssi, scanRecord);
    }

    public static void dispatchVerificationDoorLockDevice(BluetoothDevice device, byte[] scanRecord) {
        BluetoothDeviceData.scanVerificationDoorLockDevice(device, scanRecord);
    }

    public static void dispatchBindDoorLockDevice(BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        BluetoothDeviceData.scanBindDoorLockDevice(device, rssi, scanRecord);
    }

    public static BluetoothScanDispatch create() {
        return BluetoothScanDispatchHolder.HOLDER;
    }

    private Timer mTimer;
    private CustomTimerTask mTimerTask;
    private boolean mTimerFlag;

    public static synchronized BluetoothBean getNoBindBluetoothBean() {
        Set<BluetoothBean> bindScanBluetooth = getBindSanBluetooth();
        // Returns the first element in set order, which is the one with the highest RSSI, or null
        // when the set is empty.
        if (bindScanBluetooth.size() > 0) {
            for (BluetoothBean dev : bindScanBluetooth) {
                return dev;
            }
        }

        return null;
    }

    public static synchronized void addBindSanBluetooth(BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        // Records shorter than 12 bytes are dropped before the BluetoothBean constructor reads its
        // fixed substrings. The device name is stored as the bean's mVer.
        if (scanRecord == null || scanRecord.length < 12) {
            return;
        }
        BIND_SCAN_DEVICE.add(new BluetoothBean(device.getAddress(), rssi, scanRecord, device.getName()));
    }

    public static synchronized Set<BluetoothBean> getBindSanBluetooth() {
        return BIND_SCAN_DEVICE;
    }

    public void clear() {
        clearBindDevice();
        cancelTimer();
    }

    public boolean getTimerFlag() {
        return mTimerFlag;
    }

    public void setTimerFlag(boolean timerFlag) {
        mTimerFlag = timerFlag;
    }

    public void startTime(int type) {
        // A TimerTask can be scheduled only once and reusing it would throw IllegalStateException,
        // so the old task is dropped here and getTimerTask then builds a new one.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            mTimerTask = null;
        }

        mTimer = new Timer();
        CustomTimerTask task = getTimerTask();
        task.setBindTypeAndMac(type);
        mTimer.schedule(task, 3000, 3000);
    }

    private CustomTimerTask getTimerTask() {
        if (mTimerTask == null) {
            mTimerTask = new CustomTimerTask();
        }
        return mTimerTask;
    }

    public void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    public static synchronized void clearBindDevice() {
        BluetoothScanDispatch.BIND_SCAN_DEVICE.clear();
        CoreLogger.e("clearBindDevice=" + BluetoothScanDispatch.BIND_SCAN_DEVICE.size());
    }
}
