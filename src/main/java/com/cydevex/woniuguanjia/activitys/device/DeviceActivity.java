/*
 * Lists the user's devices in an expandable list. Door-lock devices appear as groups of their own,
 * and door-access devices are grouped by community name with their entries as children. initData
 * fills the list from the local database, and onStart decides whether to ask
 * RequestDevicePresenter for the server list. loadDataSuccess shows server data as it is, or,
 * given null, rereads the database and regroups it. Tapping a lock group opens
 * DeviceManagementActivity when the "from" extra is non-blank. Otherwise, tapping a lock group or
 * an access child loads the chosen device into the shared bind device, drops any Bluetooth
 * connection and closes after 600 ms.
 */
package com.cydevex.woniuguanjia.activitys.device;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;

import com.cydevex.woniuguanjia.CoreAccount;
import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.activitys.CommunityActivity;
import com.cydevex.woniuguanjia.activitys.CommunityListActivity;
import com.cydevex.woniuguanjia.activitys.DeviceManagementActivity;
import com.cydevex.woniuguanjia.activitys.ManagerCommunityActivity;
import com.cydevex.woniuguanjia.adapter.DeviceExpandableListAdapter;
import com.cydevex.woniuguanjia.bean.base.BaseViewToolbarAndDialog;
import com.cydevex.woniuguanjia.bean.get.RequestDevicePresenter;
import com.cydevex.woniuguanjia.bluetooth.HandlerBindType;
import com.cydevex.woniuguanjia.data.MyDevice;
import com.cydevex.woniuguanjia.sqlite.db.SQLiteDaoFactory;
import com.cydevex.woniuguanjia.utils.Account;
import com.cydevex.woniuguanjia.view.CustomView;
import com.google.gson.Gson;

import jake.yang.core.library.app.Core;
import jake.yang.core.library.bluetooth.CoreBluetooth;
import jake.yang.core.library.net.CoreNetworkReceiver;
import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.preferences.CoreSP;
import jake.yang.core.library.utils.toast.CoreToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的设备
 */
