/*
 * Runs the screen for adding an access-control device: the user picks a community, a device type,
 * a building and a unit from bottom wheel dialogs, enters a device name and then moves on to the
 * door-lock binding page. Communities are requested on start, and choosing one requests its
 * buildings. The building response fills both the building list and a unit map keyed by building
 * name. Four flags record which pickers hold a selection, and choosing an earlier level resets the
 * labels of later ones through initShow. The name check is sent through the presenter, and
 * checkNameResult writes the selection into the shared BindDevice before opening the binding page.
 */
package com.cydevex.woniuguanjia.activitys;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.activitys.bind.lock.BindingDoorLockDeviceActivity;
import com.cydevex.woniuguanjia.api.bean.get.CommunityPresenter;
import com.cydevex.woniuguanjia.api.bean.get.ResponseBuildingBean;
import com.cydevex.woniuguanjia.api.bean.get.ResponseGetCommunityBean;
import com.cydevex.woniuguanjia.bean.base.BaseViewToolbar;
import com.cydevex.woniuguanjia.bluetooth.HandlerBindType;
import com.cydevex.woniuguanjia.data.BindDevice;
import com.cydevex.woniuguanjia.utils.Account;
import com.cydevex.woniuguanjia.utils.CoreUtils;
import com.cydevex.woniuguanjia.utils.TypeBean;
import com.cydevex.woniuguanjia.utils.Util;

import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.toast.CoreToast;

import java.util.ArrayList;
import java.util.Map;

public class CommunityActivity extends BaseViewToolbar<CommunityPresenter> implements View.OnClickListener {

    private TextView mTevCommunity, mTevTypeCommunity, mTevBuilding, mTevUnit;
    private Button mButCommunity;
    private EditText mEdtName;

    /**
     * mList is the one buffer behind whichever wheel dialog is open; each picker click clears and
     * refills it, and showSwitch reads the chosen position back from it, so it must still hold
     * that picker's items when the wheel callback fires.
     */
    private ArrayList<TypeBean> mList = new ArrayList<>(), mCommunityList = new ArrayList<>(),
            mBuildingList = new ArrayList<>();
    /**
     * Unit lists keyed by building name, filled in networkBuildingSuccess; each TypeBean id is the
     * entrance's index within its building.
     */
    private ArrayMap<String, ArrayList<TypeBean>> mUnit = new ArrayMap<>();

    /**
     * Selection flags in picker order: community, device type, building, unit; check and checkIfOk
     * gate the later pickers and the bind button on them.
     */
    private boolean mIsClickOne, mIsClickTwo, mIsClickThree, mIsClickFour;
    private String[] mTitle;

    /**
     * These values index mTitle and pick the branch in show, showSwitch, check and initShow.
     */
    private final static int TYPE_COMMUNITY = 0;
    private final static int TYPE_TYPECOMMUNITY = 1;
    private final static int TYPE_BUILDING = 2;
    private final static int TYPE_UNIT = 3;

    /**
     * Device type id from addDeviceTypeData (0, 1 or 2); 2 is the public door, which needs no
     * building or unit. It stays 0 until a type is picked.
     */
    private int mType;
    /**
     * Written both by networkBuildingSuccess and by picking a building, so the bound id is
     * whichever of the two happened last.
     */
    private int mBuildingId;
    private String mBuildingName, mUnitName, mName;

    @Override
    public int view() {
        return R.layout.activity_community;
    }

    @Override
    public void initView() {
        mTevCommunity = find(R.id.tevCommunity);
        mTevTypeCommunity = find(R.id.tevTypeCommunity);
        mTevBuilding = find(R.id.tevBuilding);
        mTevUnit = find(R.id.tevUnit);
        mButCommunity = find(R.id.butCommunity);
        mEdtName = find(R.id.edtName);

        initListener(this);
    }

    private void initListener(CommunityActivity activity) {
        mTevCommunity.setOnClickListener(activity);
        mTevTypeCommunity.setOnClickListener(activity);
        mTevBuilding.setOnClickListener(activity);
        mTevUnit.setOnClickListener(activity);
        mButCommunity.setOnClickListener(activity);
    }

    @Override
    public void initData() {
        mTitle = new String[]{"请选择社区", "请选择安装设备类型", "请选择楼宇编号", "请选择单元编号"};

        requestData();
    }

