/*
 * Receives GATT events from the core Bluetooth library and routes them into the app. After a
 * connect event and a 100 ms delay, it arms a 12-second timeout runnable and starts service
 * discovery. A successful discovery cancels that timeout and hands the GATT to BluetoothResponse.
 * Read and notification data are dispatched by characteristic UUID and by the operation type held
 * in the HandlerBindType instance, so that type must match the command in flight. Failed writes
 * are reported on the UI thread.
 */
package com.cydevex.woniuguanjia.bluetooth.callback;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.SystemClock;

import com.cydevex.woniuguanjia.CoreAccount;
import com.cydevex.woniuguanjia.bluetooth.BluetoothDeviceData;
import com.cydevex.woniuguanjia.bluetooth.BluetoothResponse;
import com.cydevex.woniuguanjia.bluetooth.HandlerBindType;
import com.cydevex.woniuguanjia.timer.CoreTimer;
import com.cydevex.woniuguanjia.utils.CoreUtils;

import jake.yang.core.library.app.Core;
import jake.yang.core.library.bluetooth.CoreBluetooth;
import jake.yang.core.library.bluetooth.CoreBluetoothGattCallback;
import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.preferences.CoreSP;

public class ApplicationCoreBluetoothGattCallback implements CoreBluetoothGattCallback {
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, boolean connect) {
        CoreLogger.e("onConnectionStateChange=" + connect);
        CoreLogger.e("test:onConnectionStateChange=");
        discoverService(connect, gatt);
    }

    /**
     * Runs 100 ms after the event. The connection state is reported for both connect and
     * disconnect, but discovery starts only on connect.
     */
    private void discoverService(final boolean isConnected, final BluetoothGatt gatt) {
        Core.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isConnected) {
                    CoreLogger.e("连接成功，开始调用发现服务discoverServices");
                    CoreLogger.e("test:发现服务-->开始时间：" + SystemClock.uptimeMillis());
                    startTimer(gatt);
                    gatt.discoverServices();
                }
                CoreAccount.updateBluetoothConnectState(gatt.getDevice(), isConnected);
            }
        }, 100);
    }

    /**
     * 开始发现服务时开启超时定时器
     */
    private void startTimer(BluetoothGatt gatt) {
        // The "close_bluetooth" preference stays true while discovery is pending. stopTimer resets
        // it to false.
        CoreSP.create().put("close_bluetooth", true);
        CoreBluetooth coreBluetooth = CoreBluetooth.getCoreBluetooth();
        if (coreBluetooth != null) {
            CoreBluetooth.BluetoothRunnable bluetoothRunnable = coreBluetooth.getBluetoothRunnable();
            bluetoothRunnable.setBluetoothGatt(gatt);
            // If discovery has not succeeded within 12000 ms, the library's runnable runs with
            // this gatt. If no CoreBluetooth instance exists, no timeout is armed.
            Core.getHandler().postDelayed(bluetoothRunnable, 12000);
        }
    }

    private void stopTimer() {
        CoreSP.create().put("close_bluetooth", false);
        CoreBluetooth coreBluetooth = CoreBluetooth.getCoreBluetooth();
        if (coreBluetooth != null) {
            coreBluetooth.removeTimeOut();
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, boolean status) {
        servicesDiscovered(gatt, status);
    }

    private void servicesDiscovered(BluetoothGatt gatt, boolean success) {
        CoreLogger.e("发现服务servicesDiscovered=" + success);
        // An unsuccessful discovery leaves the timeout armed, so the timeout runnable still runs
        // later.
        if (success) {
            stopTimer();
            CoreLogger.e("test:发现服务成功-->时间：" + SystemClock.uptimeMillis());
            BluetoothResponse.create().servicesDiscovered(gatt);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean status) {
        CoreLogger.e("校验onCharacteristicRead=" + status);
        // A successful read is handled only in the verification, firmware-version and plug-version
        // modes; any other mode ignores it. A failed read disconnects instead.
        if (status) {
            if (HandlerBindType.create().getOperationType() == HandlerBindType.TYPE_VERIFICATION_DOOR_LOCK_COMMAND) {
                CoreLogger.e("test:系统响应读成功，开始写数据-->时间：" + SystemClock.uptimeMillis());
                BluetoothDeviceData.create().readVerification(CoreUtils.bytes2HexStr(characteristic.getValue()), characteristic);
            } else if (HandlerBindType.create().getOperationType() == HandlerBindType.TYPE_READ_VERSION_FIRMWARE) {
                BluetoothDeviceData.create().readFirmwareVersion(CoreUtils.bytes2HexStr(characteristic.getValue()));

            } else if (HandlerBindType.create().getOperationType() == HandlerBindType.TYPE_READ_VERSION_PLUG) {
                BluetoothDeviceData.create().readPlugVersion(CoreUtils.bytes2HexStr(characteristic.getValue()));

            }
        } else {
            // Does nothing if Core.value returns no instance or the link is not connected.
            CoreBluetooth coreBluetooth = Core.value("bluetooth =");
            if (coreBluetooth != null && coreBluetooth.isConnection()) {
                coreBluetooth.disconnect();
            }
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean status) {
        CoreLogger.e("写数据是否成功=" + status);
        // Only failures are reported. They are posted to the UI thread because GATT callbacks
        // arrive on a binder thread.
        if (!status) {
            CoreAccount.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CoreAccount.updateUIMessage(BluetoothResponse.WRITE_FAIL_SHOW_UI, "写数据失败");
                }
            });
        }
    }

    /**
     * 发送数据成功后，等待直到接收数据。
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // For fff3 data, hex characters 2 to 4 are the second byte; a value starting "AAFB", for
        // example, yields "FB". Frames whose second byte is FB or F0 are logged and dropped.
        if ("0000fff3-0000-1000-8000-00805f9b34fb".equals(characteristic.getUuid().toString())) {
            String result = CoreUtils.bytes2HexStr(characteristic.getValue());
            String cmd = result.substring(2, 4);
            if ("FB".equals(cmd) || "F0".equals(cmd)) {// 接收针命令
                CoreLogger.e("response:result=" + result);
                return;
            }
        }

        // fff4 data always goes to the history-record parser, whatever the operation mode.
        if ("0000fff4-0000-1000-8000-00805f9b34fb".equals(characteristic.getUuid().toString())) {
            BluetoothDeviceData.create().readHistoricalRecords(CoreUtils.bytes2HexStr(characteristic.getValue()));
        } else {

            // This check runs for every UUID other than fff4, including fff2. In connecting mode,
            // a fff2 frame therefore reaches both responseDoorLock and
            // responseVerificationDoorLock.
            if (HandlerBindType.create().getOperationType() == HandlerBindType.TYPE_BIND_DOOR_LOCK_CONNECTING_COMMAND) {//连接门锁
                CoreLogger.e("硬件响应数据responseDoorLock=" + CoreUtils.bytes2HexStr(characteristic.getValue()));
                BluetoothResponse.create().responseDoorLock(characteristic);
            }

            // 未检验的门锁
            if ("0000fff2-0000-1000-8000-00805f9b34fb".equals(characteristic.getUuid().toString())) {
                CoreLogger.e("硬件响应数据responseVerificationDoorLock=" + CoreUtils.bytes2HexStr(characteristic.getValue()));
                BluetoothResponse.create().responseVerificationDoorLock(characteristic);
            } else {
                if (HandlerBindType.create().getOperationType() == HandlerBindType.TYPE_WRITER_COMMAND) {
                    // The response-code timer is stopped before the reply is processed.
                    CoreTimer.create().stopResponseCodeTimer();
                    CoreLogger.e("硬件响应数据responseWriterCommand=" + CoreUtils.bytes2HexStr(characteristic.getValue()));
                    BluetoothResponse.create().responseWriterCommand(characteristic);
                }

                if (HandlerBindType.create().getOperationType() == HandlerBindType.TYPE_BIND_FINGER_KEY_COMMAND) {
                    CoreLogger.e("硬件响应数据responseFinger=" + CoreUtils.bytes2HexStr(characteristic.getValue()));
                    BluetoothResponse.create().responseFinger(characteristic);
                }

                if (HandlerBindType.create().getOperationType() == HandlerBindType.TYPE_BIND_BLUETOOTH_KEY_COMMAND) {
                    CoreLogger.e("硬件响应数据responseBluetooth=" + CoreUtils.bytes2HexStr(characteristic.getValue()));
                    BluetoothResponse.create().responseBluetooth(characteristic);
                }

                if (HandlerBindType.create().getOperationType() == HandlerBindType.TYPE_CHANGE_DOOR_LOCK_CONNECTING_COMMAND) {
                    CoreLogger.e("硬件响应数据responseChangeDoorLock=" + CoreUtils.bytes2HexStr(characteristic.getValue()));
                    // Passes the connected device's MAC along with the data.
                    BluetoothResponse.create().responseChangeDoorLock(characteristic, gatt.getDevice().getAddress());
                }

                if (HandlerBindType.create().getOperationType() == HandlerBindType.TYPE_MEN_JIN_COMMAND) {
                    BluetoothResponse.create().responseModel(characteristic);
                }
            }
        }
    }

}
