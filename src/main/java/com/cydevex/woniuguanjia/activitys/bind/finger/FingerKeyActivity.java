/*
 * Asks for a fingerprint name before binding. onClick checks the network, the name and the
 * Bluetooth connection in that order. It then stores the name on the bound device and asks
 * CheckFingerNamePresenter for a finger index. The presenter answers through onNetworkOver. On
 * success that callback sets the finger bind operation and opens BindFingerKeyActivity. On failure
 * it only closes the progress, so the user stays here.
 */
package com.cydevex.woniuguanjia.activitys.bind.finger;

import android.view.View;
import android.widget.EditText;

import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.bean.base.BaseViewToolbar;
import com.cydevex.woniuguanjia.bean.check.CheckFingerNamePresenter;
import com.cydevex.woniuguanjia.bluetooth.HandlerBindType;
import com.cydevex.woniuguanjia.utils.Account;

import jake.yang.core.library.net.CoreNetworkReceiver;
import jake.yang.core.library.utils.toast.CoreToast;

public class FingerKeyActivity extends BaseViewToolbar<CheckFingerNamePresenter> implements View.OnClickListener {

    private EditText mEdvFingerName;

    @Override
    public void clickToolbarLeft() {
        finish();
    }

    @Override
    public boolean[] getToolbarStatus() {
        return new boolean[]{true, true, false, false};
    }

    @Override
    public String getToolbarText() {
        return "设置指纹名称";
    }

    @Override
    public void initData() {

    }

    @Override
    public void initDialog() {

    }

    @Override
    public int view() {
        return R.layout.activity_key_finger;
    }

    @Override
    public void initView() {
        find(R.id.butFingerNext).setOnClickListener(this);
        mEdvFingerName = find(R.id.edvFingerName);
    }

    @Override
    public CheckFingerNamePresenter initPresenter() {
        return new CheckFingerNamePresenter(this);
    }

    @Override
    public void onNetworkOver(boolean isSync) {
        closeNetworkProgress();
        // On a failed request the page stays open with the name kept in the field, so the user can
        // press next again.
        if (isSync) {
            HandlerBindType.create().setOperationType(HandlerBindType.TYPE_BIND_FINGER_KEY_COMMAND);
            startPage(BindFingerKeyActivity.class);
        }
    }

    @Override
    public void onClick(View v) {
        if (!CoreNetworkReceiver.isConnecting(this)) {
            CoreToast.builder().show("网络未连接，请链接网络！");
            return;
        }
        // The name is trimmed before validation, so " left " is checked and stored as "left".
        String name = mEdvFingerName.getText().toString().trim();
        boolean isLegal = getPresenter().checkName(name);
        if (!isLegal) {
            // A rejected name clears the field; any message about why is left to the presenter.
            mEdvFingerName.setText("");
            return;
        }
        if (!checkBluetoothConnectedState()) return;
        showNetworkProgress();
        // The name is saved on the bound device before the request, so later binding steps can
        // read it.
        Account.create().getBindDevice().setKeyName(name);
        getPresenter().requestFingerIndex();
    }
}
