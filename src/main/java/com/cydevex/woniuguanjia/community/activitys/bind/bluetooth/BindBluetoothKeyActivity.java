/*
 * Drives the screen that binds a Bluetooth key: it forwards scan results to BluetoothScanDispatch,
 * connects when the base class reports connect state 2, and routes every outcome through
 * updateUiMessages. After a touch message, it waits 200 ms and then posts the bind request to the
 * dispatch-key URL. A successful reply is stored on the account's bind device and upserted as a
 * temporary row. The bind command is then written to the key. Each failure closes the link and
 * opens the failure page with a page_type. The "temporary_code" preference is true from onCreate
 * until onDestroy.
 */
package com.cydevex.woniuguanjia.community.activitys.bind.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Bundle;
import android.text.TextUtils;

import com.cydevex.woniuguanjia.activitys.base.BaseActivity;
import com.cydevex.woniuguanjia.activitys.base.BaseBindingHaveTimerActivity;
import com.cydevex.woniuguanjia.activitys.bind.bluetooth.BindBluetoothKeyFailActivity;
import com.cydevex.woniuguanjia.activitys.bind.bluetooth.BindBluetoothKeySuccessActivity;
import com.cydevex.woniuguanjia.api.bean.dispatch.RequestDispatchKeyBean;
import com.cydevex.woniuguanjia.api.bean.dispatch.ResponseDispatchKeyBean;
import com.cydevex.woniuguanjia.bluetooth.BluetoothScanDispatch;
import com.cydevex.woniuguanjia.greendao.KeyDeleteTemporaryTableDao;
import com.cydevex.woniuguanjia.sqlite.KeyDeleteTemporaryTable;
import com.cydevex.woniuguanjia.sqlite.db.SQLiteDaoFactory;
import com.cydevex.woniuguanjia.timer.CoreTimer;
import com.cydevex.woniuguanjia.utils.Account;
import com.cydevex.woniuguanjia.utils.Constant;
import com.cydevex.woniuguanjia.utils.CoreUtils;

import jake.yang.core.library.app.Core;
import jake.yang.core.library.bluetooth.CoreBluetooth;
import jake.yang.core.library.net.callback.IFailure;
import jake.yang.core.library.net.callback.ISuccess;
import jake.yang.core.library.net.okhttp.CoreOkHttpClient;
import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.preferences.CoreSP;
import com.cydevex.woniuguanjia.bluetooth.BluetoothResponse;

/**
 * 绑定蓝牙钥匙
 */
public class BindBluetoothKeyActivity extends BaseBindingHaveTimerActivity {

    /**
     * UPDATE_NUM is both stored as the row's update_flag and used as a filter in
     * saveBindBluetoothToTemporarySql, so the lookup finds rows this screen wrote.
     */
    public static final int UPDATE_OK = 1;
    public static final int UPDATE_NO = 2;
    public static final int UPDATE_NUM = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Clears any bind device the scan dispatcher kept from an earlier attempt before the base
        // class setup runs.
        BluetoothScanDispatch.clearBindDevice();
        super.onCreate(savedInstanceState);
        // Stays true only while this screen is alive; onDestroy puts it back to false.
        CoreSP.create().put("temporary_code", true);
        Account.create().setCommunityBluetoothKey(false);
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void sendCommands(int bluetoothConnectState, String macAddress) {
        // Only state 2 starts a connection; every other state is ignored here.
        if (bluetoothConnectState == 2) {
            CoreLogger.e("开始添加蓝牙钥匙连接：" + macAddress);
            connectDevice(macAddress);
        }
    }

    @Override
    public void connectChanged(BluetoothDevice bluetoothDevice, boolean isConnected) {
        super.connectChanged(bluetoothDevice, isConnected);
        // A disconnect at any stage stops the flag and shows the tap-to-rescan prompt instead of
        // leaving the page.
        if (!isConnected) {
            stopFlag();
            showView("未搜索到设备，点击可重新搜索！", mGifView, false, 1);
        }
    }

