/*
 * Runs the device management screen. It shows or hides each row by two flags: whether the bound
 * device is a community device, and whether the current user is its admin. It routes row taps to
 * other screens. It sends volume and close-door-animation settings over Bluetooth. Each setting
 * change shows a progress view, starts a CoreTimer over-timer and sends the command.
 * updateUiMessage then handles the success, failure, no-permission or timeout code: it stops the
 * timer and either saves the pending value held in mVolume or mIsHaveCloseDoor, or restores the
 * saved one.
 */
package com.cydevex.woniuguanjia.activitys;

import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydevex.woniuguanjia.CoreAccount;
import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.activitys.base.ToolbarActivity;
import com.cydevex.woniuguanjia.activitys.bind.KeyActivity;
import com.cydevex.woniuguanjia.activitys.change.device.ChangeDeviceNameActivity;
import com.cydevex.woniuguanjia.activitys.change.name.ChangeNameActivity;
import com.cydevex.woniuguanjia.activitys.code.GeneratedAuthorizedActivity;
import com.cydevex.woniuguanjia.activitys.delete.DeleteDeviceNoAdminActivity;
import com.cydevex.woniuguanjia.activitys.setting.FactorySettingActivity;
import com.cydevex.woniuguanjia.bluetooth.BluetoothDeviceData;
import com.cydevex.woniuguanjia.timer.CoreTimer;
import com.cydevex.woniuguanjia.utils.Account;
import com.cydevex.woniuguanjia.view.CustomBluetoothView;

import jake.yang.core.library.utils.toast.CoreToast;
import com.cydevex.woniuguanjia.bluetooth.BluetoothResponse;

public class DeviceManagementActivity extends ToolbarActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener, View.OnTouchListener {
    private View mTevChangeDevice;
    private View mChangeLine;
    private SeekBar mSkDeviceVoice;
    private TextView mTevVoice;
    private LinearLayout mLltDeviceVoice;
    private View mLltDeviceMoveAdmin;
    private View mLltDeviceMoveAdminLine;
    private View mLltDeviceKey;
    private View mLltDeviceKeyLine;
    private View mAutoLine;
    private TextView mLltDeviceAuthorizedCode;
    private TextView mLltDeviceChangeName;
    private TextView mLltDeviceFactorySetting;
    private View mLltDeviceAuthorizedCodeLine;
    private boolean mIsNoAdmin;
    private int mVolume;
    private boolean mIsHaveCloseDoor;

    @Override
    public void initData() {
    }

    @Override
    public int view() {
        return R.layout.activity_device_management;
    }

    @Override
    public void initView() {
        showDialogView();
        viewInit();
        // Must be assigned before selectDeviceShow, because setShowAndHidden and checkIsAdmin read
        // it to choose visibility. viewInit does not read it, so it can run first.
        mIsNoAdmin = !Account.create().getBindDevice().mIsAdmin;
        selectDeviceShow();
    }

    /**
     * 根据是否为社区设备显示不同的内容
     */
    private void selectDeviceShow() {
        // For community devices, the name row loses its compound drawables. The authorized-code
        // row is relabelled, and onClick routes that row to SyncKeyAdministrationActivity instead
        // of generating a code. Admins keep the name row's click. Ordinary users lose the click
        // and see the bound name as the row text.
        if (isCommunityDevice()) {   //社区设备
            mLltDeviceChangeName.setCompoundDrawables(null, null, null, null);
            mLltDeviceAuthorizedCode.setText("同步钥匙权限");
            if (!mIsNoAdmin) {          //管理员用户
                mLltDeviceChangeName.setOnClickListener(this);
                adminHiddenCommunityDeviceView();
            } else {  //普通用户
                mLltDeviceChangeName.setOnClickListener(null);
                mLltDeviceChangeName.setText(Account.create().getBindDevice().mBindName);
                hiddenCommunityDeviceView();
            }
        } else {                           //非社区设备
            // For non-community devices, checkIsAdmin shows every managed row to admins and hides
            // them from ordinary users. Only admins whose bound device reports isMenShuan also get
            // the close-door-animation switch.
            checkIsAdmin();
            if (!mIsNoAdmin) {          //管理员用户显示是否有关门动画开关
                if (Account.create().getBindDevice().isMenShuan()) {
                    menShuan();
                }
            }
        }
    }

