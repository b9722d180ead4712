/*
 * Recognises device advertisements for the bind, change and verify flows, builds command packets
 * and writes them to the fff3 characteristic, and parses values read back. The static scan filters
 * check the header bytes and category of a scan record and pass matches to HandlerBindType. Which
 * categories pass depends on Account state, such as the bind type or whether the bound device is a
 * community device. Command methods go through commandFFF3, which gets a packet built by CoreUtils
 * from getValue and hands it to writerCode, which marks the operation type before writing. The
 * singleton instance keeps a running count of history records between end markers.
 */
package com.cydevex.woniuguanjia.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

import com.cydevex.woniuguanjia.CoreAccount;
import com.cydevex.woniuguanjia.data.BindDevice;
import com.cydevex.woniuguanjia.data.MyDevice;
import com.cydevex.woniuguanjia.log.DeviceLog;
import com.cydevex.woniuguanjia.timer.CoreTimer;
import com.cydevex.woniuguanjia.utils.Account;
import com.cydevex.woniuguanjia.utils.CoreUtils;

import jake.yang.core.library.bluetooth.CoreBluetooth;
import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.toast.CoreToast;

import java.util.concurrent.atomic.AtomicInteger;

public class BluetoothDeviceData {
    private static final int TYPE_DEFAULT = 0x00;
    private static final int TYPE_ENABLE = 0x01;
    private static final int TYPE_DISABLE = 0x02;
    /**
     * Number of history records seen since the last F0 end marker; it is reset to 0 when the
     * marker arrives.
     */
    private AtomicInteger counter = new AtomicInteger(0);

    public void readFirmwareVersion(String value) {
        CoreLogger.e("读取固件版本=" + value);
    }

    public void readPlugVersion(String value) {
        CoreLogger.e("读取插件版本=" + value);
    }

    /**
     * 读取历史记录
     * FC：忽略，F0：结束，其余为一条记录
     * */
    public void readHistoricalRecords(String value) {
        // The flag is characters 2 to 4 of the value. For example, three record lines followed by
        // an F0 line log num=1, 2 and 3, then log an end count of 3 and reset the counter.
        String flag = value.substring(2, 4);
        if ("FC".equals(flag)) {
        } else if ("F0".equals(flag)) {
            int num = counter.get();
            CoreLogger.e("结束=" + value);
            CoreLogger.e("结束num=" + num);
            counter.set(0);
        } else {
            counter.getAndIncrement();
            int num = counter.get();
            saveHistoricalToLocal(value);
            CoreLogger.e("num=" + num + " value=" + value);
        }
    }

    private void saveHistoricalToLocal(String value) {
        CoreLogger.e("记录时间value=" + value);
        // Expects at least 32 characters. Characters 8 to 32 hold category (2), MAC (12),
        // electricity (2) and 8 more characters parsed as one hex number. For example, a category
        // field "33" gives 51 and an electricity field "5A" gives 90. Only category, electricity
        // and MAC reach DeviceLog.
        String time = value.substring(4, 8);
        String realValue = value.substring(8, 32);
        int category = CoreUtils.hex2Int(realValue.substring(0, 2));
        String mac = realValue.substring(2, 14);
        int electricity = CoreUtils.hex2Int(realValue.substring(14, 16));
        String rssi = realValue.substring(16);
        long time1 = Long.parseLong(rssi, 16) ;
        DeviceLog.sendLog(category, electricity, mac, "");
    }

    private static class Holder {
        /**
         * Created on the first call to create() through the class-holder idiom, so every caller
         * shares one counter.
         */
        private static final BluetoothDeviceData HOLDER = new BluetoothDeviceData();
    }

    public static BluetoothDeviceData create() {
        return Holder.HOLDER;
    }

