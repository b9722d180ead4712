/*
 * Screen that unlocks with a temporary authorization. onCreate sets the "temporary_code"
 * preference, registers this page with Account as the response receiver and selects the
 * verification operation. Scan hits go to BluetoothScanDispatch, and sendCommands connects when
 * operation type 4 arrives. updateUiMessages maps Bluetooth responses and CoreTimer ticks to
 * showView states and chains open and close timers. mFirstConnection records that an unlock has
 * begun, so a later verification or disconnect shows the ended state instead of offering a retry.
 * onDestroy undoes the onCreate setup.
 */
package com.cydevex.woniuguanjia.activitys.code;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;

import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.activitys.base.BaseBindingActivity;
import com.cydevex.woniuguanjia.bluetooth.BluetoothDeviceData;
import com.cydevex.woniuguanjia.bluetooth.BluetoothScanDispatch;
import com.cydevex.woniuguanjia.bluetooth.HandlerBindType;
import com.cydevex.woniuguanjia.bluetooth.callback.IResponseCode;
import com.cydevex.woniuguanjia.data.BindDevice;
import com.cydevex.woniuguanjia.timer.CoreTimer;
import com.cydevex.woniuguanjia.utils.Account;

import jake.yang.core.library.app.Core;
import jake.yang.core.library.bluetooth.CoreBluetooth;
import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.preferences.CoreSP;
import jake.yang.core.library.utils.toast.CoreToast;
import com.cydevex.woniuguanjia.bluetooth.BluetoothResponse;

