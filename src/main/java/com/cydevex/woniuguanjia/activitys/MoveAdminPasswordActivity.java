/*
 * Confirms an admin-rights transfer with a password. The target phone comes from the "admin_pass"
 * bundle sent by MoveAdminActivity. On confirm, the password and the network are checked, and then
 * the presenter is asked for either a door-admin transfer or a community-admin transfer for the
 * bound device's community, depending on CoreAccount's isMoveDoorAdmin flag. The two-argument
 * onNetworkOver reports the outcome and routes to a success or failure page.
 */
package com.cydevex.woniuguanjia.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cydevex.woniuguanjia.CoreAccount;
import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.bean.base.BaseViewToolbar;
import com.cydevex.woniuguanjia.bean.move.MoveAdminPasswordPresenter;
import com.cydevex.woniuguanjia.data.BindDevice;
import com.cydevex.woniuguanjia.utils.Account;

import jake.yang.core.library.net.CoreNetworkReceiver;
import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.toast.CoreToast;

public class MoveAdminPasswordActivity
    extends BaseViewToolbar<MoveAdminPasswordPresenter>
    implements View.OnClickListener {

  private String mOtherPhone;
  private EditText mEdtMovePassword;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The extra is read before super.onCreate, so mOtherPhone is set before base setup runs.
    // Without the bundle it stays null.
    Intent intent = getIntent();
    Bundle bundle = intent.getBundleExtra("admin_pass");
    if (bundle != null)
      mOtherPhone = bundle.getString("other_phone");
    super.onCreate(savedInstanceState);
  }

  @Override
  public int view() {
    return R.layout.activity_move_password;
  }

  @Override
  public void initView() {
    mEdtMovePassword = find(R.id.edtMovePassword);
    find(R.id.butMoveConfirm).setOnClickListener(this);
  }

  @Override
  public boolean[] getToolbarStatus() {
    return new boolean[] { true, true, false, false };
  }

  @Override
  public void clickToolbarLeft() {
    finish();
  }

  @Override
  public void onClick(View v) {
    String password = mEdtMovePassword.getText().toString().trim();
    boolean check = getPresenter().checkPassword(password);
    // An invalid password clears the field, and the presenter decides what is valid.
    if (!check) {
      mEdtMovePassword.setText("");
      return;
    }
    boolean connecting = CoreNetworkReceiver.isConnecting(this);
    if (!connecting) {
      CoreToast.builder().show("连接失败，请检查网络");
      return;
    }
    showNetworkProgress();
    CoreLogger.e("isMoveDoorAdmin=" + CoreAccount.create().isMoveDoorAdmin());
   // The flag is set by the launching page; ManagerCommunityActivity sets it to false before
   // coming here.
   if (CoreAccount.create().isMoveDoorAdmin()) {
     getPresenter().request(mOtherPhone);
   } else {
     BindDevice device = Account.create().getBindDevice();
     CoreLogger.e("community_id=" + device.getCommunity_id());
     getPresenter().requestCommunity(mOtherPhone, device.getCommunity_id());
   }

  }

  @Override
  public MoveAdminPasswordPresenter initPresenter() {
    return new MoveAdminPasswordPresenter(this);
  }

  @Override
  public String getToolbarText() {
    return "转移管理权限";
  }

  @Override
  public void initData() {

  }

  @Override
  public void onNetworkOver(final boolean success, final String message) {
    // Posted to the UI thread. MoveAdminActivity is finished in both outcomes, so going back skips
    // the phone entry page. A failure passes the message to MoveFailActivity, and success shows
    // the page that matches the transfer type.
    CoreAccount.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        closeNetworkProgress();
        CoreAccount.finishAppointPager(MoveAdminActivity.class);
        if (!success) {
          Bundle bundle = new Bundle();
          bundle.putString("message", message);
          startPage(MoveFailActivity.class, true, "bundle_key", bundle);
        } else {
          startPage(CoreAccount.create().isMoveDoorAdmin() ? MoveSuccessActivity.class
              : MoveCommunitySuccessActivity.class);
        }
      }
    });
  }

  @Override
  public void onNetworkOver(boolean success) {

  }
}
