/*
 * Login screen. The agreement checkbox state is saved under "reading_protocol" and restored when
 * the views are bound. The login button runs a chain of checks (agreement ticked, phone and
 * password accepted by LoginPresenter, network connected) before it shows a progress indicator and
 * calls the presenter's login. success() moves on to MainActivity on the UI thread, and
 * onNetworkOver hides the progress indicator. Other taps open registration, password recovery
 * (tagged with its origin) or the authorized-code page, or toggle password visibility.
 */
package com.cydevex.woniuguanjia.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydevex.woniuguanjia.CoreAccount;
import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.activitys.change.password.ForgetPasswordActivity;
import com.cydevex.woniuguanjia.activitys.code.AuthorizedCodeActivity;
import com.cydevex.woniuguanjia.api.bean.account.LoginPresenter;
import com.cydevex.woniuguanjia.bean.base.BaseView;

import jake.yang.core.library.net.CoreNetworkReceiver;
import jake.yang.core.library.utils.keyboard.CoreKeyboardState;
import jake.yang.core.library.utils.preferences.CoreSP;
import jake.yang.core.library.utils.toast.CoreToast;

public
class LoginActivity extends BaseView<LoginPresenter> implements View.OnClickListener {

	private CheckBox agreementCheckbox;
	private EditText mEdtLoginPhone;
	private EditText mEdtLoginPassword;
	private ImageView mImvLoginEye;


	@Override
	public int view() {
		return R.layout.activity_login;
	}

	@Override
	public void initView() {
		findView();

	}

	private void findView() {
		mEdtLoginPhone = find(R.id.edtLoginPhone);
		mEdtLoginPassword = find(R.id.edtLoginPassword);
		mImvLoginEye = find(R.id.imvLoginEye);
		mImvLoginEye.setOnClickListener(this);
		agreementCheckbox = find(R.id.agreement_checkbox);
		agreementCheckbox.setOnClickListener(this);
		find(R.id.tevRegister).setOnClickListener(this);
		find(R.id.tevForgetPassword).setOnClickListener(this);
		find(R.id.butLogin).setOnClickListener(this);
		find(R.id.butOpen).setOnClickListener(this);
		TextView privacyPolicy = find(R.id.privacyPolicy);
		privacyPolicy.setOnClickListener(this);
		TextView serviceAgreement = find(R.id.serviceAgreement);
		serviceAgreement.setOnClickListener(this);
		// Only the exact string "true" restores a ticked box. A missing or any other stored value
		// leaves it unchecked, matching what the checkbox click below writes.
		String check = (String) CoreSP.create().value("reading_protocol");
		if (!TextUtils.isEmpty(check) && check.equals("true")) {
			agreementCheckbox.setChecked(true);
		}

		
	}

	@Override
  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
  }

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.tevRegister:
			startPage(RegisterActivity.class, false);
			break;

		case R.id.tevForgetPassword:

			Intent intent = new Intent(this, ForgetPasswordActivity.class);
			// The "from" extra tells ForgetPasswordActivity which page launched it.
			intent.putExtra("from", "LoginActivity");
			startActivity(intent);
			break;
		case R.id.imvLoginEye:
			changePasswordShowAndHidden();
			break;

		case R.id.butLogin:
			// The checks run in a fixed order and each one returns early, so the presenter's login
			// is reached only when every check passes.
			if (!agreementCheckbox.isChecked()) {
				CoreToast.builder().show("请先阅读并同意《蜗牛管家服务协议》及《蜗牛管家隐私说明》");
				return;
			}
			String account = getText(mEdtLoginPhone);
			boolean resultPhone = getPresenter().checkPhone(account);
			// A rejected phone or password clears only that field, and the presenter's check
			// decides what counts as valid.
			if (!resultPhone) {
				mEdtLoginPhone.setText("");
				return;
			}
			String password = getText(mEdtLoginPassword);
			boolean passwordResult = getPresenter().checkPassword(password);
			if (!passwordResult) {
				mEdtLoginPassword.setText("");
				return;
			}
			boolean isConnecting = CoreNetworkReceiver.isConnecting(this);
			if (!isConnecting) {
				CoreToast.builder().show("网络未连接，请检查网络！");
				return;
			}
			// The progress indicator shown here is closed in onNetworkOver.
			showNetworkProgress();
			getPresenter().login(account, password);
			break;
		case R.id.butOpen:
			startPage(AuthorizedCodeActivity.class, false);
			break;
		case R.id.agreement_checkbox:
			// Writes the new state at once, so the next visit to this screen restores it.
			if (agreementCheckbox.isChecked()) {
				CoreSP.create().put("reading_protocol", "true");
			} else {
				CoreSP.create().put("reading_protocol", "flase");
			}
			break;
		}
	}

	@Override
	public int getStatusColor() {
		return -1;
	}

	@Override
	public Object[] getEditTextAndImageView() {
		// Hands the password field and its eye icon to the base class, pairing them for the
		// visibility toggle.
		return new Object[] { mEdtLoginPassword, mImvLoginEye };
	}

	@Override
	public LoginPresenter initPresenter() {
		return new LoginPresenter(this);
	}

	public void success() {
		// Wrapped in runOnUiThread so it can be called from a non-UI thread. The keyboard is
		// hidden first, but only if it is showing.
		CoreAccount.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (CoreKeyboardState.isShowKeyBoard(LoginActivity.this)) {
					CoreKeyboardState.hiddenKeyBoard(LoginActivity.this);
				}
				startPage(MainActivity.class);
			}
		});
	}

	@Override
	public void onNetworkOver(boolean success) {
		closeNetworkProgress();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the keyboard-state tracking tied to this activity.
		CoreKeyboardState.onDestroyKeyBoard(this);
	}

}
