/*
 * Turns the door lock's and the key's GATT replies into app state, server calls and UI messages,
 * and drives the bind protocols step by step. servicesDiscovered registers four characteristics in
 * CoreBluetooth's lookup and then starts a bind, verification, key or menJin flow, chosen by the
 * HandlerBindType operation. The response methods then decode the command and result bytes and
 * write the next frame. A door-lock bind runs in this order: write command 01; on a 01 reply with
 * result 3, ask the server; write a 2A frame built from the stored bind device; when 2A succeeds,
 * write a 02 frame. Shared state lives in Account's bind device and show state, CoreSP, CoreTimer
 * and greenDAO tables, and most UI messages are posted to the UI thread through updateUi.
 */
package com.cydevex.woniuguanjia.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.SystemClock;
import android.text.TextUtils;

import com.cydevex.woniuguanjia.CoreAccount;
import com.cydevex.woniuguanjia.api.bean.bind.RequestBindDeviceBean;
import com.cydevex.woniuguanjia.api.bean.bind.RequestBindDeviceErrorBean;
import com.cydevex.woniuguanjia.api.bean.bind.ResponseBindDeviceBean;
import com.cydevex.woniuguanjia.api.bean.bind.ResponseBindDeviceErrorBean;
import com.cydevex.woniuguanjia.api.bean.dispatch.RequestDispatchKeyBean;
import com.cydevex.woniuguanjia.api.bean.dispatch.ResponseDispatchKeyBean;
import com.cydevex.woniuguanjia.greendao.BindTableDao;
import com.cydevex.woniuguanjia.greendao.KeyDeleteTemporaryTableDao;
import com.cydevex.woniuguanjia.sqlite.KeyDeleteTemporaryTable;
import com.cydevex.woniuguanjia.sqlite.db.SQLiteDaoFactory;
import com.cydevex.woniuguanjia.timer.CoreTimer;
import com.cydevex.woniuguanjia.utils.Account;
import com.cydevex.woniuguanjia.utils.Constant;
import com.cydevex.woniuguanjia.utils.CoreUtils;

import jake.yang.core.library.app.Core;
import jake.yang.core.library.bluetooth.CoreBluetooth;
import jake.yang.core.library.net.callback.IError;
import jake.yang.core.library.net.callback.IFailure;
import jake.yang.core.library.net.callback.ISuccess;
import jake.yang.core.library.net.okhttp.CoreOkHttpClient;
import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.preferences.CoreSP;
import jake.yang.core.library.utils.toast.CoreToast;

import java.util.Date;
import java.util.UUID;

public class BluetoothResponse {

    /**
     * Command codes are two-character uppercase hex strings. responseModel, responseWriterCommand,
     * codeSuccess and codeFail compare them with slices of the hex-encoded reply, and the bind
     * writers pass them to the CoreUtils frame builders.
     */
    public static final String COMMAND_CODE_01 = "01";
    public static final String COMMAND_CODE_02 = "02";
    public static final String COMMAND_CODE_03 = "03";
    public static final String COMMAND_CODE_04 = "04";
    public static final String COMMAND_CODE_05 = "05";
    public static final String COMMAND_CODE_06 = "06";
    public static final String COMMAND_CODE_07 = "07";
    public static final String COMMAND_CODE_08 = "08";
    public static final String COMMAND_CODE_09 = "09";
    public static final String COMMAND_CODE_10 = "0A";
    public static final String COMMAND_CODE_0x15 = "0F";
    public static final String COMMAND_CODE_0x55 = "55";
    public static final String COMMAND_CODE_0x75 = "75";
    public static final String COMMAND_CODE_0x85 = "85";

    //读取从模式方向
    public static final String COMMAND_CODE_0xA5 = "A5";
    //写从模式方向
    public static final String COMMAND_CODE_0xB5 = "B5";

    /**
     * Used both as a frame code for the bind writers and, through CoreUtils.hex2Int, as the number
     * that raw command bytes are compared with in responseDoorLock and responseChangeDoorLock.
     */
    public static final String COMMAND_CODE_2A = "2A";

    /**
     * 通知服务器添加设备失败的标记
     */
    public static final String SYNC_BLUETOOTH_FAIL = "1";

    /**
     * 添加成功
     */
    public static final int UPDATE_UI_BIND_SUCCESS = 52;

    /**
     * 添加失败
     */
    public static final int UPDATE_UI_BIND_FAIL = 53;

    /**
     * 点击按钮添加门禁
     */
    public static final int UPDATE_UI_BIND_MENJIN_TOUCH = 95;

    /**
     * 触摸设备开始添加
     */
    public static final int UPDATE_UI_BIND_TOUCH = 54;

    /**
     * 开门成功
     */
    public static final int OPEN_DOOR_SUCCESS_SHOW_UI = 57;

    /**
     * 校验门锁成功
     */
    public static final int VERIFICATION_SUCCESS_SHOW_UI = 56;

    /**
     * 关门成功
     */
    public static final int CLOSE_DOOR_SUCCESS_SHOW_UI = 58;

    /**
     * 指纹提示语
     */
    public static final int FINGER_HINT_SHOW_UI = 59;

    /**
     * 添加指纹成功
     */
    public static final int FINGER_SUCCESS_SHOW_UI = 60;

    /**
     * 添加指纹失败
     */
    public static final int FINGER_FAIL_SHOW_UI = 61;

    /**
     * 校验门锁失败
     */
    public static final int VERIFICATION_FAIL_SHOW_UI = 62;

    /**
     * 启用成功
     */
    public static final int ENABLE_SUCCESS_SHOW_UI = 63;

    /**
     * 启用失败
     */
    public static final int ENABLE_FAIL_SHOW_UI = 64;

    /**
     * 未授权
     */
    public static final int UNAUTHORIZED_SHOW_UI = 65;

    /**
     * 更新电量
     */
    public static final int UPDATE_ELECTRIC_QUANTITY_SHOW_UI = 66;