    @Override
    public void updateUiMessages(int handlerCommand, String handlerInfo) {
        if (handlerCommand == BluetoothResponse.UPDATE_UI_BIND_TOUCH) {
            // Arms the touch timeout under CoreTimer.BLUETOOTH_TOUCH_CODE; the branch for that
            // same code below opens the failure page with page_type 2.
            CoreTimer.create().startOverTimer(CoreTimer.BLUETOOTH_TOUCH_CODE, "绑定超时", CoreTimer.BLUETOOTH_TOUCH_OVER_TIME);
            // Re-enters this method with the network-request command after 200 ms, so the request
            // decision stays in one branch.
            Core.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateUiMessages(BluetoothResponse.BIND_BLUETOOTH_REQUEST_NETWORK, "");
                }
            }, 200);
        } else if (handlerCommand == BluetoothResponse.UPDATE_UI_BIND_SUCCESS) {
            // Closes the link before leaving the page, so the next screen starts with no open
            // connection.
            if (isConnectBluetooth()) {
                closeConnectionAndNull();
            }
            startPage(BindBluetoothKeySuccessActivity.class);
        } else if (handlerCommand == BluetoothResponse.UPDATE_UI_BIND_FAIL) {
            if (isConnectBluetooth()) {
                closeConnectionAndNull();
            }
            // page_type tells the failure page the cause: 1 for bind, request or Bluetooth-off
            // failures; 2 for the touch timeout and write failures; 3 for the key-count message.
            Bundle bundle = new Bundle();
            bundle.putString("message", handlerInfo);
            bundle.putInt("page_type", 1);
            startPage(BindBluetoothKeyFailActivity.class, true, "bundle_key", bundle);
        } else if (handlerCommand == CoreTimer.BLUETOOTH_TOUCH_CODE) {
            if (isConnectBluetooth()) {
                closeConnectionAndNull();
            }
            Bundle bundle = new Bundle();
            bundle.putString("message", handlerInfo);
            bundle.putInt("page_type", 2);
            startPage(BindBluetoothKeyFailActivity.class, true, "bundle_key", bundle);
        } else if (handlerCommand == BluetoothResponse.BIND_BLUETOOTH_REQUEST_NETWORK) {
            // A first attempt always asks the server. On a restart with a stored key pdev id, the
            // server is skipped and the bind command is resent to the key. A restart with an empty
            // id asks the server again.
            if (!Account.create().getBindDevice().isBindFailRestart()) {
                requestBluetoothNetworkOk();
            } else {
                if (!TextUtils.isEmpty(Account.create().getBindDevice().key_PdevId())) {
                    sendUuidToBluetoothKeyCommand();
                } else {
                    requestBluetoothNetworkOk();
                }
            }
        } else if (handlerCommand == BluetoothResponse.WRITE_FAIL_SHOW_UI) {
            if (isConnectBluetooth()) {
                closeConnectionAndNull();
            }
            Bundle bundle = new Bundle();
            bundle.putString("message", handlerInfo);
            bundle.putInt("page_type", 2);
            startPage(BindBluetoothKeyFailActivity.class, true, "bundle_key", bundle);
        } else if (handlerCommand == BluetoothResponse.BLUETOOTH_KEY_NUM_SHOW_UI) {
            // This is the only branch that also stops a running scan, since the key count can be
            // reported while scanning.
            if (isScanning()) {
                stopBluetoothScanLe();
            }
            if (isConnectBluetooth()) {
                closeConnectionAndNull();
            }
            Bundle bundle = new Bundle();
            bundle.putString("message", handlerInfo);
            bundle.putInt("page_type", 3);
            startPage(BindBluetoothKeyFailActivity.class, true, "bundle_key", bundle);
        }
    }

    @Override
    public void scan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        BluetoothScanDispatch.create().dispatchBindBluetoothDevice(bluetoothDevice, rssi, scanRecord);
    }

    @Override
    public void bluetoothClosedEnterFailPage() {
        // Runs the base class handling first, then opens the failure page with a fixed
        // Bluetooth-off message.
        super.bluetoothClosedEnterFailPage();
        Bundle bundle = new Bundle();
        bundle.putString("message", "蓝牙关闭，请手动打开蓝牙");
        bundle.putInt("page_type", 1);
        startPage(BindBluetoothKeyFailActivity.class, true, "bundle_key", bundle);
    }

    @Override
    public Class<? extends BaseActivity> overtTimeEnterFailPager() {
        // Tells the base class which page to open when its overtime timer expires.
        return BindBluetoothKeyFailActivity.class;
    }

    @Override
    protected void onDestroy() {
        // Stops the overtime timer first so no timeout message is raised for a page that is going
        // away.
        CoreTimer.create().stopOverTimer();
        super.onDestroy();
        CoreSP.create().put("temporary_code", false);
        // Set on every exit, whether binding succeeded or failed.
        CoreSP.create().put("change_device_fail",  true);
        if (isConnectBluetooth()) {
            closeConnectionAndNull();
        }
    }

    @Override
    public String getToolbarText() {
        return "添加蓝牙钥匙";
    }

    @Override
    public int handlerBindType() {
        return 2;
    }

    private void requestBluetoothNetworkOk() {
        // 请求数据含登录令牌，不写入日志
        CoreLogger.e("添加蓝牙钥匙请求数据");
        // Tagging the request with this activity ties it to the page. A reply goes to
        // responseBindBluetooth, and a network failure goes to requestFail with a fixed message.
        CoreOkHttpClient.create().setTag(this).rawTypeJson(getDispenseBluetoothData()).success(new ISuccess() {
            @Override
            public void onSuccess(String response) {
                responseBindBluetooth(response);
            }
        }).failure(new IFailure() {
            @Override
            public void onFailure() {
                requestFail("服务器请求失败！");
            }
        }).url(Constant.DISPATCH_KEY_URL).build().post();
    }

    private String getDispenseBluetoothData() {
        Account account = Account.create();
        // The body combines the login token with the bind device's pdev id, MAC and name, the
        // fixed type "btkey" and a trailing 0.
        RequestDispatchKeyBean bean = new RequestDispatchKeyBean(account.getToken(), account.getBindDevice().getPdevId(), account.getBindDevice().keyMac(), "btkey",
                account.getBindDevice().keyName(), 0);
        return bean.toJsonData(bean);
    }


    private void responseBindBluetooth(String response) {
        CoreLogger.e("添加蓝牙钥匙响应数据：" + response);
        ResponseDispatchKeyBean bean = ResponseDispatchKeyBean.toBean(response, ResponseDispatchKeyBean.class);
        // The reply arrives asynchronously. The method stops if the page was destroyed meanwhile,
        // or if loginPage reports that it handled the error code.
        if (isDestroyed() || loginPage(bean.error_code)) {
            return;
        }
        if (bean.isSuccess()) { // 返回成功！
            // This must happen before sendUuidToBluetoothKeyCommand, because the command bytes are
            // built from the account's bind device.
            Account.create().getBindDevice().setBindBluetooth(bean);
            // The update time is in epoch seconds: for example, 1,700,000,000,123 ms divided by
            // 1000 gives 1,700,000,000.
            saveBindBluetoothToTemporarySql(new KeyDeleteTemporaryTable(bean.pdev_id, bean.adev_id, UPDATE_NUM, bean.kindex,
                    bean.adev_id, bean.expired_timestamps, System.currentTimeMillis() / 1000));
            sendUuidToBluetoothKeyCommand();
        } else {
            requestFail(bean.error_string);
        }
    }

    private void requestFail(String message) {
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putInt("page_type", 1);
        startPage(BindBluetoothKeyFailActivity.class, true, "bundle_key", bundle);
    }

    /**
     * 给蓝牙钥匙发送UUID绑定命令
     */
    private void sendUuidToBluetoothKeyCommand() {
        // The command is written only when the characteristic is found; otherwise the method
        // returns without writing.
        BluetoothGattCharacteristic characteristic = CoreBluetooth.getBluetoothGattCharacteristic("0000fff1-0000-1000-8000-00805f9b34fb");
        if (characteristic != null) {
            // The payload comes from the "02" argument and the account's current bind device, so
            // it reflects whatever setBindBluetooth stored last.
            characteristic.setValue(CoreUtils.bindBluetoothKey_04("02", Account.create().getBindDevice()));
            CoreBluetooth.getCoreBluetooth().writeCharacteristic(characteristic);
        }
    }

    private void saveBindBluetoothToTemporarySql(KeyDeleteTemporaryTable bindDevice) {
        KeyDeleteTemporaryTableDao bindTableDao = SQLiteDaoFactory.create().getKeyDeleteTemporaryTableDao();
        // Upserts the row. It matches on the account's pdev id, UPDATE_NUM and the reply's adev
        // id. greenDAO's unique() returns null for no match and throws when more than one row
        // matches.
        KeyDeleteTemporaryTable temporaryTable = bindTableDao.queryBuilder().where(
                KeyDeleteTemporaryTableDao.Properties.Pdev_id.eq(Account.create().getBindDevice().getPdevId()),
                KeyDeleteTemporaryTableDao.Properties.Update_flag.eq(UPDATE_NUM), KeyDeleteTemporaryTableDao.Properties.Adev_id.eq(bindDevice.getAdev_id())).unique();
        if (temporaryTable == null) {
            bindTableDao.save(bindDevice);
        } else {
            // Copies the new values into the found entity and updates it through that entity's
            // key, so a repeated bind does not add a second row.
            temporaryTable.setKeyTemporaryTable(bindDevice);
            bindTableDao.update(temporaryTable);
        }
    }
}
