/*
 * Shows why a Bluetooth key bind failed and offers retry or close. The message and page_type are
 * read from the launching bundle; a message of "1" is shown as write-failure text, and page_type 3
 * hides retry and relabels the second button. Retry sets isBindFailRestart from the message, stops
 * scanning and the connection, and starts the bind activity again. Close, back and the toolbar's
 * left button all go through closePager.
 */
package com.cydevex.woniuguanjia.activitys.bind.bluetooth.community;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.activitys.base.ToolbarActivity;
import com.cydevex.woniuguanjia.bluetooth.HandlerBindType;
import com.cydevex.woniuguanjia.utils.Account;

import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.preferences.CoreSP;

public class BindCommunityBluetoothKeyFailActivity extends ToolbarActivity implements View.OnClickListener {
    /**
     * onClick compares mMessage against these three constants; any of them makes a retry start
     * again from the server dispatch.
     */
    public static final String BLUETOOTH_CLOSE = "蓝牙关闭，请手动打开蓝牙";
    public static final String REGISTER = "重复注册!";
    private static final String RESTART_DISPATCH = "重复分发数字钥匙!";

    private int mType;
    private String mMessage = "";

    @Override
    public void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the fields are set before the base creation work runs;
        // without a bundle, mMessage stays "" and mType stays 0.
        Bundle bundle = getIntent().getBundleExtra("bundle_key");

        if (bundle != null) {
            mMessage = bundle.getString("message");
            mType = bundle.getInt("page_type");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public String getToolbarText() {
        return "添加失败";
    }

    @Override
    public void clickToolbarLeft() {
        closePager();
    }

    private void closePager() {
        // Clears the restart flag and sets change_device_fail, so a later bind starts fresh,
        // before closing the connection and scanning.
        Account.create().getBindDevice().setIsBindFailRestart(false);
        CoreSP.create().put("change_device_fail", true);
        closeConnectionDevice();
        if (isScanning()) {
            stopBluetoothScanLe();
        }

        if (isConnectBluetooth()) {
            closeConnectionDevice();
        }

        finish();
    }

    @Override
    public int view() {
        return R.layout.activity_bind_bluetooth_fail;
    }

    @Override
    public void initView() {
        Button mButRestart = find(R.id.butBindBluetoothRestart);
        mButRestart.setOnClickListener(this);
        Button mButWait = find(R.id.butBindBluetoothWait);
        mButWait.setOnClickListener(this);
        TextView mTevMessage = find(R.id.tevBindBluetoothShowText);
        mTevMessage.setText("1".equals(mMessage) ? "写数据失败" : mMessage);

        if (mType == 3) {
            mButRestart.setVisibility(View.INVISIBLE);
            mButWait.setText("关闭");
        }
    }

    @Override
    public void onBackPressed() {
        closePager();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.butBindBluetoothRestart:
                HandlerBindType.create().setOperationType(HandlerBindType.TYPE_BIND_BLUETOOTH_KEY_COMMAND);
                // For the three known messages the restart flag is cleared. Any other message sets
                // it true, so the bind activity in single-key mode with a known key pdev id skips
                // the dispatch request and writes the UUID command directly.
                if (RESTART_DISPATCH.equals(mMessage)) {
                    CoreLogger.e("test:app=" + mMessage);
                    Account.create().getBindDevice().setIsBindFailRestart(false);
                } else if (BLUETOOTH_CLOSE.equals(mMessage)) {
                    CoreLogger.e("test:app=" + mMessage);
                    Account.create().getBindDevice().setIsBindFailRestart(false);
                } else if (REGISTER.equals(mMessage)) {
                    CoreLogger.e("test:app=" + mMessage);
                    Account.create().getBindDevice().setIsBindFailRestart(false);
                } else {
                    Account.create().getBindDevice().setIsBindFailRestart(true);
                }
                //点击重试时，停止当前的扫描并断开连接
                if (isScanning()) {
                    stopBluetoothScanLe();
                }
                if (isConnectBluetooth()) {
                    disConnectBluetooth();
                }
                startPage(BindCommunityBluetoothKeyActivity.class);
                break;
            case R.id.butBindBluetoothWait:
                closePager();
                break;
        }
    }
}
