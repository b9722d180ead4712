/*
 * Shows why an admin transfer failed, using the "message" string from the "bundle_key" bundle sent
 * by MoveAdminPasswordActivity. Retry reopens MoveAdminActivity to enter a phone again, and the
 * wait button closes the page.
 */
package com.cydevex.woniuguanjia.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.activitys.base.ToolbarActivity;

public class MoveFailActivity extends ToolbarActivity implements View.OnClickListener {

  private String mMessage;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Read before super.onCreate, so mMessage is available before base setup runs. With no bundle
    // it stays null and the text view is set to null.
    Intent intent = getIntent();
    Bundle bundle = intent.getBundleExtra("bundle_key");
    if (bundle != null) {
      mMessage = bundle.getString("message");
    }
    super.onCreate(savedInstanceState);
  }

  @Override
  public boolean[] getToolbarStatus() {
    return new boolean[]{false, true, false, false};
  }

  @Override
  public int view() {
    return R.layout.activity_move_fail;
  }

  @Override
  public void initView() {
    TextView tevShowText = find(R.id.tevShowText);
    find(R.id.butAddRestart).setOnClickListener(this);
    find(R.id.butAddWait).setOnClickListener(this);
    tevShowText.setText(mMessage);
  }

  @Override
  public void initData() {

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // Retry starts a fresh phone entry page, since MoveAdminPasswordActivity already finished
      // the earlier one.
      case R.id.butAddRestart:
        startPage(MoveAdminActivity.class);
        break;
      case R.id.butAddWait:
        finish();
        break;
    }
  }

  @Override
  public String getToolbarText() {
    return "转移管理员权限失败";
  }
}
