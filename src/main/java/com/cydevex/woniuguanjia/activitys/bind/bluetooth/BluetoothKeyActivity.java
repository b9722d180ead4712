/*
 * Lets the user name a new Bluetooth key and then opens the bind page. onClick checks the network
 * and the trimmed name, stores the name on the account's bind device and calls bindBluetoothKey,
 * which a successful presenter callback in onNetworkOver also calls. bindBluetoothKey sets the
 * operation type, drops any current connection and bound device, marks "bind_device" in
 * preferences and opens BindBluetoothKeyActivity after a short delay.
 */
package com.cydevex.woniuguanjia.activitys.bind.bluetooth;

import android.view.View;
import android.widget.EditText;

import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.bean.base.BaseViewToolbar;
import com.cydevex.woniuguanjia.bean.dispense.BluetoothKeyPresenter;
import com.cydevex.woniuguanjia.bluetooth.BluetoothScanDispatch;
import com.cydevex.woniuguanjia.bluetooth.HandlerBindType;
import com.cydevex.woniuguanjia.community.activitys.bind.bluetooth.BindBluetoothKeyActivity;
import com.cydevex.woniuguanjia.utils.Account;
import com.cydevex.woniuguanjia.utils.CoreUtils;

import jake.yang.core.library.app.Core;
import jake.yang.core.library.bluetooth.CoreBluetooth;
import jake.yang.core.library.net.CoreNetworkReceiver;
import jake.yang.core.library.utils.preferences.CoreSP;
import jake.yang.core.library.utils.toast.CoreToast;

/**
 * 描述：添加蓝牙钥匙
 */
public class BluetoothKeyActivity extends BaseViewToolbar<BluetoothKeyPresenter> implements View.OnClickListener {

    private EditText mEdvFingerName;

    @Override
    public int view() {
        return R.layout.activity_key_bluetooth;
    }

    @Override
    public boolean[] getToolbarStatus() {
        return new boolean[]{true, true, false, false};
    }

    @Override
    public void clickToolbarLeft() {
        finish();
    }

    @Override
    public void initView() {
        mEdvFingerName = find(R.id.edvBluetoothName);
        find(R.id.butBluetoothNext).setOnClickListener(this);
    }

    @Override
    public void initDialog() {

    }

    @Override
    public void onClick(View v) {
        if (!CoreNetworkReceiver.isConnecting(this)) { // 网络是否连接
            CoreToast.builder().show("网络未连接，请链接网络");
            return;
        }
        String name = mEdvFingerName.getText().toString().trim();
        // CoreUtils.checkName decides what counts as a valid name; a rejected name is cleared and
        // nothing is stored.
        if (!CoreUtils.checkName(name)) {
            mEdvFingerName.setText("");
            return;
        }
        Account.create().getBindDevice().setBindBluetoothName(name);
        bindBluetoothKey();
    }

    @Override
    public BluetoothKeyPresenter initPresenter() {
        return new BluetoothKeyPresenter(this);
    }

    @Override
    public void onNetworkOver(boolean isSuccess) {
        closeNetworkProgress();
        // Only a successful request continues into binding; on failure the progress simply closes.
        if (isSuccess) {
            bindBluetoothKey();
        }
    }

    @Override
    public void restartScan() {

    }

    private void bindBluetoothKey() {
        HandlerBindType.create().setOperationType(HandlerBindType.TYPE_BIND_BLUETOOTH_KEY_COMMAND);
        CoreBluetooth coreBluetooth = CoreBluetooth.getCoreBluetooth();
        // The null check covers the case where no CoreBluetooth instance exists yet.
        if (null != coreBluetooth) {
            coreBluetooth.closeConnectionDevice();
        }
        BluetoothScanDispatch.clearBindDevice();
        CoreSP.create().put("bind_device", true); // 开始绑定设备动作
        // The bind page opens 500 ms later on the core handler, so it starts after the close,
        // clear and flag steps above have run.
        Core.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startPage(BindBluetoothKeyActivity.class);
            }
        }, 500);
    }

    @Override
    public void initData() {
    }

    @Override
    public String getToolbarText() {
        return "设置钥匙名称";
    }
}
