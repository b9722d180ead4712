/*
 * Shows why an App key dispatch failed, using the message passed in the "bundle_key" bundle, and
 * lets the user go back to the key form to try again or simply close the page.
 */
package com.cydevex.woniuguanjia.activitys.bind.app;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.activitys.base.ToolbarActivity;

public class AppDispatchFailActivity extends ToolbarActivity implements View.OnClickListener {

    private String mMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so that mMessage is already set if the base class builds the
        // view there. initView puts it in the text view, and AppKeyActivity sends it under
        // "message".
        mMessage = getIntent().getBundleExtra("bundle_key").getString("message");
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean[] getToolbarStatus() {
        return new boolean[]{false, true, false, false};
    }

    @Override
    public int view() {
        return R.layout.activity_app_fail;
    }

    @Override
    public void initView() {
        find(R.id.butAddRestart).setOnClickListener(this);
        find(R.id.butAddWait).setOnClickListener(this);
        TextView mTevShowText = find(R.id.tevShowText);
        mTevShowText.setText(mMessage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.butAddRestart:
                startPage(AppKeyActivity.class);
                break;
            case R.id.butAddWait:
                finish();
                break;
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public String getToolbarText() {
        return "分发失败";
    }
}
