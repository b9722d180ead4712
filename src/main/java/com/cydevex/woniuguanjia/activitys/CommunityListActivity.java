/*
 * Shows a two-pane picker for one community: the left list holds building names, and the right
 * list holds entrances as header rows, each followed by its unit rows. onCreate reads a JSON map
 * of community name to records from preferences and takes the list under the title passed in the
 * intent. getBuildingData groups that list by building, and addUnitData groups the first
 * building's records by entrance. Tapping a building regroups the right pane. Tapping a unit
 * builds a MyDevice from that record, sets the shared account and Bluetooth state for a door-lock
 * verification command, closes any live connection and finishes the screens.
 */
package com.cydevex.woniuguanjia.activitys;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cydevex.woniuguanjia.CoreAccount;
import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.activitys.base.ToolbarActivity;
import com.cydevex.woniuguanjia.activitys.device.DeviceActivity;
import com.cydevex.woniuguanjia.bluetooth.HandlerBindType;
import com.cydevex.woniuguanjia.data.CommunityData;
import com.cydevex.woniuguanjia.data.CommunityName;
import com.cydevex.woniuguanjia.data.MyDevice;
import com.cydevex.woniuguanjia.utils.Account;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import jake.yang.core.library.app.Core;
import jake.yang.core.library.bluetooth.CoreBluetooth;
import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.preferences.CoreSP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * @Description: 小区列表
 */
public class CommunityListActivity extends ToolbarActivity {

    private Gson mGson = new Gson();

    /**
     * The whole preference payload, keyed by community name; it stays null when nothing is stored
     * under community_data.
     */
    private HashMap<String, List<CommunityData>> mMap;

    /**
     * Records of the community named by the intent; null when mMap is null or lacks that key,
     * which leaves both panes empty.
     */
    private List<CommunityData> mList;

    private String mTitleName;

    private ListView mLivLeft;

    private ListView mLivRight;

    private LeftAdapter mLeftAdapter;

    private RightAdapter mRightAdapter;

    /**
     * Distinct building names in first-seen order; a name's mPosition equals its own index while
     * selected and becomes -1 once another building is tapped.
     */
    private List<CommunityName> mBindingNameList;

    /**
     * Flat rows for the right pane: for each entrance, one TYPE_ITEM_TITLE header followed by that
     * entrance's records.
     */
    private List<CommunityData> mUnitNameList;

    /**
     * Building name to its records, rebuilt by getBuildingData.
     */
    private Map<String, List<CommunityData>> mBindingNameMap;

    /**
     * Entrance to its records for the selected building, rebuilt by addUnitData.
     */
    private Map<String, List<CommunityData>> mUnitNameMap;

    private int mPosition;

    /**
     * Index of the last tapped building; it starts at 0 because onCreate preselects the first
     * building.
     */
    private int mPrePosition = 0;

    /**
     * View types returned by RightAdapter.getItemViewType; TYPE_NUM is how many there are.
     */
    public static final int TYPE_ITEM_TITLE = 0;

    public static final int TYPE_ITEM_CONTENT = 1;

    public static final int TYPE_NUM = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Title and records are read before super.onCreate, so they are ready for any overridden
        // callback it runs, such as getToolbarText.
        if (CoreSP.create().value("community_data") != null) {
            String dataStr = (String) CoreSP.create().value("community_data");
            // The anonymous TypeToken keeps the generic map type, so Gson builds lists of
            // CommunityData rather than untyped maps.
            mMap = mGson.fromJson(dataStr, new TypeToken<HashMap<String, List<CommunityData>>>() {
            }.getType());
        }
        mTitleName = getIntent().getStringExtra("page_message");
        if (mMap != null) {
            mList = mMap.get(mTitleName);
        }
        super.onCreate(savedInstanceState);

        mBindingNameList = new ArrayList<>();
        mUnitNameList = new ArrayList<>();
        mBindingNameMap = new HashMap<>();
        mUnitNameMap = new HashMap<>();

