/*
 * Confirms a successful factory reset. The complete button and the back key both call
 * enterMainPager, which shows progress, sets the operation type and the back-setting flag, and
 * then, after 500 ms, closes the progress, finishes DeviceManagementActivity through CoreAccount
 * and finishes this page. This is the same sequence the fail page runs for page type 1.
 */
package com.cydevex.woniuguanjia.activitys.setting;

import android.view.View;

import com.cydevex.woniuguanjia.CoreAccount;
import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.activitys.DeviceManagementActivity;
import com.cydevex.woniuguanjia.activitys.base.ToolbarActivity;
import com.cydevex.woniuguanjia.bluetooth.HandlerBindType;

import jake.yang.core.library.app.Core;

/**
 * 恢复出厂成功的页面
 */
public class FactorySettingSuccessActivity extends ToolbarActivity implements View.OnClickListener {

    @Override
    public boolean[] getToolbarStatus() {
        boolean[] bools = {false, true, false, false};
        return bools;
    }

    @Override
    public int view() {
        return R.layout.activity_factory_setting_success;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        find(R.id.butComplete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        enterMainPager();
    }

    @Override
    public void onBackPressed() {
        // The back key does not finish the page at once; the page closes only when the delayed
        // runnable runs.
        enterMainPager();
    }

    /**
     * 进入首页
     */
    private void enterMainPager() {
        showNetworkProgress();
        HandlerBindType.create().setOperationType(HandlerBindType.TYPE_VERIFICATION_DOOR_LOCK_COMMAND);
        CoreAccount.create().setBackSetting(true);

        // The runnable is posted on Core's handler, so the page stays open with progress shown for
        // 500 ms before it closes.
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
        return "恢复出厂设置成功";
    }
}