    /**
     * 更换设备：筛选扫描到的与当前设备同类的设备
     * */
    public static void scanChangeDoorLockDevice(BluetoothDevice device, final int rssi, final byte[] record) {
        CoreLogger.e("更换设备");
        // Records of fewer than 12 bytes are ignored, because the substrings below read hex
        // characters up to index 24.
        if (record == null || record.length < 12) {
            return;
        }
        String scanRecord = CoreUtils.bytes2HexStr(record);
        String head = scanRecord.substring(10, 14);
        String prefix = scanRecord.substring(14, 18);
        String mCategory = scanRecord.substring(18, 20);

        CoreLogger.e("test:mCategory=" + (mCategory.equals(Account.create().getBindDevice().mCategory)));

        String config = scanRecord.substring(22, 24); //设备信息配置位
        // Bit 0 of the config field; here it is only logged.
        int bind = CoreUtils.hex2Int(config) & 0x1;

        if ("AABB".equals(head) && "AAF1".equals(prefix)) {
            CoreLogger.e("是否是管理员 =" + bind);

            // Community devices may be replaced only by categories 32 or 31, and other bound
            // devices only by 33, 35 or 34.
            if (Account.create().getBindDevice().isCommunityDevice()) {
                if ("32".equals(mCategory) || "31".equals(mCategory)) {
                    HandlerBindType.changeMenSuo(device, rssi, record);
                }
            } else {
                if ("33".equals(mCategory) || "35".equals(mCategory) || "34".equals(mCategory)) {
                    HandlerBindType.changeMenSuo(device, rssi, record);
                }
            }
        }
    }

    /**
     * 绑定蓝牙钥匙：广播数据符合条件且Mac不为空时绑定
     * */
    public static void scanBindBluetoothDevice(BluetoothDevice device, final int rssi, final byte[] record) {
        CoreLogger.e("=============绑添加蓝牙钥匙==============");
        if (record == null || record.length < 18) {
            return;
        }
        // The casts matter because Java bytes are signed. A record byte holding 0xAA is -86 while
        // the literal 0xAA is 170, so without (byte) the test could never match. 0x22 and 0x0E are
        // below 128 and need no cast. The last test rejects records whose hex characters 24 to 36
        // are all zero.
        if ((byte) 0xAA == record[5] && (byte) 0xBB == record[6]
                && (byte) 0xAA == record[7] && (byte) 0xF1 == record[8]
                && 0x22 == record[9] && 0x0E == record[3]
                && !"000000000000".equals(CoreUtils.bytes2HexStr(record).substring(24, 36))) {
            CoreLogger.e("符合条件=" + device.getAddress());
            HandlerBindType.bindBluetooth(device, rssi, record);
        }
    }

    /**
     * 读取校验随机数并写入校验数据
     * */
    public void readVerification(String value, final BluetoothGattCharacteristic characteristic) {
        CoreLogger.e("readVerification");
        // The random is the first 10 characters of the value. It is set on the bound device before
        // that same device is passed to verificationBluetoothData below.
        String random = value.substring(0, 10);
        Account.create().getBindDevice().setVerificationRandom(random);
        CoreLogger.e("校验门锁随机数：" + random);

        characteristic.setValue(CoreUtils.verificationBluetoothData("03", Account.create().getBindDevice()));

        // Marked as the verification command before writing, in the same way writerCode marks
        // ordinary commands.
        HandlerBindType.create().setOperationType(HandlerBindType.TYPE_VERIFICATION_DOOR_LOCK_COMMAND);
        CoreBluetooth.getCoreBluetooth().writeCharacteristic(characteristic, true);
    }

