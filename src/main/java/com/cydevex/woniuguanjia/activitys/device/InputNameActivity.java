/*
 * Asks for a door-lock name, has CheckDoorLockNamePresenter validate it, and sends it with
 * request. When the presenter reports success, the page prepares shared binding state and opens
 * BindingDoorLockDeviceActivity. That state is: Bluetooth scanning and any connection stopped, the
 * bind-connecting operation type, the name stored on the bind device, the "bind_device" preference
 * set to true and mBindType set to 1. A failed check clears the field, and a failed request leaves
 * the page as it is.
 */
package com.cydevex.woniuguanjia.activitys.device;

import android.view.View;
import android.widget.EditText;

import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.activitys.bind.lock.BindingDoorLockDeviceActivity;
import com.cydevex.woniuguanjia.bean.base.BaseViewToolbar;
import com.cydevex.woniuguanjia.bean.check.CheckDoorLockNamePresenter;
import com.cydevex.woniuguanjia.bluetooth.HandlerBindType;
import com.cydevex.woniuguanjia.utils.Account;

import jake.yang.core.library.app.Core;
import jake.yang.core.library.bluetooth.CoreBluetooth;
import jake.yang.core.library.utils.preferences.CoreSP;

/**
 * 提供门锁名字
 */
public class InputNameActivity extends BaseViewToolbar<CheckDoorLockNamePresenter> implements View.OnClickListener {
    private EditText mEdvCode;
    private View mView;
    /**
     * Holds the name sent by the last click, so onNetworkOver stores that value even if the field
     * changes while waiting.
     */
    private String mName;

    @Override
    public int view() {
        return R.layout.activity_input_name;
    }

    @Override
    public void clickToolbarLeft() {
        finish();
    }

    @Override
    public void initView() {
        mEdvCode = find(R.id.edvCode);
        mView = find(R.id.butConfirm);
        mView.setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        mName = mEdvCode.getText().toString().trim();
        boolean ret = getPresenter().checkName(mName);
        if (!ret) {
            // A rejected name is cleared and no request or progress indicator is started.
            mEdvCode.setText("");
            return;
        }
        showNetworkProgress();
        getPresenter().request(mName);
    }

    @Override
    public CheckDoorLockNamePresenter initPresenter() {
        return new CheckDoorLockNamePresenter(this);
    }

    @Override
    public void onNetworkOver(boolean returnSuccess) {
        // The progress is closed on both outcomes. Only success moves on to binding.
        closeNetworkProgress();
        if (returnSuccess) {    // 进入蓝牙绑定
            HandlerBindType.create().setOperationType(HandlerBindType.TYPE_BIND_DOOR_LOCK_CONNECTING_COMMAND);
            Account.create().getBindDevice().setBindName(mName);
            // Fetches the Bluetooth instance stored under this key. An ongoing scan is stopped and
            // any connection closed before the binding page opens.
            CoreBluetooth bluetooth = Core.value("bluetooth =");
            if (bluetooth != null) {
                if (bluetooth.isScanning()) {
                    bluetooth.stopScanLeDevice();
                }
                if (bluetooth.isConnection()) {
                    bluetooth.closeConnectionDevice();
                }
            }
            CoreSP.create().put("bind_device", true);
            Account.create().mBindType = 1;
            startPage(BindingDoorLockDeviceActivity.class);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The click listener is detached only if initView found the button.
        if (mView != null) {
            mView.setOnClickListener(null);
        }
    }

    /**
     * 界面顶部的标题
     */
    @Override
    public String getToolbarText() {
        return "请输入昵称";
    }
}
