/*
 * Drives a Bluetooth lock verification screen: it loads the user's devices, runs a scan-and-verify
 * cycle, and shows the lock state, battery and titles it gets back. onCreate resets flags held in
 * the shared Account, CoreAccount and CoreSP singletons and registers this activity for response
 * codes and Bluetooth-fault notices. onStart then picks which state to show from one-shot flags
 * that other screens set. The Bluetooth callbacks connect and dispatch scan results, and
 * updateUiMessages turns response and timer codes into views, chaining the open and close
 * animations through CoreTimer. Most callbacks return early while the "temporary_code" preference
 * is true, and onDestroy unregisters and clears the shared state.
 */
package com.cydevex.woniuguanjia.activitys;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.cydevex.woniuguanjia.CoreAccount;
import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.activitys.device.DeviceActivity;
import com.cydevex.woniuguanjia.bean.base.BaseViewToolbarAndDialogBinding;
import com.cydevex.woniuguanjia.bean.main.VerificationPresenter;
import com.cydevex.woniuguanjia.bluetooth.BluetoothScanDispatch;
import com.cydevex.woniuguanjia.bluetooth.HandlerBindType;
import com.cydevex.woniuguanjia.bluetooth.callback.IChangeValue;
import com.cydevex.woniuguanjia.bluetooth.callback.IResponseCode;
import com.cydevex.woniuguanjia.data.BindDevice;
import com.cydevex.woniuguanjia.data.MyDevice;
import com.cydevex.woniuguanjia.greendao.MyDeviceDao;
import com.cydevex.woniuguanjia.log.DeviceLog;
import com.cydevex.woniuguanjia.sqlite.db.SQLiteDaoFactory;
import com.cydevex.woniuguanjia.timer.CoreTimer;
import com.cydevex.woniuguanjia.utils.Account;
import com.cydevex.woniuguanjia.utils.CoreUtils;
import com.cydevex.woniuguanjia.utils.KeyQueue;
import com.google.gson.Gson;

import jake.yang.core.library.app.Core;
import jake.yang.core.library.bluetooth.CoreBluetooth;
import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.preferences.CoreSP;
import jake.yang.core.library.utils.toast.CoreToast;

import java.util.Date;
import java.util.List;
import com.cydevex.woniuguanjia.bluetooth.BluetoothResponse;

/**
 * 验证页面
 */
public class MainActivity extends BaseViewToolbarAndDialogBinding<VerificationPresenter> implements IResponseCode, IChangeValue {

    /**
     * The SHOW_STATE values are passed as the last argument of showView; several places also pass
     * a literal 5, which has no named constant here.
     */
    public static final int SHOW_STATE_OPEN = 2;                //显示开锁状态
    public static final int SHOW_STATE_CLOSE = 3;               //显示关锁状态
    public static final int SHOW_STATE_SEARCH = 1;              //显示搜索状态
    public static final int SHOW_STATE_DISABLE = 4;             //隐藏控件

    /**
     * Preference key that onDestroy resets to false.
     */
    public static final String INIT_CREATE = "init_create";

    /**
     * Set by changeValue when a Bluetooth fault is reported and cleared in onStop, so
     * syncBluetoothState keeps showing the disconnected prompt when the screen is restarted in
     * between.
     */
    private boolean mIsShowDefault;
    /**
     * Read only in onDestroy, where true schedules the process to be killed 100 ms later.
     */
    private boolean mIsPress;
    /**
     * The three click guards are set on the first tap of a toolbar item and cleared in onResume,
     * so repeated taps before the next page opens start it only once.
     */
    private boolean mIsClickMiddle;
    private boolean mIsClickRight;
    private boolean mIsClickLeft;
    /**
     * Created by initSignOutDialog; the show and close helpers do nothing while it is null.
     */
    private AlertDialog mSignOutDialog;

