/*
 * Collects a phone number and key type for handing out a community Bluetooth key, then routes to
 * one of two flows. The community id, last-used phone and gateway key are read from CoreSP before
 * the base onCreate runs. Bottom wheel pickers, filled from the shared mList, set the key type
 * and, for a super key, also gender and role; a super key also reveals and requires the name, sex
 * and role rows. On Next, an ordinary key asks the presenter for the user's buildings, and the
 * answer arrives in userHas or userNoHas. A super key is instead written to the bound-device
 * record, and the Bluetooth bind page opens.
 */
package com.cydevex.woniuguanjia.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cydevex.woniuguanjia.CoreAccount;
import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.activitys.bind.bluetooth.community.BindCommunityBluetoothKeyActivity;
import com.cydevex.woniuguanjia.api.bean.community.AddCommunityBluetoothKeyPresenter;
import com.cydevex.woniuguanjia.bean.base.BaseViewToolbar;
import com.cydevex.woniuguanjia.bluetooth.BluetoothScanDispatch;
import com.cydevex.woniuguanjia.bluetooth.HandlerBindType;
import com.cydevex.woniuguanjia.utils.Account;
import com.cydevex.woniuguanjia.utils.CoreUtils;
import com.cydevex.woniuguanjia.utils.TypeBean;
import com.cydevex.woniuguanjia.utils.Util;

import jake.yang.core.library.app.Core;
import jake.yang.core.library.bluetooth.CoreBluetooth;
import jake.yang.core.library.utils.keyboard.CoreKeyboardState;
import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.preferences.CoreSP;
import jake.yang.core.library.utils.toast.CoreToast;

import java.util.ArrayList;

public class AddCommunityBluetoothKeyActivity extends BaseViewToolbar<AddCommunityBluetoothKeyPresenter> implements View.OnClickListener {

    /**
     * Preference key for the phone number saved on each accepted Next press. It is read back in
     * onCreate here and by the device authorization screen under the same string.
     */
    public static final String DISPENSE_PHONE = "dispense_phone";

    private EditText mEdvPhone;
    private TextView mTevKeyType;
    private View mLltName, mLltNameLine, mLltSex, mLltSexLine, mLltRole;
    private EditText mEdvName;
    private TextView mTevSex;
    private TextView mTevRole;
    private Button mButNext;
    /**
     * Options for whichever picker is open. Each picker clears and refills this list right before
     * showing, and showSwitch reads the chosen index back from it, so its contents must match the
     * picker that returned.
     */
    private ArrayList<TypeBean> mList = new ArrayList<>();
    /**
     * Stays 0 when no community id is stored.
     */
    private int mCommunityId;
    private String mPhone, mName;
    private String mCommunityPhone;
    /**
     * Each flag is set once its picker has returned a choice. checkIsOk always requires the
     * key-type flag, but requires the sex and role flags only for a super key.
     */
    private boolean mIsClickKeyType, mIsClickSex, mIsClickRole;
    /**
     * True when the second key-type option is picked; it switches both the validation in checkIsOk
     * and the flow taken on Next.
     */
    private boolean mIsSuperKey;
    private String mCommunityDkey;
    private String mGender;
    private String mRole;

    @Override
    public void clickToolbarLeft() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Each value is read only when present, so a missing preference leaves its field at 0 or
        // null; unboxing a missing id straight into int would throw.
        if (CoreSP.create().value("pager_community_id") != null) {
            mCommunityId = (int) CoreSP.create().value("pager_community_id");//小区ID
        }
        if (CoreSP.create().value(DISPENSE_PHONE) != null) {
            mCommunityPhone = (String) CoreSP.create().value(DISPENSE_PHONE); //存储最后一次分发用户的手机号
        }
        if (CoreSP.create().value("pager_community_dkey") != null) {
            mCommunityDkey = (String) CoreSP.create().value("pager_community_dkey");//小区网关DKEY
        }

        CoreLogger.e("test:mCommunityId=" + mCommunityId);
        CoreLogger.e("test:mCommunityPhone=" + mCommunityPhone);
        CoreLogger.e("test:mCommunityDkey=" + mCommunityDkey);


