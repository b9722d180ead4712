/*
 * Registers a resident in the community whose id and name were stored in preferences. Buildings
 * are loaded through the presenter, and the resident's sex, building, unit, floor and room are
 * picked in order from a bottom wheel dialog. Every picker fills the one shared list mList before
 * it opens, and each wheel callback reads its position back from that same list. Each picker first
 * checks the name, the phone and all earlier picks with checkIsOk. Submitting sends the collected
 * fields through the presenter, which reports back via networkBuildingSuccess, enterFailPager or
 * enterSuccessPager.
 */
package com.cydevex.woniuguanjia.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cydevex.woniuguanjia.CoreAccount;
import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.api.bean.community.UserAddCommunityPresenter;
import com.cydevex.woniuguanjia.api.bean.get.ResponseBuildingBean;
import com.cydevex.woniuguanjia.bean.base.BaseViewToolbar;
import com.cydevex.woniuguanjia.utils.CoreUtils;
import com.cydevex.woniuguanjia.utils.TypeBean;
import com.cydevex.woniuguanjia.utils.Util;

import jake.yang.core.library.utils.keyboard.CoreKeyboardState;
import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.preferences.CoreSP;
import jake.yang.core.library.utils.toast.CoreToast;

import java.util.ArrayList;
import java.util.Map;

/**
 * Uses one View.OnClickListener (itself) for every picker view and the submit button, and tells
 * them apart by view id.
 */
public class UserAddCommunityActivity extends BaseViewToolbar<UserAddCommunityPresenter> implements View.OnClickListener {



    private EditText mEdvName, mEdvPhone;

    // 弹出框 数据
    private ArrayList<TypeBean> mList = new ArrayList<>();
    /**
     * One TypeBean per building, holding the server building id and its name; addBuildingData
     * copies it into mList when the building picker opens.
     */
    private ArrayList<TypeBean> mBuildingList = new ArrayList<>();
    /**
     * The unit, floor and room maps are all keyed by building name. A repeated building name from
     * the server overwrites the earlier building's lists.
     */
    private ArrayMap<String, ArrayList<TypeBean>> mUnitMap = new ArrayMap<>();
    private ArrayMap<String, ArrayList<TypeBean>> mFloorMap = new ArrayMap<>();
    private ArrayMap<String, ArrayList<TypeBean>> mRoomMap = new ArrayMap<>();


    /**
     * These views show either the chosen value or a prompt text, with their colour switched
     * between color_select_ok and color_select_no.
     */
    private TextView mTevSex, mTevBuilding, // 楼栋
            mTevUnit, mTevFloor, mTevRoom;
    private Button mButCommunity;

    /**
     * 选择楼栋
     */
    private String mBuildingName;// 选中楼栋

    // 点击状态布尔值
    private boolean mSelectSex, mSelectBuilding, mSelectUnit,
            mSelectFloor, mSelectRoom;

    // 接口数据
    private int mBuildingId;

    /**
     * mName and mPhone are re-read from the edit boxes by every checkIsOk call; the others are set
     * by showSwitch. All are sent as-is on submit.
     */
    private String mName, mPhone, mSex, mUnit,
            mFloor, mRoom;

    /**
     * Stays 0 when the preference is absent; this value is what requestBuilding is called with.
     */
    private int mCommunityId;
    private String mCommunityName;
    /**
     * A non-empty value means the phone was preset: the phone field is locked and the success path
     * also closes AddCommunityBluetoothKeyActivity.
     */
    private String mUserPhone;

    @Override
    public UserAddCommunityPresenter initPresenter() {
        return new UserAddCommunityPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The cast assumes the stored value is an Integer; any other stored type throws
        // ClassCastException here.
        if (CoreSP.create().value("pager_community_id") != null){
            mCommunityId = (int) CoreSP.create().value("pager_community_id");
        }

        if (CoreSP.create().value("pager_community_name") != null){
            mCommunityName = (String) CoreSP.create().value("pager_community_name");
        }

        CoreLogger.e("test:communityId="+mCommunityId);

        // The preference values are read before super.onCreate runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onNetworkOver(boolean success) {
        // Hides the progress whether or not the request succeeded; result handling happens in the
        // callback methods below.
        closeNetworkProgress();
    }

