/*
 * Runs the replacement of the bound lock or access-control device over Bluetooth, then reports it
 * to the server. sendCommands connects to the MAC stored in Account's bind device. Bluetooth and
 * timer events then arrive in updateUiMessages. A touch event starts a timeout, and a bind-success
 * event stops it and posts the change request. The server reply returns through response and
 * runOnUi to responseNotifyNetworkChangeDevice, which opens the success or failure page. Two
 * CoreSP flags are shared with the other pages: "temporary_code" is true for this activity's
 * lifetime, and "change_device_fail" marks an abandoned flow.
 */
package com.cydevex.woniuguanjia.activitys.change.device;

import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.cydevex.woniuguanjia.CoreAccount;
import com.cydevex.woniuguanjia.activitys.base.BaseActivity;
import com.cydevex.woniuguanjia.activitys.base.BaseBindingHaveTimerActivity;
import com.cydevex.woniuguanjia.api.bean.change.RequestChangeDeviceBean;
import com.cydevex.woniuguanjia.api.bean.change.ResponseChangeDeviceBean;
import com.cydevex.woniuguanjia.bluetooth.BluetoothResponse;
import com.cydevex.woniuguanjia.bluetooth.BluetoothScanDispatch;
import com.cydevex.woniuguanjia.bluetooth.HandlerBindType;
import com.cydevex.woniuguanjia.data.BindDevice;
import com.cydevex.woniuguanjia.timer.CoreTimer;
import com.cydevex.woniuguanjia.utils.Account;
import com.cydevex.woniuguanjia.utils.Constant;

import jake.yang.core.library.R;
import jake.yang.core.library.app.Core;
import jake.yang.core.library.net.callback.IFailure;
import jake.yang.core.library.net.callback.ISuccess;
import jake.yang.core.library.net.okhttp.CoreOkHttpClient;
import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.preferences.CoreSP;

import java.util.ArrayList;

