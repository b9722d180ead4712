/*
 * Shows the devices in the user's buildings as a grid of checkboxes and turns the checked ones
 * into community Bluetooth key data. The buildings JSON, left under the "data" preference by the
 * key-distribution screen, is sent to the presenter, which calls back networkBuildingSuccess or
 * networkBuildingFail. Each row's Bean starts checked, and the adapter flips it when its checkbox
 * is clicked. On Next, the checked beans are stamped with the community id and saved as JSON under
 * community_bluetooth_key_data. The key-distribution screen is then closed and the bind page
 * opens.
 */
package com.cydevex.woniuguanjia.activitys;

import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.cydevex.woniuguanjia.CoreAccount;
import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.activitys.bind.bluetooth.community.BindCommunityBluetoothKeyActivity;
import com.cydevex.woniuguanjia.api.bean.get.AuthorizationDevicePresenter;
import com.cydevex.woniuguanjia.api.bean.get.ResponseGetUserBuildingBean;
import com.cydevex.woniuguanjia.bean.base.BaseViewToolbar;
import com.cydevex.woniuguanjia.bluetooth.BluetoothScanDispatch;
import com.cydevex.woniuguanjia.bluetooth.HandlerBindType;
import com.cydevex.woniuguanjia.bluetooth.callback.SwitchClickCallback;
import com.cydevex.woniuguanjia.utils.Account;
import com.google.gson.Gson;

import jake.yang.core.library.app.Core;
import jake.yang.core.library.bluetooth.CoreBluetooth;
import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.preferences.CoreSP;
import jake.yang.core.library.utils.toast.CoreToast;

import java.util.ArrayList;
import java.util.List;

public class AuthorizationDeviceActivity extends BaseViewToolbar<AuthorizationDevicePresenter> implements SwitchClickCallback, View.OnClickListener {


    /**
     * Flat per-device record copied from a server Pdev. Gson serializes its fields by name, so
     * renaming a field changes the stored JSON.
     */
    public static class Bean {
        //楼栋id
        public int building_id;
        //楼栋名称
        public String building_name;
        //单元
        public String entrance;
        //楼层
        public String floor;
        //门牌
        public String door;
        //设备ID
        public String pdevId;
        //pdev_category设备类型
        public String pdev_category;
        //pdev_mac设备蓝牙mac
        public String pdev_mac;
        //设备名称
        public String name;
        //开关状态
        public boolean isCheck = true;
        /**
         * Stays 0 until saveValue fills it just before serialization.
         */
        public int communityId;

        public Bean(ResponseGetUserBuildingBean.Pdev pdev) {
            this.name = pdev.pdev_name;
            this.pdevId = pdev.pdev_id;
            this.pdev_category = pdev.pdev_category;
            this.pdev_mac = pdev.pdev_mac;
            this.building_id = pdev.building_id;
            this.building_name = pdev.building_name;
            this.entrance = pdev.entrance;
            this.floor = pdev.floor;
            this.door = pdev.door;
        }

        /**
         * Stores the given community id on the bean; saveValue calls this for every bean, whether
         * checked or not.
         */
        public void setCommunityBluetoothDkey(int communityId) {

            this.communityId = communityId;
        }
    }

    /**
     * Every device returned, in server order. The adapter reads its rows from this list, and
     * checkbox positions index into it.
     */
    ArrayList<Bean> mBeans = new ArrayList<>();

    private static class ViewHolder {
        public TextView tevTitle;
        public AppCompatCheckBox checkBox;
    }

    private GridView mGridView;
    /**
     * Meant to hold the checked devices only; saveValue rebuilds it from mBeans before it is
     * serialized.
     */
    private List<Bean> mDevice = new ArrayList<>();
    private GridViewAdapter mAdapter;
    private int mCommunityId;
    private String mCommunityPhone;
    private String mCommunityDkey;
    private TextView mMTevContent;
    private Button mTevContent;


    @Override
    public void clickToolbarLeft() {
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Uses the same preference keys as AddCommunityBluetoothKeyActivity. The null checks avoid
        // unboxing a missing id into int, which would throw.
        if (CoreSP.create().value("pager_community_id") != null) {
            mCommunityId = (int) CoreSP.create().value("pager_community_id");//小区ID
        }
        if (CoreSP.create().value("dispense_phone") != null) {
            mCommunityPhone = (String) CoreSP.create().value("dispense_phone"); //存储最后一次分发用户的手机号
        }
        if (CoreSP.create().value("pager_community_dkey") != null) {
            mCommunityDkey = (String) CoreSP.create().value("pager_community_dkey");//小区网关DKEY
        }

        CoreLogger.e("test:communityId=" + mCommunityId);
        CoreLogger.e("test:mCommunityDkey=" + mCommunityDkey);

        super.onCreate(savedInstanceState);
    }

    @Override
    public int view() {
        return R.layout.activity_authorization_device;
    }

    @Override
    public void initView() {
        mGridView = find(R.id.gridView);
        Button butNext = find(R.id.butNext);
        mMTevContent = find(R.id.tevContent);
        butNext.setOnClickListener(this);

    }

    /**
     * Without a stored "data" value no request is made and the grid stays empty; the adapter is
     * attached either way.
     */
    @Override
    public void initData() {
        String data;
        if (CoreSP.create().value("data") != null) {
            data = (String) CoreSP.create().value("data");
            showNetworkProgress();
            getPresenter().requestBuilding(data);
        }

        updateUi();
    }

