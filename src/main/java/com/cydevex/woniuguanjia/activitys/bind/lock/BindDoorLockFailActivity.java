/*
 * Shows why a door lock bind failed and lets the user retry or give up. The reason text comes from
 * the CoreSP key bind_door_lock_key, which the binding page writes before opening this one. In
 * onClick that text decides whether a retry is flagged as a fail restart. The give-up button, the
 * toolbar back arrow and the back key all run initBindData, which sets change_device_fail, stops
 * any scan and resets the shared bind state.
 */
package com.cydevex.woniuguanjia.activitys.bind.lock;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.activitys.base.ToolbarActivity;
import com.cydevex.woniuguanjia.utils.Account;

import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.preferences.CoreSP;

/**
 * 添加门锁设备失败页面
 */

public class BindDoorLockFailActivity extends ToolbarActivity implements View.OnClickListener  {

    private String mMessage;

    @Override
    public int view() {
        return R.layout.activity_bind_door_lock_fail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // This is read before super.onCreate, and a missing value becomes an empty string, so the
        // text view and the equals checks in onClick never get null.
        if (CoreSP.create().value("bind_door_lock_key") != null) {
            mMessage = (String) CoreSP.create().value("bind_door_lock_key");
        } else {
            mMessage = "";
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean[] getToolbarStatus() {
        return new boolean[]{false, true, false, false};
    }

    @Override
    public void initView() {
        find(R.id.butAddRestart).setOnClickListener(this);
        find(R.id.butAddWait).setOnClickListener(this);
        TextView showText = find(R.id.tevShowText);
        showText.setText(mMessage);
    }

    @Override
    public void initData() {
    }

    @Override
    public String getToolbarText() {
        return "添加设备失败";
    }

    /**
     * Runs the base toolbar-left handling first, then resets the bind state the same way the back
     * key does.
     */
    @Override
    public void clickToolbarLeft() {
        super.clickToolbarLeft();
        initBindData();
    }

    /**
     * super is not called; the back key resets the bind state and then closes the page here.
     */
    @Override
    public void onBackPressed() {
        // 点物理键
        initBindData();
        finish();
    }

    /**
     * Shared exit cleanup: it stops the scan only when isScanning reports one, then resets the
     * bind data held by the account's bind device.
     */
    private void initBindData() {
        CoreSP.create().put("change_device_fail", true);
        if (isScanning()){
            stopBluetoothScanLe();
        }
        Account.create().getBindDevice().init();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.butAddRestart: // 重新添加
                // Four known reasons retry without the fail-restart flag: a write failure, a
                // device that already has an admin, Bluetooth being closed, and the empty text a
                // timeout leaves. Any other text, such as a failure value passed on from the
                // binding page, sets the flag to true.
                if ("添加设备失败!".equals(mMessage)) { // 没有添加次数
                    CoreLogger.e("test:app=" + mMessage);
                    Account.create().getBindDevice().setIsBindFailRestart(false);
                } else if (BindingDoorLockDeviceActivity.BIND_DEVICE_TITLE_CONTENT.equals(mMessage)) { // 设备已添加过管理员
                    Account.create().getBindDevice().setIsBindFailRestart(false);
                    CoreLogger.e("设备已添加过管理员");
                } else if ("蓝牙关闭，请手动打开蓝牙".equals(mMessage)) {
                    Account.create().getBindDevice().setIsBindFailRestart(false);
                } else if (TextUtils.isEmpty(mMessage)) { // 添加失败无做不处理
                    Account.create().getBindDevice().setIsBindFailRestart(false);
                } else { // 其它情况全部添加次数
                    Account.create().getBindDevice().setIsBindFailRestart(true);
                }
                // Scanning and any open connection are stopped before the binding page is opened
                // again, so the new attempt does not start on the old link.
                if (isScanning()){
                    stopBluetoothScanLe();
                }
                if (isConnectBluetooth()){
                    disConnectBluetooth();
                }
                startPage(BindingDoorLockDeviceActivity.class);
                break;
            case R.id.butAddWait: // 等会再说
                initBindData();
                finish();
                break;
        }
    }
}
