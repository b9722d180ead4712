/*
 * Lets the user rename the bound door lock. onClick checks the network, trims the input and has
 * the presenter validate it, then sends the request. The presenter later reports back through
 * onNetworkOver. On success, the new name goes into the account's bound device and into the local
 * database row whose MAC matches, and then the success page opens. On failure, the fail page
 * opens.
 */
package com.cydevex.woniuguanjia.activitys.change.name;

import android.view.View;
import android.widget.EditText;

import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.bean.base.BaseViewToolbar;
import com.cydevex.woniuguanjia.bean.update.ChangeDoorLockNamePresenter;
import com.cydevex.woniuguanjia.data.MyDevice;
import com.cydevex.woniuguanjia.greendao.MyDeviceDao;
import com.cydevex.woniuguanjia.sqlite.db.SQLiteDaoFactory;
import com.cydevex.woniuguanjia.utils.Account;

import jake.yang.core.library.utils.toast.CoreToast;

public class ChangeNameActivity extends BaseViewToolbar<ChangeDoorLockNamePresenter> implements View.OnClickListener {

    private EditText mEdtChangeName;
    /**
     * Name captured at submit time. onNetworkOver reads it, so it must be set before request is
     * called.
     */
    private String mName;

    @Override
    public int view() {
        return R.layout.activity_change_name;
    }

    @Override
    public void initView() {
        find(R.id.butConfirm).setOnClickListener(this);
        mEdtChangeName = find(R.id.edtChangeName);
    }

    @Override
    public void clickToolbarLeft() {
        finish();
    }

    @Override
    public String getToolbarText() {
        return "修改昵称";
    }

    @Override
    public void initData() {

    }

    @Override
    public ChangeDoorLockNamePresenter initPresenter() {
        return new ChangeDoorLockNamePresenter(this);
    }

    @Override
    public void onClick(View v) {
        if (!isConnectNetwork()) {
            CoreToast.builder().show("网络未连接，请检查网络！");
            return;
        }
        // Trimmed before validation, so surrounding spaces never reach checkName or the stored
        // name.
        mName = mEdtChangeName.getText().toString().trim();
        if (!getPresenter().checkName(mName)) {
            // A rejected name clears the field and returns without sending a request.
            mEdtChangeName.setText("");
            return;
        }
        // Progress is shown before the request, and onNetworkOver closes it in both outcomes.
        showNetworkProgress();
        getPresenter().request(mName);
    }

    @Override
    public void onNetworkOver(boolean isResultOK) {
        closeNetworkProgress();
        if (isResultOK) {
            Account.create().getBindDevice().setDoorLockName(mName);
            // Finds the local device row by the bound device's MAC. unique() yields null when no
            // row matches.
            MyDevice device = SQLiteDaoFactory.create().getMyDeviceDao().queryBuilder()
                    .where(MyDeviceDao.Properties.MMac.eq(Account.create().getBindDevice().mBindMac)).unique();
            // With no matching row, only the in-memory account copy is renamed.
            if (device != null) {
                device.setMName(mName);
                SQLiteDaoFactory.create().getMyDeviceDao().update(device);
            }
            startPage(ChangeNameSuccessActivity.class);
        } else {
            startPage(ChangeNameFailActivity.class);
        }
    }
}