    /**
     * 调节音量状态
     */
    public static final int SETTING_VOLUME_SUCCESS_SHOW_UI = 67;

    /**
     * 设置音量失败
     */
    public static final int SETTING_VOLUME_FAIL_SHOW_UI = 68;

    /**
     * 添加门锁错误
     */
    public static final int SYNC_BIND_DOOR_LOCK_FAIL_SHOW_UI = 69;

    /**
     * 同步添加指纹失败，请点击重新添加
     */
    public static final int SYNC_BIND_FINGER_FAIL_SHOW_UI = 70;

    /**
     * 同步添加蓝牙钥匙失败，请点击重新添加
     */
    public static final int SYNC_BIND_BLUETOOTH_FAIL_SHOW_UI = 71;

    /**
     * 无最高管理员
     */
    public static final int No_ADMIN_SHOW_UI = 72;

    /**
     * 刷新设备信息
     */
    public static final int UPDATE_DEVICE = 73;

    /**
     * 删除指纹成功
     */
    public static final int DELETE_FINGER_SUCCESS_SHOW_SHOW_UI = 74;

    /**
     * 删除指纹失败
     */
    public static final int DELETE_FINGER_FAIL_SHOW_UI = 75;

    /**
     * 后校验超时
     */
    public static final int CODE_TIME_OUT_SHOW_UI = 76;

    /**
     * 门锁内没有此指纹
     */
    public static final int FINGER_NO_HAVE_SHOW_UI = 77;

    /**
     * 设置门闩失败
     */
    public static final int MEN_SHUAN_FAIL_SHOW_UI = 78;

    /**
     * 设置门闩成功
     */
    public static final int MEN_SHUAN_SUCCESS_SHOW_UI = 79;

    /**
     * 门闩学习成功
     */
    public static final int MEN_SHUAN_STUDY_SUCCESS_SHOW_UI = 80;

    /**
     * 绑定蓝牙钥匙请求网络
     */
    public static final int BIND_BLUETOOTH_REQUEST_NETWORK = 81;

    /**
     * 门闩学习失败
     */
    public static final int MEN_SHUAN_STUDY_FAIL_SHOW_UI = 82;

    /**
     * 校验失败（其他状态码）
     */
    public static final int VERIFICATION_FAIL_OTHER_SHOW_UI = 83;

    /**
     * 大堂蓝牙钥匙
     */
    public static final int COMMUNITY_KEY_SHOW_UI = 86;

    /**
     * 蓝牙钥匙数量
     */
    public static final int BLUETOOTH_KEY_NUM_SHOW_UI = 87;

    /**
     * 门禁写命令
     */
    public static final int MEN_JIN_WRITER_COMMAND = 88;

    /**
     * 主从模式写主模式成功
     */
    public static final int MODEL_SUCCESS_SHOW_UI = 89;

    /**
     * 主从模式写主模式失败
     */
    public static final int MODEL_FAIL_SHOW_UI = 90;

    /**
     * 主从模式下读取从模式方向成功
     */
    public static final int READ_DIRECTION_SUCCESS_SHOW_UI = 91;

    /**
     * 主从模式下读取从模式方向失败
     */
    public static final int READ_DIRECTION_FAIL_SHOW_UI = 92;

    /**
     * 主从模式下写从模式方向成功
     */
    public static final int WRITE_DIRECTION_SUCCESS_SHOW_UI = 93;

    /**
     * 主从模式下写从模式方向失败
     */
    public static final int WRITE_DIRECTION_FAIL_SHOW_UI = 94;

    /**
     * 写数据失败，请重新点击搜索门锁进行校验
     */
    public static final int WRITE_FAIL_SHOW_UI = 84;

    /**
     * 此设备其他用户已经最高管理员了
     */
    public static final int DEVICE_HAS_ADMIN_SHOW_UI = 85;