    private void requestData() {
        showNetworkProgress();

        getPresenter().requestCommunity();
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
    protected void onDestroy() {
        super.onDestroy();

        // Passing null detaches the click listeners from all five views.
        initListener(null);

        // Each unit list is emptied before the map itself is cleared and dropped. After this mList
        // is null, so check reports that there are no communities.
        if (mUnit != null) {
            for (Map.Entry<String, ArrayList<TypeBean>> entry : mUnit.entrySet()) {
                mUnit.get(entry.getKey()).clear();
            }
            mUnit.clear();
            mUnit = null;
        }

        if (mCommunityList != null) {
            mCommunityList.clear();
            mCommunityList = null;
        }
        if (mBuildingList != null) {
            mBuildingList.clear();
            mBuildingList = null;
        }
        if (mList != null) {
            mList.clear();
            mList = null;
        }
        mTitle = null;
    }

    @Override
    public void onClick(View v) {
        // The network check runs before every click, even the pickers that only read cached lists.
        if (!isConnectNetwork()) {
            CoreToast.builder().show("网络异常，请检查网络！");
            return;
        }
        switch (v.getId()) {
            case R.id.tevCommunity:
                mList.clear();
                addCommunityData();
                // With no cached communities, the community list is requested again instead of
                // opening an empty wheel.
                if (mList.size() > 0) {
                    show(TYPE_COMMUNITY, mTitle[TYPE_COMMUNITY]);
                } else {
                    requestData();

                    CoreToast.builder().show("后台没有录入楼栋信息！");
                }
                break;
            case R.id.tevTypeCommunity:
                mList.clear();
                addDeviceTypeData();
                show(TYPE_TYPECOMMUNITY, mTitle[TYPE_TYPECOMMUNITY]);
                break;
            case R.id.tevBuilding:
                // The building prerequisites are checked before the empty-list test so the user
                // sees which selection is missing; show repeats the check.
                if (!check(TYPE_BUILDING)) return;

                if (mBuildingList.size() > 0) {
                    mList.clear();
                    addBuildingData();
                    show(TYPE_BUILDING, mTitle[TYPE_BUILDING]);
                } else {
                    CoreToast.builder().show("后台没有录入楼栋信息！");
                }
                break;
            case R.id.tevUnit:
                // The list stays empty when no building is chosen or the building has no entry in
                // mUnit; check(TYPE_UNIT) decides whether the wheel opens.
                mList.clear();
                addUnitData();
                show(TYPE_UNIT, mTitle[TYPE_UNIT]);
                break;
            case R.id.butCommunity:
                bindDevice();
                break;
        }
    }

    private void bindDevice() {
        // Strict mode: the community and the type must be set. A public door (type 2) passes at
        // that point, and the other types also need a building and a unit.
        if (!checkIfOk(true)) return;

        mName = mEdtName.getText().toString().trim();
        // An invalid name clears the field and stops the bind here.
        if (!CoreUtils.checkName(mName)) {
            mEdtName.setText("");
            return;
        }

        // An open Bluetooth connection is closed before the name request.
        if (isConnectBluetooth()) {
            closeConnectionDevice();
        }
        if (!isConnectNetwork()) {
            CoreToast.builder().show("网络已断开，请检查网络！");
            return;
        }

        showNetworkProgress();

        // mName is kept in a field because checkNameResult later stores it on the BindDevice.
        getPresenter().request(mName);
    }

    /**
     * The argument chooses how much to reset. TYPE_UNIT resets the type, building and unit labels
     * and the type flag. TYPE_BUILDING resets the building and unit labels and the building flag.
     * TYPE_TYPECOMMUNITY resets only the unit label and the unit flag.
     */
    private void initShow(int type) {
        if (type == TYPE_UNIT) {
            mIsClickTwo = false;

            mTevTypeCommunity.setText(mTitle[TYPE_TYPECOMMUNITY]);
            setTextViewColor(mTevTypeCommunity, R.color.color_select_no);

            mTevBuilding.setText(mTitle[TYPE_BUILDING]);
            setTextViewColor(mTevBuilding, R.color.color_select_no);

            mTevUnit.setText(mTitle[TYPE_UNIT]);
            setTextViewColor(mTevUnit, R.color.color_select_no);
        } else if (type == TYPE_BUILDING) {
            mIsClickThree = false;

            mTevBuilding.setText(mTitle[TYPE_BUILDING]);
            setTextViewColor(mTevBuilding, R.color.color_select_no);

            mTevUnit.setText(mTitle[TYPE_UNIT]);
            setTextViewColor(mTevUnit, R.color.color_select_no);
        } else if (type == TYPE_TYPECOMMUNITY) {
            mIsClickFour = false;
            mTevUnit.setText(mTitle[TYPE_UNIT]);
            setTextViewColor(mTevUnit, R.color.color_select_no);
        }
    }

    private void addUnitData() {
        if (!TextUtils.isEmpty(mBuildingName)) {
            // The lookup is by name, so buildings that share a name share one entry, and the last
            // put wins.
            ArrayList<TypeBean> units = mUnit.get(mBuildingName);
            if (units != null) {
                mList.addAll(units);
            }
        }
    }

    private void addBuildingData() {
        mList.addAll(mBuildingList);
    }

    private void addCommunityData() {
        mList.addAll(mCommunityList);
    }

    private void show(final int type, String title) {
        // check fails when mList is null or a prerequisite is missing, and then no dialog opens.
        if (!check(type)) return;

        Util.alertBottomWheelOption(this, title, mList, new Util.OnWheelViewClick() {
            @Override
            public void onClick(View view, int postion) {
                showSwitch(type, postion);
            }
        });
    }

    private void showSwitch(int type, int postion) {
        if (mList != null) {
            switch (type) {
                case TYPE_COMMUNITY:
                    // The buildings of the chosen community are requested before the labels are
                    // updated; the response replaces mBuildingList and adds its entries to mUnit.
                    requestBuilding(mList.get(postion).getId());
                    mIsClickOne = true;
                    mTevCommunity.setText(mList.get(postion).getName());
                    setTextViewColor(mTevCommunity, R.color.color_select_ok);
                    initShow(TYPE_UNIT);
                    break;
                case TYPE_TYPECOMMUNITY:
                    mIsClickTwo = true;
                    TypeBean bean = mList.get(postion);
                    mType = bean.getId();
                    mTevTypeCommunity.setText(bean.getName());
                    setTextViewColor(mTevTypeCommunity, R.color.color_select_ok);
                    initShow(TYPE_BUILDING);
                    break;
                case TYPE_BUILDING:
                    TypeBean buildingBean = mList.get(postion);
                    mBuildingName = buildingBean.getName();
                    mIsClickThree = true;
                    mBuildingId = buildingBean.getId();
                    CoreLogger.e("test buildingId=" + mBuildingId);
                    mTevBuilding.setText(mBuildingName);
                    setTextViewColor(mTevBuilding, R.color.color_select_ok);
                    // Picking a building clears only the unit label and the unit flag.
                    initShow(TYPE_TYPECOMMUNITY);
                    break;
                case TYPE_UNIT:
                    mIsClickFour = true;
                    mUnitName = mList.get(postion).getName();
                    mTevUnit.setText(mUnitName);
                    setTextViewColor(mTevUnit, R.color.color_select_ok);
                    break;
            }
        }
    }

    private void requestBuilding(int id) {
        showNetworkProgress();

        getPresenter().requestBuilding(id);
    }

    private void setTextViewColor(TextView textView, int color) {
        textView.setTextColor(getResources().getColor(color));
    }

    /**
     * isMust is true for the bind button and false for the unit picker. Example: with community
     * and type 2 chosen, isMust true returns true with no building, while isMust false shows the
     * public-door toast and returns false. With type 0 and isMust false, a building is required
     * but a unit is not.
     */
    private boolean checkIfOk(boolean isMust) {
        if (!mIsClickOne) {
            CoreToast.builder().show(mTitle[TYPE_COMMUNITY]);
            return false;
        }

        if (!mIsClickTwo) {
            CoreToast.builder().show(mTitle[TYPE_TYPECOMMUNITY]);
            return false;
        }

        if (isMust) {
            if (mType == 2) {
                return true;
            }
        } else {
            if (mType == 2) {
                CoreToast.builder().show("公共门不需要选择单元信息");
                return false;
            }
        }

        if (!mIsClickThree) {
            CoreToast.builder().show(mTitle[TYPE_BUILDING]);
            return false;
        }

        if (isMust && !mIsClickFour) {
            CoreToast.builder().show(mTitle[TYPE_UNIT]);
            return false;
        }
        return true;
    }

    /**
     * Per picker: community always passes, and the device type needs a community. Building needs a
     * community, rejects type 2, and then needs a type. Since mType is 0 before any pick, the
     * type-2 test cannot fire early. Unit defers to checkIfOk(false).
     */
    private boolean check(int type) {
        if (mList != null) {
            if (type == TYPE_COMMUNITY) {
                return true;
            } else if (type == TYPE_TYPECOMMUNITY) {
                if (!mIsClickOne) {
                    CoreToast.builder().show(mTitle[TYPE_COMMUNITY]);
                    return false;
                }
            } else if (type == TYPE_BUILDING) {
                if (!mIsClickOne) {
                    CoreToast.builder().show(mTitle[TYPE_COMMUNITY]);
                    return false;
                } else {
                    if (mType == 2) {
                        CoreToast.builder().show("公共门不需要选择楼宇信息");
                        return false;
                    }
                }
                if (!mIsClickTwo) {
                    CoreToast.builder().show(mTitle[TYPE_TYPECOMMUNITY]);
                    return false;
                }
            } else if (type == TYPE_UNIT) {
                return checkIfOk(false);
            }
            return true;
        }
        CoreToast.builder().show("暂无社区");
        return false;
    }

    /**
     * These ids become mType. checkIfOk, check and checkNameResult compare them against 0 and 2.
     */
    private void addDeviceTypeData() {
        mList.add(new TypeBean(0, "单元门"));
        mList.add(new TypeBean(1, "梯控"));
        mList.add(new TypeBean(2, "公共门"));
    }

    @Override
    public CommunityPresenter initPresenter() {
        return new CommunityPresenter(this);
    }

    @Override
    public void onNetworkOver(boolean success) {
        // Besides closing the progress, this empties the cached buildings and units, so the
        // building picker has items only after networkBuildingSuccess refills them.
        closeNetworkProgress();

        mBuildingList.clear();
        mUnit.clear();
    }

    public void networkSuccess(ArrayList<ResponseGetCommunityBean.CommunityBean> data) {
        closeNetworkProgress();

        // The community list is rebuilt from scratch on each response. An empty or null response
        // leaves it empty and shows a toast.
        mCommunityList.clear();
        if (data != null && data.size() > 0) {
            for (ResponseGetCommunityBean.CommunityBean bean : data) {
                mCommunityList.add(new TypeBean(bean.id, bean.name, bean.addess));
            }
        } else {
            CoreToast.builder().show("请联系社区管理员添加社区权限！");
        }
    }

    public void networkBuildingSuccess(int buildingId, ArrayList<ResponseBuildingBean.BuildingInfo> list) {
        closeNetworkProgress();
        mBuildingList.clear();
        // The id passed by the caller becomes the current building id until the user picks a
        // building.
        mBuildingId = buildingId;
        CoreLogger.e("buildingId 虚拟=" + mBuildingId);
        for (ResponseBuildingBean.BuildingInfo info : list) {
            ArrayList<TypeBean> arrayList = new ArrayList<>();
            // A building with null entrances still gets an empty unit list, so addUnitData finds
            // an entry for it.
            if (info.entrances != null) {
                for (int j = 0; j < info.entrances.size(); j++) {
                    arrayList.add(new TypeBean(j, info.entrances.get(j)));
                }
            }
            // mUnit is not cleared here, so entries added earlier stay unless onNetworkOver
            // cleared them.
            mUnit.put(info.name, arrayList);
            mBuildingList.add(new TypeBean(info.id, info.name));
        }
    }


    public void checkNameResult(final boolean success) {
        // The UI work is posted to the main thread. On failure it only closes the progress.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeNetworkProgress();

                if (success) {
                    BindDevice bindDevice = Account.create().getBindDevice();
                    // The shared BindDevice is reset by init before the new name, unit and
                    // building id are set on it.
                    bindDevice.init();
                    bindDevice.setBindName(mName);

                    // For a public door the unit field is overwritten with "public", so this
                    // replaces any unit picked earlier.
                    mUnitName = mType == 2 ? "public" : mUnitName;// 如果是公共门 传public给mUnitName
                    bindDevice.setUnitName(mUnitName);
                    bindDevice.setBuildingId(mBuildingId);

                    HandlerBindType.create().setOperationType(HandlerBindType.TYPE_BIND_DOOR_LOCK_CONNECTING_COMMAND);
                    // Types 0 (unit door) and 2 (public door) use bind type 2; type 1 (elevator
                    // control) uses 3.
                    if (mType == 0 || mType == 2) {//单元门 公共门
                        Account.create().mBindType = 2;
                    } else {
                        Account.create().mBindType = 3;
                    }

                    CoreLogger.e("test buildingId next=" + mBuildingId);
                    CoreLogger.e("test:mUnitName=" + mUnitName);
                    startPage(BindingDoorLockDeviceActivity.class);

                }
            }
        });
    }

    @Override
    public String getToolbarText() {
        return "添加门禁设备";
    }
}
