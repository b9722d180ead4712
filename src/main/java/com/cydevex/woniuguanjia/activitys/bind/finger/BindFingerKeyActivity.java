/*
 * Drives fingerprint binding over an existing Bluetooth connection by turning numeric status codes
 * from updateUiMessages into UI steps. Code 59 starts the touch prompt and timeout once, 60 opens
 * the success page, and 61, 84 and the 1005 timeout open the failure page with the message. The
 * Account flag mIsBindFingerRunCode is shared state. onCreate resets it so each new page accepts
 * the first 59.
 */
package com.cydevex.woniuguanjia.activitys.bind.finger;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;

import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.activitys.base.BaseActivity;
import com.cydevex.woniuguanjia.activitys.base.BaseBindingHaveTimerActivity;
import com.cydevex.woniuguanjia.bluetooth.BluetoothDeviceData;
import com.cydevex.woniuguanjia.timer.CoreTimer;
import com.cydevex.woniuguanjia.utils.Account;

import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.toast.CoreToast;

public class BindFingerKeyActivity extends BaseBindingHaveTimerActivity {

    @Override
    public void updateUiMessages(int what, String message) {
        // Code 59 may arrive more than once; the Account flag keeps the GIF from restarting and
        // the timeout from being rescheduled.
        if (59 == what) {
            // prompt to touch the finger, start the bind timeout once
            if (!Account.create().mIsBindFingerRunCode) {
                Account.create().mIsBindFingerRunCode = true;
                showView(message, mGifView, true, 4, R.drawable.peripheral_add_finger_print);
                // Arms the timeout that later reports code 1005 if no result arrives.
                CoreTimer.create().startOverTimer(CoreTimer.FINGER_TOUCH_CODE, "绑定超时", CoreTimer.FINGER_TOUCH_OVER_TIME);
            }

        } else if (60 == what) {
            // The timer is stopped before navigating so that a late timeout cannot open the
            // failure page on top of the success page.
            CoreTimer.create().stopOverTimer();
            CoreLogger.e("FINGER_SUCCESS_SHOW_UI");
            startPage(BindFingerKeySuccessActivity.class);

        } else if (61 == what) {
            CoreLogger.e("FINGER_FAIL_SHOW_UI");
            CoreTimer.create().stopOverTimer();
            Bundle bundle = new Bundle();
            bundle.putString("message", message);
            startPage(BindFingerKeyFailActivity.class, true, "bundle_key", bundle);

        } else if (1005 == what) {
            // bind timeout
            CoreLogger.e("FINGER_TOUCH_CODE");
            // Unlike codes 61 and 84, the timeout path does not stop the timer before opening the
            // failure page; onDestroy stops it when this page goes away.
            Bundle bundle = new Bundle();
            bundle.putString("message", message);
            startPage(BindFingerKeyFailActivity.class, true, "bundle_key", bundle);

        } else if (84 == what) {
            CoreTimer.create().stopOverTimer();
            Bundle bundle = new Bundle();
            bundle.putString("message", message);
            startPage(BindFingerKeyFailActivity.class, true, "bundle_key", bundle);

        }
    }

    @Override
    public Class<? extends BaseActivity> overtTimeEnterFailPager() {
        return BindFingerKeyFailActivity.class;
    }

    @Override
    public boolean[] getToolbarStatus() {
        return new boolean[]{true, true, false, false};
    }

    @Override
    public String getToolbarText() {
        return "添加指纹钥匙";
    }

    @Override
    public int handlerBindType() {
        return 3;
    }

    @Override
    public void sendCommands(int command, String attribute) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset on every creation, so a retry from the failure page shows the prompt and arms the
        // timeout again.
        Account.create().mIsBindFingerRunCode = false;
        showView("正在搜索设备...",mGifView,true,4);
    }

    @Override
    public void startScan() {

    }

    @Override
    public void bindFingerKey() {
        // The bind command needs a live connection; this page does not reconnect, so the user is
        // told to go back.
        if (!isConnectBluetooth()) {
            CoreToast.builder().show("连接门锁设备已断开，需要返回首页连接");
            return;
        }
        CoreToast.builder().show("开始准备发送绑定指纹命令");
        BluetoothDeviceData.bindFinger();
    }

    @Override
    public void endScan(boolean isFound) {

    }

    @Override
    public void bluetoothClosedEnterFailPage() {
        super.bluetoothClosedEnterFailPage();
        // No bundle is passed here, so the failure page keeps its default message.
        startPage(BindFingerKeyFailActivity.class);
    }

    @Override
    public void connectChanged(BluetoothDevice device, boolean isConnection) {

    }

    @Override
    public void scan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CoreLogger.e("超时onDestroy");
        // Stops the timeout on every exit route, including back navigation.
        CoreTimer.create().stopOverTimer();
    }

}