public class LoginUseCodeActivity extends BaseBindingActivity implements IResponseCode {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set back to false in onDestroy.
        CoreSP.create().put("temporary_code", true);
        // Paired with removeResponseCode in onDestroy.
        Account.create().addResponseCode(this);
        HandlerBindType.create().setOperationType(HandlerBindType.TYPE_VERIFICATION_DOOR_LOCK_COMMAND);
    }

    @Override
    public void clickToolbarLeft() {
        super.clickToolbarLeft();
        closeConnectionDevice();
    }

    @Override
    public int handlerBindType() {
        // Returns the same value that sendCommands checks before connecting.
        return 4;
    }

    @Override
    public boolean[] getToolbarStatus() {
        return new boolean[]{false, true, false, false};
    }

    @Override
    public String getToolbarText() {
        return "临时授权开锁";
    }

    @Override
    public void sendCommands(int operationType, String serviceUuid) {
        // Any other operation type is ignored.
        if (operationType == 4) {
            CoreLogger.e("开始连接设备校验：" + serviceUuid);
            connectDevice(serviceUuid);
        }
    }

    @Override
    public void updateUiMessages(int tip, String message) {
        if (tip == BluetoothResponse.VERIFICATION_SUCCESS_SHOW_UI) {
            CoreBluetooth.getCoreBluetooth().removeTimeOut();
            // Once an unlock has begun, a new verification ends the session, and the search icon's
            // listener is removed so a tap cannot restart it.
            if (mFirstConnection) {
                mImvSearch.setOnClickListener(null);
                showView("授权已结束", mGifView, false, 5);
                return;
            }
            // The last argument is 2 while the device reports the door closed and 3 when it
            // reports it open.
            showView(message, mGifView, false, !Account.create().getBindDevice().isOpenDoorState() ? 2 : 3);

            // After 200 ms the open state is checked again, and the door is opened only if it is
            // still closed.
            Core.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!Account.create().getBindDevice().isOpenDoorState()) {
                        BluetoothDeviceData.openDoor();
                    }
                }
            }, 200);

        } else if (tip == BluetoothResponse.VERIFICATION_FAIL_SHOW_UI) {
            CoreBluetooth.getCoreBluetooth().removeTimeOut();
            // A failed verification also stops any scan still running.
            if (isScanning()) {
                stopBluetoothScanLe();
            }
            showView(message, mGifView, false, 1);
        } else if (tip == BluetoothResponse.UNAUTHORIZED_SHOW_UI) {
            showView(message, mGifView, false, 5);
            mIsUnauthorized = true;
            mImvSearch.setOnClickListener(null);
        } else if (tip == CoreTimer.OPEN_DOOR_LOCK_ANIMATION) {//需要开锁
            // Marks the unlock as started, shows the opening animation and hands CLOSE_DOOR_LOCK
            // to CoreTimer with the open duration. CLOSE_DOOR_LOCK is handled further down this
            // method.
            mFirstConnection = true;
            showView("正在开锁...", mGifView, true, 4, R.drawable.peripheral_opening_red);
            CoreTimer.create().startOpenDoorTime(CoreTimer.CLOSE_DOOR_LOCK, "点击可以关锁", CoreTimer.create().getOpenTimer());
        } else if (tip == BluetoothResponse.CLOSE_DOOR_SUCCESS_SHOW_UI) {//关锁
            showView("正在关锁...", mGifView, true, 4, R.drawable.peripheral_closing_yellow);
            // Passes OPEN_DOOR_LOCK to CoreTimer with the close duration. That tip is handled
            // below.
            CoreTimer.create().startCloseDoorTimer(CoreTimer.OPEN_DOOR_LOCK, "点击可以开锁", CoreTimer.create().getCloseTimer());
        } else if (tip == CoreTimer.CLOSE_DOOR_LOCK) {
            BindDevice bindDevice = Account.create().getBindDevice();
            // For isMenJin or isTiKong devices the session ends after one open: the link is closed
            // and the search tap is disabled.
            if (bindDevice.isMenJin() || bindDevice.isTiKong()) {
                if (isConnectBluetooth()) {
                    closeConnectionDevice();
                }
                mImvSearch.setOnClickListener(null);
                showView("授权已结束", mGifView, false, 5);
                return;
            }
            showView(message, mGifView, false, 3);

            CoreLogger.e("是否是门锁：" + Account.create().getBindDevice().isDoorLock());
            CoreLogger.e("是否有关锁动画：" + CoreTimer.create().isHaveCloseDoorAnim());
            // isDoorLock devices always get a DEFAULT_INTERVAL_TIME timer toward
            // CLOSE_DOOR_LOCK_ANIMATION. isMenShuan devices get one with MEN_SHUAN_INTERVAL_TIME
            // only when isHaveCloseDoorAnim is true. Otherwise no timer starts and state 3 stays
            // shown.
            if (Account.create().getBindDevice().isDoorLock()) {//是门锁

                CoreTimer.create().startIntervalTimer(CoreTimer.CLOSE_DOOR_LOCK_ANIMATION, "正在关锁...", CoreTimer.DEFAULT_INTERVAL_TIME);

            } else if (Account.create().getBindDevice().isMenShuan()) {
                if (CoreTimer.create().isHaveCloseDoorAnim()) {//门拴
                    CoreLogger.e("开启定时，记录关锁间隔时间=10000");
                    CoreTimer.create().startIntervalTimer(CoreTimer.CLOSE_DOOR_LOCK_ANIMATION, "正在关锁...", CoreTimer.MEN_SHUAN_INTERVAL_TIME);
                }
            }

        } else if (tip == CoreTimer.CLOSE_DOOR_LOCK_ANIMATION) {
            CoreLogger.e("CLOSE_DOOR_LOCK_ANIMATION");
            CoreLogger.e("关锁动画：" + CoreTimer.create().getCloseTimer());
            // Closing animation, followed by OPEN_DOOR_LOCK after getCloseTimer, which brings the
            // cycle back to the idle state.
            showView(message, mGifView, true, 4, R.drawable.peripheral_closing_yellow);
            CoreTimer.create().startCloseDoorTimer(CoreTimer.OPEN_DOOR_LOCK, "点击可以开锁", CoreTimer.create().getCloseTimer());
        } else if (tip == CoreTimer.OPEN_DOOR_LOCK) {
            CoreLogger.e("校验成功，OPEN_DOOR_LOCK");
            showView(message, mGifView, false, 2);

        } else if (tip == CoreTimer.MEN_SHUAN_STUDY_CODE) {
            closeNetworkProgress();
        } else if (tip == BluetoothResponse.MEN_SHUAN_STUDY_SUCCESS_SHOW_UI) {
            // Starts an interval timer with fixed arguments. The study-fail branch below stops it.
            CoreTimer.create().startIntervalTimer(1012, "", 14000);
        } else if (tip == BluetoothResponse.MEN_SHUAN_STUDY_FAIL_SHOW_UI) {
            CoreTimer.create().stopIntervalTimer();
            CoreToast.builder().show("与硬件交互失败，请稍后再试！");
        } else if (tip == BluetoothResponse.VERIFICATION_FAIL_OTHER_SHOW_UI) {
            if (isScanning()) {
                stopBluetoothScanLe();
            }
            showView(message, mGifView, false, 1);
        }
    }

    @Override
    public void scan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Every scan result goes to the verification dispatcher. Matching and connecting happen
        // there and in sendCommands.
        BluetoothScanDispatch.dispatchVerificationDoorLockDevice(device, scanRecord);
    }

    @Override
    public void endScan(boolean isNotFound) {
        // A normal end of scan with a device found is ignored.
        if (!isNotFound) return;

        showView("没有搜索到设备，点击可重新搜索！", mGifView, false, 1);
    }

    private static final String FIRST_CONNECTION = "first_connection";
    /**
     * Kept across activity recreation through the two instance-state callbacks below.
     */
    private boolean mFirstConnection;


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(FIRST_CONNECTION, mFirstConnection);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mFirstConnection = savedInstanceState.getBoolean(FIRST_CONNECTION);
    }

    @Override
    public void connectChanged(BluetoothDevice device, boolean isConnect) {
        // Connect events are ignored. A disconnect after an unlock ends the session, while one
        // before it offers a new search.
        if (!isConnect) {
            if (mFirstConnection) {
                mImvSearch.setOnClickListener(null);
                showView("授权已结束", mGifView, false, 5);
            } else {
                showView("设备已断开，点击可重新搜索！", mGifView, false, 1);
            }

        }
    }

    @Override
    public void clickOpen() {
        // Called when an open is triggered, so later disconnects count as the end of the session.
        mFirstConnection = true;
    }

    @Override
    public void requestCode() {
        // Clears the flag so the next verification is treated as a first attempt.
        mFirstConnection = false;
        restartCode();
    }

    private void restartCode() {
        // Sets the verification operation again, as onCreate does, before searching.
        HandlerBindType.create().setOperationType(HandlerBindType.TYPE_VERIFICATION_DOOR_LOCK_COMMAND);

        showView("正在搜索设备...", mGifView, true, 4);
        checkBluetooth();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Resets the shared bound device and unregisters this receiver so Account no longer calls
        // a destroyed page.
        Account.create().getBindDevice().init();
        Account.create().removeResponseCode();

        // Stops any pending interval timer so no tip arrives after destruction.
        CoreTimer.create().stopIntervalTimer();

        CoreSP.create().put("temporary_code", false);
    }
}
