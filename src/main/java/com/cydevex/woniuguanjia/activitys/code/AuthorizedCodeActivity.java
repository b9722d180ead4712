/*
 * Entry screen for a temporary authorization code. onClick validates the code and checks the
 * network. It then drops any live Bluetooth connection, calls Account.create().changeValue(false)
 * and asks the presenter to verify the code. A successful answer opens LoginUseCodeActivity. Any
 * connection left open is also closed when the page is destroyed.
 */
package com.cydevex.woniuguanjia.activitys.code;

import android.view.View;
import android.widget.EditText;

import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.bean.Authorized.AuthorizedPresenter;
import com.cydevex.woniuguanjia.bean.base.BaseViewToolbar;
import com.cydevex.woniuguanjia.utils.Account;

import jake.yang.core.library.net.CoreNetworkReceiver;
import jake.yang.core.library.utils.toast.CoreToast;

public class AuthorizedCodeActivity extends BaseViewToolbar<AuthorizedPresenter> implements View.OnClickListener {

    private EditText mEdvCode;

    @Override
    public int view() {
        return R.layout.activity_authorized_code;
    }

    @Override
    public void initView() {
        mEdvCode = find(R.id.edvCode);
        find(R.id.butConfirm).setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public String getToolbarText() {
        return "临时授权";
    }

    @Override
    public void clickToolbarLeft() {
        finish();
    }

    @Override
    public void onClick(View v) {

        // Validation comes before the network check, so malformed codes fail even offline. The
        // field is read again for the request.
        if (!getPresenter().checkCode(getText(mEdvCode))) return;

        //判断当前网络是否正常
        if (!CoreNetworkReceiver.isConnecting(this)) {
            CoreToast.builder().show("网络未连接，请检查网络！");
            return;
        }
        // An existing device link is closed before the new authorization starts.
        if (isConnectBluetooth()) {
            closeConnectionDevice();
        }
        // Runs before the request is sent, whatever its outcome.
        Account.create().changeValue(false);
        showNetworkProgress();
        getPresenter().request(getText(mEdvCode));
    }

    @Override
    public AuthorizedPresenter initPresenter() {
        return new AuthorizedPresenter(this);
    }

    @Override
    public void onNetworkOver(boolean isResultOK) {
        closeNetworkProgress();
        // On failure the progress closes and the user stays on this page.
        if (isResultOK) {
            startPage(LoginUseCodeActivity.class);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isConnectBluetooth()) {
            closeConnectionDevice();
        }
    }
}
