/*
 * Requests a temporary authorization code as soon as data loads, displays it, and shares it as
 * plain text through the system chooser. The presenter delivers the code via verCode, which posts
 * to the UI thread. A failed request shows dashes instead. mCode stays null until verCode runs, so
 * onClick refuses to share before then.
 */
package com.cydevex.woniuguanjia.activitys.code;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cydevex.woniuguanjia.CoreAccount;
import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.bean.Authorized.GeneratedAuthorizedPresenter;
import com.cydevex.woniuguanjia.bean.base.BaseViewToolbar;

import jake.yang.core.library.utils.toast.CoreToast;

public class GeneratedAuthorizedActivity extends BaseViewToolbar<GeneratedAuthorizedPresenter> implements View.OnClickListener {

    private TextView mTevCode;
    /**
     * Set only inside verCode's UI-thread runnable and read by onClick and shareCode.
     */
    private String mCode;

    @Override
    public void clickToolbarLeft() {
        super.clickToolbarLeft();
        finish();
    }

    @Override
    public GeneratedAuthorizedPresenter initPresenter() {
        return new GeneratedAuthorizedPresenter(this);
    }

    @Override
    public void onNetworkOver(boolean isResultOK) {
        closeNetworkProgress();
        // A failure leaves mCode unset, so a later share tap shows the toast.
        if (!isResultOK) mTevCode.setText("----");
    }

    @Override
    public int view() {
        return R.layout.activity_generated_authorized_code;
    }

    @Override
    public void initView() {
        mTevCode = find(R.id.tevCode);
        find(R.id.butConfirm).setOnClickListener(this);
    }

    @Override
    public void initData() {
        showNetworkProgress();
        getPresenter().request();
    }

    @Override
    public void onClick(View v) {
        // Also covers the case where no code has arrived yet.
        if (TextUtils.isEmpty(mCode)) {
            CoreToast.builder().show("网络异常，请稍后再试！");
            return;
        }
        shareCode();
    }

    public void verCode(final String code) {

        // Posted to the UI thread so the text view can be updated. Setting mCode in the same
        // runnable means a click only ever shares a code that is already shown.
        CoreAccount.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mTevCode.setText(code);

                mCode = code;
            }
        });
    }

    private void shareCode() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // Embeds mCode into a fixed message template.
        intent.putExtra(Intent.EXTRA_TEXT, "临时授权码: " + mCode + "(30分钟内有效,仅可使用一次) 蜗牛管家APP下载地址: http://app.example/download");
        intent.setType("text/plain");
        // createChooser makes the system show the app picker each time.
        startActivity(Intent.createChooser(intent, "分享到"));
    }

    @Override
    public String getToolbarText() {
        return "临时授权码";
    }
}
