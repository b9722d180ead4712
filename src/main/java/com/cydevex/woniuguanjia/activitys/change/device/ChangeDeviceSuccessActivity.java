/*
 * Result screen of the device change. The text depends on "page_type": DISABLE_KEY_FAIL says keys
 * must be disabled in the key list, and any other value says the change succeeded. Toolbar back,
 * the back key and the complete button all go through enterMainPager. It sets the click-device and
 * change-device flags on CoreAccount, switches the operation type to verification and closes the
 * Bluetooth connection. After 500 ms it calls CoreAccount.finishAppointPager with
 * DeviceManagementActivity and finishes itself.
 */
package com.cydevex.woniuguanjia.activitys.change.device;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cydevex.woniuguanjia.CoreAccount;
import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.activitys.DeviceManagementActivity;
import com.cydevex.woniuguanjia.activitys.base.ToolbarActivity;
import com.cydevex.woniuguanjia.bluetooth.HandlerBindType;

import jake.yang.core.library.app.Core;

public class ChangeDeviceSuccessActivity extends ToolbarActivity implements View.OnClickListener {
    private int mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getBundleExtra("bundle_key");
        // Requires a bundle under "bundle_key". A missing "page_type" reads as 0, which equals
        // DISABLE_KEY_SUCCESS.
        mType = extras.getInt("page_type");
        super.onCreate(savedInstanceState);
    }

    @Override
    public int view() {
        return R.layout.activity_change_device_success;
    }

    @Override
    public void initView() {
        ((TextView) find(R.id.tevShow)).setText(getText());
        find(R.id.butComplete).setOnClickListener(this);
    }

    private String getText() {
        // Only DISABLE_KEY_FAIL changes the text; every other value shows plain success.
        if (mType == ChangeDeviceActivity.DISABLE_KEY_FAIL) {
            return "禁用钥匙失败，需要在钥匙列表里禁用！";
        } else {
            return "更换设备成功";
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void clickToolbarLeft() {
        enterMainPager();
    }

    @Override
    public void onBackPressed() {
        enterMainPager();
    }

    @Override
    public void onClick(View view) {
        enterMainPager();
    }

    private void enterMainPager() {
        CoreAccount.create().setClickDevice(true);
        CoreAccount.create().setChangeDevice(true);
        // Verification is set as the operation type before the connection is closed.
        HandlerBindType.create().setOperationType(HandlerBindType.TYPE_VERIFICATION_DOOR_LOCK_COMMAND);
        closeConnectionDevice();
        delay();
    }

    private void delay() {
        // The 500 ms delay runs the page closing after closeConnectionDevice has been called.
        Core.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CoreAccount.finishAppointPager(DeviceManagementActivity.class);
                finish();
            }
        }, 500);
    }

    @Override
    public String getToolbarText() {
        return "更换设备成功";
    }
}