public class ChangeDeviceActivity extends BaseBindingHaveTimerActivity {
    /**
     * Built once by dialogInit and shown on the access-control touch event. It is dismissed when
     * the user picks an option, on timeout for bind types 2 and 3, or in onDestroy.
     */
    private AlertDialog mAlertDialog;
    /**
     * Values for "page_type", read by ChangeDeviceSuccessActivity; DISABLE_KEY_FAIL makes it show
     * the key-disable failure text instead of plain success.
     */
    public static final int DISABLE_KEY_SUCCESS = 0;
    public static final int DISABLE_KEY_FAIL = 1;
    /**
     * CHANGE_KEY carries the failure text inside a bundle stored under CHANGE_MENJIN_KEY, and
     * ChangeDeviceFailActivity reads them with that same nesting.
     */
    public static final String CHANGE_KEY = "change_key";
    public static final String CHANGE_MENJIN_KEY = "change_menjin_key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays true until onDestroy writes false.
        CoreSP.create().put("temporary_code", true);
    }


    @Override
    public void initView() {
        super.initView();
        dialogInit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Marks the change as abandoned; the toolbar back button and the failure page's close path
        // write the same flag.
        CoreSP.create().put("change_device_fail", true);
    }

    //当前的绑定类型
    @Override
    public int handlerBindType() {
        // 6 is the value that sendCommands handles.
        return 6;
    }

    @Override
    public void clickToolbarLeft() {
        super.clickToolbarLeft();
        CoreSP.create().put("change_device_fail", true);
    }

    private void dialogInit() {
        // Not cancelable, so the user must choose bind or decline.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Core_Theme_Dialog);
        View view = View.inflate(this, com.cydevex.woniuguanjia.R.layout.dialog_men_shuan, null);

        ((TextView) view.findViewById(com.cydevex.woniuguanjia.R.id.tevTitle)).setText("绑定门禁");
        ((TextView) view.findViewById(com.cydevex.woniuguanjia.R.id.tevShow)).setText("是否绑定门禁？");

        TextView tevOk = view.findViewById(com.cydevex.woniuguanjia.R.id.tevOk);
        tevOk.setText("绑定");
        tevOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAlertDialog != null && mAlertDialog.isShowing()) {
                    mAlertDialog.dismiss();
                    // Confirming sends the UUID command to the lock; the timeout started by the
                    // touch event keeps running until success, failure or expiry stops it.
                    BluetoothResponse.create().sendUuidToDoorLockCommand(true);
                }
            }
        });
        view.findViewById(com.cydevex.woniuguanjia.R.id.tevNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAlertDialog != null && mAlertDialog.isShowing()) {
                    // Declining stops the timers and flags, drops any Bluetooth link and shows the
                    // retry view with the not-found message.
                    closeTimer();
                    stopTimer();
                    stopFlag();
                    mAlertDialog.dismiss();
                    if (isConnectBluetooth()) {
                        disConnectBluetooth();
                    }
                    showView("未搜索到设备 ，点击可重新搜索！", mGifView, false, 1);
                }
            }
        });

        builder.setView(view);
        builder.setCancelable(false);
        mAlertDialog = builder.create();
    }

    @Override
    public void sendCommands(int what, String openId) {
        CoreLogger.e("sendCommands");
        switch (what) {
            case 6:
                CoreLogger.e("进入sendCommands开始准备连接...");
                BindDevice bindDevice = Account.create().getBindDevice();
                // Assumes Account already holds a bind device; its MAC is the connection target.
                connectDevice(bindDevice.mBindMac);
                CoreLogger.e("绑定门锁设备发送连接命令：" + bindDevice.mBindMac);
                break;
        }
    }

    @Override
    public void updateUiMessages(int what, String data) {
        switch (what) {
            //连接成功
            case BluetoothResponse.UPDATE_UI_BIND_TOUCH:
                // If the user does not finish in time, CoreTimer delivers DOOR_LOCK_TOUCH_CODE
                // back into this method, which is handled below.
                CoreTimer.create().startOverTimer(CoreTimer.DOOR_LOCK_TOUCH_CODE, "绑定设备超时",
                        CoreTimer.DOOR_LOCK_TOUCH_OVER_TIME);
                showView(data, mGifView, true,
                        4, com.cydevex.woniuguanjia.R.drawable.peripheral_light_flash);
                break;
            //成功收到服务器的消息并写入蓝牙数据
            case BluetoothResponse.UPDATE_UI_BIND_SUCCESS:
                // The timer is stopped before the network request, so a late timeout cannot open
                // the failure page while the request is pending.
                closeTimer();
                requestNotifyNetworkChangeDevice();
                break;
            //失败收到服务器的消息并写入蓝牙数据
            case BluetoothResponse.UPDATE_UI_BIND_FAIL:
                closeTimer();
                // The bind device's MAC is replaced before the failure page opens.
                Account.create().getBindDevice().replaceMac();
                enterFailPager();
                break;
            //成功写入设备收到服务器的消息校验码
            case BluetoothResponse.VERIFICATION_SUCCESS_SHOW_UI:
                CoreLogger.e("更换设备，校验成功!");
                break;
            //写入设备收到服务器的消息校验码失败
            case BluetoothResponse.VERIFICATION_FAIL_SHOW_UI:
                CoreLogger.e("更换设备，校验失败!");
                if (isConnectBluetooth()) {
                    closeConnectionDevice();
                }
                enterFailPager("更换设备，校验失败!");
                break;
            //绑定设备超时
            case CoreTimer.DOOR_LOCK_TOUCH_CODE:
                if (isConnectBluetooth()) {
                    closeConnectionDevice();
                }
                // Only bind types 2 and 3 close the dialog here. ChangeDeviceNameActivity sets
                // type 1 for categories 33–35 and type 2 for all others.
                if (Account.create().mBindType == 2 ||
                        Account.create().mBindType == 3) {
                    if (mAlertDialog != null && mAlertDialog.isShowing()) {
                        mAlertDialog.dismiss();
                    }
                }
                CoreLogger.e("更换设备超时!");
                enterFailPager("更换设备超时");
                break;
            case BluetoothResponse.UPDATE_UI_BIND_MENJIN_TOUCH:
                CoreTimer.create().startOverTimer(CoreTimer.DOOR_LOCK_TOUCH_CODE, "更换设备超时",
                        CoreTimer.DOOR_LOCK_TOUCH_OVER_TIME);
                showView(data, mGifView, true,
                        4, com.cydevex.woniuguanjia.R.drawable.peripheral_light_flash);
                CoreLogger.e("更换门禁======================");
                // Relies on initView having run dialogInit; otherwise mAlertDialog is null.
                mAlertDialog.show();
                break;
            case BluetoothResponse.DEVICE_HAS_ADMIN_SHOW_UI:
                //再次搜索到设备
                if (isScanning()) {
                    stopBluetoothScanLe();
                }
                if (isConnectBluetooth()) {
                    closeConnectionDevice();
                }
                enterFailPager("已被绑定管理员");
                break;
        }
    }

    /**
     * With no bundle, the failure page keeps its layout's own text.
     */
    private void enterFailPager() {
        startPage(ChangeDeviceFailActivity.class);
    }

    private void enterFailPager(String text) {
        Bundle bundle = new Bundle();
        bundle.putString(CHANGE_KEY, text);
        startPage(ChangeDeviceFailActivity.class, true, CHANGE_MENJIN_KEY, bundle);
    }

    /**
     * 门锁设备验证
     */
    private void connectDeviceVerification() {
        // Waits 1000 ms, then sets the verification operation type before connecting, so the new
        // connection is handled as a verification.
        Core.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                HandlerBindType.create().setOperationType(HandlerBindType.TYPE_VERIFICATION_DOOR_LOCK_COMMAND);
                CoreLogger.e("校验连接的mac=" + Account.create().getBindDevice().mBindMac);
                connectDevice(Account.create().getBindDevice().mBindMac);
            }
        }, 1 * 1000);
    }

    @Override
    public Class<? extends BaseActivity> overtTimeEnterFailPager() {
        return ChangeDeviceFailActivity.class;
    }

    @Override
    public void scan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        BluetoothScanDispatch.create().dispatchChangeDoorLockDevice(device, rssi, scanRecord);
    }

    private void disableDevice(ArrayList<String> blackList) {
        CoreLogger.e("更换设备成功，开始写黑名单！");
        Bundle bundle = new Bundle();
        bundle.putInt("page_type", DISABLE_KEY_FAIL);
        startPage(ChangeDeviceSuccessActivity.class, true, "bundle_key", bundle);
    }

    /**
     * Closes the progress indicator, then picks the page. A non-empty black_list selects
     * DISABLE_KEY_FAIL; a null bean, null list or empty list selects DISABLE_KEY_SUCCESS. For
     * example, a two-entry list opens the success page with the key-disable failure text.
     */
    public void responseNotifyNetworkChangeDevice(boolean isSuccess, ResponseChangeDeviceBean responseChangeDeviceBean) {
        closeNetworkProgress();
        if (isSuccess) {
            if (responseChangeDeviceBean != null && responseChangeDeviceBean.black_list != null
                    && responseChangeDeviceBean.black_list.size() > 0) {
                //禁用
                enterSuccessPager(DISABLE_KEY_FAIL);
            } else {
                //不禁用
                enterSuccessPager(DISABLE_KEY_SUCCESS);
            }
        } else {
            enterFailPager();
        }
    }

    private void enterSuccessPager(int pageType) {
        //更换设备成功
        CoreLogger.e("更换设备成功！");
        // Marks the bind device as updated before leaving the flow.
        Account.create().getBindDevice().updateDeviceSuccess();
        Bundle bundle = new Bundle();
        bundle.putInt("page_type", pageType);
        startPage(ChangeDeviceSuccessActivity.class, true, "bundle_key", bundle);
    }

    //请求更换设备
    public void requestNotifyNetworkChangeDevice() {
        // getNotifyChangeDeviceData reads Account again on each call, so the logged JSON and the
        // posted JSON are built separately.
        CoreLogger.e("更换设备请求数据：" + getNotifyChangeDeviceData());
        CoreOkHttpClient.create()
                .url(Constant.CHANGE_DEVICE_URL)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // Both outcomes end in runOnUi; the failure callback goes straight there
                        // with false.
                        response(response);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        runOnUi(false, null);
                    }
                })
                .rawTypeJson(getNotifyChangeDeviceData())
                .build()
                .post();
    }

    private void response(String response) {
        CoreLogger.e("更换设备响应数据：" + response);
        // isDestroyed needs API 17. Below API 17, or once the activity is destroyed, the reply is
        // dropped and no page opens.
        if (Build.VERSION.SDK_INT >= 17 && !isDestroyed()) {
            ResponseChangeDeviceBean responseBean = ResponseChangeDeviceBean.toBean(response,
                    ResponseChangeDeviceBean.class);
            // When loginPage returns true for the error code, neither the success nor the failure
            // page is opened.
            if (!loginPage(responseBean.error_code)) {
                if (responseBean.isSuccess()) {
                    runOnUi(true, responseBean);
                } else {
                    runOnUi(false, null);
                }
            }
        }
    }

    private void runOnUi(final boolean isSuccess, final ResponseChangeDeviceBean responseChangeDeviceBean) {
        // Posts the result through CoreAccount.runOnUiThread so the page switch runs on the UI
        // thread.
        CoreAccount.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                responseNotifyNetworkChangeDevice(isSuccess, responseChangeDeviceBean);
            }
        });
    }

    /**
     * 请求数据
     */
    private String getNotifyChangeDeviceData() {
        Account account = Account.create();
        // Request fields, in order: token, pdevId, MAC, category and firmware of the current bind
        // device.
        RequestChangeDeviceBean bean = new RequestChangeDeviceBean(
                account.getToken(),
                account.getBindDevice().getPdevId(),
                account.getBindDevice().mBindMac,
                account.getBindDevice().mCategory,
                account.getBindDevice().mFirmware
        );
        return bean.toJsonData(bean);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timeout, dismisses a showing dialog and cancels HTTP requests tied to this
        // activity, so no callback opens a page after destruction.
        closeTimer();
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        CoreOkHttpClient.cancelRequest(this);
        CoreSP.create().put("temporary_code", false);
    }

    private void closeTimer() {
        // Stops whichever over-timer CoreTimer is running; no timer code is passed.
        CoreTimer.create().stopOverTimer();
    }

    @Override
    public String getToolbarText() {
        return "更换设备";
    }

}