    @Override
    public VerificationPresenter initPresenter() {
        // The presenter is bound to this activity; getDeviceList calls requestDeviceList on it.
        return new VerificationPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared singleton flags are reset so state from an earlier session does not carry over;
        // endScan consumes mIsBind and mIsShowToast.
        Account.create().mIsBind = false;
        Account.create().setNoAdmin(false);
        Account.create().mIsShowToast = true;
        // These preference flags are read by onStart's entry checks and by every Bluetooth
        // callback, and "temporary_code" must be false for those callbacks to act.
        CoreSP.create().put("temporary_code", false);
        CoreSP.create().put("change_device_fail", false);
        CoreSP.create().put("nearby_scan", false);
        // Registers for changeValue fault notices; onDestroy removes the registration.
        Account.create().addIChangeValue(this);

        setToolBarText("我的设备");
        mImvDianChi.setVisibility(View.GONE);
        mTevDianChiText.setVisibility(View.GONE);
        // startScan, scan and sendCommands act only while the operation type holds this
        // verification value.
        HandlerBindType.create().setOperationType(HandlerBindType.TYPE_VERIFICATION_DOOR_LOCK_COMMAND);

        // Entry flags are cleared so the onStart that follows falls through to syncBluetoothState
        // unless another screen sets them again.
        CoreAccount.create().setClickDevice(false);
        CoreAccount.create().setBackSetting(false);
        CoreAccount.create().setNoAdminDeleteDevice(false);
        mIsUnauthorized = false;
        // Paired with removeResponseCode in onDestroy.
        Account.create().addResponseCode(this);
        // Ends either in a network request through the presenter or in onNetworkOver(false), which
        // loads local data.
        getDeviceList();
    }

    @Override
    public boolean[] getToolbarStatus() {
        return new boolean[]{true, true, true, true};
    }

    @Override
    public void clickToolbarText() {
        if (!mIsClickMiddle) {
            mIsClickMiddle = true;
            // The page is started inside a Runnable passed to Core.runOnSyn; mIsClickMiddle stays
            // true until onResume.
            Core.runOnSyn(new Runnable() {
                @Override
                public void run() {
                    startPage(DeviceActivity.class, false);
                }
            });
        }
    }

    @Override
    public int getToolbarLeftIconDrawableId() {
        return R.drawable.nav_back;
    }

    /**
     * Only logs the uptime at which reading the history starts; it is called after a successful
     * verification.
     */
    private void readHistoricalRecordStart() {
        CoreLogger.e("开始读取记录:start:" + SystemClock.uptimeMillis());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // syncData runs first so the in-memory device list is filled before updateTitle and the
        // entry checks read it.
        syncData();
        updateTitle();
        // The checks run in a fixed order, and the first that matches returns. The click,
        // factory-reset and no-admin-delete entries start a new Bluetooth check, while
        // change-device-fail and nearby-scan only show the reconnect prompt. syncBluetoothState
        // runs only when none matches.
        if (isClickEnter()) return;
        if (isFactorySettingEnter()) return;
        if (isChangeDeviceFailEnter()) return;
        if (isNoAdminDeleteDevice()) return;
        if (isNearbyScan()) return;
        syncBluetoothState();
    }

