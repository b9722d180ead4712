/*
 * Drives the door lock bind flow: scan results go to BluetoothScanDispatch, and sendCommands
 * connects to the MAC held in the account's bind device. BluetoothResponse and CoreTimer report
 * progress back through updateUiMessages. Each failure path writes a reason under
 * bind_door_lock_key in CoreSP before opening BindDoorLockFailActivity, which reads that key to
 * choose its retry behaviour; success opens BindDoorLockSuccessActivity. A touch timeout is armed
 * when the lock asks to be touched, and a confirmation dialog built in initView appears on the
 * door access touch prompt.
 */
package com.cydevex.woniuguanjia.activitys.bind.lock;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.cydevex.woniuguanjia.activitys.base.BaseActivity;
import com.cydevex.woniuguanjia.activitys.base.BaseBindingHaveTimerActivity;
import com.cydevex.woniuguanjia.bluetooth.BluetoothResponse;
import com.cydevex.woniuguanjia.bluetooth.BluetoothScanDispatch;
import com.cydevex.woniuguanjia.bluetooth.HandlerBindType;
import com.cydevex.woniuguanjia.data.BindDevice;
import com.cydevex.woniuguanjia.timer.CoreTimer;
import com.cydevex.woniuguanjia.utils.Account;

import jake.yang.core.library.R;
import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.preferences.CoreSP;

/**
 * 添加门锁设备页面
 */
public class BindingDoorLockDeviceActivity extends BaseBindingHaveTimerActivity {

    /**
     * Public so the fail page can match this exact text when it chooses its retry behaviour.
     */
    public final static String BIND_DEVICE_TITLE_CONTENT = "设备已添加过管理员";
    private AlertDialog mAlertDialog;
    /**
     * Set on the first press of the dialog's add button so that menJin is sent only once; it is
     * cleared only in onDestroy.
     */
    private boolean mIsClick;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initView() {
        super.initView();
        dialogInit();
        CoreSP.create().put("request_device_list", true);
        mTevMainTitle.setText("正在搜索设备...");
    }

