/*
 * Keeps the current Bluetooth operation mode as an int on a single shared instance, and provides
 * static handlers that scan results are passed to. The GATT callback reads this mode through
 * create().getOperationType() to choose which response routine handles incoming data, so the mode
 * must be set before the command it describes is sent. verificationMenSuo matches an advertisement
 * against the bound or known devices. On a match it stops scanning, records version data for that
 * MAC in the version table and then sends command 4. The bind and change handlers queue each scan
 * result in BluetoothScanDispatch and start its timer only once, guarded by the dispatch timer
 * flag.
 */
package com.cydevex.woniuguanjia.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.cydevex.woniuguanjia.CoreAccount;
import com.cydevex.woniuguanjia.data.MyDevice;
import com.cydevex.woniuguanjia.greendao.VersionTableDao;
import com.cydevex.woniuguanjia.sqlite.VersionTable;
import com.cydevex.woniuguanjia.sqlite.db.SQLiteDaoFactory;
import com.cydevex.woniuguanjia.utils.Account;
import com.cydevex.woniuguanjia.utils.CoreUtils;

import jake.yang.core.library.app.Core;
import jake.yang.core.library.bluetooth.CoreBluetooth;
import jake.yang.core.library.utils.log.CoreLogger;

import java.util.List;

/**
 * 操作蓝牙类型
 */
public class HandlerBindType {

    //设从扫描列表中选择连接设备给硬件发送(连接开门门锁)这个操作。
    public static final int TYPE_BIND_DOOR_LOCK_CONNECTING_COMMAND = 1;
    // 绑定硬件（门锁）和绑定手机蓝牙
    public static final int TYPE_BIND_BLUETOOTH_KEY_COMMAND = 2;
    // 绑定手机和指纹
    public static final int TYPE_BIND_FINGER_KEY_COMMAND = 3;
    // 验证门锁协议
    public static final int TYPE_VERIFICATION_DOOR_LOCK_COMMAND = 4;
    // 写协议
    public static final int TYPE_WRITER_COMMAND = 5;
    // 改变连接的门锁(切换门锁)
    public static final int TYPE_CHANGE_DOOR_LOCK_CONNECTING_COMMAND = 6;
    // 读版本（固件版本）
    public static final int TYPE_READ_VERSION_FIRMWARE = 7;
    // 读版本（插件版本）
    public static final int TYPE_READ_VERSION_PLUG = 8;
    // 门禁操作
    public static final int TYPE_MEN_JIN_COMMAND = 9;


    /**
     * Holds one of the TYPE_ constants. Its default of 0 matches none of them, so no type-specific
     * branch in the GATT callback runs until a mode is set.
     */
    private int mOperationType;

    public void setOperationType(int type) {
        mOperationType = type;
    }

    public int getOperationType() {
        return mOperationType;
    }

