/*
 * Entry point of the device change. When the button is pressed, it requires a network connection
 * and input accepted by CoreUtils.checkPassword. It then sets the change-connecting operation
 * type, drops any Bluetooth link, and records the bind type from the device category before
 * opening ChangeDeviceActivity.
 */
package com.cydevex.woniuguanjia.activitys.change.device;

import android.view.View;
import android.widget.EditText;

import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.activitys.base.ToolbarActivity;
import com.cydevex.woniuguanjia.bluetooth.HandlerBindType;
import com.cydevex.woniuguanjia.utils.Account;
import com.cydevex.woniuguanjia.utils.CoreUtils;

import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.toast.CoreToast;

public class ChangeDeviceNameActivity extends ToolbarActivity implements View.OnClickListener {
    private EditText mEdvChangeDevice;

    @Override
    public boolean[] getToolbarStatus() {
        return new boolean[]{true, true, false, false};
    }

    @Override
    public void clickToolbarLeft() {
        super.clickToolbarLeft();
        finish();
    }

    @Override
    public int view() {
        return R.layout.activity_change_device_name;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        find(R.id.butConfirm).setOnClickListener(this);
        mEdvChangeDevice = find(R.id.edvChangeDevice);
    }

    @Override
    public void onClick(View view) {
        // The network check runs first, so nothing else happens while offline.
        if (!isConnectNetwork()) {
            CoreToast.builder().show("网络未连接，请连接网络！");
            return;
        }

        String trim = mEdvChangeDevice.getText().toString().trim();
        if (!CoreUtils.checkPassword(trim)) {
            // Rejected input is cleared with no message from this method.
            mEdvChangeDevice.setText("");
            return;
        }
        // The operation type is set before the connection is closed and the next page starts.
        HandlerBindType.create().setOperationType(HandlerBindType.TYPE_CHANGE_DOOR_LOCK_CONNECTING_COMMAND);

        if (isConnectBluetooth()) {
            closeConnectionDevice();
        }

        String mCategory = Account.create().getBindDevice().mCategory;
        // Categories "33", "34" and "35" give bind type 1; anything else, including a null
        // category, gives 2. For example, "34" gives 1 and "10" gives 2.
        boolean isMenJin = "33".equals(mCategory) || "34".equals(mCategory) || "35".equals(mCategory);
        // ChangeDeviceActivity reads this on timeout and dismisses its dialog only for types 2 and
        // 3.
        Account.create().mBindType = isMenJin ? 1 : 2;
        CoreLogger.e("更换设备，是否是门锁=" + Account.create().getBindDevice().mCategory);
        startPage(ChangeDeviceActivity.class);
    }

    @Override
    public String getToolbarText() {
        return "更换设备";
    }
}
