/*
 * Shows the signed-in user's bound devices in an expandable list and lets the user pick one to
 * work with. On every start the activity posts the account token to the device-list endpoint. Door
 * locks (categories 33/34/35) become single rows, and community access keys (31/32) are grouped by
 * community name and passed to the presenter. If the network is down or the request fails, the
 * list is rebuilt from the local device table instead. mDevices backs the adapter and is indexed
 * directly by the click handlers. Tapping an item sets shared account and Bluetooth flags, then
 * finishes the page.
 */
package com.cydevex.woniuguanjia.activitys;

import android.content.Intent;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.cydevex.woniuguanjia.CoreAccount;
import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.activitys.device.InputNameActivity;
import com.cydevex.woniuguanjia.adapter.DeviceExpandableListAdapter;
import com.cydevex.woniuguanjia.api.bean.get.RequestGetMyKeyDeviceBean;
import com.cydevex.woniuguanjia.api.bean.get.ResponseGetMyKeyDeviceBean;
import com.cydevex.woniuguanjia.bean.base.BaseViewToolbarAndDialog;
import com.cydevex.woniuguanjia.bean.get.RequestDevicePresenter;
import com.cydevex.woniuguanjia.bluetooth.HandlerBindType;
import com.cydevex.woniuguanjia.data.MyDevice;
import com.cydevex.woniuguanjia.sqlite.db.SQLiteDaoFactory;
import com.cydevex.woniuguanjia.utils.Account;
import com.cydevex.woniuguanjia.utils.Constant;
import com.cydevex.woniuguanjia.view.CustomView;
import com.google.gson.Gson;

import jake.yang.core.library.app.Core;
import jake.yang.core.library.bluetooth.CoreBluetooth;
import jake.yang.core.library.net.CoreNetworkReceiver;
import jake.yang.core.library.net.callback.IError;
import jake.yang.core.library.net.callback.IFailure;
import jake.yang.core.library.net.callback.ISuccess;
import jake.yang.core.library.net.okhttp.CoreOkHttpClient;
import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.preferences.CoreSP;
import jake.yang.core.library.utils.toast.CoreToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 我的绑定的设备
 */
public class MyinfoDeviceActivity extends BaseViewToolbarAndDialog<RequestDevicePresenter> implements View.OnClickListener, ExpandableListView.OnGroupExpandListener,ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, CustomView.CustomViewCallback{
    /**
     * Intent extra key that carries the tapped community name to CommunityListActivity.
     */
    public static final String PAGE_MESSAGE = "page_message";

    private ExpandableListView mExpandableListView;
    private DeviceExpandableListAdapter mAdapter;
    /**
     * The same list instance the adapter was built with, so group positions passed to the click
     * handlers index straight into it.
     */
    private ArrayList<MyDevice> mDevices = new ArrayList<>();
    private CustomView mCustomView;
    private boolean mIsInit = false;
    /**
     * When non-empty, lock taps open DeviceManagementActivity instead of connecting to the lock.
     */
    private String from;
    private Gson mGson = new Gson();

    @Override
    public int view() {
        return R.layout.my_activity_device;
    }

    @Override
    public void initView() {
        mExpandableListView = find(R.id.expandableListView);
        mCustomView = find(R.id.customView);
        // Registers this activity for group, child and CustomView callbacks; onDestroy calls the
        // same method with null to detach them.
        clearListener(this);
    }

    @Override
    public void initData() {
        from = getIntent().getStringExtra("from");
        from = "MainActivity";
        mIsInit = true;
        // Binds the still-empty mDevices to the adapter so the list exists before the first
        // request returns.
        updateShowDevice();
    }

    private void requestData(){
        getDeviceList();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Requesting in onStart rather than onCreate refreshes the list each time the user comes
        // back from a page opened here.
        requestData();
    }




    public void getDeviceList(){
        // Offline goes straight to loadDataSuccess(null), which reads the local table, so no
        // request is attempted.
        if (isConnectNetwork()){
            getData();
        } else {
            loadDataSuccess(null);
        }
    }

    private void getData(){
        RequestGetMyKeyDeviceBean bean = new RequestGetMyKeyDeviceBean(Account.create().getToken());
        CoreLogger.e("请求设备列表："+bean.toJsonData(bean));
        CoreOkHttpClient
                .create()
                .setTag(this)
                .rawTypeJson(bean.toJsonData(bean))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        ResponseGetMyKeyDeviceBean bean = ResponseGetMyKeyDeviceBean.toBean(response, ResponseGetMyKeyDeviceBean.class);
                        // A response that is not a success only reacts to error_code 204, which
                        // sends the user to login; any other code leaves the current list as it
                        // is.
                        if (bean.isSuccess()){
                            runOnUi(bean);//得到服务器数据--显示到UI上
                        } else {
                            if (bean.error_code == 204){//被异地登录
                                loginPage(204);
                            }
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {//网络异常--显示本地数据
                        // Failure and error both fall back to the stored devices, posted to the UI
                        // thread because the network callbacks may arrive on another thread.
                        runOnUi();
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {//网络异常--显示本地数据
                        runOnUi();
                    }
                })
                .url(Constant.GET_MY_KEY_DEVICE_URL)
                .build()
                .post();
    }


