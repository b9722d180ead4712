/*
 * Success page for adding a Bluetooth key. On creation it deletes the matching temporary key row,
 * if one exists. Every way out (toolbar back, system back, the complete button) clears the bind
 * restart flag and sets "change_device_fail" to true, and only the complete button also closes the
 * device connection.
 */
package com.cydevex.woniuguanjia.activitys.bind.bluetooth;

import android.os.Bundle;
import android.view.View;

import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.activitys.base.ToolbarActivity;
import com.cydevex.woniuguanjia.greendao.KeyDeleteTemporaryTableDao;
import com.cydevex.woniuguanjia.sqlite.KeyDeleteTemporaryTable;
import com.cydevex.woniuguanjia.sqlite.db.SQLiteDaoFactory;
import com.cydevex.woniuguanjia.utils.Account;

import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.preferences.CoreSP;

public class BindBluetoothKeySuccessActivity extends ToolbarActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate. The query uses the same pdev id, adev id and update flag 3 as
        // the failure page, and unique() returns null when the row is already gone, which the
        // check below handles.
        removeBindBluetoothToTemporarySql();
    }

    private void removeBindBluetoothToTemporarySql() {
        KeyDeleteTemporaryTableDao mKeyTemporaryTableDao = SQLiteDaoFactory.create().getKeyDeleteTemporaryTableDao();

        KeyDeleteTemporaryTable bindKey =
                mKeyTemporaryTableDao
                        .queryBuilder()
                        .where(KeyDeleteTemporaryTableDao.Properties.Pdev_id.eq(Account.create().getBindDevice().getPdevId()),
                                KeyDeleteTemporaryTableDao.Properties.Update_flag
                                        .eq(3),
                                KeyDeleteTemporaryTableDao.Properties.Adev_id.eq(Account.create().getBindDevice().key_adev_id()))
                        .unique();

        if (null != bindKey) {
            CoreLogger.e("删除蓝牙绑定临时数据");
            mKeyTemporaryTableDao.delete(bindKey);
        }
    }

    @Override
    public void clickToolbarLeft() {
        super.clickToolbarLeft();
        Account.create().getBindDevice().setIsBindFailRestart(false);
        CoreSP.create().put("change_device_fail", true);
        finish();
    }

    @Override
    public int view() {
        return R.layout.activity_bind_bluetooth_success;
    }

    @Override
    public void initView() {
        find(R.id.butComplete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The complete button is the only registered view, so this always runs for it.
        CoreSP.create().put("change_device_fail", true);
        Account.create().getBindDevice().setIsBindFailRestart(false);
        closeConnectionDevice();
        finish();
    }

    @Override
    public void initData() {

    }

    @Override
    public void onBackPressed() {
        // The flags are set after super.onBackPressed; that call only starts finishing the
        // activity, so the lines below still run.
        super.onBackPressed();
        CoreSP.create().put("change_device_fail", true);
        Account.create().getBindDevice().setIsBindFailRestart(false);
    }

    @Override
    public String getToolbarText() {
        return "添加成功";
    }
}