    private void dialogInit() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Core_Theme_Dialog);
        View dialogView = View.inflate(this, com.cydevex.woniuguanjia.R.layout.dialog_men_shuan, null);
        TextView tevTitle = dialogView.findViewById(com.cydevex.woniuguanjia.R.id.tevTitle);
        tevTitle.setText("添加门禁");
        TextView tevShow = dialogView.findViewById(com.cydevex.woniuguanjia.R.id.tevShow);
        tevShow.setText("是否添加门禁？");

        TextView tevOk = dialogView.findViewById(com.cydevex.woniuguanjia.R.id.tevOk);
        tevOk.setText("添加");
        // The add handler sends menJin only when the dialog is actually showing, and it dismisses
        // the dialog first.
        tevOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsClick) {
                    mIsClick = true;
                    if (mAlertDialog != null && mAlertDialog.isShowing()) {
                        mAlertDialog.dismiss();
                        BluetoothResponse.create().menJin();
                    }
                }
            }
        });
        View tevNo = dialogView.findViewById(com.cydevex.woniuguanjia.R.id.tevNo);
        // Cancelling stops the timers and the flag, drops any connection and shows the retry view
        // here instead of going to the fail page.
        tevNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAlertDialog != null && mAlertDialog.isShowing()) { // 取消定时器
                    closeTimer();
                    stopTimer();
                    stopFlag();
                    mAlertDialog.dismiss();
                    if (isConnectBluetooth()) {
                        disConnectBluetooth();
                    }
                    showView("未搜索到设备 ，点击可重新搜索！", mGifView, false, 1);
                }
            }
        });


        builder.setView(dialogView);
        // Not cancelable, so the dialog closes only through its two buttons or the code paths that
        // dismiss it.
        builder.setCancelable(false);
        mAlertDialog = builder.create();
    }

    @Override
    public void sendCommands(int type, String flag) {

        switch (type) {
            // Type 1 is the only command handled: it sets the connecting operation type before
            // calling connectDevice on the stored bind MAC.
            case 1:
                CoreLogger.e("绑定设备开始准备连接...");
                HandlerBindType.create().setOperationType(HandlerBindType.TYPE_BIND_DOOR_LOCK_CONNECTING_COMMAND);
                BindDevice bindDevice = Account.create().getBindDevice();
                connectDevice(bindDevice.mBindMac);
                CoreLogger.e("绑定设备已经发送连接命令：" + bindDevice.mBindMac);
                break;
        }
    }

    @Override
    public void updateUiMessages(int type, String value) {


        // The touch prompt arms the DOOR_LOCK_TOUCH_CODE timeout; when that timer fires, its code
        // comes back here and takes the timeout branch below.
        if (type == BluetoothResponse.UPDATE_UI_BIND_TOUCH) {
            CoreTimer.create().startOverTimer(CoreTimer.DOOR_LOCK_TOUCH_CODE, "绑定设备超时", CoreTimer.DOOR_LOCK_TOUCH_OVER_TIME);
            showView(value, mGifView, true, 4, com.cydevex.woniuguanjia.R.drawable.peripheral_light_flash);
        } else if (type == BluetoothResponse.UPDATE_UI_BIND_SUCCESS) {
            closeTimer();
            startPage(BindDoorLockSuccessActivity.class);
        } else if (type == BluetoothResponse.UPDATE_UI_BIND_FAIL) {
            if (isConnectBluetooth()) {
                closeConnectionDevice();
            }
            closeTimer();
            // The failure value is passed on unchanged, so the fail page flags its retry as a fail
            // restart unless the value matches one of its known texts.
            CoreSP.create().put("bind_door_lock_key", value);
            startPage(BindDoorLockFailActivity.class);
        } else if (type == CoreTimer.DOOR_LOCK_TOUCH_CODE) { // 绑定超时
            if (isConnectBluetooth()) {
                closeConnectionDevice();
            }
            if (Account.create().mBindType == 2
                    || Account.create().mBindType == 3) {
                if (mAlertDialog != null) {
                    if (mAlertDialog.isShowing()) {
                        mAlertDialog.dismiss();
                    }
                }
            }
            // A timeout leaves an empty reason, which the fail page treats as a retry without the
            // fail-restart flag.
            CoreSP.create().put("bind_door_lock_key", "");
            startPage(BindDoorLockFailActivity.class);
        } else if (type == BluetoothResponse.WRITE_FAIL_SHOW_UI) {
            if (isConnectBluetooth()) {
                closeConnectionDevice();
            }
            closeTimer();
            // This exact text is what the fail page checks for when it detects a write failure.
            CoreSP.create().put("bind_door_lock_key", "添加设备失败!");
            startPage(BindDoorLockFailActivity.class);
        } else if (type == BluetoothResponse.DEVICE_HAS_ADMIN_SHOW_UI) {
            // Only this branch also stops scanning before it drops the connection.
            if (isScanning()) {
                stopBluetoothScanLe();
            }
            if (isConnectBluetooth()) {
                closeConnectionDevice();
            }
            CoreSP.create().put("bind_door_lock_key", value);
            startPage(BindDoorLockFailActivity.class);
        } else if (type == BluetoothResponse.UPDATE_UI_BIND_MENJIN_TOUCH) {
            CoreTimer.create().startOverTimer(CoreTimer.DOOR_LOCK_TOUCH_CODE, "绑定设备超时", CoreTimer.DOOR_LOCK_TOUCH_OVER_TIME);
            showView(value, mGifView, true, 4, com.cydevex.woniuguanjia.R.drawable.peripheral_light_flash);
            // The door access prompt both arms the timeout and shows the add dialog, whose buttons
            // either send menJin or cancel the bind.
            mAlertDialog.show();
        }
    }

    @Override
    public void scan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        BluetoothScanDispatch.dispatchBindDoorLockDevice(bluetoothDevice, rssi, scanRecord);
    }

    @Override
    public String getToolbarText() {
        return "添加设备";
    }

    @Override
    public void initDialog() {

    }

    @Override
    public void connectChanged(BluetoothDevice device, boolean connected) {

    }


    @Override
    public void bluetoothClosedEnterFailPage() {
        super.bluetoothClosedEnterFailPage();
        // This text must match the fail page's Bluetooth-closed check, so a retry from there skips
        // the fail-restart flag.
        CoreSP.create().put("bind_door_lock_key",
                "蓝牙关闭，请手动打开蓝牙");
        startPage(BindDoorLockFailActivity.class);

    }


    @Override
    public Class<? extends BaseActivity> overtTimeEnterFailPager() {
        return BindDoorLockFailActivity.class;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the click guard, stops the touch timeout and dismisses a dialog that is still
        // open so it does not outlive the page.
        mIsClick = false;
        closeTimer();
        if (mAlertDialog != null) {
            if (mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
            }
        }
    }

    private void closeTimer() {
        CoreTimer.create().stopOverTimer();
    }


    @Override
    public int handlerBindType() {
        return 1;
    }
}