public class DeviceActivity extends BaseViewToolbarAndDialog<RequestDevicePresenter>
        implements View.OnClickListener, ExpandableListView.OnGroupExpandListener,
        ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener,
        CustomView.CustomViewCallback {
    /**
     * Backing list handed to the adapter. It is cleared and refilled, never replaced, so the
     * adapter keeps the same reference.
     */
    private ArrayList<MyDevice> mDevices = new ArrayList<>();
    private ExpandableListView mExpandableListView;
    private DeviceExpandableListAdapter mAdapter;
    private CustomView mCustomView;
    /**
     * Set in initData and cleared on its first use in onStart, so only the first start triggers a
     * server request unless the preference flag asks for one.
     */
    private boolean mIsInit = false;
    private Gson mGson = new Gson();
    /**
     * A non-blank value makes tapping a lock group open lock management instead of connecting.
     */
    private String from;
    private View mTevManager;
    public static final String PAGE_MESSAGE = "page_message";

    @Override
    public int view() {
        return R.layout.activity_device;
    }

    @Override
    public void initView() {
        // 添加设备图标
        find(R.id.imvAddDevice).setOnClickListener(this);
        mExpandableListView = find(R.id.expandableListView);
        mCustomView = find(R.id.customView);
        mTevManager = find(R.id.tevManager);
        // Registers this activity as the list, custom view and manager-button listener. onDestroy
        // calls the same method with null to detach them all.
        clearListener(this);
    }

    @Override
    public void initData() {
        from = getIntent().getStringExtra("from");
        mIsInit = true;
        data();
        // Binds the adapter even when the database is empty, so the list always has an adapter
        // over mDevices.
        updateShowDevice();
    }

    private void requestData() {
        getDeviceList();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When the "request_device_list" preference is true, the list is requested again and the
        // flag is reset to false. Otherwise the first start requests it, and later starts only
        // reload local data. For example, returning with an empty list and the flag false or
        // absent rereads the database through loadDataSuccess(null) without contacting the server.
        if (CoreSP.create().value("request_device_list") != null) {
            // 标记需要重新请求设备列表时刷新
            boolean isChange = (boolean) CoreSP.create().value("request_device_list");
            if (isChange) {
                requestData();
                CoreSP.create().put("request_device_list", false);
            } else {
                if (mIsInit) {
                    mIsInit = false;
                    requestData();
                } else {
                    if (mDevices != null && mDevices.size() <= 0) {
                        loadDataSuccess(null);
                    }
                }
            }
        } else {
            if (mIsInit) {
                mIsInit = false;
                requestData();
            } else {
                if (mDevices != null && mDevices.size() <= 0) {
                    loadDataSuccess(null);
                }
            }
        }
    }

    /**
     * 获取设备列表
     */
    public void getDeviceList() {
        // When offline, the page falls back to the local database instead of requesting.
        if (isConnectNetwork()) {
            getPresenter().request();
        } else {
            loadDataSuccess(null);
        }
    }

    /**
     * A non-null list is server data and is copied as it is. A null list reads every MyDeviceDao
     * row and splits it into lock and access groups.
     */
    public void loadDataSuccess(ArrayList<MyDevice> data) {
        if (data != null) { // 服务器数据
            updateShow(data, true);
        } else {        // 本地数据
            ArrayList<MyDevice> devices = (ArrayList<MyDevice>) SQLiteDaoFactory.create()
                    .getMyDeviceDao().queryBuilder().list();
            updateShow(devices, false);
        }
    }

    /**
     * 初始化数据
     */
    public void data() {
        ArrayList<MyDevice> devices = (ArrayList<MyDevice>) SQLiteDaoFactory.create()
                .getMyDeviceDao().queryBuilder().list();
        // An empty database here shows the loading state with true, while updateShow passes false.
        if (devices != null && devices.size() > 0) {
            mCustomView.hidden();
            mDevices.clear();
            // CoreAccount's collection is emptied before addLockDoorDevice refills it, so it holds
            // only the lock devices just read.
            CoreAccount.getDevices().clear();
            addLockDoorDevice(devices);
            addMenJinDevice(devices);
            // Only the query result is cleared. mDevices still holds the device objects.
            devices.clear();
            updateShowDevice();
        } else {
            mCustomView.loading(true);
        }
    }

    private void updateShowDevice() {
        // The adapter is created once, and later calls hand the same list to notifyDataSetChanged.
        if (mAdapter == null) {
            mAdapter = new DeviceExpandableListAdapter(mDevices);
            mExpandableListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged(mDevices);
        }
    }

    @Override
    public void clickToolbarLeft() {
        finish();
    }

    @Override
    public View getDialogView() {
        View view = View.inflate(this, R.layout.dialog_add_devices, null);
        view.findViewById(R.id.tevDialogClose).setOnClickListener(this);    // 关闭弹出框
        view.findViewById(R.id.tevLock).setOnClickListener(this);       // 门锁
        view.findViewById(R.id.tevGuard).setOnClickListener(this);      // 门禁
        return view;
    }

    @Override
    public void dialogView(final AlertDialog dialog, final Window window, WindowManager.LayoutParams attr) {
        // Anchors the add-device dialog to the bottom of the screen and slides it up.
        attr.gravity = Gravity.BOTTOM;
        window.setWindowAnimations(R.style.Core_Theme_Animation_Up_From_Bottom);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imvAddDevice) {        // 显示添加设备弹出框
            showDialog();
        } else if (id == R.id.tevLock) {                       // 点击门锁
            closeDialog();
            Account.create().changeValue(false);
            startPage(InputNameActivity.class, false);

        } else if (id == R.id.tevGuard) {                      // 点击门禁
            startPage(CommunityActivity.class, false);
            closeDialog();

        } else if (id == R.id.tevDialogClose) {               // 关闭弹出框
            closeDialog();
        } else if (id == R.id.tevManager) {
            startPage(ManagerCommunityActivity.class, false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the adapter and list and detaches every listener, so the views stop referring to
        // this activity.
        if (mAdapter != null) {
            mAdapter.clear();
        }
        if (mDevices != null) {
            mDevices.clear();
        }
        clearListener(null);
    }

    private void clearListener(DeviceActivity activity) {
        mExpandableListView.setOnGroupExpandListener(activity);
        mExpandableListView.setOnChildClickListener(activity);
        mExpandableListView.setOnGroupClickListener(activity);
        mCustomView.setCustomViewCallback(activity);
        mTevManager.setOnClickListener(activity);
    }

    @Override
    public void onGroupExpand(int groupPosition) {
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Exceptions from bad positions are printed and swallowed. Returning true marks the child
        // click as handled.
        try {
            handlerMenJin(groupPosition, childPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private void handlerMenJin(int groupPosition, int childPosition) {
        CoreSP.create().put("change_device_fail", false);
        // groupPosition indexes mDevices, and childPosition picks the entry from that group's
        // mItems. The entry is set on the group device before connecting.
        MyDevice device = (MyDevice) mDevices.get(groupPosition);
        if (device != null && device.mItems != null) {
            device.setMyDevice(device.mItems.get(childPosition));
            connectDevice(device);
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returns false, so the list still expands or collapses the group after this handler runs.
        boolean ret = false;
        try {
            handlerDoorLock(groupPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private void handlerDoorLock(int groupPosition) {
        // Resets the change_device_fail preference and the Account bind and no-admin flags before
        // either route is taken.
        CoreSP.create().put("change_device_fail", false);
        Account.create().mIsBind = false;
        Account.create().setNoAdmin(false);
        MyDevice device = mDevices.get(groupPosition);
        if (device != null) {
            if (device.isDoorLock()) {  // 门锁
                // An absent or all-space "from" takes the connect path.
                if (from != null && !from.trim().equals("")) {
                    // 设置值
                    Account.create().getBindDevice().setMyDevice(device);
                    // 进入门锁管理页面
                    startActivity(new Intent(this, DeviceManagementActivity.class));
                } else {
                    connectDevice(device);
                }

            } else {
                // 门禁进入小区列表
                CoreLogger.e("click:test=" + device.community_name);
                // Access groups open the community list, passing the group's community name under
                // PAGE_MESSAGE.
                Intent intent = new Intent(this, CommunityListActivity.class);
                intent.putExtra(PAGE_MESSAGE, device.community_name);
                startActivity(intent);
            }
        }
    }

    private void connectDevice(MyDevice device) {
        // Sets shared state for the page this activity returns to: the click_search preference,
        // the click flag, the toast flag and the verification operation type. The bind device is
        // reset and then given the tapped device.
        CoreSP.create().put("click_search", true);
        Account.create().getBindDevice().init();
        CoreAccount.create().setClickDevice(true);
        Account.create().mIsShowToast = true;
        HandlerBindType.create().setOperationType(HandlerBindType.TYPE_VERIFICATION_DOOR_LOCK_COMMAND);
        Account.create().getBindDevice().setMyDevice(device);
        // 判断蓝牙是否已经连接
        CoreBluetooth bluetooth = CoreBluetooth.getCoreBluetooth();
        // Any current Bluetooth connection is closed before the page finishes.
        if (bluetooth != null && bluetooth.isConnection()) {
            bluetooth.closeConnectionDevice();
        }
        // Finishes after 600 ms, leaving the selection held in Account.
        Core.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DeviceActivity.this.finish();
            }
        }, 600);
    }

    @Override
    public RequestDevicePresenter initPresenter() {
        return new RequestDevicePresenter(this);
    }

    private void updateShow(ArrayList<MyDevice> devices, boolean isServer) {
        // A null or empty input leaves mDevices as it was and shows the loading state with false.
        if (devices != null && devices.size() > 0) {   // 有数据
            mCustomView.hidden();
            mDevices.clear();
            // Server data goes straight into mDevices without touching CoreAccount. Local data is
            // regrouped, and CoreAccount's devices are rebuilt.
            if (isServer) { // 服务器数据
                mDevices.addAll(devices);
            } else {
                CoreAccount.getDevices().clear();
                addLockDoorDevice(devices);
                addMenJinDevice(devices);
            }
            // The caller's list is emptied after copying, so callers must not reuse it.
            devices.clear();
            updateShowDevice();
        } else {
            mCustomView.loading(false);
        }
    }


    /**
     * Groups category 31 and 32 devices by community_name, with one MyItem child per device. For
     * example, two rows in community A and one in B give A with 2 items and B with 1. The map is
     * then saved to preferences, turned into list groups by the presenter, and passed to
     * CoreAccount.
     */
    private void addMenJinDevice(ArrayList<MyDevice> devices) {
        // 存储门禁设备
        ArrayMap<String, ArrayList<MyDevice.MyItem>> menJinMap = new ArrayMap<>();
        for (MyDevice myDevice : devices) {
            // 门禁和门前设备添加到集合
            if ("31".equals(myDevice.mCategory) || "32".equals(myDevice.mCategory)) {
                ArrayList<MyDevice.MyItem> items = menJinMap.get(myDevice.community_name);
                // A new list is made only for a community's first device. Later devices append to
                // that list, and put stores the same list again.
                if (items == null) {
                    items = new ArrayList<>();
                }
                // 生成二级 列表选项
                MyDevice.MyItem item = new MyDevice.MyItem(myDevice);
                items.add(item);
                menJinMap.put(myDevice.community_name, items);
            }
        }

        // 保存小区数据
        saveCommunityData(menJinMap);
        // 添加门禁到一级展示列表
        getPresenter().addDevice(menJinMap, mDevices);
        // 添加门禁号到小区对应的门
        CoreAccount.addMenJinDevice(menJinMap, false);
    }

    public void saveCommunityData(ArrayMap<String, ArrayList<MyDevice.MyItem>> map) {
        // Serialises the whole map to JSON under "community_data", replacing any earlier value.
        String ret = mGson.toJson(map);
        CoreSP.create().put("community_data", ret);
        CoreLogger.e("test:map=" + ret);
    }

    private void addLockDoorDevice(List<MyDevice> devices) {
        // Category 33, 34 and 35 devices go into both CoreAccount and mDevices in database order.
        // addLockDoorDevice runs before addMenJinDevice, so lock groups come before access groups.
        for (MyDevice myDevice : devices) {
            // 门锁类设备(33、34、35)
            if ("33".equals(myDevice.mCategory) || "35".equals(myDevice.mCategory)
                    || "34".equals(myDevice.mCategory)) {
                // 添加设备到集合
                CoreAccount.addDevice(myDevice);
                mDevices.add(myDevice);
            }
        }
    }

    @Override
    public void search() {
        // Offline only adds a toast, because getDeviceList itself falls back to local data.
        if (!CoreNetworkReceiver.isConnecting(this)) {
            CoreToast.builder().show("网络已断开，请检查网络！");
        }
        getDeviceList();
    }

    /**
     * 界面顶部的标题
     */
    @Override
    public String getToolbarText() {
        return "我的设备";
    }

    @Override
    public void onNetworkOver(boolean returnSuccess) {

    }
}