    //内存中没有设备时从本地数据库加载
    private void syncData() {
        // Loads from the database only when the memory list is empty. If it is still empty
        // afterwards, any running scan is stopped and the retry prompt is shown.
        if (CoreAccount.getDevices().size() <= 0) {
            List<MyDevice> list = SQLiteDaoFactory.create().getMyDeviceDao().queryBuilder().list();
            CoreAccount.addDevice(list);
        }

        CoreLogger.e("数据：" + CoreAccount.getDevices().size());
        if (CoreAccount.getDevices().size() <= 0) {
            if (isScanning())
                stopBluetoothScanLe();
            CoreLogger.e("没有设备，直接停止扫描");
            showView("没有搜索到设备，点击可重新搜索！", mGifView, false, SHOW_STATE_SEARCH);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        mIsClickLeft = false;
        mIsClickMiddle = false;
        mIsClickRight = false;
    }

    /**
     * The click flag is set elsewhere and cleared in onStop. mIsUnauthorized is reset so a new
     * check can replace the unauthorized message.
     */
    private boolean isClickEnter() {
        CoreLogger.e("isClickDevice=" + CoreAccount.create().isClickDevice());
        if (CoreAccount.create().isClickDevice()) {
            mIsUnauthorized = false;
            showView("正在搜索设备...", mGifView, true, SHOW_STATE_DISABLE);
            checkBluetooth();
            return true;
        }
        return false;
    }

    private boolean isFactorySettingEnter() {
        CoreLogger.e("isFactorySettingEnter=" + CoreAccount.create().isBackSetting());
        if (CoreAccount.create().isBackSetting()) {
            // The study dialog is closed before the new search starts.
            closeStudyDialogView();
            mIsUnauthorized = false;
            showView("正在搜索设备...", mGifView, true, SHOW_STATE_DISABLE);
            CoreLogger.e("恢复出厂设置");
            checkBluetooth();
            return true;
        }
        return false;
    }

    public boolean isChangeDeviceFailEnter() {
        CoreLogger.e("isChangeDeviceFailEnter=" + CoreSP.create().value("change_device_fail"));
        // This is a one-shot preference flag, reset to false before the prompt is shown, so it
        // fires once per setting. The null check runs before the Boolean cast because the key may
        // never have been written.
        if (CoreSP.create().value("change_device_fail") != null && (Boolean) CoreSP.create().value("change_device_fail")) {
            CoreSP.create().put("change_device_fail", false);
            CoreLogger.e("isChangeDeviceFailEnter=" + CoreSP.create().value("change_device_fail"));
            showView("设备已断开，点击可重新搜索！", mGifView, false, SHOW_STATE_SEARCH);
            hiddenDianChi(true);
            return true;
        }
        return false;
    }

    /**
     * Consumes the one-shot "jump_page" flag. When it was set and CoreBluetooth.enable(this)
     * returns false, this shows the Bluetooth-off message with state 5 and returns true.
     */
    private boolean syncBackState() {
        boolean jump_page = (boolean) CoreSP.create().value("jump_page");
        if (CoreSP.create().value("jump_page") != null && jump_page) {
            CoreSP.create().put("jump_page", false);
            if (!CoreBluetooth.enable(this)) {
                showView("蓝牙被关闭，请先打开蓝牙！", mGifView, false, 5);
                return true;
            }
        }
        return false;
    }

    /**
     * This one-shot flag works like change_device_fail but does not touch the battery indicator.
     */
    public boolean isNearbyScan() {
        CoreLogger.e("isNearbyScan=" + CoreSP.create().value("nearby_scan"));
        if (CoreSP.create().value("nearby_scan") != null && (Boolean) CoreSP.create().value("nearby_scan")) {
            CoreSP.create().put("nearby_scan", false);
            showView("设备已断开，点击可重新搜索！", mGifView, false, SHOW_STATE_SEARCH);
            return true;
        }
        return false;
    }

    public boolean isNoAdminDeleteDevice() {
        CoreLogger.e("isNoAdminDeleteDevice=" + CoreAccount.create().isNoAdminDeleteDevice());
        // Behaves the same as isClickEnter, keyed on the no-admin-delete flag.
        if (CoreAccount.create().isNoAdminDeleteDevice()) {
            mIsUnauthorized = false;
            showView("正在搜索设备...", mGifView, true, SHOW_STATE_DISABLE);
            checkBluetooth();
            return true;
        }
        return false;
    }

    private void syncBluetoothState() {
        // While unauthorized, the search image loses its click listener so taps do nothing, and
        // the message stays until a new check resets the flag.
        if (mIsUnauthorized) {
            mImvSearch.setOnClickListener(null);
            showView("手机未授权", mGifView, false, 5);
            return;
        }
        CoreLogger.e("mIsShowDefault=" + mIsShowDefault);
        // This check and the "handler_click" check below are independent; when both are true, the
        // searching view shown second is what stays.
        if (mIsShowDefault) {
            showView("设备已断开，点击可重新搜索！", mGifView, false, SHOW_STATE_SEARCH);
        }
        if (CoreSP.create().value("handler_click") != null && (boolean) CoreSP.create().value("handler_click")) {
            CoreLogger.e("HANDLER_CLICK");
            showView("正在搜索设备...", mGifView, true, SHOW_STATE_DISABLE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Entry flags only matter for the onStart that comes right after another screen sets them,
        // so they are cleared whenever the screen stops.
        mIsShowDefault = false;
        CoreAccount.create().setClickDevice(false);
        CoreAccount.create().setBackSetting(false);
        CoreAccount.create().setNoAdminDeleteDevice(false);
    }

    @Override
    public void onNetworkOver(boolean isNetworkSuccess) {
        if (!isNetworkSuccess) {
            searchData();
        }
        super.initData();
    }

    private void searchData() {
        // Reloads only when memory is empty and the database has rows. The list is cleared before
        // adding so entries are not duplicated.
        if (CoreAccount.getDevices().size() <= 0) {
            CoreLogger.e("数据被回收了，重新加载本地数据。");
            List<MyDevice> list = SQLiteDaoFactory.create().getMyDeviceDao().queryBuilder().list();
            if (list != null && list.size() > 0) {
                CoreLogger.e("test:aaaaa:list=" + new Gson().toJson(list));
                CoreAccount.getDevices().clear();
                CoreAccount.addDevice(list);
            }
        }
    }

    @Override
    public void sendCommands(int operationCode, String address) {
        // While "temporary_code" is true, this and each other Bluetooth callback here, except
        // restartScan, return at once.
        if (CoreSP.create().value("temporary_code") != null && (boolean) CoreSP.create().value("temporary_code")) {
            return;
        }
        // Connects only in verification mode and only for operationCode 4, the same value
        // handlerBindType returns.
        if (HandlerBindType.create().getOperationType() == HandlerBindType.TYPE_VERIFICATION_DOOR_LOCK_COMMAND && operationCode == 4) {
            HandlerBindType.create().setOperationType(HandlerBindType.TYPE_VERIFICATION_DOOR_LOCK_COMMAND);
            CoreLogger.e("test:校验-->开始连接设备：" + address);
            CoreLogger.e("test:校验-->开始连接时间：" + SystemClock.uptimeMillis());
            connectDevice(address);
        }
    }

    @Override
    public void updateUiMessages(int commandsInt, String info_type) {
        if (CoreSP.create().value("temporary_code") != null && (boolean) CoreSP.create().value("temporary_code")) {
            return;
        }
        // Success path. The timeout is removed first so it cannot fire after the result. Community
        // devices whose status is not "enabled" get the no-permission view, and expired devices
        // get the expired view, both with state 5. Otherwise isOpenDoorState false maps to
        // SHOW_STATE_OPEN and true to SHOW_STATE_CLOSE.
        if (commandsInt == BluetoothResponse.VERIFICATION_SUCCESS_SHOW_UI) {
            CoreBluetooth.getCoreBluetooth().removeTimeOut();
            BindDevice bindDevice = Account.create().getBindDevice();
            CoreLogger.e("bindDevice status=" + bindDevice.status);
            if (bindDevice.isCommunityDevice() && !"enabled".equals(bindDevice.status)) {
                mImvSearch.setOnClickListener(null);
                showView("无权限", mGifView, false, 5);
                return;
            }
            // "click_search" is reset on each result branch that ends a search.
            CoreSP.create().put("click_search", false);
            if (!isEnable()) {
                showView("权限已过期", mGifView, false, 5);
                return;
            }
            showAutoStudy();
            if (!Account.create().getBindDevice().isOpenDoorState()) {
                showView(info_type, mGifView, false, SHOW_STATE_OPEN);
            } else {
                showView(info_type, mGifView, false, SHOW_STATE_CLOSE);
            }
            // Restores the tap-to-search listener that the unauthorized paths remove.
            mImvSearch.setOnClickListener(this);
            showDianLiang();
            //获取历史数据
            readHistoricalRecordStart();
        } else if (commandsInt == BluetoothResponse.VERIFICATION_FAIL_SHOW_UI) {
            CoreBluetooth.getCoreBluetooth().removeTimeOut();
            CoreSP.create().put("click_search", false);
            if (isScanning())
                stopBluetoothScanLe();
            if (isConnectBluetooth()) {
                closeConnectionDevice();
            }
            showView(info_type, mGifView, false, SHOW_STATE_SEARCH);
        } else if (commandsInt == BluetoothResponse.UNAUTHORIZED_SHOW_UI) {//没有权限
            showView(info_type, mGifView, false, 5);
            CoreSP.create().put("click_search", false);
            mIsUnauthorized = true;
            mImvSearch.setOnClickListener(null);
        } else if (commandsInt == CoreTimer.OPEN_DOOR_LOCK_ANIMATION) {
            CoreLogger.e("test:正在开锁...");
            showView("正在开锁...", mGifView, true, SHOW_STATE_DISABLE, R.drawable.peripheral_opening_red);
            CoreTimer.create().startOpenDoorTime(CoreTimer.CLOSE_DOOR_LOCK, "点击可以关锁", CoreTimer.create().getOpenTimer());
            CoreLogger.e("开锁时间：" + CoreTimer.create().getOpenTimer());
        } else if (commandsInt == BluetoothResponse.CLOSE_DOOR_SUCCESS_SHOW_UI) {
            CoreLogger.e("test:正在关锁...");
            showView("正在关锁...", mGifView, true, SHOW_STATE_DISABLE, R.drawable.peripheral_closing_yellow);
            CoreTimer.create().startCloseDoorTimer(CoreTimer.OPEN_DOOR_LOCK, "点击可以开锁", CoreTimer.create().getCloseTimer());
        } else if (commandsInt == CoreTimer.CLOSE_DOOR_LOCK) {
            CoreLogger.e("test:开锁动画结束");
            DeviceLog.sendLog(0, 1);
            BindDevice bindDevice = Account.create().getBindDevice();
            if (bindDevice.isMenJin() || bindDevice.isTiKong()) {
                if (isConnectBluetooth()) {
                    closeConnectionDevice();
                }
                if (bindDevice.isTiKong())
                    showView("开锁成功，点击可重新连接开锁！", mGifView, false, SHOW_STATE_SEARCH);
                return;
            }
            showView(info_type, mGifView, false, SHOW_STATE_CLOSE);
            CoreLogger.e("test:mCategory=" + Account.create().getBindDevice().mCategory);
            CoreLogger.e("test:isDoorLock=" + Account.create().getBindDevice().isDoorLock());
            if (Account.create().getBindDevice().isDoorLock()) {
                CoreTimer.create().startIntervalTimer(CoreTimer.CLOSE_DOOR_LOCK_ANIMATION, "正在关锁...", CoreTimer.DEFAULT_INTERVAL_TIME);
            } else if (Account.create().getBindDevice().isMenShuan()) {
                if (CoreTimer.create().isHaveCloseDoorAnim())
                    CoreTimer.create().startIntervalTimer(CoreTimer.CLOSE_DOOR_LOCK_ANIMATION, "正在关锁...", CoreTimer.MEN_SHUAN_INTERVAL_TIME);
            }
        } else if (commandsInt == CoreTimer.CLOSE_DOOR_LOCK_ANIMATION) {
            CoreLogger.e("test:正在关锁...");
            showView(info_type, mGifView, true, SHOW_STATE_DISABLE, R.drawable.peripheral_closing_yellow);
            CoreTimer.create().startCloseDoorTimer(CoreTimer.OPEN_DOOR_LOCK, "点击可以开锁", CoreTimer.create().getCloseTimer());
        } else if (commandsInt == CoreTimer.OPEN_DOOR_LOCK) {//完成关锁
            CoreLogger.e("test:关锁动画结束");
            showView(info_type, mGifView, false, SHOW_STATE_OPEN);
        } else if (commandsInt == CoreTimer.MEN_SHUAN_STUDY_CODE) {
            closeNetworkProgress();
        } else if (commandsInt == BluetoothResponse.MEN_SHUAN_STUDY_SUCCESS_SHOW_UI) {
            // Study success starts the interval timer with code 1012 and 14000 ms; study failure
            // stops that timer.
            CoreTimer.create().startIntervalTimer(1012, "", 14000);
        } else if (commandsInt == BluetoothResponse.MEN_SHUAN_STUDY_FAIL_SHOW_UI) {
            CoreTimer.create().stopIntervalTimer();
        } else if (commandsInt == BluetoothResponse.VERIFICATION_FAIL_OTHER_SHOW_UI) {
            if (isScanning())
                stopBluetoothScanLe();
            if (isConnectBluetooth()) {
                closeConnectionDevice();
            }
            showView(info_type, mGifView, false, SHOW_STATE_SEARCH);
            CoreSP.create().put("click_search", false);
        }
    }

    private void showAutoStudy() {
        BindDevice bindDevice = Account.create().getBindDevice();
        // The study dialog appears only for MenShuan devices that have not been studied yet.
        if (bindDevice.isMenShuan() && !bindDevice.mIsStudy) {
            showStudyDialogView();
        }
    }

    private void showDianLiang() {
        int electricity_strength = Account.create().getBindDevice().getElectricityStrength();
        BindDevice bindDevice = Account.create().getBindDevice();
        CoreLogger.e("test:电池电量：" + electricity_strength);
        CoreLogger.e("bindDevice.isMenShuan()：" + bindDevice.isMenShuan());
        // MenShuan devices use exact values: 17 passes true to hiddenDianChi, 18 or 19 pass false,
        // and any other value makes no call. Door locks use a threshold, so 70 passes true and 69
        // passes false. Devices of neither kind make no call.
        if (bindDevice.isMenShuan()) {
            if (electricity_strength == 17) {
                hiddenDianChi(true);
            } else if (electricity_strength == 18) {
                hiddenDianChi(false);
            } else if (electricity_strength == 19) {
                hiddenDianChi(false);
            }
        } else if (bindDevice.isDoorLock()) {
            if (electricity_strength > 69) {
                hiddenDianChi(true);
            } else {
                hiddenDianChi(false);
            }
        }
    }

    @Override
    public void startScan() {
        if (CoreSP.create().value("temporary_code") != null && (boolean) CoreSP.create().value("temporary_code")) {
            return;
        }
        // Only in verification mode does this clear "click_device_item", show the searching view
        // and pass true to hiddenDianChi.
        if (HandlerBindType.create().getOperationType() == HandlerBindType.TYPE_VERIFICATION_DOOR_LOCK_COMMAND) {
            CoreSP.create().put("click_device_item", false);
            showView("正在搜索设备...", mGifView, true, SHOW_STATE_DISABLE);
            hiddenDianChi(true);
        }
    }

    @Override
    public void scan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (CoreSP.create().value("temporary_code") != null && (boolean) CoreSP.create().value("temporary_code")) {
            return;
        }
        if (HandlerBindType.create().getOperationType() == HandlerBindType.TYPE_VERIFICATION_DOOR_LOCK_COMMAND) {//校验状态
            // Scan results are handed to BluetoothScanDispatch only in verification mode; results
            // in other modes are ignored here.
            BluetoothScanDispatch.dispatchVerificationDoorLockDevice(device, scanRecord);
        }
    }

    @Override
    public void restartScan() {
        // Not gated by "temporary_code"; it stops the response-code timer and then restarts
        // verification.
        CoreTimer.create().stopResponseCodeTimer();
        restartCode();
    }

    @Override
    public void endScan(boolean isOverScan) {
        if (CoreSP.create().value("temporary_code") != null && (boolean) CoreSP.create().value("temporary_code")) {
            return;
        }
        // Only the final end of a scan does anything. The one-shot "close_bluetooth" flag is
        // checked first and wins over the other messages.
        if (isOverScan) {
            if (CoreSP.create().value("close_bluetooth") != null && (boolean) CoreSP.create().value("close_bluetooth")) {
                CoreSP.create().put("close_bluetooth", false);
                showView("请重新启动手机蓝牙", mGifView, false, SHOW_STATE_SEARCH);
                return;
            }
            // When nothing was bound and the user started the search (mIsClickSearch), the flag is
            // consumed, the bound device is reset and the default title is shown. Otherwise the
            // title keeps the last bound name.
            if (!Account.create().mIsBind) {
                showView("未搜索到设备，点击可重新搜索！", mGifView, false, SHOW_STATE_SEARCH);
                if (Account.create().mIsClickSearch) {
                    Account.create().mIsClickSearch = false;
                    Account.create().getBindDevice().init();
                    setToolBarText("我的设备");
                } else {
                    String name = "";
                    if (TextUtils.isEmpty(Account.create().getBindDevice().mBindName)) {
                        name = "我的设备";
                    } else {
                        name = Account.create().getBindDevice().mBindName;
                    }
                    // A bound name equal to the default text is shown as is; any other name goes
                    // through subStringName.
                    if (name.equals("我的设备")) {
                        setToolBarText(name);
                    } else {
                        setToolBarText(subStringName(Account.create().getBindDevice().mBindName));
                    }
                }
            }
            Account.create().mIsShowToast = false;
            CoreLogger.e("mIsBind:" + Account.create().mIsBind);
            hiddenDianChi(true);
            // mIsBind is consumed here. An empty bound name shows the not-found view; a named
            // device gets the prompt to bind an administrator.
            if (Account.create().mIsBind) {//需要绑定管理员
                Account.create().mIsBind = false;
                Account.create().setNoAdmin(false);
                if (TextUtils.isEmpty(Account.create().getBindDevice().mBindName)) {
                    setToolBarText("我的设备");
                    showView("没有搜索到设备，点击可重新搜索！", mGifView, false, SHOW_STATE_SEARCH);
                } else {
                    setToolBarText(subStringName(Account.create().getBindDevice().mBindName));
                    showView("设备没有管理员，请先绑定管理员", mGifView, false, SHOW_STATE_SEARCH);
                }
            }
            CoreSP.create().put("click_search", false);
        }
        CoreLogger.e("test:endScan=" + isOverScan);
    }

    @Override
    public void connectChanged(BluetoothDevice device, boolean connected) {
        if (CoreSP.create().value("temporary_code") != null && (boolean) CoreSP.create().value("temporary_code")) {
            return;
        }
        // On disconnect, the search tap is restored, the interval timer is stopped, and the title
        // and battery are updated. The reconnect prompt is shown unless the unauthorized message
        // must stay, and a MenShuan study dialog is closed.
        if (!connected) {
            mImvSearch.setOnClickListener(this);
            CoreTimer.create().stopIntervalTimer();
            updateTitle();
            hiddenDianChi(true);
            if (!mIsUnauthorized) {
                showView("设备已经断开，点击可重新搜索！", mGifView, false, SHOW_STATE_SEARCH);
            }
            BindDevice bindDevice = Account.create().getBindDevice();
            if (bindDevice != null)
                if (bindDevice.isMenShuan())
                    closeStudyDialogView();
        } else {
            // On connect, the device name becomes the title and the searching view stays until
            // updateUiMessages gets a verification result.
            setToolBarText(subStringName(Account.create().getBindDevice().mBindName));
            showView("正在搜索设备...", mGifView, true, SHOW_STATE_DISABLE);
            CoreLogger.e("aaaaaaaaaa");
        }
    }

    @Override
    public void statusChanged(boolean statusOK) {
        if (CoreSP.create().value("temporary_code") != null && (boolean) CoreSP.create().value("temporary_code")) {
            return;
        }
        super.statusChanged(statusOK);
    }

    private void updateTitle() {
        // With no MAC the default title is used. When there is a MAC but no name, "我的设备" is shown
        // as the status message instead and the title is left unchanged.
        if (Account.create().getBindDevice().mBindMac == null) {
            setToolBarText("我的设备");
        } else {
            if (!TextUtils.isEmpty(Account.create().getBindDevice().mBindName)) {
                setToolBarText(subStringName(Account.create().getBindDevice().mBindName));
            } else {
                showView("我的设备", mGifView, false, SHOW_STATE_SEARCH);
            }
        }
    }


    @Override
    public String getToolbarText() {
        return "我的设备";
    }

    /**
     * Left empty; onNetworkOver calls the base initData directly.
     */
    @Override
    public void initData() {
    }

    /**
     * Cuts the name at its first '<' and trims it, so "Front Door <A1>" becomes "Front Door".
     * Names without '<' come back unchanged. A null name throws inside the try, the exception is
     * printed, and null is returned.
     */
    private String subStringName(String name) {
        try {
            if (name.contains("<")) {
                return name.substring(0, name.indexOf("<")).trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    @Override
    public int handlerBindType() {
        return 4;
    }

    /**
     * Back returns result code 0 with a JSON string {"result":"退出"} under the "result" extra,
     * while the left toolbar button returns 1000 with a plain string under "respond".
     */
    @Override
    public void onBackPressed() {
        Intent it = new Intent();
        JSONObject json = new JSONObject();
        try {
            json.put("result", "退出");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        it.putExtra("result", json.toString());
        setResult(0, it);
        finish();
    }

    @Override
    public void clickToolbarRight() {
        if (!mIsClickRight) {
            mIsClickRight = true;
            Core.runOnSyn(new Runnable() {
                @Override
                public void run() {
                    startPage(DeviceManagementActivity.class, false);
                }
            });
        }
    }

    @Override
    public void clickToolbarLeft() {
        if (!mIsClickLeft) {
            mIsClickLeft = true;
            Core.runOnSyn(new Runnable() {
                @Override
                public void run() {
                    Intent it = new Intent();
                    it.putExtra("respond", "退出");
                    setResult(1000, it);
                    finish();
                }
            });
        }
    }

    /**
     * Builds a dialog that cannot be cancelled, wires both buttons and shows it at once. Calling
     * it again replaces the stored dialog reference.
     */
    public void initSignOutDialog() {
        View view = View.inflate(this, R.layout.dialog_signout, null);
        ((TextView) view.findViewById(R.id.tevTitle)).setText("确认退出？");
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Core_Theme_Dialog);
        builder.setCancelable(false);
        builder.setView(view);
        mSignOutDialog = builder.create();
        click(view, R.id.tevSignOutOk);
        click(view, R.id.tevSignOutNo);
        showSignOutDialog();
    }

    public void showSignOutDialog() {
        if (mSignOutDialog != null)
            if (!mSignOutDialog.isShowing())
                mSignOutDialog.show();
    }

    public void closeSignOutDialog() {
        if (mSignOutDialog != null)
            if (mSignOutDialog.isShowing())
                mSignOutDialog.dismiss();
    }

    private void click(View view, int id) {
        view.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // Confirm closes the dialog and calls CoreAccount.signOut(false); cancel only
                // closes it.
                if (id == R.id.tevSignOutOk) {
                    closeSignOutDialog();
                    CoreAccount.signOut(false);
                } else if (id == R.id.tevSignOutNo) {
                    closeSignOutDialog();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners are removed first so no Bluetooth callbacks reach this activity during
        // teardown. Timers, scanning and the shared account, device and dispatch state are then
        // cleared so the next launch starts fresh.
        Account.create().removeResponseCode();
        Account.create().removeIChangeValue();
        CoreTimer.create().stopIntervalTimer();
        CoreSP.create().put(INIT_CREATE, false);
        Account.create().mIsInit = false;
        stopBluetoothScanLe();
        if (mCoreBluetooth == null) {
            // When the field is null, the instance stored in Core under the key "bluetooth =" is
            // fetched and its GATT is closed.
            mCoreBluetooth = Core.value("bluetooth =");
            mCoreBluetooth.closeBluetoothGatt();
        }
        CoreToast.builder().cancel();
        clearPermission();
        clearBluetooth();
        CoreAccount.clearDevice();
        CoreAccount.clear();
        BluetoothScanDispatch.create().clear();
        Account.create().getBindDevice().init();
        SQLiteDaoFactory.create().signOut();
        // A null token removes every pending callback and message on the shared handler; the
        // optional kill below is posted after this, so it is not removed.
        Core.getHandler().removeCallbacksAndMessages(null);
        KeyQueue queue = KeyQueue.create();
        // KeyQueue.create may return null, so it is checked before onDestroy is called.
        if (queue != null) {
            queue.onDestroy();
        }
        if (mIsPress) {
            Core.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }, 100);
        }
    }

    public void getDeviceList() {
        // The network is queried only when online and no device exists locally. Every other case
        // takes the local path through onNetworkOver(false).
        if (isConnectNetwork()) {
            if (!isHasLocal()) {
                getPresenter().requestDeviceList();
            } else {
                onNetworkOver(false);
            }
        } else {
            onNetworkOver(false);
        }
    }

    /**
     * Checks memory first, then the database, with null checks on the factory and the DAO. It only
     * reports whether devices exist and does not load them into memory.
     */
    public boolean isHasLocal() {
        boolean isHasLocal = false;
        if (CoreAccount.getDevices().size() > 0) {
            isHasLocal = true;
        } else {
            SQLiteDaoFactory factory = SQLiteDaoFactory.create();
            if (factory != null) {
                MyDeviceDao myDeviceDao = factory.getMyDeviceDao();
                if (myDeviceDao != null) {
                    List<MyDevice> list = myDeviceDao.queryBuilder().list();
                    if (list != null && list.size() > 0) {
                        isHasLocal = true;
                    }
                }
            }
        }
        return isHasLocal;
    }


    @Override
    public void requestCode() {
        restartCode();
    }

    private void restartCode() {
        // Verification mode is set first, because startScan, scan and sendCommands ignore
        // callbacks in any other mode.
        HandlerBindType.create().setOperationType(HandlerBindType.TYPE_VERIFICATION_DOOR_LOCK_COMMAND);
        showView("正在搜索设备...", mGifView, true, SHOW_STATE_DISABLE);
        checkBluetooth();
    }

    @Override
    public void changeValue(boolean isShowDefault) {
        // False is ignored. True also sets mIsShowDefault so the message is shown again after a
        // restart.
        if (isShowDefault) {
            mIsShowDefault = true;
            showView("系统蓝牙异常，请重新启动蓝牙", mGifView, false, SHOW_STATE_SEARCH);
        }
    }

    @Override
    public void clickSearch() {
        super.clickSearch();
        // mIsClickSearch tells endScan to reset the title if nothing is found, and searchData
        // reloads local devices if memory was emptied.
        Account.create().mIsClickSearch = true;
        searchData();
    }

    public boolean isEnable() {
        BindDevice bindDevice = Account.create().getBindDevice();
        // An expiry of 0 means the device never expires. Otherwise the device is enabled only
        // while now is before the expiry: with an expiry of 1000, a time of 999 gives true and
        // 1000 gives false.
        if (bindDevice.expired_timestamps == 0) return true;
        return CoreUtils.getTimeStamp(new Date()) >= bindDevice.expired_timestamps ? false : true;
    }

}
