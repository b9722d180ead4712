/*
 * Result screen after a failed rename. One button opens ChangeNameActivity again and the other
 * closes this page. The toolbar's left action and the system back key both route through
 * backPager, which only finishes.
 */
package com.cydevex.woniuguanjia.activitys.change.name;

import android.view.View;

import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.activitys.base.ToolbarActivity;

public class ChangeNameFailActivity extends ToolbarActivity implements View.OnClickListener {
    @Override
    public int view() {
        return R.layout.activity_change_name_fail;
    }

    @Override
    public void initView() {
        find(R.id.butAddRestart).setOnClickListener(this);
        find(R.id.butAddWait).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public String getToolbarText() {
        return "修改名称失败";
    }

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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.butAddRestart://重新修改
                // Opens a fresh rename page. This branch does not finish the current page itself.
                startPage(ChangeNameActivity.class);
                break;

            // Finish here has the same effect as back or the toolbar's left action.
            case R.id.butAddWait://完成
                finish();
                break;
        }
    }
}
