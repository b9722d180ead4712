/*
 * Confirmation page after a community admin transfer. It overwrites the layout's texts with a
 * success title and a note that the user has lost admin rights. Both the toolbar back action and
 * the complete button simply close it.
 */
package com.cydevex.woniuguanjia.activitys;

import android.view.View;
import android.widget.TextView;

import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.activitys.base.ToolbarActivity;

public class MoveCommunitySuccessActivity extends ToolbarActivity implements View.OnClickListener {

  @Override
  public int view() {
    return R.layout.activity_move_success;
  }

  @Override
  public void initView() {
    find(R.id.butComplete).setOnClickListener(this);
    TextView tevSuccess = find(R.id.tevSuccess);
    TextView tevShow = find(R.id.tevShow);
    tevSuccess.setText("转移成功");
    tevShow.setText("社区管理员转移成功,你已失去管理权限");
  }

  @Override
  public void initData() {

  }

  @Override
  public void clickToolbarLeft() {
    finish();
  }

  @Override
  public void onClick(View v) {
    finish();
  }

  @Override
  public String getToolbarText() {
    return "转移管理权限成功";
  }
}