    /**
     * 扫描设备并连接设备
     * */
    public static void scanVerificationDoorLockDevice(final BluetoothDevice device, final byte[] record) {
        if (record == null || record.length < 12) {
            return;
        }
        // Config byte 0x01 with any of the five categories goes straight to verificationMenSuo.
        // Config byte 0x02 is handled below, and any other value does nothing.
        if ((byte) 0xAA == record[5] && (byte) 0xBB == record[6]
                && (byte) 0xAA == record[7] && (byte) 0xF1 == record[8]
                && (0x33 == record[9] || 0x35 == record[9] || 0x34 == record[9] || 0x31 == record[9] || 0x32 == record[9])
                && record[11] == 0x01) {
            HandlerBindType.verificationMenSuo(device, record);
            return;
        }
        if ((byte) 0xAA == record[5] && (byte) 0xBB == record[6]
                && (byte) 0xAA == record[7] && (byte) 0xF1 == record[8]
                && (0x33 == record[9] || 0x35 == record[9] || 0x34 == record[9] || 0x31 == record[9] || 0x32 == record[9])
                && record[11] == 0x02) {
            // Runs only when not already in no-admin mode. If the bound device has no pdId, the
            // scanned MAC is matched case-insensitively against the account's device list. The
            // first match found while mIsBind is false and mIsShowToast is true becomes the bound
            // device and switches on no-admin mode. The method returns here whether or not a
            // device matched.
            if (!Account.create().isNoAdmin()) {
                if (Account.create().getBindDevice().getPdId() == null) {
                    String mac = device.getAddress();
                    for (MyDevice myDevice : CoreAccount.getDevices()) {
                        CoreLogger.e("==device设备uuid：" + myDevice.mPdevId);
                        if (mac.equalsIgnoreCase(myDevice.mMac) && !Account.create().mIsBind && Account.create().mIsShowToast) {
                            Account.create().mIsBind = true;

                            Account.create().getBindDevice().setMyDevice(myDevice);
                            Account.create().setNoAdmin(true);
                            break;
                        }
                    }
                    return;
                }

                // With a pdId, only the already bound MAC counts, and mIsBind keeps the switch to
                // no-admin from repeating until it is cleared.
                if (device.getAddress().equals(Account.create().getBindDevice().mBindMac)) {
                    if (!Account.create().mIsBind && Account.create().mIsShowToast) {
                        Account.create().mIsBind = true;
                        CoreLogger.e("test:");
                        Account.create().setNoAdmin(true);
                    }
                }
            }
        }
    }

    public static void scanBindDoorLockDevice(BluetoothDevice device, final int rssi, final byte[] record) {
        if (record == null || record.length < 12) {
            return;
        }
        String scanRecord = CoreUtils.bytes2HexStr(record);
        String head = scanRecord.substring(10, 14);
        String prefix = scanRecord.substring(14, 18);
        String category = scanRecord.substring(18, 20);
        CoreLogger.e("设备Name：" + device.getName());
        if ("AABB".equals(head) && "AAF1".equals(prefix)) {
            // Bind type 1 accepts categories 33, 35 and 34, type 2 only 31, and type 3 only 32;
            // any other bind type binds nothing. All three cases go to the same bindMenSuo.
            if (Account.create().mBindType == 1) {
                CoreLogger.e("test:准备绑定门锁设备");
                if ("33".equals(category) || "35".equals(category) || "34".equals(category)){
                    HandlerBindType.bindMenSuo(device, rssi, record);
                }
            } else if (Account.create().mBindType == 2) {
                CoreLogger.e("test:准备绑定门禁设备 " + category);
                if ("31".equals(category)){
                    CoreLogger.e("test:找到门禁");
                    HandlerBindType.bindMenSuo(device, rssi, record);
                }
            } else if (Account.create().mBindType == 3) {
                CoreLogger.e("test:准备绑定梯控设备");
                if ("32".equals(category)) {
                    HandlerBindType.bindMenSuo(device, rssi, record);
                }
            }
        }
    }

    /**
     * 开门指令
     * 0000fff3-0000-1000-8000-00805f9b34fb
     * 指令：09
     *
     * 闭门
     * 指令：0A
     */
    public static void openDoor() {
        // Action type 0 is set only for opening; closeDoor leaves it unchanged.
        Account.create().setActionType(0);
        commandFFF3("0000fff3-0000-1000-8000-00805f9b34fb", "09", TYPE_DEFAULT);
    }

    public static void closeDoor() {
        commandFFF3("0000fff3-0000-1000-8000-00805f9b34fb", "0A", TYPE_DEFAULT);
    }

    /**
     * 读取门锁方向
     * 指令：A5
     */
    public static void readDirection() {
        commandFFF3("0000fff3-0000-1000-8000-00805f9b34fb", "A5", TYPE_DEFAULT);
    }

    /**
     * 写入门锁方向
     * 指令：B5
     */
    public static void writeDirection() {
        commandFFF3("0000fff3-0000-1000-8000-00805f9b34fb", "B5", TYPE_DEFAULT);
    }

    /**
     * 门闩是否自动闭门 开启
     * 指令：0F
     * 控制码：01
     */
    public static void autoCloseMenShuanEnable() {
        commandFFF3("0000fff3-0000-1000-8000-00805f9b34fb", "0F", TYPE_ENABLE);
    }