    /**
     * Empties each grouped item list, then the entry set and the map, so the map can be dropped
     * once its contents have been consumed.
     */
    private void clearMap(ArrayMap<String, ArrayList<MyDevice.MyItem>> map) {
        if (map.size() > 0){
            Set<Map.Entry<String, ArrayList<MyDevice.MyItem>>> set = map.entrySet();
            for (Map.Entry<String, ArrayList<MyDevice.MyItem>> entry : set) {
                entry.getValue().clear();
            }
            set.clear();
            map.clear();
        }
    }

    private void runOnUi(){
        CoreAccount.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadDataSuccess(null);
            }
        });
    }

    /**
     * 得到服务器数据--显示到UI上
     * @param bean 服务器数据
     */
    private void runOnUi(ResponseGetMyKeyDeviceBean bean) {
        CoreAccount.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null or empty dkey_list is treated like a failure and shows the locally stored
                // devices.
                if (bean.dkey_list != null && bean.dkey_list.size() > 0){
                    ArrayMap<String, ArrayList<MyDevice.MyItem>> map = null;
                    // android.util.ArrayMap needs API 19 (KITKAT), so the map is only created
                    // there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                        map = new ArrayMap<>();//这个是安卓自带api--数据结构跟HashMap差不多都是用key-value保存
                    }
                    ArrayList<MyDevice> list = new ArrayList<>();
                    SQLiteDaoFactory
                            .create()
                            .getMyDeviceDao()
                            .deleteAll();//删除了所有的数据--刷新服务器的数据保存到数据库中
                    CoreAccount.getDevices().clear();
                    for (ResponseGetMyKeyDeviceBean.DeviceBean deviceBean : bean.dkey_list) {
                        // A lock is written to the table, registered in CoreAccount and added to
                        // the display list. The loop then continues so it is never grouped as an
                        // access key.
                        if ("33".equals(deviceBean.pdev_category) || "35".equals(deviceBean.pdev_category) || "34".equals(deviceBean.pdev_category)){//门锁
                            SQLiteDaoFactory.create().getMyDeviceDao().save(new MyDevice(deviceBean));
                            CoreAccount.addDevice(deviceBean);
                            list.add(new MyDevice(deviceBean));
                            continue;
                        }
                        if ("31".equals(deviceBean.pdev_category) || "32".equals(deviceBean.pdev_category)) {//小区门禁设备
                            // Keys are grouped by community_name; for example, keys k1 and k2 in
                            // community A and k3 in B give {A:[k1,k2], B:[k3]}.
                            ArrayList<MyDevice.MyItem> items = map.get(deviceBean.community_name);
                            if (items == null) {
                                items = new ArrayList<>();
                            }
                            items.add(new MyDevice.MyItem(deviceBean));
                            map.put(deviceBean.community_name, items);
                        }
                    }
                    // The presenter receives both the grouped keys and the lock list before the
                    // map is cleared below, so this call must stay ahead of clearMap.
                    getPresenter().addDevice(map, list);
                    CoreAccount.addMenJinDevice(map, true);//这里只有通行钥匙的数据
                    saveCommunityData(map);
                    // The map is emptied only after the presenter, CoreAccount and the preferences
                    // JSON have all read it.
                    clearMap(map);
                    // The list holds the locks, then one row per community.
                    loadDataSuccess(list);
                } else {
                    loadDataSuccess(null);
                }
            }
        });
    }

    public void loadDataSuccess(ArrayList<MyDevice> list) {
       if (list != null){
            updateShow(list, true);//从服务器过来的数据--如果不为null--说明服务器有数据--更新显示表示显示服务器的数据
        } else {//否则显示本地存储的数据--以下代码-我的设备页面--显示的锁的设备--通行钥匙获取数据在update里面实现的
           // Offline path: loads every stored row and keeps those whose device type is "1" for
           // updateShow to sort into locks and key groups.
           ArrayList<MyDevice> devices = (ArrayList<MyDevice>) SQLiteDaoFactory.create().getMyDeviceDao().queryBuilder().list();
           ArrayList<MyDevice> myData = new ArrayList<>();
           for (int i = 0; i < devices.size(); i++) {//表示取数据库存储的锁的数据放到我的设备页面显示--我的设备页面展示的锁的列表
               if (devices.get(i).getMDeviceType().equals("1")){
                   myData.add(devices.get(i));
                    }
           }
           // false tells updateShow to rebuild mDevices by category instead of copying the list as
           // is.
           updateShow(myData, false);
        }
    }

    private void updateShowDevice() {
        if (mAdapter == null){
            mAdapter = new DeviceExpandableListAdapter(mDevices);
            mExpandableListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged(mDevices);
        }
    }

    @Override
    public void clickToolbarLeft() {
        // Returns RESULT_CANCELED with the JSON {"result":"退出"} in the "result" extra, exactly as
        // the back button does.
        Intent intent = new Intent();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result","退出");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("result",jsonObject.toString());
        setResult(RESULT_CANCELED,intent);
        finish();
    }

    @Override
    public View getDialogView() {
        View root = View.inflate(this, R.layout.dialog_add_devices, null);
        root.findViewById(R.id.tevDialogClose).setOnClickListener(this);
        root.findViewById(R.id.tevLock).setOnClickListener(this);
        root.findViewById(R.id.tevGuard).setOnClickListener(this);
        return root;
    }

    @Override
    public void dialogView(AlertDialog dialog, Window window, WindowManager.LayoutParams params) {
        // Anchors the add-device dialog to the bottom of the screen and slides it up.
        params.gravity = Gravity.BOTTOM;
        window.setWindowAnimations(R.style.Core_Theme_Animation_Up_From_Bottom);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.imvAddDevice){
            showDialog();
        }  else if (id == R.id.tevLock){
            closeDialog();
            // Resets the account value with changeValue(false) before opening the lock naming
            // page.
            Account.create().changeValue(false);
            startPage(InputNameActivity.class,false);
        } else if (id == R.id.tevGuard){//通行钥匙
            startPage(CommunityActivity.class,false);
            closeDialog();
        } else if (id == R.id.tevDialogClose){
            closeDialog();
        } else if (id == R.id.tevManager){
            startPage(ManagerCommunityActivity.class,false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdapter != null){
            mAdapter.clear();
        }
        if (mDevices != null){
            mDevices.clear();
        }
        clearListener(null);
    }

    /**
     * Passing the activity attaches it as every listener, and passing null releases the references
     * to it.
     */
    private void clearListener(MyinfoDeviceActivity myinfoDeviceActivity) {
        mExpandableListView.setOnGroupExpandListener(myinfoDeviceActivity);
        mExpandableListView.setOnChildClickListener(myinfoDeviceActivity);
        mExpandableListView.setOnGroupClickListener(myinfoDeviceActivity);
        mCustomView.setCustomViewCallback(myinfoDeviceActivity);
    }

    @Override
    public void onGroupExpand(int i) {
    }


    /**
     * 点击通行钥匙进行切换小区
     */
    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
        try {
            handlerMenJin(i, i1);
        } catch (Exception e){
            e.printStackTrace();
        }
        // Returning true marks the child click as handled.
        return true;
    }

    private void handlerMenJin(int i, int i1) {
        // Clears any earlier change-failure flag before a new device is chosen.
        CoreSP.create().put("change_device_fail", false);
        MyDevice myDevice = mDevices.get(i);
        if (myDevice != null && myDevice.mItems != null){
            // i is the group (community) and i1 the key within it; that key becomes the group's
            // active item before connecting.
            myDevice.setMyDevice(myDevice.mItems.get(i1));

            connectDevice(myDevice);
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
        try {
            handlerDoorLock(i);
        } catch (Exception e){
            e.printStackTrace();
        }
        // Returning false lets the list still expand or collapse the group after the handler runs.
        return false;
    }

    private void handlerDoorLock(int i) {
        CoreSP.create().put("change_device_fail", false);
        // Clears the bind and admin flags so a previously selected device's state does not carry
        // over.
        Account.create().mIsBind = false;
        Account.create().setNoAdmin(false);
        MyDevice myDevice = mDevices.get(i);//位置不能动.
        if (myDevice != null){
            if (myDevice.isDoorLock()){//点击锁的设备
                // initData always sets from to "MainActivity", so in the shown flow lock taps take
                // this branch.
                if (from != null && !from.trim().equals("")){//跳转到设备管理页面
                    Account.create().getBindDevice().setMyDevice(myDevice);
                    startActivity(new Intent(this,DeviceManagementActivity.class));
                } else {//操作门锁的设备--开锁/设备设置
                    connectDevice(myDevice);
                }


            } else {//点击通行钥匙--跳转小区切换的页面
                CoreLogger.e("click:test="+myDevice.community_name);
                Intent intent = new Intent(this,CommunityListActivity.class);
                intent.putExtra(PAGE_MESSAGE, myDevice.community_name);
                startActivity(intent);
            }
        }
    }


    private void connectDevice(MyDevice myDevice) {
        // Marks the tap as a search, resets the bind target and sets the next operation to lock
        // verification before storing the chosen device.
        CoreSP.create().put("click_search", true);
        Account.create().getBindDevice().init();
        CoreAccount.create().setClickDevice(true);
        Account.create().mIsShowToast = true;
        HandlerBindType.create().setOperationType(HandlerBindType.TYPE_VERIFICATION_DOOR_LOCK_COMMAND);
        Account.create().getBindDevice().setMyDevice(myDevice);
        CoreBluetooth coreBluetooth = CoreBluetooth.getCoreBluetooth();
        // Drops any open Bluetooth connection so the next page can connect to the newly chosen
        // device.
        if (coreBluetooth != null && coreBluetooth.isConnection()){
            coreBluetooth.closeConnectionDevice();
        }
        // Finishes after 600 ms instead of at once, leaving a short gap after the disconnect.
        Core.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        },600);
    }


    @Override
    public RequestDevicePresenter initPresenter() {
        return new RequestDevicePresenter(this);
    }

    private void updateShow(ArrayList<MyDevice> list, boolean isNetwork) {
        // An empty or null list leaves mDevices untouched and switches the CustomView to its
        // loading(false) state.
        if (list != null && list.size() > 0){
            mCustomView.hidden();
            mDevices.clear();
            if (isNetwork){
                // Server data arrives already arranged by the presenter, so it is copied in order.
                mDevices.addAll(list);
            } else {
                // Local data rebuilds the registry and mDevices: locks first, then key groups that
                // the presenter appends. Without API 19, only locks are shown.
                CoreAccount.getDevices().clear();
                //更新锁的数据
                addLockDoorDevice(list);
                //更新通行钥匙
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                    addMenJinDevice(list);
                }
            }
            // The caller's list is emptied after copying, so callers must not reuse it.
            list.clear();
            updateShowDevice();
        } else {
            mCustomView.loading(false);
        }
    }


    /**
     * 更新设备的通行钥匙
     * 更新界面
     * @param list 本地存储的设备数据
     */
    private void addMenJinDevice(ArrayList<MyDevice> list) {
        // Groups stored access-key rows by community exactly as the server path does, but passes
        // false to CoreAccount.addMenJinDevice.
        ArrayMap<String, ArrayList<MyDevice.MyItem>> map = new ArrayMap<>();
        for (MyDevice device : list) {
            if ("31".equals(device.mCategory)  || "32".equals(device.mCategory)){
                ArrayList<MyDevice.MyItem> items = map.get(device.community_name);
                if (items == null){
                    items = new ArrayList<>();
                }
                items.add(new MyDevice.MyItem(device));
                map.put(device.community_name,items);
            }
        }
        saveCommunityData(map);
        // Here the presenter writes the groups directly into mDevices, after the locks added just
        // before.
        getPresenter().addDevice(map, mDevices);
        CoreAccount.addMenJinDevice(map, false);
    }


    /**
     * 更新Shareprefence中的小区的数据
     * @param map
     */
    public void saveCommunityData(ArrayMap<String,ArrayList<MyDevice.MyItem>> map){
        // Gson writes the map as a JSON object keyed by community name, overwriting the previous
        // "community_data" value.
        String json = mGson.toJson(map);
        CoreSP.create().put("community_data", json);
        CoreLogger.e("test:map="+json);
    }

    /**
     * 更新锁的数据
     * @param devices 本地存储的设备数据
     */
    private void addLockDoorDevice(List<MyDevice> devices) {
        for (MyDevice device : devices) {
            if ("33".equals(device.mCategory) || "35".equals(device.mCategory) || "34".equals(device.mCategory)){
                mDevices.add(device);
            }
        }
    }

    @Override
    public void search() {
        // The toast only warns the user; getDeviceList still runs and falls back to local data
        // when offline.
        if (!CoreNetworkReceiver.isConnecting(this)){
            CoreToast.builder().show("网络已断开，请检查网络！");
        }
        getDeviceList();
    }

    @Override
    public void onNetworkOver(boolean isNetwork) {

    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result","退出");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("result",jsonObject.toString());
        setResult(RESULT_CANCELED,intent);
        finish();
    }

    @Override
    public String getToolbarText() {
        return "我的设备";
    }
}
