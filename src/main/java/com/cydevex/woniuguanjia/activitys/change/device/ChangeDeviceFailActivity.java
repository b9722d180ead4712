/*
 * Failure screen of the device-change flow. It shows an optional message passed by
 * ChangeDeviceActivity, and offers a retry that reopens ChangeDeviceActivity or a give-up path
 * that sets the "change_device_fail" flag and finishes. The toolbar, back key and wait button all
 * use that give-up path.
 */
package com.cydevex.woniuguanjia.activitys.change.device;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.activitys.base.ToolbarActivity;

import jake.yang.core.library.utils.preferences.CoreSP;

public class ChangeDeviceFailActivity extends ToolbarActivity implements View.OnClickListener {
    private String mShowText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Opened without the nested bundle (the no-text enterFailPager), mShowText stays null and
        // the layout's default text is kept.
        Bundle extras = getIntent().getBundleExtra(ChangeDeviceActivity.CHANGE_MENJIN_KEY);
        if (extras != null) {
            mShowText = extras.getString(ChangeDeviceActivity.CHANGE_KEY);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void clickToolbarLeft() {
        super.clickToolbarLeft();
        closePager();
    }

    @Override
    public int view() {
        return R.layout.activity_change_device_fail;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        find(R.id.butAddRestart).setOnClickListener(this);
        find(R.id.butAddWait).setOnClickListener(this);
        if (!TextUtils.isEmpty(mShowText)) {
            ((TextView) find(R.id.tevShowText)).setText(mShowText);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //重新尝试
            case R.id.butAddRestart:
                // Retry opens a new ChangeDeviceActivity; this page is not finished here.
                startPage(ChangeDeviceActivity.class);
                break;
            //稍后再试
            case R.id.butAddWait:
                closePager();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        closePager();
    }

    /**
     * Every exit except retry records the failed change in CoreSP before finishing.
     */
    private void closePager() {
        CoreSP.create().put("change_device_fail", true);
        finish();
    }

    @Override
    public String getToolbarText() {
        return "更换设备失败";
    }
}
