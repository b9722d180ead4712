/*
 * Confirmation screen after a successful rename. The complete button, the toolbar's left action
 * and system back all simply finish it.
 */
package com.cydevex.woniuguanjia.activitys.change.name;

import android.view.View;

import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.activitys.base.ToolbarActivity;

public class ChangeNameSuccessActivity extends ToolbarActivity implements View.OnClickListener {

    @Override
    public boolean[] getToolbarStatus() {
        return new boolean[]{true, true, false, false};
    }

    @Override
    public void clickToolbarLeft() {
        backPager();
    }

    @Override
    public void onBackPressed() {
        backPager();
    }

    private void backPager() {
        finish();
    }

    @Override
    public String getToolbarText() {
        return "修改名称成功";
    }

    @Override
    public int view() {
        return R.layout.activity_change_name_success;
    }

    @Override
    public void initView() {
        find(R.id.butComplete).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    /**
     * Only butComplete has this listener, so the view id is not checked.
     */
    @Override
    public void onClick(View v) {
        finish();
    }
}
