/*
 * Shows the outcome of a device deletion without an administrator, using page_type and message
 * from the Bundle passed under "bundle_key". A page_type of 0 switches the page to its success
 * state, and its button then runs the cleanup: close any Bluetooth connection, delete the bound
 * device from the local database and from CoreAccount, reset the bind device, and flag the
 * deletion. After 500 ms it closes DeviceManagementActivity and this page. On failure, the retry
 * button reopens the password page and the other button only finishes.
 */
package com.cydevex.woniuguanjia.activitys.delete;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydevex.woniuguanjia.CoreAccount;
import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.activitys.DeviceManagementActivity;
import com.cydevex.woniuguanjia.activitys.base.ToolbarActivity;
import com.cydevex.woniuguanjia.bluetooth.HandlerBindType;
import com.cydevex.woniuguanjia.data.BindDevice;
import com.cydevex.woniuguanjia.data.MyDevice;
import com.cydevex.woniuguanjia.greendao.MyDeviceDao;
import com.cydevex.woniuguanjia.sqlite.db.SQLiteDaoFactory;
import com.cydevex.woniuguanjia.utils.Account;

import jake.yang.core.library.app.Core;
import jake.yang.core.library.bluetooth.CoreBluetooth;
import jake.yang.core.library.utils.log.CoreLogger;

/**
 * 显示删除设备结果
 */
public class DeleteDeviceShowActivity extends ToolbarActivity implements View.OnClickListener {

    private TextView mButAddRestart;
    private TextView mButAddWait;
    private int mType;
    private ImageView mImvIcon;
    private TextView mTevType;
    private TextView mTevShowText;
    private String mMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so mType and mMessage are already set if the
        // base onCreate builds the toolbar or views. The launching intent must carry this Bundle.
        // Bundle.getInt returns 0 when page_type is absent, which selects the success state.
        Bundle bundle = getIntent().getBundleExtra("bundle_key");
        mType = bundle.getInt("page_type");
        mMessage = bundle.getString("message");
        super.onCreate(savedInstanceState);
    }

    @Override
    public int view() {
        return R.layout.activity_delete_show;
    }

    @Override
    public String getToolbarText() {
        // Any page_type other than 0 gives the failure title.
        return mType == 0 ? "删除设备成功" : "删除设备失败";
    }

    @Override
    public void clickToolbarLeft() {
        this.finish();
    }

    @Override
    public boolean[] getToolbarStatus() {
        return new boolean[]{true, true, false, false};
    }

    @Override
    public void initView() {
        mTevType = find(R.id.tevType);
        mTevShowText = find(R.id.tevShowText);
        mButAddRestart = find(R.id.butAddRestart);
        mButAddRestart.setOnClickListener(this);
        mButAddWait = find(R.id.butAddWait);
        mButAddWait.setOnClickListener(this);
        mImvIcon = find(R.id.imvIcon);
        // Only the success case changes the views. On failure the layout keeps its own text and
        // icon, and both buttons stay visible.
        if (mType == 0) {
            mTevType.setText("删除设备成功");
            mImvIcon.setImageDrawable(getResources().getDrawable(R.drawable.pic_ok));
            mButAddRestart.setVisibility(View.INVISIBLE);
            mButAddWait.setText("完成");
        }
        // The server message is shown in both cases.
        mTevShowText.setText((mMessage));
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.butAddRestart) {   // 重新添加
            startPage(DeleteDeviceNoAdminActivity.class);
        } else if (id == R.id.butAddWait) {   // 稍后添加
            // Success leaves through enterMainPager and its cleanup. Failure only closes this
            // page, returning to the page beneath.
            if (mType == 0) {
                enterMainPager();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listeners are detached only if initView found the buttons.
        if (mButAddRestart != null) {
            mButAddRestart.setOnClickListener(null);
        }
        if (mButAddWait != null) {
            mButAddWait.setOnClickListener(null);
        }
    }

    private void initDevice(){
        // Fetches the Bluetooth instance stored under this key and closes any live connection
        // before the device record goes away.
        CoreBluetooth bluetooth = Core.value("bluetooth =");
        if (bluetooth != null && bluetooth.isConnection()) {
            bluetooth.closeConnectionDevice();
        }
        // Two different ids are used: the pdev id finds the database row, and the pd id removes
        // the device from CoreAccount's collection.
        BindDevice bindDevice = Account.create().getBindDevice();
        // 查询已绑定的设备
        MyDevice myDevice = SQLiteDaoFactory.create().getMyDeviceDao()
                .queryBuilder().where(MyDeviceDao.Properties.Pdev_id.eq(bindDevice.getPdevId())).unique();
        // 删除成功后，把设备从本地删除
        if (myDevice != null) {
            CoreLogger.e("删除设备");
            SQLiteDaoFactory.create().getMyDeviceDao().delete(myDevice);
        }
        // 把设备从设备集合删除
        CoreAccount.removeDevice(bindDevice.getPdId());
        // The bind device is reset only after both of its ids have been read.
        bindDevice.init();
    }

    private void enterMainPager() {
        // The progress stays visible through the cleanup and the 500 ms delay, until the posted
        // runnable closes it.
        showNetworkProgress();
        initDevice();
        // The shared operation type and the no-admin deletion flag are set before the device pages
        // close, so later pages can read them.
        HandlerBindType.create().setOperationType(HandlerBindType.TYPE_VERIFICATION_DOOR_LOCK_COMMAND);
        // 标记为无管理员删除设备
        CoreAccount.create().setNoAdminDeleteDevice(true);
        Core.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                closeNetworkProgress();
                CoreAccount.finishAppointPager(DeviceManagementActivity.class);
                finish();
            }
        },500);
    }
}
