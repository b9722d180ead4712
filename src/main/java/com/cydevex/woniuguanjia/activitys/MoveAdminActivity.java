/*
 * Collects the phone number of the person who should receive admin rights. A number that fails
 * CoreUtils.checkPhone shows a toast. A valid one is passed to MoveAdminPasswordActivity as
 * "other_phone" inside the "admin_pass" bundle.
 */
package com.cydevex.woniuguanjia.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.activitys.base.ToolbarActivity;
import com.cydevex.woniuguanjia.utils.CoreUtils;

import jake.yang.core.library.utils.toast.CoreToast;

public class MoveAdminActivity extends ToolbarActivity implements View.OnClickListener {

  private EditText mEdtMoveAdminPhone;

  @Override
  public int view() {
    return R.layout.activity_move_admin;
  }

  @Override
  public void initView() {
    mEdtMoveAdminPhone = find(R.id.edtMoveAdminPhone);
    find(R.id.butMoveAdmin).setOnClickListener(this);
  }

  @Override
  public void clickToolbarLeft() {
    finish();
  }

  @Override
  public void onClick(View v) {
    // The input is trimmed before validation, and the trimmed value is what gets forwarded.
    String phone = mEdtMoveAdminPhone.getText().toString().trim();
    boolean checkPhone = CoreUtils.checkPhone(phone);
    if (!checkPhone) {
      CoreToast.builder().show("手机号格式错误！");
      return;
    }
    Bundle bundle = new Bundle();
    bundle.putString("other_phone", phone);
    startPage(MoveAdminPasswordActivity.class, false, "admin_pass", bundle);
  }

  @Override
  public String getToolbarText() {
    return "转移管理权限";
  }

  @Override
  public void initData() {

  }
}
