/*
 * Timer task that waits for the scan dispatcher to report an unbound Bluetooth device and then
 * binds it. Each run polls getNoBindBluetoothBean. When a device is present, it cancels the
 * dispatcher's timer, saves or updates that device's VersionTable row keyed by MAC, and stores the
 * row's text in Account. It then switches to the UI thread to stop scanning, act on the bind type
 * set through setBindTypeAndMac, and reset the dispatcher's timer flag. The version must be stored
 * before bindDevice runs, because one branch reads it back from Account.
 */
package com.cydevex.woniuguanjia.bean.timer;

import com.cydevex.woniuguanjia.CoreAccount;
import com.cydevex.woniuguanjia.bluetooth.BluetoothBean;
import com.cydevex.woniuguanjia.bluetooth.BluetoothScanDispatch;
import com.cydevex.woniuguanjia.greendao.VersionTableDao;
import com.cydevex.woniuguanjia.sqlite.VersionTable;
import com.cydevex.woniuguanjia.sqlite.db.SQLiteDaoFactory;
import com.cydevex.woniuguanjia.utils.Account;
import com.cydevex.woniuguanjia.utils.CoreUtils;

import jake.yang.core.library.app.Core;
import jake.yang.core.library.bluetooth.CoreBluetooth;
import jake.yang.core.library.utils.log.CoreLogger;

import java.util.TimerTask;
import com.cydevex.woniuguanjia.bluetooth.BluetoothResponse;

public class CustomTimerTask extends TimerTask {
    //绑定的蓝牙类型
    private int mBindType;

    @Override
    public void run() {
        BluetoothBean bluetoothBean = BluetoothScanDispatch.getNoBindBluetoothBean();
        // A null bean means no unbound device has been reported, so this run ends without any
        // effect.
        if (bluetoothBean != null) {
            BluetoothScanDispatch.create().cancelTimer();
            try {
                VersionTableDao versionTableDao = SQLiteDaoFactory.create().getVersionTableDao();
                VersionTable versionTable = versionTableDao.queryBuilder()
                        .where(VersionTableDao.Properties.Mac.eq(bluetoothBean.mMac))
                        .unique();
                // An existing row for this MAC is updated in place; otherwise a new row is created
                // with the MAC set and then saved.
                if (versionTable != null) {
                    String version = bluetoothBean.mVer;
                    // A version such as "A:B" splits so that Lk gets "A" and Hd gets "B"; without
                    // a colon both get the fixed placeholder text.
                    if (version.contains(":")) {
                        String[] strings = version.split(":");
                        versionTable.setHd(strings[1]);
                        versionTable.setLk(strings[0]);
                    } else {
                        versionTable.setHd("暂无");
                        versionTable.setLk("暂无");
                    }
                    // The firmware string goes through hex2Int and is wrapped as "Ver" + n + ".0",
                    // so a result of 3 gives "Ver3.0".
                    versionTable.setVer("Ver" + CoreUtils.hex2Int(bluetoothBean.mFirmware) + ".0");
                    versionTableDao.update(versionTable);
                } else {
                    String version = bluetoothBean.mVer;
                    versionTable = new VersionTable();
                    if (version.contains(":")) {
                        String[] strings = version.split(":");
                        versionTable.setMac(bluetoothBean.mMac);
                        versionTable.setHd(strings[1]);
                        versionTable.setLk(strings[0]);
                    } else {
                        versionTable.setMac(bluetoothBean.mMac);
                        versionTable.setHd("暂无");
                        versionTable.setLk("暂无");
                    }
                    versionTable.setVer("Ver" + CoreUtils.hex2Int(bluetoothBean.mFirmware) + ".0");
                    versionTableDao.save(versionTable);
                }
                // Saved before the UI runnable is posted, because the type-100 branch of
                // bindDevice reads this value back through getVersion.
                Account.create().setVersion(versionTable.toString());
            } catch (Exception e) {
                // A database error is only printed, so the UI step below still stops scanning and
                // binds the device.
                e.printStackTrace();
            }
            // Runs on the UI thread whether or not the database step succeeded; the timer flag is
            // cleared only after bindDevice has returned.
            CoreAccount.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((CoreBluetooth) Core.value("bluetooth =")).stopScanLeDevice();
                    bindDevice(bluetoothBean);
                    BluetoothScanDispatch.create().setTimerFlag(false);
                }
            });
        }
    }


    /**
     * Chooses by mBindType. Types 100 and 103 bind only when the device reports no admin, and
     * otherwise show the admin-exists message. Type 102 stores the MAC and key count. Any other
     * value does nothing before clearBindDevice.
     */
    private void bindDevice(BluetoothBean bean) {
        if (mBindType == 100) {
            if (!bean.mIsAdmin) {
                // Records the MAC, the two characters at index 18–19 of the scan record and the
                // version saved by run, then the lock-type flags, before sending command 1.
                Account.create().getBindDevice().set(bean.mMac, bean.mScanRecord.substring(18, 20),
                        Account.create().getVersion());
                Account.create().getBindDevice().setType(bean.mHaveFingerDoorLock,
                        bean.mIsDoorLock, bean.mIsMenSuan,
                        bean.mIsMenJin, bean.mIsTiKong);

                CoreAccount.sendCommand(1, bean.mMac);
            } else {
                CoreAccount.updateUIMessage(BluetoothResponse.DEVICE_HAS_ADMIN_SHOW_UI, "设备已添加过管理员");
            }
        } else if (mBindType == 102) {
            Account.create().getBindDevice().setBindBluetoothMac(bean.mMac);
            Account.create().setBluetoothNum(bean.mNumBluetoothKey);
            CoreLogger.e("取出蓝牙钥匙mac：" + bean.mMac);
            CoreLogger.e("mNumBluetoothKey：" + bean.mNumBluetoothKey);
            // At 29 or more keys the limit message is shown and the method returns, which also
            // skips clearBindDevice at the end.
            if (bean.mNumBluetoothKey >= 29) {
                CoreAccount.updateUIMessage(BluetoothResponse.BLUETOOTH_KEY_NUM_SHOW_UI, "数量已达到上线");
                return;
            }
            CoreAccount.sendCommand(2, bean.mMac);
        } else if (mBindType == 103) {
            if (!bean.mIsAdmin) {
                // Takes two adjacent two-character slices of the scan record, index 18–19 and
                // 20–21, before sending command 6.
                Account.create().getBindDevice().setChangeDoorLock(bean.mMac,
                        bean.mScanRecord.substring(18, 20),
                        bean.mScanRecord.substring(20, 22));
                CoreAccount.sendCommand(6, bean.mMac);
            } else {
                CoreAccount.updateUIMessage(BluetoothResponse.DEVICE_HAS_ADMIN_SHOW_UI, "设备已添加过管理员");
            }
        }
        BluetoothScanDispatch.clearBindDevice();
    }

    /**
     * Only sets mBindType. It must be called before the task runs, since the default 0 matches no
     * branch in bindDevice.
     */
    public void setBindTypeAndMac(int bindType) {
        mBindType = bindType;
    }
}