    /**
     * 初始化控件
     */
    private void viewInit() {
        mLltDeviceChangeName = find(R.id.lltDeviceChangeName);
        mLltDeviceChangeName.setOnClickListener(this);
        mLltDeviceAuthorizedCode = find(R.id.lltDeviceAuthorizedCode);
        mLltDeviceAuthorizedCodeLine = find(R.id.lltDeviceAuthorizedCodeLine);
        mLltDeviceAuthorizedCode.setOnClickListener(this);
        mLltDeviceKey = find(R.id.lltDeviceKey);
        mLltDeviceKeyLine = find(R.id.lltDeviceKeyLine);
        mLltDeviceKey.setOnClickListener(this);
        mTevChangeDevice = find(R.id.tevChangeDevice);
        mChangeLine = find(R.id.viewChangeLine);
        mTevChangeDevice.setOnClickListener(this);
        mLltDeviceMoveAdmin = find(R.id.lltDeviceMoveAdmin);
        mLltDeviceMoveAdmin.setOnClickListener(this);
        mLltDeviceFactorySetting = find(R.id.lltDeviceFactorySetting);
        mLltDeviceFactorySetting.setOnClickListener(this);
        mTevVoice = find(R.id.tevVoice);
        mLltDeviceVoice = find(R.id.lltDeviceVoice);
        mLltDeviceMoveAdminLine = find(R.id.lltDeviceMoveAdminLine);
        find(R.id.tevDeviceInfo).setOnClickListener(this);
        initSeekBar();
        mAutoLine = find(R.id.autoLine);
    }

    /**
     * Hides the voice, move-admin and key rows and the auto divider whatever the role. Community
     * admins get only this step; ordinary community users get it as the first step.
     */
    private void adminHiddenCommunityDeviceView() {
        setHiddenView(mTevVoice);
        setHiddenView(mLltDeviceVoice);
        setHiddenView(mAutoLine);
        setHiddenView(mLltDeviceMoveAdmin);
        setHiddenView(mLltDeviceMoveAdminLine);
        setHiddenView(mLltDeviceKey);
        setHiddenView(mLltDeviceKeyLine);
    }

    /**
     * 社区设备的普通用户隐藏部分控件
     */
    private void hiddenCommunityDeviceView() {
        adminHiddenCommunityDeviceView();
        // Ordinary community users additionally lose the change-device, factory-setting and
        // authorized-code rows. The name row stays visible and shows the bound name.
        setShowAndHidden(mTevChangeDevice);
        setShowAndHidden(mChangeLine);
        setShowAndHidden(mLltDeviceFactorySetting);
        setShowAndHidden(mLltDeviceAuthorizedCode);
        setShowAndHidden(mLltDeviceAuthorizedCodeLine);
    }

    /**
     * 管理员模式显示是否开启关门动画
     */
    private void menShuan() {
        final LinearLayout lltAutoSwitch = find(R.id.autoLinearLayout);
        final SwitchCompat swcAutoSwitch = find(R.id.autoSwitchCompat);
        // The saved state is applied before the listener is attached, so restoring it sends no
        // Bluetooth command. The repeat after attaching does nothing either, because
        // onCheckedChanged acts only when the value differs from the stored flag.
        swcAutoSwitch.setChecked(CoreTimer.create().isHaveCloseDoorAnim());
        lltAutoSwitch.setVisibility(View.VISIBLE);
        View autoLine = find(R.id.autoLine);
        autoLine.setVisibility(View.VISIBLE);
        swcAutoSwitch.setOnCheckedChangeListener(this);
        swcAutoSwitch.setOnTouchListener(this);
        swcAutoSwitch.setChecked(CoreTimer.create().isHaveCloseDoorAnim());
    }

    /**
     * 初始化进度条及监听
     */
    private void initSeekBar() {
        mSkDeviceVoice = find(R.id.skDeviceVoice);
        // Max 7 gives eight volume steps, 0 to 7. The bar starts at the volume saved in
        // CoreAccount.
        mSkDeviceVoice.setMax(7);
        mSkDeviceVoice.setProgress(getVolume());
        mSkDeviceVoice.setOnSeekBarChangeListener(this);
    }

    private void showDialogView() {
        CustomBluetoothView dialogView = find(R.id.customView);
        // TextUtils.isEmpty treats both null and "" as empty. The dialog view is shown in that
        // case and closed otherwise.
        if (TextUtils.isEmpty(Account.create().getBindDevice().getPdevId())) {
            dialogView.show();
        } else {
            dialogView.close();
        }
    }