        // The stored values are loaded before the base onCreate runs, so they are already in place
        // for anything it sets up.
        super.onCreate(savedInstanceState);
    }

    @Override
    public int view() {
        return R.layout.activity_add_community_key;
    }

    @Override
    public void initView() {
        mEdvPhone = find(R.id.edvPhone);
        mTevKeyType = find(R.id.tevKeyType);
        mLltName = find(R.id.lltName);
        mEdvName = find(R.id.edvName);
        mLltNameLine = find(R.id.lltNameLine);

        mLltSex = find(R.id.lltSex);
        mTevSex = find(R.id.tevSex);
        mLltSexLine = find(R.id.lltSexLine);

        mLltRole = find(R.id.lltRole);
        mTevRole = find(R.id.tevRole);
        mButNext = find(R.id.butNext);
        initListener(this);
    }

    /**
     * Shows the name, sex and role rows, with their divider lines, only for a super key. Choosing
     * an ordinary key again hides them, but text already typed stays in the fields.
     */
    private void view(boolean isEnable) {
        mLltName.setVisibility(isEnable ? View.VISIBLE : View.GONE);
        mLltNameLine.setVisibility(isEnable ? View.VISIBLE : View.GONE);
        mLltSex.setVisibility(isEnable ? View.VISIBLE : View.GONE);
        mLltSexLine.setVisibility(isEnable ? View.VISIBLE : View.GONE);
        mLltRole.setVisibility(isEnable ? View.VISIBLE : View.GONE);
    }

    /**
     * One listener serves all four clickable views; onDestroy passes null to detach them.
     */
    private void initListener(View.OnClickListener listener) {
        mTevKeyType.setOnClickListener(listener);
        mTevSex.setOnClickListener(listener);
        mTevRole.setOnClickListener(listener);
        mButNext.setOnClickListener(listener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        initListener(null);
        CoreKeyboardState.onDestroyKeyBoard(this);
    }

    /**
     * Each picker row first loads its options into mList and then opens the wheel. The chosen
     * index comes back through showSwitch with the same type number: 1 for key type, 2 for sex, 3
     * for role.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tevKeyType:
                hiddenKeyBoard();
                addKeyTypeData();
                show(1, "");
                break;
            case R.id.tevSex:
                hiddenKeyBoard();
                addSexData();
                show(2, "");
                break;
            case R.id.tevRole:
                addRoleData();
                show(3, "");
                break;
            case R.id.butNext: //下一步
                // checkIsOk also fills mPhone and, for a super key, mName, and the steps below
                // rely on both.
                if (!checkIsOk()) {
                    return;
                }
                if (!isConnectNetwork()) {
                    CoreToast.builder().show("网络异常，请检查网络！");
                    return;
                }

                // Before either flow starts, any running scan is stopped and any open Bluetooth
                // link is dropped.
                if (isScanning()) stopBluetoothScanLe();
                if (isConnectBluetooth()) {
                    disConnectBluetooth();//断开
                }

                // Saved before either flow runs, so the number is kept even if the building lookup
                // later fails.
                CoreSP.create().put(DISPENSE_PHONE, mPhone);//用户最后一次分发手机号

                if (!mIsSuperKey) {     //普通钥匙
                    showNetworkProgress();
                    // The result arrives later in userHas or userNoHas, and each of them closes
                    // the progress shown here.
                    getPresenter().requestBuilding(mCommunityId, mPhone);
                } else {                //超级钥匙
                    CoreLogger.e("分发超级钥匙");
                    CoreLogger.e("分发超级钥匙mCommunityId=" + mCommunityId);
                    CoreLogger.e("分发超级钥匙mCommunityDkey=" + mCommunityDkey);
                    // Super key details go straight onto the bound-device record, with no server
                    // lookup. The community key flag is then switched off and its stored device
                    // JSON emptied, so no earlier device selection stays stored alongside the
                    // super key.
                    Account.create().getBindDevice().setSuperBluetoothKey(mPhone, mName, mGender, mCommunityDkey, mCommunityId, mRole);
                    //设置删除小区蓝牙钥匙
                    Account.create().setCommunityBluetoothKey(false);
                    CoreSP.create().put("community_bluetooth_key_data", "");//清空存储小区的具体数据
                    bindBluetoothKey();
                }
                break;
        }
    }

    @Override
    public String getToolbarText() {
        return "分发蓝牙钥匙";
    }

    @Override
    public AddCommunityBluetoothKeyPresenter initPresenter() {
        return new AddCommunityBluetoothKeyPresenter(this);
    }

    @Override
    public void onNetworkOver(boolean isShow) {
        closeNetworkProgress();
    }

    /**
     * 隐藏软键盘
     */
    private void hiddenKeyBoard() {
        if (CoreKeyboardState.isShowKeyBoard(this)) {
            CoreKeyboardState.hiddenKeyBoard(this);
        }
    }


    @Override
    public void initData() {

    }

    /**
     * 拥有楼栋
     */
    public void userHas(String jsonString) {
        // Called when the user has buildings. The raw JSON is handed to
        // AuthorizationDeviceActivity through the "data" preference, and this screen stays open;
        // that screen finishes it later, before opening the bind page.
        closeNetworkProgress();
        CoreSP.create().put("data", jsonString);
        startPage(AuthorizationDeviceActivity.class, false);
    }

    /**
     * 无楼栋
     */
    public void userNoHas(int code) {
        // Codes 201 and 322 both record the phone and open the page for adding the user to the
        // community. Any other code only closes the progress and leaves the user on this screen.
        CoreLogger.e("userNoHas=" + code);
        closeNetworkProgress();
        //用户不属于当前小区
        if (201 == code) {
            CoreAccount.create().setAddUserCommunity(mPhone);
            startPage(UserAddCommunityActivity.class, false);
            return;
        }
        if (322 == code) {
            CoreAccount.create().setAddUserCommunity(mPhone);
            startPage(UserAddCommunityActivity.class, false);
        }
    }

    /**
     * 分发超级钥匙,将超级钥匙数据写入蓝牙
     */
    private void bindBluetoothKey() {
        // Marks the pending operation as a key bind, drops any existing Bluetooth connection and
        // clears the remembered bind device. It then sets the bind_device flag and opens the bind
        // page after a 500 ms delay posted on Core's handler.
        HandlerBindType.create().setOperationType(HandlerBindType.TYPE_BIND_BLUETOOTH_KEY_COMMAND);

        if (CoreBluetooth.getCoreBluetooth() != null) {
            disConnectBluetooth();
        }
        BluetoothScanDispatch.clearBindDevice();


        //跳转绑定钥匙页面
        CoreSP.create().put("bind_device", true);
        Core.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startPage(BindCommunityBluetoothKeyActivity.class);
            }
        }, 500);
    }

    private void addRoleData() {
        mList.clear();
        mList.add(new TypeBean(0, "物业人员"));
        mList.add(new TypeBean(1, "安保人员"));
        mList.add(new TypeBean(2, "保洁人员"));
        mList.add(new TypeBean(3, "维修人员"));
    }

    private void addSexData() {
        mList.clear();
        mList.add(new TypeBean(0, "男"));
        mList.add(new TypeBean(1, "女"));
    }

    private void addKeyTypeData() {
        mList.clear();
        mList.add(new TypeBean(0, "普通钥匙"));
        mList.add(new TypeBean(1, "超级钥匙"));
    }

    /**
     * title goes to the wheel dialog, and every caller here passes an empty string. type is
     * captured so the callback knows which field the chosen index belongs to.
     */
    private void show(final int type, String title) {
        Util.alertBottomWheelOption(this, title, mList, new Util.OnWheelViewClick() {
            @Override
            public void onClick(View view, int postion) {
                showSwitch(type, postion);
            }
        });
    }

    private void showSwitch(int type, int path) {
        switch (type) {
            case 1:
                mIsClickKeyType = true;
                // Index 1 is the super key option as loaded by addKeyTypeData. For example,
                // picking it sets mIsSuperKey to true, and view(true) reveals the extra rows.
                mIsSuperKey = path == 1;
                view(mIsSuperKey);
                mTevKeyType.setText(mList.get(path).getName());
                setTextViewColor(mTevKeyType, R.color.color_select_ok);
                break;
            case 2:
                mIsClickSex = true;
                // The displayed option text, not its TypeBean id, becomes the stored gender; role
                // below is stored the same way.
                mGender = mList.get(path).getName();
                mTevSex.setText(mGender);
                setTextViewColor(mTevSex, R.color.color_select_ok);
                break;
            case 3:
                mIsClickRole = true;
                mRole = mList.get(path).getName();
                mTevRole.setText(mRole);
                setTextViewColor(mTevRole, R.color.color_select_ok);
                break;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, with a toast: phone empty, phone
     * format, key type chosen. For a super key only, they continue with name empty, name format,
     * sex chosen and role chosen.
     */
    private boolean checkIsOk() {
        mPhone = mEdvPhone.getText().toString();
        if (TextUtils.isEmpty(mPhone)) {
            CoreToast.builder().show("手机号不能为空！");
            return false;
        }
        if (!CoreUtils.checkPhone(mPhone)) {
            CoreToast.builder().show("手机号格式错误！");
            return false;
        }

        if (!mIsClickKeyType) {
            CoreToast.builder().show("请选择钥匙类型！");
            return false;
        }

        if (mIsSuperKey) {
            mName = mEdvName.getText().toString();
            if (TextUtils.isEmpty(mName)) {
                CoreToast.builder().show("姓名不能为空！");
                return false;
            }
            if (!CoreUtils.checkName(mName)) {
                CoreToast.builder().show("姓名格式错误！");
                return false;
            }

            if (!mIsClickSex) {
                CoreToast.builder().show("请选择申领人性别！");
                return false;
            }

            if (!mIsClickRole) {
                CoreToast.builder().show("请选择申领人角色！");
                return false;
            }
        }
        return true;
    }

    /**
     * Resources.getColor(int) is deprecated on newer API levels, hence the warning suppression.
     */
    @SuppressWarnings("deprecation")
    private void setTextViewColor(TextView view, int id) {
        view.setTextColor(getResources().getColor(id));
    }
}
