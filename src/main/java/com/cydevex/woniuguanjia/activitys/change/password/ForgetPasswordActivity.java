/*
 * Screen for recovering or changing a password with a phone number, an SMS code and a new
 * password. The "from" extra only sets the title and button text. The SMS link validates the phone
 * and asks the presenter to send a code. The submit button runs check(), which fills mPhone,
 * mPassword and mCode, then sends them with the password passed through
 * CoreUtils.getLocalPassword. The presenter answers through onNetworkOver. Three overrides hand
 * the password field, its icon and the SMS view with its listener to the base class.
 */
package com.cydevex.woniuguanjia.activitys.change.password;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.api.bean.account.ForgetPresenter;
import com.cydevex.woniuguanjia.bean.base.BaseView;
import com.cydevex.woniuguanjia.utils.CoreUtils;

import jake.yang.core.library.net.CoreNetworkReceiver;
import jake.yang.core.library.utils.toast.CoreToast;

public class ForgetPasswordActivity extends BaseView<ForgetPresenter> implements View.OnClickListener {

    private TextView mTevForgetText;
    private EditText mEdtPhone, mEdtSms, mEdtPassword;
    private TextView mTevForgetSendSms;
    private Button mButForget;
    private ImageView mImvForget;

    @Override
    public int view() {
        return R.layout.activity_forget_password;
    }

    @Override
    public void initView() {
        mTevForgetText = find(R.id.tevForgetText);
        mButForget = find(R.id.butForget);
        mEdtPhone = find(R.id.edtPhone);
        mEdtSms = find(R.id.edtSms);
        mTevForgetSendSms = find(R.id.tevForgetSendSms);
        mTevForgetSendSms.setOnClickListener(this);
        mEdtPassword = find(R.id.edtPassword);
        mImvForget = find(R.id.imvForget);
        mImvForget.setOnClickListener(this);
        find(R.id.butForget).setOnClickListener(this);

        // A missing or unrecognised "from" value leaves the layout's default texts.
        String from = getIntent().getStringExtra("from");
        if (!TextUtils.isEmpty(from)) {
            switch (from) {
                case "LoginActivity":
                    mTevForgetText.setText("忘记密码");
                    mButForget.setText("确定");
                    break;

                case "MyInfoActivity":
                    mTevForgetText.setText("修改密码");
                    mButForget.setText("修改密码");
                    break;
            }
        }


    }

    @Override
    public void initData() {
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tevForgetSendSms://获取验证码
                /*
                 * 判断当前网络是否正常
                 */
                if (!CoreNetworkReceiver.isConnecting(this)) {
                    CoreToast.builder().show("网络未连接，请检查网络！");
                    return;
                }

                // Only the phone is checked before sending a code. check() reads it again at
                // submit, so editing it afterwards takes effect.
                mPhone = getText(mEdtPhone);
                if (!getPresenter().checkPhone(mPhone)) return;

                //开始发送验证码
                getPresenter().sendSmsCode(mPhone);

                // changeState runs right after sendSmsCode is issued, without waiting for any
                // result.
                changeState();
                break;

            case R.id.imvForget://密码显示与隐藏
                changePasswordShowAndHidden();
                break;

            case R.id.butForget://修改密码按钮

                // Input is validated before the network check, so bad input is rejected even while
                // offline.
                if (!check()) return;
                //判断当前网络是否正常
                if (!CoreNetworkReceiver.isConnecting(this)) {
                    CoreToast.builder().show("网络未连接，请检查网络！");
                    return;
                }

                showNetworkProgress();
                //开始修改密码
                getPresenter().request(mPhone, mCode, CoreUtils.getLocalPassword(mPassword));

                break;
        }
    }

    /**
     * Filled by check(). The request reads them, so check() must succeed first.
     */
    private String mPhone, mCode, mPassword;

    /**
     * Validates in order: phone, password, then code. The first failure clears that field and
     * stops. Only a bad code shows a toast here.
     */
    private boolean check() {
        mPhone = getText(mEdtPhone);
        if (!getPresenter().checkPhone(mPhone)) {
            mEdtPhone.setText("");
            return false;
        }

        mPassword = getText(mEdtPassword);
        if (!getPresenter().checkPassword(mPassword)) {
            mEdtPassword.setText("");
            return false;
        }

        mCode = getText(mEdtSms);
        if (!getPresenter().checkSmsCode(mCode)) {
            CoreToast.builder().show("验证码输入错误！");
            mEdtSms.setText("");
            return false;
        }
        return true;
    }

    @Override
    public Object[] getEditTextAndImageView() {
        // The password field comes first and its visibility icon second, as the base class
        // receives them.
        return new Object[]{mEdtPassword, mImvForget};
    }

    @Override
    public TextView getSendSmsView() {
        return mTevForgetSendSms;
    }

    @Override
    public ForgetPresenter initPresenter() {
        return new ForgetPresenter(this);
    }

    @Override
    public void onNetworkOver(boolean isResultOK) {
        closeNetworkProgress();
        // On failure only the progress closes, and the page stays open for another try.
        if (isResultOK) {
            CoreToast.builder().show("密码找回成功！");
            finish();
        }
    }

    @Override
    public int getStatusColor() {
        return Color.WHITE;
    }

    @Override
    public View.OnClickListener getSendSmsViewOnClickListener() {
        return this;
    }
}