    @Override
    public void clickToolbarLeft() {
        finish();
    }

    @Override
    public int view() {
        return R.layout.activity_user_add_community;
    }

    @Override
    public void initView() {

        mEdvName = find(R.id.edvName);
        mEdvPhone = find(R.id.edvPhone);
        mTevSex = find(R.id.tevSex);

        TextView tevResidential = find(R.id.tevCommunity);
        mButCommunity = find(R.id.butCommunity);

        mTevBuilding = find(R.id.tevBuilding);
        mTevUnit = find(R.id.tevUnit);
        mTevFloor = find(R.id.tevFloor);
        mTevRoom = find(R.id.tevRoom);
        // If the community name preference was absent this is null, and the text view shows
        // nothing.
        tevResidential.setText(mCommunityName);

        initListener(this);

        mUserPhone = CoreAccount.create().getAddUserCommunity();
        // A preset phone is shown but disabled, so checkIsOk still reads and validates it from the
        // edit box.
        if (!TextUtils.isEmpty(mUserPhone)) {// 手机号已预设，不可编辑
            mEdvPhone.setEnabled(false);
            mEdvPhone.setText(mUserPhone);
            setTextViewColor(mEdvPhone, R.color.color_select_ok);
        }
    }

    /**
     * 初始化View的点击监听器
     * */
    private void initListener(View.OnClickListener o) {
        mTevSex.setOnClickListener(o);
        mTevBuilding.setOnClickListener(o);
        mTevUnit.setOnClickListener(o);
        mTevFloor.setOnClickListener(o);
        mTevRoom.setOnClickListener(o);
        mButCommunity.setOnClickListener(o);
    }

    // 初始化数据
    @Override
    public void initData() {
        // Preloads the two sex options so mList is non-empty before any building data arrives.
        addSex();
        showNetworkProgress();
        getPresenter().requestBuilding(mCommunityId);
    }

    @Override
    public void onClick(View v) {
        // Closes the keyboard first so the bottom wheel dialog is not covered.
        hiddenKeyBoard();
        final int id = v.getId();
        if (id == R.id.tevSex) {//性别选择
            addSex();
            show(1, "");

        } else if (id == R.id.tevBuilding) {// 楼栋选择
            addBuildingData();
            // With no buildings loaded yet, the data is requested again and a toast asks the user
            // to choose again; the picker opens only on a later tap, after networkBuildingSuccess
            // has filled mBuildingList.
            if (mList.size() <= 0) {
                showNetworkProgress();
                getPresenter().requestBuilding(mCommunityId);
                CoreToast.builder().show("请重新选择住户所住的楼栋");
                return;
            }
            show(2, "");

        } else if (id == R.id.tevUnit) {// 单元选择
            // mList is replaced only when unit data exists for the chosen building; show then
            // refuses to open unless sex and building are already picked.
            addUnitData();
            show(3, "");

        } else if (id == R.id.tevFloor) {//楼层选择
            addFloorData();
            show(4, "");

        } else if (id == R.id.tevRoom) {//房间选择
            addRoomData();
            show(5, "");

        } else if (id == R.id.butCommunity) {//添加用户
            // Passing true forces the full check (type 6), so every pick must be made before
            // anything is sent.
            if (!checkIsOk(6, true)) return;
            if (!isConnectNetwork()) {
                CoreToast.builder().show("网络异常，请检查网络！");
                return;
            }
            showNetworkProgress();
            // The building is sent by its server id, while unit, floor and room are sent as their
            // display names.
            getPresenter().requestAddUser(mName, mPhone, mSex, mBuildingId, mUnit, mFloor, mRoom);
        }
    }

    // 隐藏软键盘
    private void hiddenKeyBoard() {
        if (CoreKeyboardState.isShowKeyBoard(this))
            CoreKeyboardState.hiddenKeyBoard(this);
    }