    /**
     * The first call creates and attaches the adapter; later calls just refresh it from mBeans.
     */
    private void updateUi() {
        if (mAdapter == null) {
            mAdapter = new GridViewAdapter();
            mGridView.setAdapter(mAdapter);
            mAdapter.setSwitchClickCallback(this);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 接口返回用户所拥有的设备
     */
    public void networkBuildingSuccess(ArrayList<ResponseGetUserBuildingBean.Pdev> list) {
        // Each server device becomes a checked Bean. A null or empty list leaves the empty-state
        // text unchanged.
        if (list != null && list.size() > 0) {
            for (ResponseGetUserBuildingBean.Pdev pdev : list) {
                mBeans.add(new Bean(pdev));
            }
        }

        if (mBeans != null && mBeans.size() > 0) {
            mMTevContent.setVisibility(View.GONE);
            // mDevice receives every device here, but saveValue replaces it with only the checked
            // ones before anything is saved.
            mDevice.addAll(mBeans);
        }

        closeNetworkProgress();
        updateUi();
    }

    /**
     * A failure only hides the progress; the grid keeps whatever it already shows.
     */
    public void networkBuildingFail() {
        closeNetworkProgress();

    }

    @Override
    public void onNetworkOver(boolean isShow) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDevice.clear();
        mBeans.clear();
        // With the callback detached, later checkbox clicks no longer change any bean.
        if (mAdapter != null) mAdapter.setSwitchClickCallback(null);
    }

    @Override
    public void changed(int index, boolean isCheck) {
        CoreLogger.e("test:isCheck=" + isCheck + " position=" + index);
    }

    @Override
    public AuthorizationDevicePresenter initPresenter() {
        return new AuthorizationDevicePresenter(this);
    }

    @Override
    public void onClick(View v) {
        // With no devices at all, the empty-state text is shown. Otherwise the selection is saved
        // first, and the bind flow starts only if at least one device is checked. Example: with
        // three devices and one of them unchecked, mDevice and the JSON end up with two.
        if (mBeans != null && mBeans.size() > 0) {
            saveValue();
            if (mDevice.size() > 0) {
                bindBluetoothKey();
            } else {
                CoreToast.builder().show("请先选择设备！");
            }
        } else {
            mMTevContent.setVisibility(View.VISIBLE);
            CoreToast.builder().show("暂无可选设备！");
        }
    }

    /**
     * 保存选中设备的数据
     */
    private void saveValue() {
        // This also writes the JSON and sets the community key flag on Account when nothing is
        // checked, in which case Gson writes an empty array.
        mDevice.clear();
        for (Bean ble : mBeans) {
            ble.setCommunityBluetoothDkey(mCommunityId);
            if (ble.isCheck) mDevice.add(ble);
        }
        Gson gson = new Gson();
        String json = gson.toJson(mDevice);

        CoreSP.create().put("community_bluetooth_key_data", json);
        Account.create().setCommunityBluetoothKey(true);
    }


    /**
     * 分发钥匙,将钥匙数据写入蓝牙
     */
    private void bindBluetoothKey() {
        // Follows the same steps as the super-key bind in AddCommunityBluetoothKeyActivity. It
        // also asks CoreAccount to finish that screen before the bind page is posted, 500 ms
        // later, on Core's handler.
        HandlerBindType.create().setOperationType(HandlerBindType.TYPE_BIND_BLUETOOTH_KEY_COMMAND);

        if (CoreBluetooth.getCoreBluetooth() != null) {
            disConnectBluetooth();
        }
        BluetoothScanDispatch.clearBindDevice();

        //跳转绑定钥匙页面
        CoreSP.create().put("bind_device", true);
        CoreAccount.finishAppointPager(AddCommunityBluetoothKeyActivity.class);//Finish
        Core.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startPage(BindCommunityBluetoothKeyActivity.class);
            }
        }, 500);
    }

    @Override
    public String getToolbarText() {
        return "授权设备";
    }

    /**
     * Grid adapter over mBeans that also acts as the click listener for every row's checkbox.
     */
    private class GridViewAdapter extends BaseAdapter implements View.OnClickListener {

        private SwitchClickCallback mSwitchClickCallback;


        @Override
        public int getCount() {
            return mBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return mBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View view;
            // Rows are recycled through the ViewHolder tag, so the checkbox listener is attached
            // only once, when a row is inflated.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = View.inflate(parent.getContext(), R.layout.item_grid, null);
                viewHolder.tevTitle = view.findViewById(R.id.tevTitle);
                viewHolder.checkBox = view.findViewById(R.id.cexSelect);
                viewHolder.checkBox.setOnClickListener(this);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }

            Bean bean = mBeans.get(position);
            viewHolder.checkBox.setChecked(bean.isCheck);
            // The position tag is reset on every bind, so a recycled checkbox always refers to the
            // row it currently shows.
            viewHolder.checkBox.setTag(position);
            viewHolder.tevTitle.setText(bean.name);
            return view;
        }

        @Override
        public void onClick(View v) {
            // Flips the bean's isCheck to follow the checkbox and reports the change; with no
            // callback set, the bean is left unchanged.
            if (mSwitchClickCallback != null) {
                int position = (int) v.getTag();
                Bean who = mBeans.get(position);
                who.isCheck = !who.isCheck;
                mSwitchClickCallback.changed(position, who.isCheck);
            }
        }

        private void setSwitchClickCallback(SwitchClickCallback switchClickCallback) {
            mSwitchClickCallback = switchClickCallback;
        }
    }
}