    /**
     * 验证防伪标识
     */
    public static void verificationMenSuo(final BluetoothDevice device, byte[] scanRecord) {
        // Each byte becomes two hex characters, so characters 24 to 40 are the 8 bytes at offsets
        // 12 to 19 of the scan record. That 16-character id is what gets matched against the bound
        // device's pdId.
        String str = CoreUtils.bytes2HexStr(scanRecord);
        String uu = str.substring(24, 40);
        final String mac = device.getAddress();
        // Scanning stops at once on a match. The database work and the command run 100 ms later on
        // Core's handler.
        if (searchLocalDeviceUuid(uu, mac)) {
            CoreBluetooth.getCoreBluetooth().stopScanLeDevice();
            Core.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        VersionTableDao versionTableDao = SQLiteDaoFactory.create().getVersionTableDao();
                        // Looks up the row by MAC with unique(), so each MAC is expected to have
                        // at most one row. An existing row is updated; otherwise a new row is
                        // saved.
                        VersionTable table = versionTableDao.queryBuilder().where(VersionTableDao.Properties.Mac.eq(mac)).unique();
                        if (table != null) {
                            String deviceVerison = device.getName();
                            // A name such as "A1:B2" gives lk "A1" and hd "B2". A name without a
                            // colon gets the placeholder "暂无" for both.
                            if (deviceVerison.contains(":")) {
                                String[] index = deviceVerison.split(":");
                                table.setHd(index[1]);
                                table.setLk(index[0]);
                            } else {
                                table.setHd("暂无");
                                table.setLk("暂无");
                            }
                            // Characters 20 to 22 are byte 10 of the scan record. The version is
                            // "Ver" plus CoreUtils.hex2Int of those two characters plus ".0", so a
                            // value of 3 gives "Ver3.0".
                            table.setVer("Ver" + CoreUtils.hex2Int(str.substring(20, 22)) + ".0");
                            versionTableDao.update(table);
                        } else {
                            String deviceVerison = device.getName();
                            table = new VersionTable();
                            if (deviceVerison.contains(":")) {
                                String[] index = deviceVerison.split(":");
                                table.setMac(mac);
                                table.setHd(index[1]);
                                table.setLk(index[0]);
                            } else {
                                table.setMac(mac);
                                table.setHd("暂无");
                                table.setLk("暂无");
                            }
                            table.setVer("Ver" + CoreUtils.hex2Int(str.substring(20, 22)) + ".0");
                            versionTableDao.save(table);
                        }
                        // The string form of the row is stored in Account on both the update path
                        // and the insert path.
                        Account.create().setVersion(table.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CoreAccount.sendCommand(4, mac);
                }
            }, 100);
        }
    }

    /**
     * Three cases. An authorized bound device matches on pdId alone. An unauthorized bound device
     * with a pdId also needs the MAC to match when CoreAccount is in change-device mode. With no
     * bound pdId, the account's device list is searched.
     */
    private static boolean searchLocalDeviceUuid(String uu, String mac) {
        if (isAuthorized()) {
            return uu.equalsIgnoreCase(Account.create().getBindDevice().getPdId());
        } else {
            if (Account.create().getBindDevice().getPdId() != null) {
                CoreLogger.e("=======================");
                CoreLogger.e("设备的mac=" + mac);
                CoreLogger.e("条目mac=" + Account.create().getBindDevice().mBindMac);
                CoreLogger.e("uuid=" + uu);
                CoreLogger.e("条目Uuid=" + Account.create().getBindDevice().getPdId());
                if (CoreAccount.create().isChangeDevice()) {
                    CoreLogger.e("更换的设备");
                    // 判断点击的条目的mac是否与扫描到的门锁相同
                    return uu.equalsIgnoreCase(Account.create().getBindDevice().getPdId()) && mac.equals(Account.create().getBindDevice().mBindMac);
                } else {
                    CoreLogger.e("点击条目");
                    return uu.equalsIgnoreCase(Account.create().getBindDevice().getPdId());
                }
            } else {
                return getDevice(uu);
            }
        }
    }

    /**
     * Linear search where the first case-insensitive pdId match wins. As a side effect, the match
     * becomes the bound device. An empty list returns false.
     */
    private static boolean getDevice(String uu) {
        List<MyDevice> list = CoreAccount.getDevices();
        CoreLogger.e("数量：" + list.size());
        CoreLogger.e("===========设备uuid：" + uu);
        for (MyDevice device : list) {
            CoreLogger.e("==device设备uuid：" + device.mPdevId);
            if (uu.equalsIgnoreCase(device.mPdevId)) {
                Account.create().getBindDevice().setMyDevice(device);
                CoreLogger.e("自动连接门锁mPdevId：" + Account.create().getBindDevice().getPdId());
                CoreLogger.e("自动连接门锁mKindex：" + Account.create().getBindDevice().mKindex);
                return true;
            }
        }
        return false;
    }

    private static boolean isAuthorized() {
        return Account.create().getBindDevice().isAuthorized();
    }


    /**
     * 绑定门锁（发送绑定门锁时的门锁接口）。
     */
    public static void bindMenSuo(final BluetoothDevice device, int rssi, byte[] scanRecord) {
        CoreLogger.e("=============绑定设备==============");
        // Every scan result is queued, but the timer flag lets only the first one start the
        // dispatch timer. The three handlers differ only in their logging and in the value passed
        // to startTime (100, 102 or 103).
        BluetoothScanDispatch.addBindSanBluetooth(device, rssi, scanRecord);
        if (!BluetoothScanDispatch.create().getTimerFlag()) {
            CoreLogger.e("门锁mac：" + device.getAddress());
            BluetoothScanDispatch.create().setTimerFlag(true);
            BluetoothScanDispatch.create().startTime(100);

        }
    }

    /**
     * 绑定手机和门锁
     */
    public static void bindBluetooth(final BluetoothDevice device, int rssi, byte[] scanRecord) {
        BluetoothScanDispatch.addBindSanBluetooth(device, rssi, scanRecord);
        if (!BluetoothScanDispatch.create().getTimerFlag()) {
            BluetoothScanDispatch.create().setTimerFlag(true);//正在连接
            BluetoothScanDispatch.create().startTime(102);
        }
    }

    /**
     * 更换门锁
     */
    public static void changeMenSuo(final BluetoothDevice device, int rssi, byte[] scanRecord) {
        CoreLogger.e("=============绑定门锁==============");
        BluetoothScanDispatch.addBindSanBluetooth(device, rssi, scanRecord);
        if (!BluetoothScanDispatch.create().getTimerFlag()) {
            CoreLogger.e("门锁mac：" + device.getAddress());
            BluetoothScanDispatch.create().setTimerFlag(true);
            BluetoothScanDispatch.create().startTime(103);
        }
    }

    /**
     * Initialization-on-demand holder: the JVM builds the instance once, on the first call, even
     * when several threads call at the same time.
     */
    public static HandlerBindType create() {
        return HandlerBindType.Holder.HOLDER;
    }

    private static class Holder {
        private static final HandlerBindType HOLDER = new HandlerBindType();
    }

}
