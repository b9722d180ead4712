/*
 * Resets the bound device to factory settings and shows the result. A button click checks the
 * password through the presenter, then network and Bluetooth state, and asks the presenter to
 * check the network. checkResult takes that answer: on success it starts an over-timer and sends
 * the restore command over Bluetooth. updateUiMessage handles later events: message 1 stops the
 * timer and sends one presenter request per attempt, while message 2 or timer expiry opens the
 * fail page. onNetworkOver closes the progress, removes the local device record and opens the
 * success or fail page. mMessage is shared across these steps and carries the text shown on the
 * fail page.
 */
package com.cydevex.woniuguanjia.activitys.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cydevex.woniuguanjia.CoreAccount;
import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.bean.base.BaseViewToolbar;
import com.cydevex.woniuguanjia.bean.setting.FactorySettingPresenter;
import com.cydevex.woniuguanjia.bluetooth.BluetoothDeviceData;
import com.cydevex.woniuguanjia.bluetooth.callback.BluetoothScanStopCallback;
import com.cydevex.woniuguanjia.data.BindDevice;
import com.cydevex.woniuguanjia.data.MyDevice;
import com.cydevex.woniuguanjia.greendao.MyDeviceDao;
import com.cydevex.woniuguanjia.sqlite.db.SQLiteDaoFactory;
import com.cydevex.woniuguanjia.timer.CoreTimer;
import com.cydevex.woniuguanjia.utils.Account;

import jake.yang.core.library.app.Core;
import jake.yang.core.library.bluetooth.CoreBluetooth;
import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.toast.CoreToast;

/**
 * 恢复出厂设置
 */
public class FactorySettingActivity extends BaseViewToolbar<FactorySettingPresenter> implements View.OnClickListener,
        BluetoothScanStopCallback {

    private EditText mEdtSet;
    /**
     * TYPE_NETWORK_FAIL is used only when onNetworkOver reports failure; TYPE_FAIL covers message
     * 2 and timer expiry.
     */
    private static final String TYPE_SUCCESS = "恢复出厂设置成功！", TYPE_FAIL = "恢复出厂设置失败！", TYPE_NETWORK_FAIL = "硬件已恢复出厂，但服务器留存";
    /**
     * Set again just before each enterFailPager call, because enterFailPager reads it into the
     * bundle.
     */
    private String mMessage = TYPE_SUCCESS;

    @Override
    public FactorySettingPresenter initPresenter() {
        return new FactorySettingPresenter(this);
    }

    @Override
    public int view() {
        return R.layout.activity_factory_setting;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        find(R.id.butConfirm).setOnClickListener(this);
        mEdtSet = find(R.id.edtSet);
    }

    @Override
    public void clickToolbarLeft() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // The input is trimmed first, so "  1234 " is checked as "1234"; a rejected password
        // clears the field and stops here.
        String s = mEdtSet.getText().toString().trim();
        if (!getPresenter().checkPassword(s)) {
            mEdtSet.setText("");
            return;
        }

        if (!isConnectNetwork()) {
            CoreToast.builder().show("请先连接网络！");
            return;
        }

        if (!checkBluetoothConnectedState()) {
            CoreToast.builder().show("设备已断开，请先连接设备！");
            return;
        }

        // The progress stays open across the whole exchange and is closed in checkResult on
        // failure, in onNetworkOver, or in the fail branches of updateUiMessage.
        showNetworkProgress();
        getPresenter().checkNetwork();
    }

    /**
     * 检查网络认证
     *
     * @param isSuccess 是否成功
     */
    public void checkResult(boolean isSuccess) {
        if (isSuccess) {
            // Clearing the flag lets the next message 1 in updateUiMessage send exactly one
            // presenter request for this attempt.
            Account.create().mIsSettingRunCode = false;
            // 判断如果在指定时间内没有响应
            CoreTimer.create().startOverTimer(CoreTimer.SETTING_CODE, "硬件交互失败！", CoreTimer.DEFAULT_TIME);
            // If no reply arrives in time, the timer delivers CoreTimer.SETTING_CODE to
            // updateUiMessage, which opens the fail page.
            BluetoothDeviceData.restoreFactorySetting();
        } else {
            closeNetworkProgress();
            CoreToast.builder().show("网络已断开，请检查网络！");
        }
    }

    @Override
    public void onNetworkOver(boolean isSuccess) {
        closeNetworkProgress();
        // Both branches call initDevice, so the local binding and database row are removed even
        // when the server step fails; page type 1 tells the fail page to hide its restart button.
        if (isSuccess) {
            mMessage = TYPE_SUCCESS;
            initDevice();
            enterSuccessPager();
        } else {
            mMessage = TYPE_NETWORK_FAIL;
            initDevice();
            enterFailPager(1);
        }
    }

    private void enterSuccessPager() {
        startPage(FactorySettingSuccessActivity.class);
    }

    @Override
    public void updateUiMessage(int what, String message) {
        super.updateUiMessage(what, message);
        // The flag guards against repeats: the first message 1 sets it and calls request, and any
        // later message 1 in the same attempt only stops the timer.
        if (what == 1) {
            CoreTimer.create().stopOverTimer();
            if (!Account.create().mIsSettingRunCode) {
                Account.create().mIsSettingRunCode = true;
                getPresenter().request();
            }
        } else if (what == 2) {
            mMessage = TYPE_FAIL;
            CoreTimer.create().stopOverTimer();
            closeNetworkProgress();
            enterFailPager(0);
        } else if (what == CoreTimer.SETTING_CODE) {
            mMessage = TYPE_FAIL;
            closeNetworkProgress();
            enterFailPager(0);
        }
    }

    private void enterFailPager(int type) {
        Bundle bundle = new Bundle();
        // The keys "message" and "page_type" under "bundle_key" must match what
        // FactorySettingFailActivity reads.
        bundle.putString("message", mMessage);
        bundle.putInt("page_type", type);
        startPage(FactorySettingFailActivity.class, true, "bundle_key",
                bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer here keeps a pending over-time event from reaching a finished page.
        CoreTimer.create().stopOverTimer();
    }

    /**
     * 初始化设备
     */
    private void initDevice() {
        // 关闭蓝牙连接
        CoreBluetooth coreBluetooth = Core.value("bluetooth =");
        // The connection is closed only when a Bluetooth object is stored and reports a
        // connection.
        if (null != coreBluetooth && coreBluetooth.isConnection()) {
            coreBluetooth.closeConnectionDevice();
        }

        // 移除绑定设备
        BindDevice bindDevice = Account.create().getBindDevice();

        // 移除数据库
        MyDevice myDevice = SQLiteDaoFactory.create().getMyDeviceDao().queryBuilder()
                .where(MyDeviceDao.Properties.Pdev_id.eq(bindDevice.getPdevId())).unique();
        // The row is looked up by the bound device's pdev id and deleted only when one is found;
        // removeDevice below uses the pd id instead.
        if (null != myDevice) {
            CoreLogger.e("删除设备");
            SQLiteDaoFactory.create().getMyDeviceDao().delete(myDevice);
        }
        CoreLogger.e("删除设备aa");

        CoreAccount.removeDevice(bindDevice.getPdId());
        // init is called after removeDevice, so the ids are read before the binding object is
        // reset.
        bindDevice.init();
    }

    @Override
    public String getToolbarText() {
        return "恢复出厂设置";
    }
}
