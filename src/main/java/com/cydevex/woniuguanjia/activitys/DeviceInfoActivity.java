/*
 * Shows details of the currently bound device: the hardware, plug and plug sub-version come from
 * the local VersionTable row for the device MAC, or placeholders are shown instead. Tapping the
 * reverse view reads the lock's current direction over Bluetooth; a successful read triggers a
 * write, and updateUiMessage toasts the outcome. For door locks, a long press on the TouchView
 * reveals the reverse view. When isMenShuan is true, the direction view is shown and opens the
 * study dialog.
 */
package com.cydevex.woniuguanjia.activitys;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.activitys.base.ToolbarActivity;
import com.cydevex.woniuguanjia.bluetooth.BluetoothDeviceData;
import com.cydevex.woniuguanjia.bluetooth.callback.IResponseCode;
import com.cydevex.woniuguanjia.data.BindDevice;
import com.cydevex.woniuguanjia.greendao.VersionTableDao;
import com.cydevex.woniuguanjia.sqlite.VersionTable;
import com.cydevex.woniuguanjia.sqlite.db.SQLiteDaoFactory;
import com.cydevex.woniuguanjia.timer.CoreTimer;
import com.cydevex.woniuguanjia.utils.Account;
import com.cydevex.woniuguanjia.view.TouchView;

import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.toast.CoreToast;
import com.cydevex.woniuguanjia.bluetooth.BluetoothResponse;

public class DeviceInfoActivity extends ToolbarActivity implements View.OnClickListener, IResponseCode, TouchView.OnLongPressCallback {

    private TextView mTevReverse;

    private TouchView mTouchView;

    @Override
    public String getToolbarText() {
        return "更多信息";
    }

    @Override
    public boolean[] getToolbarStatus() {
        return new boolean[]{true, true, false, false};
    }

    @Override
    public void clickToolbarLeft() {
        finish();
    }

    @Override
    public void initData() {

    }

    @Override
    public int view() {
        return R.layout.activity_device_info;
    }

    @Override
    public void initView() {
        BindDevice bindDevice = Account.create().getBindDevice();
        if (!TextUtils.isEmpty(bindDevice.mFirmware)) {
            // When mFirmware contains a comma, the three version fields show dashes; otherwise,
            // and when it is empty, they come from the database.
            if (bindDevice.mFirmware.contains(",")) {
                bindDevice.mFirmware.split(",");
                ((TextView) find(R.id.tevHardwareVersion)).setText("--");
                ((TextView) find(R.id.tevPlugVersion)).setText("--");
                ((TextView) find(R.id.tevPlugSubVersion)).setText("--");
            } else {
                version();
            }
        } else {
            version();
        }
        ((TextView) find(R.id.tevCode)).setText("--");
        mTevReverse = find(R.id.tevReverse);
        mTevReverse.setOnClickListener(this);
        mTouchView = find(R.id.touchView);
        if (Account.create().getBindDevice().isDoorLock()) {
            mTouchView.setOnLongPressCallback(this);
        }
        View tevDirection = find(R.id.tevDirection);
        if (Account.create().getBindDevice().isMenShuan()) {
            tevDirection.setVisibility(View.VISIBLE);
            tevDirection.setOnClickListener(this);
        }
    }

    /**
     * unique() returns the single row whose Mac equals the bound MAC, or null when there is none,
     * which leads to the placeholder text.
     */
    private void version() {
        //查询本地的版本信息
        VersionTable versionTable = SQLiteDaoFactory.create().getVersionTableDao()
                .queryBuilder()
                .where(VersionTableDao.Properties.Mac.eq(Account.create().getBindDevice().mBindMac))
                .unique();
        if (versionTable != null) {
            ((TextView) find(R.id.tevHardwareVersion)).setText(versionTable.getHd());
            ((TextView) find(R.id.tevPlugVersion)).setText(versionTable.getLk());
            ((TextView) find(R.id.tevPlugSubVersion)).setText(versionTable.getVer());
        } else {
            ((TextView) find(R.id.tevHardwareVersion)).setText("暂无");
            ((TextView) find(R.id.tevPlugVersion)).setText("暂无");
            ((TextView) find(R.id.tevPlugSubVersion)).setText("暂无");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tevReverse:
                // Direction commands need a live connection; without one, a toast is shown and
                // nothing is sent.
                if (!isConnectBluetooth()) {
                    CoreToast.builder().show("门锁设备连接断开，请先连接后再试");
                    return;
                }
                BluetoothDeviceData.readDirection();
                break;
            case R.id.tevDirection:
                showStudyDialogView();
                break;
        }
    }

    @Override
    public void updateUiMessage(int result, String msg) {
        super.updateUiMessage(result, msg);
        // A successful read chains into writeDirection, so one tap performs a read and then a
        // write; only the write result reports success.
        if (result == BluetoothResponse.READ_DIRECTION_SUCCESS_SHOW_UI) {
            CoreLogger.e("读现有方向成功");
            BluetoothDeviceData.writeDirection();
        } else if (result == BluetoothResponse.READ_DIRECTION_FAIL_SHOW_UI) {
            CoreLogger.e("读现有方向失败");
            CoreToast.builder().show("设置失败");
        } else if (result == BluetoothResponse.WRITE_DIRECTION_SUCCESS_SHOW_UI) {
            CoreLogger.e("写现有方向成功");
            CoreToast.builder().show("设置成功");
        } else if (result == BluetoothResponse.WRITE_DIRECTION_FAIL_SHOW_UI) {
            CoreLogger.e("写现有方向失败");
            CoreToast.builder().show("设置失败");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTevReverse.setOnClickListener(null);
        mTouchView.setOnLongPressCallback(null);
    }

    /**
     * Failure callback: stops the interval timer, hides the progress indicator and tells the user
     * the hardware exchange failed.
     */
    @Override
    public void requestCode() {
        CoreTimer.create().stopIntervalTimer();
        closeNetworkProgress();
        CoreToast.builder().show("与硬件交互失败，请稍后再试！");
    }

    @Override
    public void callback() {
        // The visibility change is posted to the UI thread, since views must be changed there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTevReverse.setVisibility(View.VISIBLE);
            }
        });
    }
}