    /**
     * 门闩是否自动闭门 关闭
     * 指令：0F
     * 控制码：00
     */
    public static void autoCloseMenShuanDisnable() {
        commandFFF3("0000fff3-0000-1000-8000-00805f9b34fb", "0F", TYPE_DISABLE);
    }

    /**
     * 恢复出厂
     * 指令：55
     * */
    public static void restoreFactorySetting() {
        commandFFF3("0000fff3-0000-1000-8000-00805f9b34fb", "55", TYPE_DEFAULT);
    }

    /**
     * 学习
     * 指令：85
     * */
    public static void study() {
        commandFFF3("0000fff3-0000-1000-8000-00805f9b34fb", "85", TYPE_DEFAULT);
    }

    /**
     * 启用 / 禁用
     * 指令: 05 控制码：01 ———开启  00 ———关闭
     */
    public static void enable() {
        commandFFF3("0000fff3-0000-1000-8000-00805f9b34fb", "05", TYPE_ENABLE);
    }

    public static void disable() {
        commandFFF3("0000fff3-0000-1000-8000-00805f9b34fb", "05", TYPE_DISABLE);
    }

    /**
     * 声音音量
     * 指令: 08
     * 控制码：音量值
     */
    public static void volume(int value) {
        // The volume goes to getValue as a decimal string, so 10 becomes "10".
        commandFFF3("0000fff3-0000-1000-8000-00805f9b34fb", "08", String.valueOf(value), TYPE_DEFAULT);
    }

    /**
     * 绑定指纹
     * */
    public static void bindFinger() {
        operationFinger("04");
    }

    /**
     * 删除指纹
     * */
    public static void deleteFinger() {
        // Unlike bindFinger, deletion marks the operation type as a written command before
        // sending; operationFinger itself does not set it.
        HandlerBindType.create().setOperationType(HandlerBindType.TYPE_WRITER_COMMAND);
        operationFinger("06");
    }

    public static void handleModel() {
        // The flag does not change the packet, because model makes the same call for both values,
        // so the prefix alone decides what is sent.
        HandlerBindType.create().setOperationType(HandlerBindType.TYPE_MEN_JIN_COMMAND);
        model("75", 1, "01");
    }

    public static void autoModel() {
        HandlerBindType.create().setOperationType(HandlerBindType.TYPE_MEN_JIN_COMMAND);
        model("75", 2, "02");
    }

    /**
     * 读取历史记录
     * 通知：0000fff4-0000-1000-8000-00805f9b34fb
     * 写入：0000fff3-0000-1000-8000-00805f9b34fb
     * */
    public static void writeHistoricalRecordStart() {
        // Notifications on fff4 are enabled before the start command is written to fff3, so a
        // reply that arrives right after the write can be delivered. Each characteristic is
        // checked separately, so a missing fff4 is logged and the write still happens. This write
        // uses the single-argument writeCharacteristic and sets no operation type.
        BluetoothGattCharacteristic recordCharacteristic = CoreBluetooth.getBluetoothGattCharacteristic("0000fff4-0000-1000-8000-00805f9b34fb");
        if (recordCharacteristic != null){
            CoreBluetooth.getCoreBluetooth().setCharacteristicNotification(recordCharacteristic);
        } else {
            CoreLogger.e("ff4 characteristic = null");
        }

        BluetoothGattCharacteristic characteristic = CoreBluetooth.getBluetoothGattCharacteristic("0000fff3-0000-1000-8000-00805f9b34fb");
        if (characteristic!= null) {
            characteristic.setValue(CoreUtils.writeHistoricalRecord("01", Account.create().getBindDevice()));
            CoreBluetooth.getCoreBluetooth().writeCharacteristic(characteristic);
        } else {
            CoreLogger.e("writeHistoricalRecordStart characteristic = null");
        }
    }

    /**
     * 模式切换
     * 指令: 75
     * 参数：01 手动，02 自动
     * */
    private static void model(String command, int flag, String prefix) {
        BluetoothGattCharacteristic characteristic = CoreBluetooth.getBluetoothGattCharacteristic("0000fff3-0000-1000-8000-00805f9b34fb");
        // If the characteristic is missing, a toast asks the user to restart Bluetooth and nothing
        // is written.
        if (characteristic != null) {
            if (flag == 1) {
                characteristic.setValue(CoreUtils.model(command, prefix));
            } else {
                characteristic.setValue(CoreUtils.model(command, prefix));
            }
            CoreBluetooth.getCoreBluetooth().writeCharacteristic(characteristic);
        } else {
            CoreToast.builder().show("请先手动关闭蓝牙，间隔2秒再重新打开蓝牙！");
        }
    }

