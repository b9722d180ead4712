/*
 * Failure page for fingerprint binding. Every way out (toolbar back, system back, the wait button)
 * calls syncNetwork(), which shows progress and asks FingerKeyFailPresenter to sync. The presenter
 * answers through onNetworkOver. That callback closes the progress, removes this device's
 * temporary key record if the sync succeeded, stops scanning and finishes. The restart button sets
 * the finger bind operation and reopens BindFingerKeyActivity, but only while Bluetooth is still
 * connected.
 */
package com.cydevex.woniuguanjia.activitys.bind.finger;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.bean.base.BaseViewToolbar;
import com.cydevex.woniuguanjia.bean.bind.FingerKeyFailPresenter;
import com.cydevex.woniuguanjia.bluetooth.HandlerBindType;
import com.cydevex.woniuguanjia.greendao.KeyDeleteTemporaryTableDao;
import com.cydevex.woniuguanjia.sqlite.KeyDeleteTemporaryTable;
import com.cydevex.woniuguanjia.sqlite.db.SQLiteDaoFactory;
import com.cydevex.woniuguanjia.utils.Account;

import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.toast.CoreToast;

public class BindFingerKeyFailActivity extends BaseViewToolbar<FingerKeyFailPresenter> implements View.OnClickListener {

    /**
     * Default text, kept when the page is opened without a "bundle_key" bundle, as on the
     * Bluetooth-closed path.
     */
    private String mMessage = "绑定指纹失败";

    @Override
    public FingerKeyFailPresenter initPresenter() {
        return new FingerKeyFailPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getBundleExtra("bundle_key");
        if (bundle != null) {
            mMessage = bundle.getString("message");
        }
        // The message is read before super.onCreate, so it is already set if the base class calls
        // initView during that call.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void clickToolbarLeft() {
        super.clickToolbarLeft();
        syncNetwork();
    }

    @Override
    public void onNetworkOver(boolean isSync) {
        // The page finishes whether or not the sync succeeded; only the database cleanup depends
        // on isSync.
        closeNetworkProgress();
        if (isSync) {
            CoreLogger.e("同步指纹钥匙失败，需要保存记录");
            removeBindFingerToTemporarySql();
        }
        if (isScanning()) stopBluetoothScanLe();
        finish();
    }

    /**
     * 删除当前设备相关的指纹临时删除记录
     */
    private void removeBindFingerToTemporarySql() {
        // Finds the record for the bound device's pdev_id and key adev_id with update_flag 1.
        // greenDAO's unique() returns null when nothing matches and throws if more than one row
        // matches.
        KeyDeleteTemporaryTableDao mTableDao = SQLiteDaoFactory.create().getKeyDeleteTemporaryTableDao();
        KeyDeleteTemporaryTable mTempDeleteData = mTableDao.queryBuilder()
                .where(KeyDeleteTemporaryTableDao.Properties.Pdev_id.eq(Account.create().getBindDevice().getPdevId())
                        , KeyDeleteTemporaryTableDao.Properties.Update_flag.eq(1)
                        , KeyDeleteTemporaryTableDao.Properties.Adev_id.eq(Account.create().getBindDevice().key_adev_id())).unique();
        if (mTempDeleteData != null) {
            CoreLogger.e("删除指纹绑定临时数据");
            mTableDao.delete(mTempDeleteData);
        }

    }

    @Override
    public void onBackPressed() {
        // Back is routed through the sync instead of closing at once; the page closes in
        // onNetworkOver.
        syncNetwork();
    }

    @Override
    public boolean[] getToolbarStatus() {
        return new boolean[]{true, true, false, false};
    }

    @Override
    public String getToolbarText() {
        return "绑定指纹失败";
    }

    @Override
    public void initData() {

    }

    @Override
    public int view() {
        return R.layout.activity_bind_finger_fail;
    }

    @Override
    public void initView() {
        find(R.id.butAddRestart).setOnClickListener(this);
        find(R.id.butAddWait).setOnClickListener(this);

        final TextView tevShowText = find(R.id.tevShowText);
        tevShowText.setText(mMessage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.butAddRestart:
                // Retrying needs the existing Bluetooth link, because the bind page sends its
                // command over it and does not reconnect.
                if (!isConnectBluetooth()) {
                    CoreToast.builder().show("设备已断开，请先连接设备！");
                    return;
                }
                HandlerBindType.create().setOperationType(HandlerBindType.TYPE_BIND_FINGER_KEY_COMMAND);
                startPage(BindFingerKeyActivity.class);
                break;
            case R.id.butAddWait:
                syncNetwork();
                break;
        }
    }

    private void syncNetwork() {
        showNetworkProgress();
        getPresenter().requestSync();
    }
}
