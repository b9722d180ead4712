/*
 * Confirmation page shown after an App key was dispatched; its complete button closes the page,
 * and the toolbar title marks success.
 */
package com.cydevex.woniuguanjia.activitys.bind.app;

import android.view.View;

import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.activitys.base.ToolbarActivity;

public class AppDispatchSuccessActivity extends ToolbarActivity implements View.OnClickListener {
    @Override
    public boolean[] getToolbarStatus() {
        return new boolean[]{false, true, false, false};
    }

    @Override
    public int view() {
        return R.layout.activity_app_success;
    }

    @Override
    public void initView() {
        find(R.id.butComplete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the complete button is registered, so any click here comes from it.
        finish();
    }

    @Override
    public void initData() {

    }

    @Override
    public String getToolbarText() {
        return "分发成功";
    }
}