    /**
     * 获取音量大小
     *
     * @return 音量
     */
    private int getVolume() {
        return CoreAccount.create().getVolume();
    }

    /**
     * 检验是否为管理员
     * <p>
     * 普通用户需要隐藏不必要的选项
     */
    private void checkIsAdmin() {
        setShowAndHidden(mLltDeviceChangeName);
        setShowAndHidden(mLltDeviceAuthorizedCode);
        setShowAndHidden(mLltDeviceAuthorizedCodeLine);
        setShowAndHidden(mLltDeviceKey);
        setShowAndHidden(mLltDeviceKeyLine);
        setShowAndHidden(mLltDeviceMoveAdmin);
        setShowAndHidden(mTevVoice);
        setShowAndHidden(mLltDeviceVoice);
        setShowAndHidden(mTevChangeDevice);
        setShowAndHidden(mChangeLine);
        setShowAndHidden(mLltDeviceMoveAdminLine);
        setShowAndHidden(mAutoLine);
        // The row stays for both roles: ordinary users get "删除设备", which onClick opens.
        mLltDeviceFactorySetting.setText(mIsNoAdmin ? "删除设备" : "恢复出厂设置");
    }

    /**
     * 普通用户隐藏控件，管理员显示控件
     *
     * @param view 控件
     */
    private void setShowAndHidden(View view) {
        // Returns GONE for ordinary users and VISIBLE for admins, so the same call can either hide
        // a row or restore it.
        view.setVisibility(mIsNoAdmin ? View.GONE : View.VISIBLE);
    }

    /**
     * 隐藏控件
     *
     * @param view 控件
     */
    private void setHiddenView(View view) {
        view.setVisibility(View.GONE);
    }

