/*
 * Collects the phone number of the person who should take over as community admin and, once
 * CoreUtils.checkPhone accepts it, opens MoveAdminPasswordActivity with the number in a Bundle
 * under "other_phone". The presenter is created but not called here, and the network callback is
 * empty.
 */
package com.cydevex.woniuguanjia.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.bean.base.BaseViewToolbar;
import com.cydevex.woniuguanjia.bean.move.CommunityAdminMovePresenter;
import com.cydevex.woniuguanjia.utils.CoreUtils;

import jake.yang.core.library.utils.toast.CoreToast;

public class CommunityAdminMoveActivity extends BaseViewToolbar<CommunityAdminMovePresenter> implements View.OnClickListener {

    private EditText mEdtMoveAdminPhone;
    private Button mButMoveAdmin;

    @Override
    public int view() {
        return R.layout.activity_community_move_admin;
    }

    @Override
    public void initView() {
        mEdtMoveAdminPhone = find(R.id.edtMoveAdminPhone);
        mButMoveAdmin = find(R.id.butMoveAdmin);

        mButMoveAdmin.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public CommunityAdminMovePresenter initPresenter() {
        return new CommunityAdminMovePresenter(this);
    }

    @Override
    public void onClick(View v) {
        // The input is trimmed, so surrounding spaces do not fail the phone check.
        String phone = mEdtMoveAdminPhone.getText().toString().trim();
        if (!CoreUtils.checkPhone(phone)) {
            CoreToast.builder().show("手机号格式错误！");
            return;
        }

        Bundle mBundle = new Bundle();
        // The next page reads the number back from this Bundle key.
        mBundle.putString("other_phone", phone);
        startPage(MoveAdminPasswordActivity.class, false, "admin_pass", mBundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaching the listener drops the button's reference to this activity.
        mButMoveAdmin.setOnClickListener(null);
    }

    @Override
    public void onNetworkOver(boolean success) {
    }
}