    /**
     * 判断输入合法性
     *
     */
    private boolean checkIsOk(int type, boolean isSubmit) {
        // 名字
        mName = mEdvName.getText().toString();
        // A failed name or phone check shows a toast and empties that field. Then the selection
        // flags are checked cumulatively by type: type 1 needs nothing more, 2 needs sex, 3 needs
        // sex and building, 4 adds unit, 5 adds floor, and 6 adds room. For example, opening the
        // floor picker (type 4) with no unit chosen gives the unit toast. Types outside 2 to 6
        // fall through to true.
        if (TextUtils.isEmpty(mName)) {
            CoreToast.builder().show("住户姓名不能为空");
            mEdvName.setText("");
            return false;
        }
        if (!CoreUtils.checkName(mName)) {
            CoreToast.builder().show("名称格式错误");
            mEdvName.setText("");
            return false;
        }
        // 手机号
         mPhone = mEdvPhone.getText().toString();
        if (TextUtils.isEmpty(mPhone)) {
            CoreToast.builder().show("手机号码不能为空");
            mEdvPhone.setText("");
            return false;
        }

        if (!CoreUtils.checkPhone(mPhone)) {
            CoreToast.builder().show("手机号格式错误");
            mEdvPhone.setText("");
            return false;
        }

        /*
         * 提交时检查所有选项
         *
         * 1.性别 2.楼栋 3.单元 4.楼层 5.房间号 6.提交
         */
        if (isSubmit) type = 6;

        // Each later branch repeats every earlier check, so the first missing pick in order is the
        // one reported.
        if (type == 2) {// 只显示到楼栋，性别必填
            if (!mSelectSex) {
                CoreToast.builder().show("请选择住户性别");
                return false;
            }

        } else if (type == 3) {// 单元
            if (!mSelectSex) {
                CoreToast.builder().show("请选择住户性别");
                return false;
            }
            if (!mSelectBuilding) {
                CoreToast.builder().show("请选择住户所住的楼栋");
                return false;
            }

        } else if (type == 4) {// 楼层
            if (!mSelectSex) {
                CoreToast.builder().show("请选择住户性别");
                return false;
            }
            if (!mSelectBuilding) {
                CoreToast.builder().show("请选择住户所住的楼栋");
                return false;
            }
            if (!mSelectUnit) {
                CoreToast.builder().show("请选择住户所住单元");
                return false;
            }

        } else if (type == 5) {// 房间
            if (!mSelectSex) {
                CoreToast.builder().show("请选择住户性别");
                return false;
            }
            if (!mSelectBuilding) {
                CoreToast.builder().show("请选择住户所住的楼栋");
                return false;
            }
            if (!mSelectUnit) {
                CoreToast.builder().show("请选择住户所住单元");
                return false;
            }
            if (!mSelectFloor) {
                CoreToast.builder().show("请选择住户所住楼层");
                return false;
            }

        } else if (type == 6) {// 点击提交
            if (!mSelectSex) {
                CoreToast.builder().show("请选择住户性别");
                return false;
            }
            if (!mSelectBuilding) {
                CoreToast.builder().show("请选择住户所住的楼栋");
                return false;
            }
            if (!mSelectUnit) {
                CoreToast.builder().show("请选择住户所住单元");
                return false;
            }
            if (!mSelectFloor) {
                CoreToast.builder().show("请选择住户所住楼层");
                return false;
            }
            if (!mSelectRoom) {
                CoreToast.builder().show("请选择住户房间编号");
                return false;
            }
        }
        return true;
    }

    /**
     * 通用显示方法
     **/
    private void show(final int type, String title) {
        // Every caller passes an empty title; the dialog is shown only when the checks for this
        // type pass.
        if (!checkIsOk(type, false)) {
            return;
        }

        // The callback index refers to mList as it stands when the user confirms, which is the
        // list filled just before this call.
        Util.alertBottomWheelOption(this, title, mList,
                new Util.OnWheelViewClick() {
                    @Override
                    public void onClick(View view, int position) {
                        showSwitch(type, position);
                    }
                });
    }

