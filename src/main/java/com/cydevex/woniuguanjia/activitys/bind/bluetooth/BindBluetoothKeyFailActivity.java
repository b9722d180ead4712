/*
 * Failure page for adding a Bluetooth key. It takes a message and a page type from the
 * "bundle_key" bundle and shows the message, except that the value "1" stands for a failed data
 * write. Leaving by toolbar back, system back or the wait button goes through closePager, which
 * clears the bind restart flag, sets "change_device_fail" and closes the device link. For "1",
 * closePager first runs a sync through the presenter; its result in onNetworkOver deletes the
 * pending temporary key row on success and then finishes. The restart button instead sends the
 * user to BindBluetoothKeyActivity.
 */
package com.cydevex.woniuguanjia.activitys.bind.bluetooth;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.api.bean.sync.BindBluetoothKeyFailPresenter;
import com.cydevex.woniuguanjia.bean.base.BaseViewToolbar;
import com.cydevex.woniuguanjia.bluetooth.HandlerBindType;
import com.cydevex.woniuguanjia.community.activitys.bind.bluetooth.BindBluetoothKeyActivity;
import com.cydevex.woniuguanjia.greendao.KeyDeleteTemporaryTableDao;
import com.cydevex.woniuguanjia.sqlite.KeyDeleteTemporaryTable;
import com.cydevex.woniuguanjia.sqlite.db.SQLiteDaoFactory;
import com.cydevex.woniuguanjia.utils.Account;

import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.preferences.CoreSP;

public class BindBluetoothKeyFailActivity extends BaseViewToolbar<BindBluetoothKeyFailPresenter> implements View.OnClickListener {


    /**
     * Defaults to empty so the comparisons below still work when no bundle was passed.
     */
    private String mMessage = "";
    private int mType;

    public static final String BLUETOOTH_CLOSE = "蓝牙关闭，请手动打开蓝牙";
    private static final String RESTART_DISPATCH = "重复分发数字钥匙!";

    @Override
    public BindBluetoothKeyFailPresenter initPresenter() {
        return new BindBluetoothKeyFailPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The null check lets the page open without extras. The fields are filled before
        // super.onCreate so they are set if the base class builds the view there.
        Bundle bundle = getIntent().getBundleExtra("bundle_key");
        if (bundle != null) {
            mMessage = bundle.getString("message");
            mType = bundle.getInt("page_type");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void clickToolbarLeft() {
        closePager();
    }

    private void closePager() {

        Account.create().getBindDevice().setIsBindFailRestart(false);
        CoreSP.create().put("change_device_fail", true);
        closeConnectionDevice();

        // Only the write-failure case waits for a network sync before finishing. Every other
        // message finishes at once, after stopping any scan and connection.
        if ("1".equals(mMessage)) {
            syncNetwork();
        } else {
            if (isScanning()) {
                stopBluetoothScanLe();
            }
            if (isConnectBluetooth()) {
                closeConnectionDevice();
            }
            finish();
        }

    }

    @Override
    public int view() {
        return R.layout.activity_bind_bluetooth_fail;
    }

    @Override
    public void initView() {
        Button butRestart = find(R.id.butBindBluetoothRestart);
        butRestart.setOnClickListener(this);
        Button butWait = find(R.id.butBindBluetoothWait);
        butWait.setOnClickListener(this);
        TextView mTevShowText = find(R.id.tevBindBluetoothShowText);
        mTevShowText.setText("1".equals(mMessage) ? "写数据失败" : mMessage);

        // Page type 3 offers no retry: the restart button is hidden but keeps its space, and the
        // other button reads close.
        if (mType == 3) {
            butRestart.setVisibility(View.INVISIBLE);
            butWait.setText("关闭");
        }
    }

    @Override
    public void onBackPressed() {
        closePager();
    }

    @Override
    public void onNetworkOver(boolean isSuccess) {
        closeNetworkProgress();
        // The temporary row is removed only when the sync succeeded; teardown and finish happen
        // either way.
        if (isSuccess)
            removeBindBluetoothToTemporarySql();

        if (isScanning()) {
            stopBluetoothScanLe();
        }
        if (isConnectBluetooth()) {
            closeConnectionDevice();
        }
        finish();
    }

    private void removeBindBluetoothToTemporarySql() {
        KeyDeleteTemporaryTableDao mKeyTemporaryTableDao = SQLiteDaoFactory.create().getKeyDeleteTemporaryTableDao();

        // Matches the row for the bound device's pdev id and key adev id with update flag 3.
        // greenDAO's unique() gives null when no row matches and throws if several do.
        KeyDeleteTemporaryTable bindKey =
                mKeyTemporaryTableDao
                        .queryBuilder()
                        .where(KeyDeleteTemporaryTableDao.Properties.Pdev_id.eq(Account.create().getBindDevice().getPdevId()),
                                KeyDeleteTemporaryTableDao.Properties.Update_flag
                                        .eq(3),
                                KeyDeleteTemporaryTableDao.Properties.Adev_id.eq(Account.create().getBindDevice().key_adev_id()))
                        .unique();

        if (null != bindKey) {
            CoreLogger.e("删除蓝牙添加临时数据");
            mKeyTemporaryTableDao.delete(bindKey);
        }
    }

    private void syncNetwork() {
        showNetworkProgress();
        getPresenter().requestSync();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.butBindBluetoothRestart:
                HandlerBindType.create().setOperationType(HandlerBindType.TYPE_BIND_BLUETOOTH_KEY_COMMAND);

                // The duplicate-dispatch and Bluetooth-off messages restart with the flag off. Any
                // other failure sets the bind-fail-restart flag before the bind page opens.
                if (RESTART_DISPATCH.equals(mMessage)) {
                    CoreLogger.e("test:app=" + mMessage);
                    Account.create().getBindDevice().setIsBindFailRestart(false);
                } else if (BLUETOOTH_CLOSE.equals(mMessage)) {
                    CoreLogger.e("test:app=" + mMessage);
                    Account.create().getBindDevice().setIsBindFailRestart(false);
                }else {
                    Account.create().getBindDevice().setIsBindFailRestart(true);
                }
                if (isScanning()) {
                    stopBluetoothScanLe();
                }
                if (isConnectBluetooth()) {
                    disConnectBluetooth();
                }
                startPage(BindBluetoothKeyActivity.class);
                break;
            case R.id.butBindBluetoothWait:
                closePager();
                break;
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public String getToolbarText() {
        return "添加失败";
    }
}