    @Override
    public void clickToolbarLeft() {
        finish();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.lltDeviceChangeName) {                //修改设备名称
            startPage(ChangeNameActivity.class, false);             //修改设备昵称
        } else if (id == R.id.lltDeviceAuthorizedCode) {         //创建授权码
            if (isCommunityDevice()) {
                // Community devices need both a Bluetooth connection and the network. Bluetooth is
                // checked first, so with both down only the Bluetooth toast appears. Non-community
                // devices need only the network.
                if (isConnectBluetooth()) {
                    if (isConnectNetwork()) {
                        startPage(SyncKeyAdministrationActivity.class, false);
                    } else {
                        CoreToast.builder().show("网络已断开，请检查网络");
                    }
                } else {
                    CoreToast.builder().show("与外围设备连接已断开，请先连接后再试");
                }
            } else {
                if (isConnectNetwork()) {
                    startPage(GeneratedAuthorizedActivity.class, false);   //生成授权码
                } else {
                    CoreToast.builder().show("网络已断开，请检查网络");
                }
            }
        } else if (id == R.id.lltDeviceKey) {              //查看钥匙信息
            startPage(KeyActivity.class, false);             //查看钥匙信息
        } else if (id == R.id.lltDeviceMoveAdmin) {          //移交管理
            // The move-door-admin flag is set in CoreAccount before the transfer page opens.
            CoreAccount.create().setMoveDoorAdmin(true);
            startPage(MoveAdminActivity.class, false);       //移交管理员
        } else if (id == R.id.lltDeviceFactorySetting) {     //恢复出厂设置 / 删除设备
            // Opens the delete page for ordinary users and the factory-reset page for admins. This
            // matches the text checkIsAdmin gives the row.
            startPage(mIsNoAdmin ? DeleteDeviceNoAdminActivity.class : FactorySettingActivity.class,
                    false);
        } else if (id == R.id.tevChangeDevice) {
            startPage(ChangeDeviceNameActivity.class, false); //修改门装昵称
        } else if (id == R.id.tevDeviceInfo) {
            startPage(DeviceInfoActivity.class, false);       //设备信息
        }
    }

    /**
     * Nothing is sent while dragging; the command goes out only once the finger lifts, in
     * onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Only warns; the drag itself is not blocked. onStopTrackingTouch then snaps the bar back.
        if (!isConnectBluetooth()) {
            CoreToast.builder().show("请先连接设备！");
        }

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // When connected, the chosen level becomes the pending mVolume, the VOLUME_CODE timer
        // starts and the command is sent. When disconnected, the bar returns to the saved volume:
        // with 3 saved and a drag to 6, it shows 3 again.
        if (isConnectBluetooth()) {
            showNetworkProgress();
            mVolume = seekBar.getProgress();
            CoreTimer.create().startOverTimer(CoreTimer.VOLUME_CODE,
                    "设置声音失败，请稍后再试！", CoreTimer.DEFAULT_TIME);
            BluetoothDeviceData.volume(mVolume);
        } else {
            seekBar.setProgress(getVolume());
        }
    }

    @Override
    public void updateUiMessage(int identification, String message) {
        super.updateUiMessage(identification, message);
        // Runs for every message, so any arriving response also closes the progress view.
        closeNetworkProgress();
        // On success the pending mVolume becomes the saved volume. The failure, no-permission and
        // timeout branches leave the saved value alone and move the bar back to it.
        if (identification == BluetoothResponse.SETTING_VOLUME_SUCCESS_SHOW_UI) {
            CoreTimer.create().stopOverTimer();
            CoreAccount.create().setVolume(mVolume);
        } else if (identification == BluetoothResponse.SETTING_VOLUME_FAIL_SHOW_UI) {
            CoreTimer.create().stopOverTimer();
            mSkDeviceVoice.setProgress(getVolume());
            CoreToast.builder().show("设置声音失败，请稍后再试！");
        } else if (identification == BluetoothResponse.No_ADMIN_SHOW_UI) {
            CoreTimer.create().stopOverTimer();
            mSkDeviceVoice.setProgress(getVolume());
            CoreToast.builder().show("无权限操作！");
        } else if (identification == CoreTimer.VOLUME_CODE) {          //设置音量超时
            mSkDeviceVoice.setProgress(getVolume());
            CoreToast.builder().show("设置声音失败，请稍后再试！");
        } else if (identification == BluetoothResponse.MEN_SHUAN_SUCCESS_SHOW_UI) {
            CoreTimer.create().stopOverTimer();
            // The pending switch state is stored only once the device confirms it.
            CoreTimer.create().setIsHaveCloseDoorAnim(mIsHaveCloseDoor);
            closeNetworkProgress();
        } else if (identification == BluetoothResponse.MEN_SHUAN_FAIL_SHOW_UI) {
            CoreTimer.create().stopOverTimer();
            ((SwitchCompat) find(R.id.autoSwitchCompat)).setChecked(CoreTimer.create().isHaveCloseDoorAnim());
            CoreTimer.create().setIsHaveCloseDoorAnim(CoreTimer.create().isHaveCloseDoorAnim());
            closeNetworkProgress();
            CoreToast.builder().show("设置失败，请稍后再试！");
        } else if (identification == CoreTimer.MEN_SHUAN_AUTO_CLOSE_CODE) {          //设置关门动画超时
            ((SwitchCompat) find(R.id.autoSwitchCompat)).setChecked(CoreTimer.create().isHaveCloseDoorAnim());
            closeNetworkProgress();
            CoreTimer.create().setIsHaveCloseDoorAnim(CoreTimer.create().isHaveCloseDoorAnim());
            CoreToast.builder().show("设置失败，请稍后再试！");
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Acts only when the new state differs from the stored flag, so programmatic resets stay
        // silent. Example: stored false, user switches on; the progress view shows, the
        // MEN_SHUAN_AUTO_CLOSE_CODE timer starts, the enable command is sent, and true waits in
        // mIsHaveCloseDoor until success.
        if (CoreTimer.create().isHaveCloseDoorAnim() != isChecked) {
            showNetworkProgress();
            mIsHaveCloseDoor = isChecked;
            CoreTimer.create().startOverTimer(CoreTimer.MEN_SHUAN_AUTO_CLOSE_CODE, "", CoreTimer.DEFAULT_TIME);
            if (isChecked) {
                BluetoothDeviceData.autoCloseMenShuanEnable();
            } else {
                BluetoothDeviceData.autoCloseMenShuanDisnable(); //关闭关门动画
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns true while disconnected, which consumes the touch so the switch cannot toggle.
        // When connected it returns false and normal handling runs.
        if (!isConnectBluetooth()) {
            CoreToast.builder().show("设备已断开，请先连接设备！");
        }
        return !isConnectBluetooth();
    }

    public boolean isCommunityDevice() {
        return Account.create().getBindDevice().isCommunityDevice();
    }

    @Override
    public String getToolbarText() {
        return "设备管理";
    }
}
