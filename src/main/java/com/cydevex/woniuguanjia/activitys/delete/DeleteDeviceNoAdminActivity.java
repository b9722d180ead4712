/*
 * Collects a password for deleting a device without an administrator and reports the server result
 * on a separate page. onClick checks connectivity, has the presenter validate the trimmed
 * password, then shows a progress indicator and asks the presenter to delete the device. The
 * presenter answers through the two-argument onNetworkOver, which closes the progress and opens
 * DeleteDeviceShowActivity with the outcome and message in a Bundle under "bundle_key".
 */
package com.cydevex.woniuguanjia.activitys.delete;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.bean.base.BaseViewToolbar;
import com.cydevex.woniuguanjia.bean.delete.DeleteDeviceNoAdminPresenter;

import jake.yang.core.library.utils.toast.CoreToast;

/**
 * 删除设备
 */
public class DeleteDeviceNoAdminActivity extends BaseViewToolbar<DeleteDeviceNoAdminPresenter>
        implements View.OnClickListener {
    private EditText mEdtSet;

    @Override
    public void clickToolbarLeft() {
        super.clickToolbarLeft();
        finish();
    }

    @Override
    public boolean[] getToolbarStatus() {
        return new boolean[]{true, true, false, false};
    }

    @Override
    public int view() {
        return R.layout.activity_delete_device;
    }

    @Override
    public void initView() {
        find(R.id.butConfirm).setOnClickListener(this);
        mEdtSet = find(R.id.edtSet);
    }

    @Override
    public void initData() {

    }

    @Override
    public DeleteDeviceNoAdminPresenter initPresenter() {
        return new DeleteDeviceNoAdminPresenter(this);
    }

    @Override
    public void onNetworkOver(boolean returnSuccess, String message) {
        closeNetworkProgress();
        Bundle bundle = new Bundle();
        // page_type is 0 for success and 1 for failure; the result page treats only 0 as success.
        bundle.putInt("page_type", returnSuccess ? 0 : 1);
        bundle.putString("message", message);
        startPage(DeleteDeviceShowActivity.class, true, "bundle_key", bundle);
    }

    /**
     * 点击时调用
     */
    @Override
    public void onClick(View view) {
        // The offline check comes first, so nothing is sent and the typed password stays in the
        // field.
        if (!isConnectNetwork()) {
            CoreToast.builder().show("网络已断开，请检查网络！");
            return;
        }
        String pwd = mEdtSet.getText().toString().trim();
        boolean ret = getPresenter().checkPassword(pwd);
        if (!ret) {
            // A rejected password is cleared so the user types it again, and no request is made.
            mEdtSet.setText("");
            return;
        }
        // The progress shown here is closed only in onNetworkOver(boolean, String).
        showNetworkProgress();
        getPresenter().requestDeleteDevice();
    }

    /**
     * 界面顶部的标题
     */
    @Override
    public String getToolbarText() {
        return "删除设备";
    }

    /**
     * Results arrive through the overload that carries a message, so this variant does nothing.
     */
    @Override
    public void onNetworkOver(boolean returnSuccess) {

    }
}