    private static void operationFinger(String command) {
        BindDevice bindDevice = Account.create().getBindDevice();
        BluetoothGattCharacteristic characteristic = CoreBluetooth.getBluetoothGattCharacteristic("0000fff3-0000-1000-8000-00805f9b34fb");
        if (characteristic != null) {
            characteristic.setValue(CoreUtils.bindFingerKey(command, bindDevice));
            CoreBluetooth.getCoreBluetooth().writeCharacteristic(characteristic);
        } else {
            CoreToast.builder().show("请先手动关闭蓝牙，间隔2秒再重新打开蓝牙！");
        }
    }

    private static void commandFFF3(String characteristicUuid, String command, String data, int operationType) {
        // 加密后的数字
        byte[] value = getValue(command, data, operationType);
        // This overload checks data rather than the built packet; writerCode still drops a null
        // packet.
        if (data != null) {
            writerCode(characteristicUuid, value);
        }
    }

    private static void commandFFF3(String characteristicUuid, String command, int operationType) {
        // 加密后的数字
        byte[] value = getValue(command, null, operationType);
        // getValue returns null for a command it does not know, and then nothing is written.
        if (value != null) {
            writerCode(characteristicUuid, value);
        }
    }

    private static void writerCode(String characteristicUuid, byte[] value) {
        if (value == null) return;

        // Without a bound device nothing is written and no toast is shown. The write passes true
        // as its second argument, as readVerification does.
        if (Account.create().getBindDevice() != null) {
            HandlerBindType.create().setOperationType(HandlerBindType.TYPE_WRITER_COMMAND);
            BluetoothGattCharacteristic characteristic = CoreBluetooth.getBluetoothGattCharacteristic(characteristicUuid);
            if (characteristic != null) {
                characteristic.setValue(value);
                CoreBluetooth.getCoreBluetooth().writeCharacteristic(characteristic, true);
            } else {
                CoreToast.builder().show("请先手动关闭蓝牙，间隔2秒再重新打开蓝牙！");
            }
        }
    }

    private static byte[] getValue(String command, String data, int type) {
        CoreLogger.e("连接状态：" +CoreBluetooth.getCoreBluetooth().isConnection());
        CoreLogger.e("CoreTimer.create().isClickTimer()：" +CoreTimer.create().isClickTimer());
        // The response timer starts only when the click flag is off, and setting the flag keeps
        // later commands from restarting it. This runs before the switch, so it happens even for a
        // command that yields null.
        if (!CoreTimer.create().isClickTimer()) {
            CoreLogger.e("命令超时，开启定时器");
            CoreTimer.create().setClickTimer(true);
            CoreTimer.create().startResponseCodeTimer();
        }

        switch (command) {
            case "A5":
                return CoreUtils.readDirection(Account.create().getBindDevice());
            case "B5":
                return CoreUtils.writeDirection(Account.create().getBindDevice(), Account.create().getDirection());
            case "85":
                return CoreUtils.study(command, Account.create().getBindDevice());
            case "55":
                return CoreUtils.restoreFactorySetting(command, Account.create().getBindDevice());
            case "09":
                return CoreUtils.openDoor(command, Account.create().getBindDevice());
            case "0A":
                return CoreUtils.closeDoor(command, Account.create().getBindDevice());
            case "0F":
                // Only TYPE_ENABLE maps to "01"; TYPE_DISABLE and TYPE_DEFAULT both give "00", so
                // autoCloseMenShuanDisnable sends 0F with "00".
                return CoreUtils.autoCloseMenShuan(command, type == TYPE_ENABLE ? "01" : "00", Account.create().getBindDevice());
            case "08":
                return CoreUtils.volume(command, data,Account.create().getBindDevice());
            case "05":
                return CoreUtils.enableAndDisable(command, type == TYPE_ENABLE ? "01" : "00", Account.create().getBindDevice());
        }

        return null;
    }
}