    /**
     * 选择后的显示处理
     **/
    private void showSwitch(int type, int position) {
        // One switch serves all five pickers; type picks which field, view and flag receive
        // mList.get(position).
        final String name;
        switch (type) {
            case 1:// 性别
                mSelectSex = true;
                mSex = mList.get(position).getName();
                mTevSex.setText(mSex);
                setTextViewColor(mTevSex,R.color.color_select_ok);
                break;
            case 2:// 楼栋
                mSelectBuilding = true;
                final TypeBean typeBeanB = mList.get(position);
                mBuildingName = typeBeanB.getName();// 选中楼栋
                // The id comes from networkBuildingSuccess, where each building TypeBean carries
                // the server's building id.
                mBuildingId = typeBeanB.getId();
                mTevBuilding.setText(mBuildingName);
                setTextViewColor(mTevBuilding,R.color.color_select_ok);
                // After a new building is chosen, the unit, floor and room displays are reset
                // because their lists depend on the building.
                initShow(2);
                break;
            case 3:// 单元
                mSelectUnit = true;
                name = mList.get(position).getName();
                mUnit = name;
                mTevUnit.setText(name);
                setTextViewColor(mTevUnit,R.color.color_select_ok);
                initShow(3);
                break;
            case 4:// 楼层
                mSelectFloor = true;
                name = mList.get(position).getName();
                mFloor = name;
                mTevFloor.setText(name);
                setTextViewColor(mTevFloor,R.color.color_select_ok);
                initShow(4);
                break;
            case 5:// 房间编号
                mSelectRoom = true;
                name = mList.get(position).getName();
                mRoom = name;
                mTevRoom.setText(name);
                setTextViewColor(mTevRoom,R.color.color_select_ok);
                break;
        }
    }

    /**
     * 重新选择时初始化显示
     *
     * 2.楼栋 3.单元 4.楼层
     */
    private void initShow(int type) {
        // Clears only the flag of the next level down, but resets the prompt text and colour of
        // every lower level. Type 2 clears mSelectUnit, 3 clears mSelectFloor and 4 clears
        // mSelectRoom.
        if (type == 2) {// 到楼栋
            mSelectUnit = false;
            mTevUnit.setText("请选择住户所住单元");
            setTextViewColor(mTevUnit,R.color.color_select_no);

            mTevFloor.setText("请选择住户所住楼层");
            setTextViewColor(mTevFloor,R.color.color_select_no);

            mTevRoom.setText("请选择住户所住房间编号");
            setTextViewColor(mTevRoom,R.color.color_select_no);

        } else if (type == 3) {// 到单元
            mSelectFloor = false;
            mTevFloor.setText("请选择住户所住楼层");
            setTextViewColor(mTevFloor,R.color.color_select_no);

            mTevRoom.setText("请选择住户所住房间编号");
            setTextViewColor(mTevRoom,R.color.color_select_no);

        } else if (type == 4) {// 到楼层
            mSelectRoom = false;
            mTevRoom.setText("请选择住户所住房间编号");
            setTextViewColor(mTevRoom,R.color.color_select_no);
        }
    }

    private void setTextViewColor(TextView v,int color){
        v.setTextColor(getResources().getColor(color));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the preset phone so the next time this screen opens the phone is editable.
        CoreAccount.create().setAddUserCommunity("");
        // Passing null removes the listeners from all six views.
        initListener(null);

        // Each unit list is emptied before the map itself is cleared and dropped; the floor and
        // room maps are not touched here.
        if (mUnitMap != null) {
            for (Map.Entry<String, ArrayList<TypeBean>> entry : mUnitMap.entrySet()) {
                mUnitMap.get(entry.getKey()).clear();
            }
            mUnitMap.clear();
            mUnitMap = null;
        }

        if (mBuildingList != null) {
            mBuildingList.clear();
            mBuildingList = null;
        }

        if (mList != null) {
            mList.clear();
            mList = null;
        }

        CoreKeyboardState.onDestroyKeyBoard(this);
    }

    /**
     * 选择楼栋 大厦
     */
    private void addBuildingData() {
        // Replaces the shared list with the current building list; it is empty until
        // networkBuildingSuccess has run.
        mList.clear();
        mList.addAll(mBuildingList);
    }

