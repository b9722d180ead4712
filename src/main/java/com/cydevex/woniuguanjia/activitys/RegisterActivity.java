/*
 * Registration screen that checks the phone number, password and SMS code and then hands them to
 * RegisterPresenter. The send-SMS button checks the network and the phone number before
 * changeState() and the SMS request. The register button checks the fields in order and shows a
 * progress indicator that onNetworkOver closes. Overrides give BaseView the password field with
 * its eye icon, and the send-SMS view with this class as its listener.
 */
package com.cydevex.woniuguanjia.activitys;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.api.bean.account.RegisterPresenter;
import com.cydevex.woniuguanjia.bean.base.BaseView;
import com.cydevex.woniuguanjia.utils.CoreUtils;

import jake.yang.core.library.app.Core;
import jake.yang.core.library.net.CoreNetworkReceiver;
import jake.yang.core.library.utils.toast.CoreToast;

public class RegisterActivity extends BaseView<RegisterPresenter> implements View.OnClickListener {

    private EditText mEdtRegisterPhone, mEdtRegisterPassword, mEdtRegisterSms;
    private TextView mTevSendSms;
    private ImageView mImvRegisterEye;

    @Override
    public int view() {
        return R.layout.activity_register;
    }

    @Override
    public void initView() {
        mEdtRegisterPhone = find(R.id.edtRegisterPhone);
        mEdtRegisterPassword = find(R.id.edtRegisterPassword);
        mEdtRegisterSms = find(R.id.edtRegisterSms);
        mTevSendSms = find(R.id.tevSendSms);
        mTevSendSms.setOnClickListener(this);
        mImvRegisterEye = find(R.id.imvRegisterEye);
        mImvRegisterEye.setOnClickListener(this);
        find(R.id.butRegister).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public RegisterPresenter initPresenter() {
        return new RegisterPresenter(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tevSendSms:
                // The send-SMS path checks the network before the phone number and uses
                // CoreUtils.checkPhone, not the presenter's check. An invalid number just clears
                // the field.
                if (!CoreNetworkReceiver.isConnecting(this)) {
                    CoreToast.builder().show("网络未连接，请检查网络！");
                    return;
                }
                String phone = getText(mEdtRegisterPhone);
                if (!CoreUtils.checkPhone(phone)) {
                    mEdtRegisterPhone.setText("");
                    return;
                }
                changeState();
                getPresenter().sendSms(phone);
                break;
            case R.id.butRegister:
                // Checks run in order: phone, password, SMS code, then network. Only the SMS code
                // and network failures show a toast here; a bad phone number or password only
                // clears that field.
                String phoneRegister = getText(mEdtRegisterPhone);
                if (!getPresenter().checkPhone(phoneRegister)) {
                    mEdtRegisterPhone.setText("");
                    return;
                }
                String psdRegister = getText(mEdtRegisterPassword);
                if (!getPresenter().checkPassword(psdRegister)) {
                    mEdtRegisterPassword.setText("");
                    return;
                }
                String sms = getText(mEdtRegisterSms);
                if (!getPresenter().checkSmsCode(sms)) {
                    CoreToast.builder().show("验证码不能为空！");
                    return;
                }
                if (!CoreNetworkReceiver.isConnecting(this)) {
                    CoreToast.builder().show("网络未连接，请检查网络！");
                    return;
                }
                // The progress indicator stays until onNetworkOver closes it.
                showNetworkProgress();
                getPresenter().register(phoneRegister, psdRegister, sms);
                break;
            case R.id.imvRegisterEye:
                changePasswordShowAndHidden();
                break;
        }
    }

    @Override
    public Object[] getEditTextAndImageView() {
        // Ordered as the password field first, then its eye icon.
        return new Object[]{mEdtRegisterPassword, mImvRegisterEye};
    }

    @Override
    public TextView getSendSmsView() {
        return mTevSendSms;
    }

    @Override
    public View.OnClickListener getSendSmsViewOnClickListener() {
        return this;
    }

    @Override
    public int getStatusColor() {
        return Color.WHITE;
    }

    /**
     * Opens MainActivity 100 ms later through Core's shared handler.
     */
    public void success() {
        Core.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 成功注册,跳转到首页
                startPage(MainActivity.class);
            }
        }, 100L);
    }

    @Override
    public void onNetworkOver(boolean isOver) {
        closeNetworkProgress();
    }

}
