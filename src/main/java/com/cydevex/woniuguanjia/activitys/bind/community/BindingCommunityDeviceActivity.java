/*
 * Placeholder bind page for community devices: every hook returns an empty result, so it shows no
 * progress, sends no commands and reports bind type 0.
 */
package com.cydevex.woniuguanjia.activitys.bind.community;

import com.cydevex.woniuguanjia.activitys.base.BaseActivity;
import com.cydevex.woniuguanjia.activitys.base.BaseBindingHaveTimerActivity;

public class BindingCommunityDeviceActivity extends BaseBindingHaveTimerActivity {

    @Override
    public void updateUiMessages(int what, String message) {

    }

    @Override
    public Class<? extends BaseActivity> overtTimeEnterFailPager() {
        // No failure page class is given for a bind timeout.
        return null;
    }

    @Override
    public String getToolbarText() {
        return "绑定设备";
    }

    @Override
    public int handlerBindType() {
        return 0;
    }

    @Override
    public void sendCommands(int command, String attribute) {

    }
}
