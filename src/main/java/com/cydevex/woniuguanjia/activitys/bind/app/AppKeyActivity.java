/*
 * Form for dispatching an App key: the user enters a phone number and a key name, picks a validity
 * period from a bottom wheel, and the presenter sends the request. initData fills the wheel list,
 * and handlerTimer turns the chosen position into seconds in mType. clickOk checks the inputs and
 * starts the request, and onNetworkOver routes to the success or failure page.
 */
package com.cydevex.woniuguanjia.activitys.bind.app;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.bean.base.BaseViewToolbarAndDialog;
import com.cydevex.woniuguanjia.bean.dispense.AppKeyActivityPresenter;
import com.cydevex.woniuguanjia.utils.TypeBean;
import com.cydevex.woniuguanjia.utils.Util;

import jake.yang.core.library.net.CoreNetworkReceiver;
import jake.yang.core.library.utils.toast.CoreToast;

import java.util.ArrayList;

/**
 * 描述：分发App钥匙
 */
public class AppKeyActivity extends BaseViewToolbarAndDialog<AppKeyActivityPresenter> implements View.OnClickListener {

    private EditText mEdtAppPhone;
    private EditText mEdvAppKeyName;
    private TextView mTevTime;

    //for dialog
    private ArrayList<TypeBean> mList = new ArrayList<>();

    private int mType = 0;  //有效时长（秒），0 为永久有效

    @Override
    public boolean[] getToolbarStatus() {
        return new boolean[]{true, true, false, false};
    }

    @Override
    public int view() {
        return R.layout.activity_key_app;
    }

    @Override
    public void initView() {
        mEdtAppPhone = find(R.id.edtAppPhone);
        mEdvAppKeyName = find(R.id.edvAppKeyName);
        find(R.id.butAppKeyConfirm).setOnClickListener(this);
        mTevTime = find(R.id.tevTime);
        mTevTime.setOnClickListener(this);
    }

    @Override
    public void onNetworkOver(boolean doRequest) {

    }

    @Override
    public void initData() {

        // Each TypeBean id equals its list position, and handlerTimer relies on this: the wheel
        // position doubles as the index into mList.
        mList.add(new TypeBean(0, "永久有效"));
        mList.add(new TypeBean(1, "30分钟"));
        mList.add(new TypeBean(2, "1小时"));

        // Positions 3 to 32 stand for 1 to 30 days, so the list holds 33 entries in all; for
        // example, i = 9 is labelled 7 days.
        for (int i = 3; i <= 32; i++) {
            mList.add(new TypeBean(i, (i - 2) + "天"));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.butAppKeyConfirm) {// 确定
            clickOk();
        } else if (id == R.id.tevTime) {//请选择App钥匙的有效时间
            showTime();
        }
    }

    private void showTime() {
        Util.alertBottomWheelOption(this, "请选择钥匙的有效时间", mList, new Util.OnWheelViewClick() {
            @Override
            public void onClick(View view, int postion) {
                handlerTimer(postion);
            }
        });
    }

    /**
     * Maps a wheel position to seconds. Position 0 gives 0 (permanent), 1 gives 1800, 2 gives
     * 3600, and any higher position p gives 86400 * (p - 2); for example, p = 32 gives 2592000,
     * which is thirty days. The label is then taken from the same position of mList.
     */
    private void handlerTimer(int time) {
        if (time == 0)
            mType = 0;
        else if (time == 1)
            mType = 1800;
        else if (time == 2) {
            mType = 3600;
        } else {
            mType = 86400 * (time - 2);
        }
        mTevTime.setText(mList.get(time).getName());
    }

    private void clickOk() {
        String s1 = getText(mEdtAppPhone);
        String s2 = getText(mEdvAppKeyName);

        // The presenter checks decide the rules; a failing field is cleared and nothing is sent.
        if (!getPresenter().checkPhone(s1)) {
            mEdtAppPhone.setText("");
            return;
        }

        if (!getPresenter().checkName(s2)) {
            mEdvAppKeyName.setText("");
            return;
        }

        if (!CoreNetworkReceiver.isConnecting(this)) {
            // 网络是否连接
            CoreToast.builder().show("网络未连接，请检查网络！");
            return;
        }

        // If the time label still holds the prompt text, no period has been picked yet, since
        // handlerTimer replaces that text with an option name.
        if ("请选择App钥匙的有效时间".equals(mTevTime.getText().toString())) {
            CoreToast.builder().show("请选择App钥匙的有效时间！");
            return;
        }

        // The progress shown here is closed in onNetworkOver(boolean, String) when the presenter
        // reports back.
        showNetworkProgress();
        getPresenter().request(s1, s2, mType);
    }

    @Override
    public void clickToolbarLeft() {
        finish();
    }

    @Override
    public String getToolbarText() {
        return "分发App钥匙";
    }

    @Override
    public AppKeyActivityPresenter initPresenter() {
        return new AppKeyActivityPresenter(this);
    }

    @Override
    public void onNetworkOver(boolean isSuccess, String message) {
        closeNetworkProgress();
        if (!isSuccess) {
            // On failure the server message travels under "message" inside "bundle_key", which are
            // the keys AppDispatchFailActivity reads.
            Bundle bundle = new Bundle();
            bundle.putString("message", message);
            startPage(AppDispatchFailActivity.class, true, "bundle_key", bundle);
        } else {
            startPage(AppDispatchSuccessActivity.class);
        }
    }

    @Override
    public View getDialogView() {
        return null;
    }
}
