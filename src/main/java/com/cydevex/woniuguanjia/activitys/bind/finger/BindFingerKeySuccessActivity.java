/*
 * Confirms a successful fingerprint bind. On creation it deletes the bound device's temporary key
 * record, matched by pdev_id, key adev_id and update_flag 1. The toolbar back button and the
 * complete button both just finish the page.
 */
package com.cydevex.woniuguanjia.activitys.bind.finger;

import android.os.Bundle;
import android.view.View;

import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.activitys.base.ToolbarActivity;
import com.cydevex.woniuguanjia.greendao.KeyDeleteTemporaryTableDao;
import com.cydevex.woniuguanjia.sqlite.KeyDeleteTemporaryTable;
import com.cydevex.woniuguanjia.sqlite.db.SQLiteDaoFactory;
import com.cydevex.woniuguanjia.utils.Account;

import jake.yang.core.library.utils.log.CoreLogger;

public class BindFingerKeySuccessActivity extends ToolbarActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the cleanup happens once each time the page is created,
        // before the user does anything.
        removeBindFingerToTemporarySql();
    }

    /**
     * 删除当前设备相关的指纹临时删除记录
     */
    private void removeBindFingerToTemporarySql() {
        KeyDeleteTemporaryTableDao mTableDao = SQLiteDaoFactory.create().getKeyDeleteTemporaryTableDao();
        // unique() gives null when no row matches, so there is nothing to delete; more than one
        // matching row makes greenDAO throw.
        KeyDeleteTemporaryTable mTempDeleteData = mTableDao.queryBuilder()
                .where(KeyDeleteTemporaryTableDao.Properties.Pdev_id.eq(Account.create().getBindDevice().getPdevId())
                        , KeyDeleteTemporaryTableDao.Properties.Update_flag.eq(1)
                        , KeyDeleteTemporaryTableDao.Properties.Adev_id.eq(Account.create().getBindDevice().key_adev_id())).unique();
        if (mTempDeleteData != null) {
            CoreLogger.e("删除指纹添加临时数据");
            mTableDao.delete(mTempDeleteData);
        }

    }

    @Override
    public void clickToolbarLeft() {
        super.clickToolbarLeft();
        finish();
    }

    @Override
    public String getToolbarText() {
        return "指纹添加成功";
    }

    @Override
    public int view() {
        return R.layout.activity_bind_finger_success;
    }

    @Override
    public void initView() {
        find(R.id.butComplete).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        // Only the complete button is registered, so any click closes the page.
        finish();
    }
}
