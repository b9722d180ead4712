/*
 * Shows why a factory reset failed, using the message and page type passed in by
 * FactorySettingActivity. Page type 0 offers a restart button, and closing the page just finishes
 * it. Page type 1, used when the hardware was reset but the server step failed, hides the restart
 * button. Every way of closing that page (toolbar left, back key, wait button) then goes through
 * enterMainPager.
 */
package com.cydevex.woniuguanjia.activitys.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cydevex.woniuguanjia.CoreAccount;
import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.activitys.DeviceManagementActivity;
import com.cydevex.woniuguanjia.activitys.base.ToolbarActivity;
import com.cydevex.woniuguanjia.bluetooth.HandlerBindType;

import jake.yang.core.library.app.Core;

/**
 * 恢复出厂失败的页面
 */
public class FactorySettingFailActivity extends ToolbarActivity implements View.OnClickListener {

    /**
     * 错误信息
     */
    private String mMessage;

    /**
     * 页面类型：0 恢复
     * 1稍后恢复设置（恢复出厂成功的，但是服务器删除失败）
     */
    private int mErrorType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fields are filled before super.onCreate runs; without a bundle mMessage stays null
        // and mErrorType stays 0.
        Bundle bundle = getIntent().getBundleExtra("bundle_key");
        if (null != bundle) {
            mMessage = bundle.getString("message");
            mErrorType = bundle.getInt("page_type");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean[] getToolbarStatus() {
        boolean[] bools = {false, true, false, false};
        return bools;
    }

    @Override
    public int view() {
        return R.layout.activity_factory_setting_fail;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        Button butAdd = find(R.id.butAddRestart);
        butAdd.setOnClickListener(this);
        find(R.id.butAddWait).setOnClickListener(this);
        ((TextView) find(R.id.tevShowText)).setText(mMessage);
        if (mErrorType == 1) {
            // INVISIBLE keeps the button's space in the layout, so the other controls do not
            // shift.
            butAdd.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void clickToolbarLeft() {
        closePager();
    }

    @Override
    public void onBackPressed() {
        closePager();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.butAddRestart:
                // 重新添加
                startPage(FactorySettingActivity.class);
                break;
            case R.id.butAddWait:
                // 稍后添加
                closePager();
                break;
        }
    }

    /**
     * 关闭页面
     */
    private void closePager() {
        // Type 1 needs the delayed return through enterMainPager, while type 0 returns to the
        // previous page.
        if (mErrorType == 1) {
            enterMainPager();
        } else {
            finish();
        }
    }

    /**
     * 进入首页
     */
    private void enterMainPager() {
        showNetworkProgress();
        // The operation type and the back-setting flag are set before the delay, so they are in
        // place when the pages close.
        HandlerBindType.create().setOperationType(HandlerBindType.TYPE_VERIFICATION_DOOR_LOCK_COMMAND);
        CoreAccount.create().setBackSetting(true);

        // After 500 ms the progress is closed, DeviceManagementActivity is finished through
        // CoreAccount, and then this page finishes.
        Core.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                closeNetworkProgress();
                CoreAccount.finishAppointPager(DeviceManagementActivity.class);
                finish();
            }
        }, 500);
    }

    @Override
    public String getToolbarText() {
        return "恢复出厂设置失败";
    }
}