        //设置数据
        getBuildingData();
        //左边
        updateLeft();
        // mLivLeft is set by initView, so it exists here. With no buildings, the right adapter is
        // never created and the right pane stays empty.
        mLivLeft.setSelection(0);
        //右边
        if (mBindingNameList.size() > 0) {
            // Fills the right pane from the first building's records, to match its preselected
            // highlight.
            addUnitData(mBindingNameMap.get(mBindingNameList.get(0).mName));
            updateRight();
        }
    }

    /**
     * Groups mList by building_name in one pass: a building's first record creates its list and
     * adds a CommunityName, and later records are appended. E.g. buildings 1, 2, 1 give names [1,
     * 2] and map 1 to two records and 2 to one.
     */
    private void getBuildingData() {
        mBindingNameList.clear();
        mBindingNameMap.clear();
        if (mList != null) {
            for (CommunityData communityData : mList) {
                List<CommunityData> data = mBindingNameMap.get(communityData.building_name);
                if (data == null) {
                    data = new ArrayList<>();
                    data.add(communityData);
                    mBindingNameMap.put(communityData.building_name, data);
                    CommunityName communityName = new CommunityName(communityData.building_name);
                    mBindingNameList.add(communityName);
                } else {
                    data.add(communityData);
                }
            }
        }
    }

    @Override
    public void clickToolbarLeft() {
        finish();
    }

    @Override
    public void initData() {

    }

    @Override
    public String getToolbarText() {
        return mTitleName;
    }

    @Override
    public int view() {
        return R.layout.activity_community_list;
    }

    @Override
    public void initView() {
        mLivLeft = find(R.id.livLeft);
        mLivRight = find(R.id.livRight);
    }

    /**
     * Only the first call creates the adapter and the click listener; later calls just refresh the
     * rows.
     */
    private void updateLeft() {
        if (mLeftAdapter == null) {
            mLeftAdapter = new LeftAdapter();
            mLivLeft.setAdapter(mLeftAdapter);
            if (mBindingNameList.size() > 0) {
                // Marks the first building as selected, in step with mPrePosition starting at 0.
                mBindingNameList.get(0).mPosition = 0;
            }
            mLivLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mPosition = position;
                    // Re-tapping the selected building does nothing. Otherwise the old name is
                    // reset to -1 and the new one gets its own index, so getView highlights only
                    // the new row.
                    if (mPosition != mPrePosition) {
                        CommunityName preCommunityName = mBindingNameList.get(mPrePosition);
                        if (preCommunityName != null) {
                            preCommunityName.mPosition = -1;
                        }
                        CommunityName communityName = mBindingNameList.get(position);
                        communityName.mPosition = position;
                        mLeftAdapter.notifyDataSetChanged();

                        List<CommunityData> data = mBindingNameMap.get(mBindingNameList.get(position).mName);
                        addUnitData(data);
                        updateRight();
                    }
                    mPrePosition = mPosition;
                }
            });
        } else {
            mLeftAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Regroups records by entrance, keeping first-seen entrance order, then flattens them. E.g.
     * entrances A, B, A give [title A, rec1, rec3, title B, rec2]. Null or empty input leaves the
     * previous rows in place.
     */
    private void addUnitData(List<CommunityData> childDatas) {
        if (childDatas != null && childDatas.size() > 0) {
            mUnitNameList.clear();
            mUnitNameMap.clear();
            List<String> keys = new ArrayList<>();
            for (CommunityData data : childDatas) {
                List<CommunityData> communityData = mUnitNameMap.get(data.entrance);
                if (communityData == null) {
                    communityData = new ArrayList<>();
                    communityData.add(data);
                    mUnitNameMap.put(data.entrance, communityData);
                    keys.add(data.entrance);
                } else {
                    communityData.add(data);
                }
            }
            if (keys.size() > 0) {
                for (String key : keys) {
                    // Header row for this entrance; getView draws TYPE_ITEM_TITLE rows from their
                    // entrance field.
                    mUnitNameList.add(new CommunityData(TYPE_ITEM_TITLE, key));
                    List<CommunityData> communityData = mUnitNameMap.get(key);
                    mUnitNameList.addAll(communityData);
                }
            }
        }
    }

    private void updateRight() {
        if (mRightAdapter == null) {
            mRightAdapter = new RightAdapter();
            mLivRight.setAdapter(mRightAdapter);
            // Only unit rows reach this listener, because isEnabled returns false for header rows.
            mLivRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    handler(position);
                    closePager();
                }
            });
        } else {
            mRightAdapter.notifyDataSetChanged();
        }
    }

    private class LeftAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mBindingNameList.size();
        }

        @Override
        public CommunityName getItem(int position) {
            return mBindingNameList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LeftViewHolder leftViewHolder;
            if (convertView == null) {
                leftViewHolder = new LeftViewHolder();
                // Each row view is inflated once, and its TextView is cached in the tag for reuse.
                convertView = View.inflate(parent.getContext(), R.layout.item_building, null);
                leftViewHolder.tevBuilding = convertView.findViewById(R.id.tevBuilding);
                convertView.setTag(leftViewHolder);
            } else {
                leftViewHolder = (LeftViewHolder) convertView.getTag();
            }
            CommunityName communityName = mBindingNameList.get(position);
            // A row is highlighted only when its stored mPosition equals its index; -1 never
            // matches.
            if (communityName.mPosition == position) {
                leftViewHolder.tevBuilding.setBackgroundColor(getResources().getColor(R.color.color_white_select));
            } else {
                leftViewHolder.tevBuilding.setBackgroundColor(getResources().getColor(R.color.color_normal_select));
            }
            leftViewHolder.tevBuilding.setText(communityName.mName);
            return convertView;
        }
    }

    private class RightAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mUnitNameList == null ? 0 : mUnitNameList.size();
        }

        @Override
        public CommunityData getItem(int position) {
            return mUnitNameList == null ? null : mUnitNameList.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            // A null row is treated as a header.
            return mUnitNameList.get(position) == null ? TYPE_ITEM_TITLE : mUnitNameList.get(position).mType;
        }

        @Override
        public int getViewTypeCount() {
            return mUnitNameList == null ? 0 : TYPE_NUM;
        }

        @Override
        public boolean isEnabled(int position) {
            return getItemViewType(position) != TYPE_ITEM_TITLE && super.isEnabled(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Title and content rows inflate different layouts; ListView recycles convertView
            // within one view type, so a reused view's tag matches this branch.
            if (getItemViewType(position) == TYPE_ITEM_TITLE) {
                RightViewHolder viewHolder = new RightViewHolder();
                if (convertView == null) {
                    convertView = View.inflate(parent.getContext(), R.layout.item_right_title, null);
                    viewHolder.tevGroupName = convertView.findViewById(R.id.tevGroupName);
                    viewHolder.tevNum = convertView.findViewById(R.id.tevNum);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (RightViewHolder) convertView.getTag();
                }
                CommunityData data = mUnitNameList.get(position);
                // The entrance value public shows a fixed common-door label; any other entrance is
                // formatted with a unit suffix.
                if ("public".equals(data.entrance)) {
                    viewHolder.tevGroupName.setText("公共门");
                } else {
                    viewHolder.tevGroupName.setText(String.format(Locale.CHINA, "%s 单元", data.entrance));
                }
            } else if (getItemViewType(position) == TYPE_ITEM_CONTENT) {
                RightViewHolder viewHolder = new RightViewHolder();
                if (convertView == null) {
                    convertView = View.inflate(parent.getContext(), R.layout.item_right_content, null);
                    viewHolder.tevUnit = convertView.findViewById(R.id.tevUnit);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (RightViewHolder) convertView.getTag();
                }
                CommunityData data = mUnitNameList.get(position);
                viewHolder.tevUnit.setText(data.mName);
            }
            return convertView;
        }
    }

    private void handler(int position) {
        CoreLogger.e("test:item=" + mUnitNameList.get(position).mName);
        handlerMenJin(position);
    }

    /**
     * Asks CoreAccount to finish DeviceActivity, then finishes this screen.
     */
    private void closePager() {
        //关闭小区列表
        CoreAccount.finishAppointPager(DeviceActivity.class);
        finish();
    }

    /**
     * 连接所选的门禁设备
     */
    private void handlerMenJin(int position) {
        // Resets the stored change-failure flag before a new device is chosen.
        CoreSP.create().put("change_device_fail", false);
        // The record at the tapped row becomes the device's community data.
        CommunityData data = mUnitNameList.get(position);
        if (data != null) {
            MyDevice myDevice = new MyDevice();
            myDevice.setCommunityData(data);
            connectDevice(myDevice);
        }
    }

    /**
     * Prepares shared singletons for the next connection: it resets the bound device, sets the
     * click and toast flags, selects the door-lock verification command and stores the chosen
     * device. It closes any open Bluetooth link, which the step comment ties to connecting the new
     * device, then posts finish 500 ms later on the core handler.
     */
    private void connectDevice(MyDevice d) {
        CoreSP.create().put("click_search", true);
        //初始化绑定设备
        Account.create().getBindDevice().init();
        CoreAccount.create().setClickDevice(true);
        //设置打开门成功或者失败toast
        Account.create().mIsShowToast = true;
        //设置操作类型，为连接
        HandlerBindType.create().setOperationType(HandlerBindType.TYPE_VERIFICATION_DOOR_LOCK_COMMAND);
        Account.create().getBindDevice().setMyDevice(d);
        //先断开之前的连接，方便连接新设备
        CoreBluetooth coreBluetooth = CoreBluetooth.getCoreBluetooth();
        if (coreBluetooth != null && coreBluetooth.isConnection()) {
            coreBluetooth.closeConnectionDevice();
        }
        Core.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500L);
    }

    private static class LeftViewHolder {
        TextView tevBuilding;
    }

    private static class RightViewHolder {
        TextView tevGroupName;
        TextView tevNum;
        TextView tevUnit;
    }

    /**
     * Empties every list and map, including each list inside mMap, and detaches both item-click
     * listeners.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMap != null) {
            Set<Map.Entry<String, List<CommunityData>>> entrySet = mMap.entrySet();
            for (Map.Entry<String, List<CommunityData>> entry : entrySet) {
                List<CommunityData> communityData = entry.getValue();
                communityData.clear();
            }
            entrySet.clear();
        }
        if (mList != null) {
            mList.clear();
        }
        mLivLeft.setOnItemClickListener(null);
        mLivRight.setOnItemClickListener(null);
        if (mBindingNameList != null) {
            mBindingNameList.clear();
        }
        if (mUnitNameList != null) {
            mUnitNameList.clear();
        }
        if (mBindingNameMap != null) {
            Set<Map.Entry<String, List<CommunityData>>> entrySet = mBindingNameMap.entrySet();
            for (Map.Entry<String, List<CommunityData>> entry : entrySet) {
                entry.getValue().clear();
            }
            entrySet.clear();
        }
        if (mUnitNameMap != null) {
            Set<Map.Entry<String, List<CommunityData>>> entrySet = mUnitNameMap.entrySet();
            for (Map.Entry<String, List<CommunityData>> entry : entrySet) {
                entry.getValue().clear();
            }
            entrySet.clear();
        }
    }
}