    /**
     * 通知服务器添加设备失败
     */
    private void notifyError(String operateFlag) {
        // Moves to the UI thread before choosing what to do. Only the SYNC_BLUETOOTH_FAIL flag
        // leads to the server error report; with any other flag the posted task does nothing.
        CoreAccount.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (operateFlag.equals(SYNC_BLUETOOTH_FAIL)) {
                    bindDeviceNotifyError();
                }
            }
        });
    }

    /**
     * Sends the bind-device fields from getSyncDoorLockData to BIND_DEVICE_URL as raw JSON. A
     * server success stores the returned ids and keys, then goes on to the 2A write. A rejection,
     * a transport failure or an error callback each save a message under bind_door_lock_key in
     * CoreSP and then end in UPDATE_UI_BIND_FAIL.
     */
    private void requestNetworkBindDoorLock() {
        CoreOkHttpClient.create()
                .rawTypeJson(getSyncDoorLockData())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        CoreLogger.e("绑定设备响应数据");
                        ResponseBindDeviceBean responseBindDeviceBean =
                                ResponseBindDeviceBean.toBean(response, ResponseBindDeviceBean.class);
                        if (responseBindDeviceBean.isSuccess()) {
                            // These values must be stored before the 2A frame is built, because
                            // sendUuidToDoorLockCommand reads the bind device at the moment it
                            // builds that frame.
                            Account.create().getBindDevice().set(
                                    responseBindDeviceBean.pdev_id,
                                    responseBindDeviceBean.kindex,
                                    responseBindDeviceBean.secret,
                                    responseBindDeviceBean.dkey,
                                    responseBindDeviceBean.owner);
                            sendUuidToDoorLockCommand(true);
                        } else {
                            CoreLogger.e("绑定，失败=" + responseBindDeviceBean.error_string);
                            CoreSP.create().put("bind_door_lock_key", responseBindDeviceBean.error_string);
                            // The two-argument overload shows the server's error_string and falls
                            // back to the fixed failure text only when that string is null or
                            // empty.
                            sendUuidToDoorLockCommand(false, responseBindDeviceBean.error_string);
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        CoreLogger.e("绑定，请求服务器失败");
                        // The failure and error callbacks behave the same way: both store the same
                        // fixed text in CoreSP and show the one-argument overload's fixed failure
                        // message.
                        CoreSP.create().put("bind_door_lock_key", "添加设备失败!");
                        sendUuidToDoorLockCommand(false);
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        CoreLogger.e("绑定，请求服务器失败");
                        CoreSP.create().put("bind_door_lock_key", "添加设备失败!");
                        sendUuidToDoorLockCommand(false);
                    }
                })
                .url(Constant.BIND_DEVICE_URL)
                .build()
                .post();
    }

    /**
     * Builds the bind request from the token and from the name, MAC, category, firmware, building
     * id and unit name already held on Account's bind device. Those fields must be filled in
     * before a bind reaches this point.
     */
    private String getSyncDoorLockData() {
        RequestBindDeviceBean requestBindDeviceBean = new RequestBindDeviceBean(
                Account.create().getToken(),
                Account.create().getBindDevice().mBindName,
                Account.create().getBindDevice().mBindMac,
                Account.create().getBindDevice().mCategory,
                Account.create().getBindDevice().mFirmware,
                Account.create().getBindDevice().building_id,
                Account.create().getBindDevice().mUnitName
        );
        CoreLogger.e("绑定门锁请求服务数据");
        return requestBindDeviceBean.toJsonData(requestBindDeviceBean);
    }

    /**
     * On success the 2A write is posted to the UI thread, and the frame is built there from the
     * bind device as it is at that moment, not when this method is called. On failure
     * UPDATE_UI_BIND_FAIL is shown with a fixed message. The callers are the server callbacks, the
     * 01/3 branches, responseChangeDoorLock and menJin.
     */
    public void sendUuidToDoorLockCommand(boolean isSuccess) {
        if (isSuccess) {
            CoreAccount.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendCommand(CoreUtils.bindDoorLockData_4(COMMAND_CODE_2A, Account.create().getBindDevice()));
                }
            });
        } else {
            updateUi(UPDATE_UI_BIND_FAIL, "添加失败！");
        }
    }

    /**
     * Behaves like the public overload, except that a failure shows errorMessage when it is not
     * empty.
     */
    private void sendUuidToDoorLockCommand(boolean isSuccess, String errorMessage) {
        if (isSuccess) {
            CoreAccount.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendCommand(CoreUtils.bindDoorLockData_4(COMMAND_CODE_2A, Account.create().getBindDevice()));
                }
            });
        } else {
            updateUi(UPDATE_UI_BIND_FAIL, TextUtils.isEmpty(errorMessage) ? "添加失败！" : errorMessage);
        }
    }

    /**
     * Looks up the characteristic that servicesDiscovered registered under the fff1 key. If
     * nothing is registered under that key yet, or null was stored there, no write happens and no
     * failure is reported.
     */
    private void sendCommand(byte[] bytes) {
        BluetoothGattCharacteristic characteristic =
                CoreBluetooth.getBluetoothGattCharacteristic("0000fff1-0000-1000-8000-00805f9b34fb");
        if (characteristic != null) {
            characteristic.setValue(bytes);
            CoreBluetooth.getCoreBluetooth().writeCharacteristic(characteristic);
        }
    }

    /**
     * Every call is posted to the UI thread, so code on Bluetooth or network threads can call this
     * directly. type is one of the UI constants above, or one of the raw values used in
     * codeSuccess and codeFail; message is passed through unchanged.
     */
    private void updateUi(final int type, final String message) {
        CoreAccount.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CoreAccount.updateUIMessage(type, message);
            }
        });
    }


    /**
     * Runs after service discovery. It registers four characteristics of the fff0 service under
     * their own UUID strings, so later code can fetch them by the same string, and then starts the
     * step that matches the current HandlerBindType operation. A null gatt does nothing. An
     * operation type not listed below only gets the characteristics registered.
     */
    public void servicesDiscovered(BluetoothGatt gatt) {
        if (gatt != null) {
            CoreLogger.e("蓝牙特征=" + gatt);
            final BluetoothGattService service = gatt.getService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"));

            // These keys must match the strings used in sendCommand, sendUuidToBluetoothKeyCommand
            // and the branches below, because lookups go by the exact string.
            CoreBluetooth.addBluetoothGattCharacteristic(
                    "0000fff1-0000-1000-8000-00805f9b34fb",
                    service.getCharacteristic(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb")));
            CoreBluetooth.addBluetoothGattCharacteristic(
                    "0000fff2-0000-1000-8000-00805f9b34fb",
                    service.getCharacteristic(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb")));
            CoreBluetooth.addBluetoothGattCharacteristic(
                    "0000fff3-0000-1000-8000-00805f9b34fb",
                    service.getCharacteristic(UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb")));
            CoreBluetooth.addBluetoothGattCharacteristic(
                    "0000fff4-0000-1000-8000-00805f9b34fb",
                    service.getCharacteristic(UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb")));


            // Binding and changing a door lock both write command 01 to fff1, and verification
            // reads fff2. Key binding writes command 01 with key data, unless the account marks
            // the key as a community key.
            if (HandlerBindType.create().getOperationType() == HandlerBindType.TYPE_BIND_DOOR_LOCK_CONNECTING_COMMAND) {
                //绑定时，连接指定蓝牙设备，设备连接响应
                dispatchBindDoorLockDiscovered(
                        CoreBluetooth.getBluetoothGattCharacteristic("0000fff1-0000-1000-8000-00805f9b34fb"));
            } else if (HandlerBindType.create().getOperationType() == HandlerBindType.TYPE_VERIFICATION_DOOR_LOCK_COMMAND) {
                //校验时，读取数据
                dispatchVerificationDoorLockDiscovered(
                        CoreBluetooth.getBluetoothGattCharacteristic("0000fff2-0000-1000-8000-00805f9b34fb"));
            } else if (HandlerBindType.create().getOperationType() == HandlerBindType.TYPE_BIND_BLUETOOTH_KEY_COMMAND) {
                // A community key only gets the COMMUNITY_KEY_SHOW_UI message here; nothing is
                // written to the device.
                if (Account.create().isCommunityBluetoothKey()) {
                    updateUi(COMMUNITY_KEY_SHOW_UI, "");
                } else {
                    //绑定蓝牙钥匙
                    dispatchBindBluetoothDiscovered(
                            CoreBluetooth.getBluetoothGattCharacteristic("0000fff1-0000-1000-8000-00805f9b34fb"));
                }
            } else if (HandlerBindType.create().getOperationType() == HandlerBindType.TYPE_CHANGE_DOOR_LOCK_CONNECTING_COMMAND) {
                dispatchBindDoorLockDiscovered(
                        CoreBluetooth.getBluetoothGattCharacteristic("0000fff1-0000-1000-8000-00805f9b34fb"));
            } else if (HandlerBindType.create().getOperationType() == HandlerBindType.TYPE_MEN_JIN_COMMAND) {
                // In the menJin case the code waits 1000 ms on Core's handler and then sends
                // MEN_JIN_WRITER_COMMAND straight to CoreAccount.updateUIMessage, without going
                // through updateUi.
                Core.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CoreAccount.updateUIMessage(MEN_JIN_WRITER_COMMAND, "");
                    }
                }, 1000);
            }
        }
    }

    /**
     * First step of key binding: the 01 frame built from the bind device is written to the
     * characteristic passed in. The key's replies are decoded by responseBluetooth.
     */
    private void dispatchBindBluetoothDiscovered(BluetoothGattCharacteristic characteristic) {
        characteristic.setValue(CoreUtils.bindBluetoothKey_01(COMMAND_CODE_01,
                Account.create().getBindDevice()));
        CoreBluetooth.getCoreBluetooth().writeCharacteristic(characteristic);
    }

    /**
     * 蓝牙特征变化了
     *
     * @param characteristic
     */
    public void responseBluetooth(BluetoothGattCharacteristic characteristic) {
        // Handles key-binding replies by raw byte: index 1 is the command and index 2 the result,
        // so the value needs at least three bytes or the array access throws. Pairs not listed,
        // such as command 2 with result 3, are ignored.
        byte[] data = characteristic.getValue();
        //命令码
        byte command = data[1];
        //结果码
        byte state = data[2];
        CoreLogger.e("command = " + command);
        CoreLogger.e("state = " + state);

        // Example: a reply whose bytes 1 and 2 are 0x02 and 0x00 clears the bind device and
        // reports success.
        if (command == 1 && state == 0) {
            //请按蓝牙钥匙按钮
            updateUi(UPDATE_UI_BIND_TOUCH, "请按蓝牙钥匙按钮");
        } else if (command == 1 && state == 3) {
            //按下按键，无需处理
        } else if (command == 2 && state == 0) {
            //添加成功
            BluetoothScanDispatch.clearBindDevice();
            updateUi(UPDATE_UI_BIND_SUCCESS, "添加蓝牙钥匙成功！");
        } else if (command == 2 && state == 1) {
            // A command 02 failure reports UPDATE_UI_BIND_FAIL with the text "1". Unlike the
            // command 01 failure below, it keeps the bind device.
            updateUi(UPDATE_UI_BIND_FAIL, "1");
        } else if (command == 1 && state == 1) {
            BluetoothScanDispatch.clearBindDevice();
            //添加失败
            updateUi(UPDATE_UI_BIND_FAIL, "添加蓝牙钥匙失败！");
        }
    }

    /**
     * 校验门锁读取数据
     *
     * @param characteristic
     */
    private void dispatchVerificationDoorLockDiscovered(BluetoothGattCharacteristic characteristic) {
        CoreLogger.e("=========================" + characteristic);;
        CoreLogger.e("test:读取随机数开始调用api-->时间：" + SystemClock.uptimeMillis());
        // Starts the read of fff2. The value is not returned here; it comes back through the GATT
        // read callback.
        CoreBluetooth.getCoreBluetooth().readCharacteristic(characteristic);
    }

    /**
     * 门锁校验命令返回数据
     *
     * @param characteristic
     */
    public void responseVerificationDoorLock(BluetoothGattCharacteristic characteristic) {

        // Decodes the verification reply from its hex string, two characters per byte: byte 2 is
        // the state, byte 3 the door state, bytes 4 and 5 the battery and the volume, byte 6 the
        // close-door animation flag and byte 7 a second door-state byte. The value needs at least
        // 8 bytes, because substring(14, 16) is read on success and substring(12, 14) on every
        // path.
        byte[] data = characteristic.getValue();
        String hex = CoreUtils.bytes2HexStr(data);
        //状态码
        String state = hex.substring(4, 6);

        //门状态
        String hexDoorState = hex.substring(6, 8);

        //是否有关门动画
        String hexCloseDoorAnimation = hex.substring(12, 14);
        // This is set before the state is checked, so the CoreTimer animation flag follows byte 6
        // even when verification fails. Only exactly "01" counts as true.
        CoreTimer.create().setIsHaveCloseDoorAnim(hexCloseDoorAnimation.equals("01"));
        CoreLogger.e("门闩是否有开锁动画：" + hexCloseDoorAnimation.equals("01"));

        CoreLogger.e("state状态=" + state);
        // State strings are compared in uppercase, such as "0B", so they match only if
        // bytes2HexStr produces uppercase letters.
        if (state.equals("00")) {
            // Example: a battery byte "5A" and a volume byte "03" are each converted with hex2Int
            // and joined with a comma before being stored on the bind device.
            String hexElectricQuantity = hex.substring(8, 10);
            String hexVolume = hex.substring(10, 12);
            String electricQuantity = String.valueOf(CoreUtils.hex2Int(hexElectricQuantity));
            String volume = String.valueOf(CoreUtils.hex2Int(hexVolume));
            String electricityAndVolume = electricQuantity.concat(",").concat(volume);

            CoreLogger.e("响应数据=" + hex);
            CoreLogger.e("校验门锁=" + hex);

            Account.create().getBindDevice().setElectricityAndVolume(electricityAndVolume);
            Account.create().getBindDevice().setDoorState(hexDoorState, hex.substring(14, 16));
            // The show state becomes 3 when the bind device reports the door open and 2 otherwise.
            // The failure states below set 1, an unauthorized phone sets 4, and an unknown state
            // leaves the show state as it was.
            Account.create().setShowState(Account.create().getBindDevice().isOpenDoorState() ? 3 : 2);
            updateUi(VERIFICATION_SUCCESS_SHOW_UI,
                    Account.create().getBindDevice().isOpenDoorState() ? "点击可以关锁" : "点击可以开锁");
        } else if (state.equals("01")) {
            Account.create().setShowState(1);
            updateUi(VERIFICATION_FAIL_SHOW_UI, "校验失败，请重新点击搜索");
        } else if (state.equals("06")) {
            Account.create().setShowState(4);
            updateUi(UNAUTHORIZED_SHOW_UI, "手机未授权");
        } else if (state.equals("0B")) {
            Account.create().setShowState(1);
            updateUi(VERIFICATION_FAIL_SHOW_UI, "校验失败");
        } else if (state.equals("0C")) {
            Account.create().setShowState(1);
            updateUi(VERIFICATION_FAIL_SHOW_UI, "帧头错误，请重新点击搜索");
        } else if (state.equals("0D")) {
            Account.create().setShowState(1);
            updateUi(VERIFICATION_FAIL_SHOW_UI, "密钥不对，请重新点击搜索");
        } else {
            // Any state not listed, such as "02", gets its own type,
            // VERIFICATION_FAIL_OTHER_SHOW_UI, and leaves the show state untouched.
            updateUi(VERIFICATION_FAIL_OTHER_SHOW_UI, "校验失败，请重新点击搜索");
        }
    }

    /**
     * 绑定时，连接指定蓝牙设备，设备连接响应
     */
    private void dispatchBindDoorLockDiscovered(BluetoothGattCharacteristic characteristic) {
        CoreLogger.e("绑定时，连接指定蓝牙设备，设备连接响应：" + characteristic.getUuid());
        // Writes the 01 frame that begins a door-lock bind. The response handlers below expect the
        // device to answer with command byte 1.
        characteristic.setValue(CoreUtils.bindDoorLockData_1(COMMAND_CODE_01));
        CoreBluetooth.getCoreBluetooth().writeCharacteristic(characteristic);
    }

    /**
     * 绑定门锁命令返回数据
     */
    public void responseDoorLock(BluetoothGattCharacteristic characteristic) {
        // Moves the door-lock bind forward using raw reply bytes: index 1 is the command and index
        // 2 the result, so the value needs at least three bytes. The replies are expected in the
        // order 01/0, then 01/3, then 2A/0, then 02/0, and each earlier success triggers the next
        // write.
        byte[] data = characteristic.getValue();
        //命令码
        byte command = data[1];
        //结果码
        byte state = data[2];
        CoreLogger.e("绑定command=" + command);
        CoreLogger.e("绑定state=" + state);
        if (command == 1 && state == 0) {

            // An mBindType of 2 or 3 selects the menJin prompt; any other type gets the
            // touch-device prompt.
            if (Account.create().mBindType == 2 || Account.create().mBindType == 3) {
                //绑定门禁
                CoreLogger.e("aaaaaaaaaaa绑定门禁");
                updateUi(UPDATE_UI_BIND_MENJIN_TOUCH, "点击按钮添加门禁");
            } else {
                //绑定门锁
                updateUi(UPDATE_UI_BIND_TOUCH, "触摸设备开始添加");
            }

        } else if (command == 1 && state == 3) {
            CoreLogger.e("用户按下按键，准备请求网络获取uuid");

            // A normal bind always asks the server. A restart after a failed bind reuses the
            // stored bind values and goes straight to the 2A write, unless getAes14 is empty, in
            // which case the server is asked again.
            if (!Account.create().getBindDevice().isBindFailRestart()) {
                requestNetworkBindDoorLock();
            } else {
                if (TextUtils.isEmpty(Account.create().getBindDevice().getAes14())) {
                    requestNetworkBindDoorLock();
                } else {
                    sendUuidToDoorLockCommand(true);
                }
            }

        } else if (command == CoreUtils.hex2Int(COMMAND_CODE_2A) && state == 0) {
            CoreLogger.e("command == 2A && state == 0");
            // Once 2A is accepted, the final 02 frame built from the bind device is written to
            // fff1. Its reply comes back with command 2.
            sendCommand(CoreUtils.bindDoorLockData_6(COMMAND_CODE_02,
                    Account.create().getBindDevice()));
        } else if ((command == 2 && state == 1) ||
                (command == 1 && state == 1) ||
                (command == CoreUtils.hex2Int(COMMAND_CODE_2A) && state == 1)) {
            // Only 02 and 2A failures are reported to the server, because in this flow they come
            // after a successful server bind. A 01 failure happens before any server request.
            if (command == 2 || command == CoreUtils.hex2Int(COMMAND_CODE_2A)) {
                notifyError(SYNC_BLUETOOTH_FAIL);
            }
            CoreLogger.e("添加门锁失败！");
            // All three failure kinds show the same no-device message to the user.
            updateUi(UPDATE_UI_BIND_FAIL, "没有搜索到设备，点击可重新搜索");
        } else if (command == 2 && state == 0) {
            CoreLogger.e("添加成功=" + command);
            updateUi(UPDATE_UI_BIND_SUCCESS, "添加门锁成功！");
        }
    }

    /**
     * Makes the same server-or-reuse choice as the 01/3 branch of responseDoorLock, without
     * waiting for a device reply.
     */
    public void menJin() {
        if (!Account.create().getBindDevice().isBindFailRestart()) {
            requestNetworkBindDoorLock();
        } else {
            if (TextUtils.isEmpty(Account.create().getBindDevice().getAes14())) {
                requestNetworkBindDoorLock();
            } else {
                sendUuidToDoorLockCommand(true);
            }
        }
    }

    /**
     * 改过后的绑定命令
     *
     * @param characteristic
     * @param key
     */
    public void responseChangeDoorLock(BluetoothGattCharacteristic characteristic, String key) {
        // Runs the same sequence of steps as responseDoorLock, with one difference: a 01/3 reply
        // goes straight to the 2A write without a server request, so the bind device must already
        // hold the values that frame is built from. key is only logged.
        byte[] data = characteristic.getValue();
        //命令码
        byte command = data[1];
        //结果码
        byte state = data[2];
        if (command == 1 && state == 0) {
            if (Account.create().mBindType == 2 || Account.create().mBindType == 3) {
                //绑定门禁
                CoreLogger.e("aaaaaaaaaaa绑定门禁");
                updateUi(UPDATE_UI_BIND_MENJIN_TOUCH, "点击按钮添加设备");
            } else {
                //绑定门锁
                CoreLogger.e("aaaaaaaaaaa绑定门锁");
                updateUi(UPDATE_UI_BIND_TOUCH, "触摸设备开始添加");
            }
        } else if (command == 1 && state == 3) {
            CoreLogger.e("通知按键：" + key);
            sendUuidToDoorLockCommand(true);
        } else if (command == CoreUtils.hex2Int(COMMAND_CODE_2A) && state == 0) {
            CoreLogger.e("command == 2A && state == 0");
            sendCommand(CoreUtils.bindDoorLockData_6(COMMAND_CODE_02, Account.create().getBindDevice()));
        } else if ((command == 2 && state == 1) ||
                (command == 1 && state == 1) ||
                (command == CoreUtils.hex2Int(COMMAND_CODE_2A) && state == 1)) {
            // As in responseDoorLock, only 02 and 2A failures trigger the server error report.
            if (command == 2 || command == CoreUtils.hex2Int(COMMAND_CODE_2A)) {
                notifyError(SYNC_BLUETOOTH_FAIL);
            }
            updateUi(UPDATE_UI_BIND_FAIL, "没有搜索到设备，点击可重新搜索");
        } else if (command == 2 && state == 0) {
            CoreLogger.e("添加成功=" + command);
            updateUi(UPDATE_UI_BIND_SUCCESS, "添加设备成功！");
        }
    }

    /**
     * Handles the reply to a mode write, with the same three-byte minimum. Only command "75" is
     * acted on: state "00" means success, and any other state, "01" included, means failure.
     * Replies with any other command are ignored.
     */
    public void responseModel(BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        String resultHex = CoreUtils.bytes2HexStr(data);
        CoreLogger.e("主从模式写数据响应:" + resultHex);
        String command = resultHex.substring(2, 4);
        String state = resultHex.substring(4, 6);
        if (COMMAND_CODE_0x75.equals(command)) {
            switch (state) {
                case "00":
                    //成功
                    updateUi(MODEL_SUCCESS_SHOW_UI, "");
                    break;
                // COMMAND_CODE_01 is used here as the state value "01"; it shares the failure
                // branch with default.
                case COMMAND_CODE_01:
                default:
                    //失败
                    updateUi(MODEL_FAIL_SHOW_UI, "");
                    break;
            }
        }
    }

    /**
     * Deletes the local BindTable row whose Pdev_id equals the bind device's pdev id. In this
     * class it runs only after the server accepts the error report. unique() expects at most one
     * matching row.
     */
    private void updateSqlBindState() {
        BindTableDao bindTableDao = SQLiteDaoFactory.create().getBindTableDao();
        bindTableDao.delete(
                bindTableDao.queryBuilder()
                        .where(BindTableDao.Properties.Pdev_id.eq(Account.create().getBindDevice().getPdevId()))
                        .unique());
    }

    /**
     * Reports a failed bind for the current pdev id to BIND_DEVICE_ERROR_URL. A success response
     * removes the local bind row; a rejected response or a transport failure leaves the row in
     * place.
     */
    private void bindDeviceNotifyError() {
        RequestBindDeviceErrorBean bindDeviceErrorBean =
                new RequestBindDeviceErrorBean(
                        Account.create().getToken(),
                        Account.create().getBindDevice().getPdevId());
        CoreLogger.e("添加失败同步：");
        CoreOkHttpClient.create()
                .rawTypeJson(bindDeviceErrorBean.toJsonData(bindDeviceErrorBean))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        ResponseBindDeviceErrorBean error = ResponseBindDeviceErrorBean.toBean(
                                response, ResponseBindDeviceErrorBean.class);
                        if (error.isSuccess()) {
                            updateSqlBindState();
                            CoreLogger.e("添加失败，网络请求成功！");
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        CoreLogger.e("添加失败，网络请求失败！");
                    }
                })
                .url(Constant.BIND_DEVICE_ERROR_URL)
                .build()
                .post();
    }

    //返回指令
    public void responseWriterCommand(BluetoothGattCharacteristic characteristic) {
        // Decodes the reply to a general write command from its hex string: byte 1 is the command
        // and byte 2 the state, so the value needs at least three bytes. State "00" goes to
        // codeSuccess, "01" to codeFail and "06" shows the no-admin message; any other state only
        // logs.
        byte data[] = characteristic.getValue();
        String returnContent = CoreUtils.bytes2HexStr(data);
        String command = returnContent.substring(2, 4);
        String hexState = returnContent.substring(4, 6);

        CoreLogger.e("蓝牙返回数据=" + returnContent);
        CoreLogger.e("command=" + command);
        switch (hexState) {
            case "00":
                codeSuccess(command, returnContent);
                break;
            // COMMAND_CODE_01 and COMMAND_CODE_06 stand here for the state values "01" and "06",
            // not for commands.
            case COMMAND_CODE_01:
                codeFail(command);
                break;
            case COMMAND_CODE_06:
                updateUi(No_ADMIN_SHOW_UI, "无权限操作");
                break;
        }
        CoreLogger.e("data=" + returnContent);
    }

    /**
     * Maps a failed command to its failure UI type. Command "55" sends the raw type 2 rather than
     * a named constant. Commands 09 and 0A, among others, have no failure branch and produce no
     * message.
     */
    private void codeFail(String command) {
        if (command.equals(COMMAND_CODE_0x55)) {
            CoreLogger.e("恢复出厂设置失败");
            updateUi(2, "");
        } else if (command.equals(COMMAND_CODE_05)) {
            updateUi(ENABLE_FAIL_SHOW_UI, "");
        } else if (command.equals(COMMAND_CODE_08)) {
            updateUi(SETTING_VOLUME_FAIL_SHOW_UI, "");
        } else if (command.equals(COMMAND_CODE_06)) {
            updateUi(DELETE_FINGER_FAIL_SHOW_UI, "");
        } else if (command.equals(COMMAND_CODE_0x15)) {
            CoreLogger.e("=================设置自动门锁失败");
            updateUi(MEN_SHUAN_FAIL_SHOW_UI, "设置失败！");
        } else if (command.equals(COMMAND_CODE_0x85)) {
            updateUi(MEN_SHUAN_STUDY_FAIL_SHOW_UI, "");
        } else if (command.equals(COMMAND_CODE_0xA5)) {
            updateUi(READ_DIRECTION_FAIL_SHOW_UI, "");
        } else if (command.equals(COMMAND_CODE_0xB5)) {
            updateUi(WRITE_DIRECTION_FAIL_SHOW_UI, "");
        }
    }

    /**
     * Maps a successful command to its effect on the UI. Command "55" sends the raw type 1. The
     * open and close branches read bytes 3 and 4 (four hex characters) as a duration for
     * CoreTimer, so those replies need at least five bytes.
     */
    private void codeSuccess(String command, String returnContent) {
        if (command.equals(COMMAND_CODE_0x55)) {
            CoreLogger.e("恢复出厂设置成功");
            updateUi(1, "");
        } else if (command.equals(COMMAND_CODE_05)) {
            updateUi(ENABLE_SUCCESS_SHOW_UI, "");
        } else if (command.equals(COMMAND_CODE_08)) {
            updateUi(SETTING_VOLUME_SUCCESS_SHOW_UI, "");
        } else if (command.equals(COMMAND_CODE_06)) {
            updateUi(DELETE_FINGER_SUCCESS_SHOW_SHOW_UI, "");
        } else if (command.equals(COMMAND_CODE_09)) {
            //开锁
            Account.create().setShowState(3);
            // Example: for a reply whose hex is "110900000A", substring(6, 10) is "000A", and
            // hex2Int of it goes to the open-door timer. The UI type for this branch comes from
            // CoreTimer, not from this class.
            String openDoorTime = returnContent.substring(6, 10);
            CoreTimer.create().setOpenDoorLockTimer(CoreUtils.hex2Int(openDoorTime));
            updateUi(CoreTimer.OPEN_DOOR_LOCK_ANIMATION, "正在开锁...");
        } else if (command.equals(COMMAND_CODE_10)) {
            //关锁
            String closeDoorTime = returnContent.substring(6, 10);
            CoreLogger.e("关锁时间=" + closeDoorTime);
            CoreTimer.create().setStopDoorLockTimer(CoreUtils.hex2Int(closeDoorTime));
            Account.create().setShowState(2);
            CoreLogger.e("关锁成功");
            updateUi(CLOSE_DOOR_SUCCESS_SHOW_UI, "点击可以开锁");
        } else if (command.equals(COMMAND_CODE_0x15)) {
            CoreLogger.e("=================设置自动门锁成功");
            updateUi(MEN_SHUAN_SUCCESS_SHOW_UI, "设置成功！");
        } else if (command.equals(COMMAND_CODE_0x85)) {
            updateUi(MEN_SHUAN_STUDY_SUCCESS_SHOW_UI, "");
        } else if (command.equals(COMMAND_CODE_0xA5)) {
            // Byte 3 is stored inverted: "00" becomes direction "01", and any other value, "01"
            // included, becomes "00".
            String direction = returnContent.substring(6, 8);
            Account.create().setDirection("00".equals(direction) ? "01" : "00");
            updateUi(READ_DIRECTION_SUCCESS_SHOW_UI, "");
        } else if (command.equals(COMMAND_CODE_0xB5)) {
            updateUi(WRITE_DIRECTION_SUCCESS_SHOW_UI, "");
        }
    }

    //响应指纹命令返回数据
    public void responseFinger(BluetoothGattCharacteristic characteristic) {
        // Maps byte 2 of a fingerprint reply to a UI message. Only "0A" means success, and "05"
        // has its own not-found type. Codes not listed, such as "03", show nothing.
        byte[] data = characteristic.getValue();
        String returnContent = CoreUtils.bytes2HexStr(data);
        CoreLogger.e("响应添加指纹：" + returnContent);
        String resultCode = returnContent.substring(4, 6);
        switch (resultCode) {
            case "00":
                updateUi(FINGER_HINT_SHOW_UI, "请录入指纹");
                break;
            case "01":
                updateUi(FINGER_FAIL_SHOW_UI, "添加失败");
                break;
            case "02":
                updateUi(FINGER_FAIL_SHOW_UI, "指纹索引已存在");
                break;
            case "04":
                updateUi(FINGER_FAIL_SHOW_UI, "添加指纹数量已满");
                break;
            case "05":
                updateUi(FINGER_NO_HAVE_SHOW_UI, "指纹不存在");
                break;
            case "07":
                updateUi(FINGER_FAIL_SHOW_UI, "指纹已存在，请换新手指");
                break;
            case "08":
                updateUi(FINGER_FAIL_SHOW_UI, "指纹采集超时");
                break;
            case "0A":
                updateUi(FINGER_SUCCESS_SHOW_UI, "添加指纹成功");
                break;
            case "0B":
                updateUi(FINGER_FAIL_SHOW_UI, "验证失败");
                break;
            case "0E":
                updateUi(FINGER_FAIL_SHOW_UI, "命令错误");
                break;
            case "18":
                updateUi(FINGER_FAIL_SHOW_UI, "终止当前指令");
                break;
        }
    }

    /**
     * Asks DISPATCH_KEY_URL for a key allocation, sending the body from getDispenseBluetoothData.
     * A success response is handled by responseBindBluetooth; a transport failure shows the
     * key-bind failure message.
     */
    private void requestBluetoothNetworkOk() {
        CoreLogger.e("添加蓝牙钥匙请求数据");
        CoreOkHttpClient.create()
                .rawTypeJson(getDispenseBluetoothData())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        responseBindBluetooth(response);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        sendUuidToBluetoothKeyCommand(false);
                    }
                })
                .url(Constant.DISPATCH_KEY_URL)
                .build()
                .post();
    }

    /**
     * On success the bind device takes the key fields, a KeyDeleteTemporaryTable row is saved, and
     * then the 02 key frame is written. On rejection the server's error_string is shown as a
     * toast, followed by the failure message.
     */
    private void responseBindBluetooth(String response) {
        CoreLogger.e("添加蓝牙钥匙响应数据：" + response);
        ResponseDispatchKeyBean responseDispatchKeyBean = ResponseDispatchKeyBean.toBean(
                response, ResponseDispatchKeyBean.class);
        if (responseDispatchKeyBean.isSuccess()) {
            Account.create().getBindDevice().setBindBluetooth(responseDispatchKeyBean);

            // The last argument is the current time in whole seconds; for example, 1700000000123
            // ms becomes 1700000000. The literal 3 is the same value that the lookup in
            // saveBindBluetoothToTemporarySql filters Update_flag by.
            KeyDeleteTemporaryTable keyDeleteTemporaryTable = new KeyDeleteTemporaryTable(
                    responseDispatchKeyBean.pdev_id,
                    responseDispatchKeyBean.adev_id,
                    3,
                    responseDispatchKeyBean.kindex,
                    responseDispatchKeyBean.adev_id,
                    responseDispatchKeyBean.expired_timestamps,
                    new Date().getTime() / 1000);
            // The row is saved before the key frame is written, so it exists even if the device
            // later fails the key bind.
            saveBindBluetoothToTemporarySql(keyDeleteTemporaryTable);
            sendUuidToBluetoothKeyCommand(true);
        } else {
            CoreToast.builder().show(responseDispatchKeyBean.error_string);
            sendUuidToBluetoothKeyCommand(false);
        }
    }

    /**
     * Inserts or updates a row found by the bind device's pdev id, Update_flag 3 and key index.
     * With no match, keyTable is inserted. Otherwise the existing row is passed keyTable through
     * setKeyTemporaryTable and then updated. greenDAO's unique() returns null when no row matches
     * and expects at most one match.
     */
    private void saveBindBluetoothToTemporarySql(KeyDeleteTemporaryTable keyTable) {
        KeyDeleteTemporaryTableDao keyDeleteTemporaryTableDao =
                SQLiteDaoFactory.create().getKeyDeleteTemporaryTableDao();
        KeyDeleteTemporaryTable nativeKey = keyDeleteTemporaryTableDao.queryBuilder()
                .where(
                        KeyDeleteTemporaryTableDao.Properties.Pdev_id.eq(Account.create().getBindDevice().getPdevId()),
                        KeyDeleteTemporaryTableDao.Properties.Update_flag.eq(3),
                        KeyDeleteTemporaryTableDao.Properties.Kindex.eq(Account.create().getBindDevice().keyIndex()))
                .unique();
        if (nativeKey == null) {
            keyDeleteTemporaryTableDao.insertOrReplace(keyTable);
        } else {
            nativeKey.setKeyTemporaryTable(keyTable);
            keyDeleteTemporaryTableDao.update(nativeKey);
        }
    }

    /**
     * Builds the body of the key-allocation request: the token, pdev id, key MAC, the fixed type
     * "btkey", the key name and 0.
     */
    private String getDispenseBluetoothData() {
        Account account = Account.create();
        RequestDispatchKeyBean requestDispatchKeyBean = new RequestDispatchKeyBean(
                account.getToken(),
                account.getBindDevice().getPdevId(),
                account.getBindDevice().keyMac(),
                "btkey",
                account.getBindDevice().keyName(),
                0);
        return requestDispatchKeyBean.toJsonData(requestDispatchKeyBean);
    }

    /**
     * On success, writes the 02 key frame built from the bind device to fff1, or does nothing if
     * that characteristic was never registered. On failure, shows the key-bind failure message.
     * Unlike the door-lock version, the write is not posted to the UI thread.
     */
    private void sendUuidToBluetoothKeyCommand(boolean isSuccess) {
        if (isSuccess) {
            final BluetoothGattCharacteristic characteristic =
                    CoreBluetooth.getBluetoothGattCharacteristic("0000fff1-0000-1000-8000-00805f9b34fb");
            if (characteristic != null) {
                characteristic.setValue(CoreUtils.bindBluetoothKey_04(COMMAND_CODE_02,
                        Account.create().getBindDevice()));
                CoreBluetooth.getCoreBluetooth().writeCharacteristic(characteristic);
            }
        } else {
            //添加蓝牙钥匙失败
            updateUi(UPDATE_UI_BIND_FAIL, "添加蓝牙钥匙失败！");
        }
    }


    /**
     * HOLDER is created when Holder is first used, and JVM class initialization makes that happen
     * once, even across threads.
     */
    private static class Holder {
        private static final BluetoothResponse HOLDER = new BluetoothResponse();
    }

    /**
     * Returns the shared instance from Holder. The class has no instance fields; its state lives
     * in Account, CoreSP, CoreTimer and the database.
     */
    public static BluetoothResponse create() {
        return Holder.HOLDER;
    }
}
