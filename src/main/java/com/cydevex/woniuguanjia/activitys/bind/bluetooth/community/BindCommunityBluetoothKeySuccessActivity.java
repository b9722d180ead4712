/*
 * Confirms a successful bind. Each exit, whether the toolbar's left button, the complete button or
 * back, sets change_device_fail and clears isBindFailRestart, so the next bind starts without
 * retry state. Only the complete button also closes the device connection.
 */
package com.cydevex.woniuguanjia.activitys.bind.bluetooth.community;

import android.os.Bundle;
import android.view.View;

import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.activitys.base.ToolbarActivity;
import com.cydevex.woniuguanjia.utils.Account;

import jake.yang.core.library.utils.preferences.CoreSP;

public class BindCommunityBluetoothKeySuccessActivity extends ToolbarActivity implements View.OnClickListener {

    @Override
    public void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getToolbarText() {
        return "添加成功";
    }

    @Override
    public void clickToolbarLeft() {
        super.clickToolbarLeft();
        Account.create().getBindDevice().setIsBindFailRestart(false);
        CoreSP.create().put("change_device_fail", true);
        finish();
    }

    @Override
    public int view() {
        return R.layout.activity_bind_bluetooth_success;
    }

    @Override
    public void initView() {
        find(R.id.butComplete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        CoreSP.create().put("change_device_fail", true);
        Account.create().getBindDevice().setIsBindFailRestart(false);
        closeConnectionDevice();
        finish();
    }

    @Override
    public void onBackPressed() {
        // The base back handling runs first, and the two flags are set after it.
        super.onBackPressed();
        CoreSP.create().put("change_device_fail", true);
        Account.create().getBindDevice().setIsBindFailRestart(false);
    }
}
