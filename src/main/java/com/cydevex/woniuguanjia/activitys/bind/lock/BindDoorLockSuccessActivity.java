/*
 * Confirms a successful door lock bind; the toolbar back arrow, the hardware back key and the
 * complete button all end in update.
 */
package com.cydevex.woniuguanjia.activitys.bind.lock;

import android.view.View;

import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.activitys.base.ToolbarActivity;
import com.cydevex.woniuguanjia.utils.Account;

import jake.yang.core.library.utils.preferences.CoreSP;

/**
 * 添加门锁设备成功页面
 */

public class BindDoorLockSuccessActivity extends ToolbarActivity implements View.OnClickListener {


    @Override
    public int view() {
        return R.layout.activity_bind_door_lock_success;
    }

    @Override
    public void initData() {
    }

    @Override
    public String getToolbarText() {
        return "添加设备成功";
    }

    @Override
    public void clickToolbarLeft() {
        update();
    }

    @Override
    public void initView() {
        find(R.id.butComplete).setOnClickListener(this);
    }

    @Override
    public boolean[] getToolbarStatus() {
        return new boolean[]{false, true, false, false};
    }

    @Override
    public void onBackPressed() {
        // 点物理键
        update();
    }

    @Override
    public void onClick(View v) {
        update();
    }

    /**
     * Sets change_device_fail in preferences, clears the fail-restart flag and closes the page;
     * neither back handler calls super, so this finish is what closes the page.
     */
    private void update() {
        CoreSP.create().put("change_device_fail", true);
        Account.create().getBindDevice().setIsBindFailRestart(false);
        finish();
    }
}