    // 单元
    private void addUnitData() {
        // Returns without changing mList if no building data has been loaded or no building has
        // been chosen.
        if (mUnitMap.size() <= 0)
            return;

        if (TextUtils.isEmpty(mBuildingName)) {
            return;
        }

        // The lookup uses the chosen building's name, the same key used when the maps were filled.
        ArrayList<TypeBean> taglist = mUnitMap.get(mBuildingName);
        if (taglist != null) {
            mList.clear();
            mList.addAll(taglist);
        }
    }

    // 楼层
    private void addFloorData() {
        if (mFloorMap.size() <= 0)
            return;
        if (TextUtils.isEmpty(mBuildingName)) {
            return;
        }

        // Floors are stored per building, not per unit, so every unit of a building offers the
        // same floor list.
        ArrayList<TypeBean> taglist = mFloorMap.get(mBuildingName);
        if (taglist != null) {
            mList.clear();
            mList.addAll(taglist);
        }
    }

    // 房间编号
    private void addRoomData() {
        if (mRoomMap.size() <= 0)
            return;

        if (TextUtils.isEmpty(mBuildingName)) {
            return;
        }

        // Rooms are likewise keyed only by building name and do not depend on the chosen unit or
        // floor.
        ArrayList<TypeBean> taglist = mRoomMap.get(mBuildingName);
        if (taglist != null) {
            mList.clear();
            mList.addAll(taglist);
        }
    }

    // 性别
    private void addSex() {
        mList.clear();
        // Both entries have id 0; only the name is later stored in mSex.
        mList.add(new TypeBean(0, "男"));
        mList.add(new TypeBean(0, "女"));
    }

    // 网络请求楼栋

    public void networkBuildingSuccess(ArrayList<ResponseBuildingBean.BuildingInfo> buildingBeans) {
        // Called by the presenter with the building list; it also hides the progress shown by
        // initData or the building picker.
        closeNetworkProgress();

        // The building list is rebuilt, while the three maps are only overwritten per building
        // name and never cleared here.
        mBuildingList.clear();

        for (ResponseBuildingBean.BuildingInfo data : buildingBeans) {
            ArrayList<TypeBean> unitList = new ArrayList<>();
            ArrayList<TypeBean> floorList = new ArrayList<>();
            ArrayList<TypeBean> roomList = new ArrayList<>();

            if (data.entrances != null) {
                for (int i = 0; i < data.entrances.size(); i++) {
                    // The id is the position in the server list, e.g. entrances ["1","2"] become
                    // (0,"1") and (1,"2"); only the name is used later.
                    unitList.add(new TypeBean(i, data.entrances.get(i)));
                }
            }

            if (data.floors != null) {
                for (int i = 0; i < data.floors.size(); i++) {
                    floorList.add(new TypeBean(i, data.floors.get(i)));
                }
            }

            if (data.doors != null) {
                for (int i = 0; i < data.doors.size(); i++) {
                    roomList.add(new TypeBean(i, data.doors.get(i)));
                }
            }

            // A building whose unit, floor or door list is null still gets an empty list here, so
            // its pickers open with no options.
            mUnitMap.put(data.name, unitList);
            mFloorMap.put(data.name, floorList);
            mRoomMap.put(data.name, roomList);

            // Unlike the unit, floor and room entries, the building entry keeps the server's id,
            // which later becomes mBuildingId.
            mBuildingList.add(new TypeBean(data.id, data.name));
        }
    }

    public void enterFailPager(String message) {
        closeNetworkProgress();
        // Shows the presenter's failure message as given and keeps the screen open so the user can
        // retry.
        CoreToast.builder().show(message);
    }

    public void enterSuccessPager() {
        closeNetworkProgress();

        // Without a preset phone it confirms and closes; with one, it closes quietly and also
        // finishes the AddCommunityBluetoothKeyActivity screen that came before.
        if (TextUtils.isEmpty(mUserPhone)) {
            CoreToast.builder().show("添加成功！");
            finish();
        } else {
            finish();
            // 销毁之前的页面
            CoreAccount.finishAppointPager(AddCommunityBluetoothKeyActivity.class);
        }
    }

    @Override
    public String getToolbarText() {
        return "添加住户";
    }
}
