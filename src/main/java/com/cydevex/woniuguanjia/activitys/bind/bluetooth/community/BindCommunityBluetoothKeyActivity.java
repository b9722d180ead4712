/*
 * Binds Bluetooth keys to community access or elevator devices, on top of a binding activity that
 * has a timeout timer. On creation it reads a stored JSON list of SyncData and joins each pdevId
 * into mPdevIds. A non-empty list puts Account into the per-device mode that isOrdinary reports;
 * an empty stored string clears that mode. Bluetooth and timer events arrive at updateUiMessages
 * as command codes. In per-device mode, the community-key code asks the server for keys and feeds
 * the reply into KeyQueue, which calls run for each item to write a bind command; each success
 * advances the queue until the last item opens the success page. Otherwise a server dispatch
 * request comes before the UUID command is written, and failures open a fail page carrying a
 * message and a page_type.
 */
package com.cydevex.woniuguanjia.activitys.bind.bluetooth.community;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.cydevex.woniuguanjia.CoreAccount;
import com.cydevex.woniuguanjia.activitys.base.BaseActivity;
import com.cydevex.woniuguanjia.activitys.base.BaseBindingHaveTimerActivity;
import com.cydevex.woniuguanjia.api.bean.bind.RequestBindCommunityKeyBean;
import com.cydevex.woniuguanjia.api.bean.bind.ResponseBindCommunityKeyBean;
import com.cydevex.woniuguanjia.api.bean.dispatch.RequestDispatchCommunityKeyBean;
import com.cydevex.woniuguanjia.api.bean.dispatch.ResponseDispatchCommunityKeyBean;
import com.cydevex.woniuguanjia.bluetooth.BluetoothScanDispatch;
import com.cydevex.woniuguanjia.data.BindDevice;
import com.cydevex.woniuguanjia.timer.CoreTimer;
import com.cydevex.woniuguanjia.utils.Account;
import com.cydevex.woniuguanjia.utils.Constant;
import com.cydevex.woniuguanjia.utils.CoreUtils;
import com.cydevex.woniuguanjia.utils.IComplete;
import com.cydevex.woniuguanjia.utils.KeyQueue;
import com.cydevex.woniuguanjia.utils.SyncData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import jake.yang.core.library.app.Core;
import jake.yang.core.library.bluetooth.CoreBluetooth;
import jake.yang.core.library.net.callback.IError;
import jake.yang.core.library.net.callback.IFailure;
import jake.yang.core.library.net.callback.ISuccess;
import jake.yang.core.library.net.okhttp.CoreOkHttpClient;
import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.preferences.CoreSP;

import java.util.Arrays;
import java.util.List;
import com.cydevex.woniuguanjia.bluetooth.BluetoothResponse;

/**
 * 添加门禁/梯控上的蓝牙钥匙
 */

public class BindCommunityBluetoothKeyActivity extends BaseBindingHaveTimerActivity implements IComplete {

    /**
     * Parsed from stored JSON in onCreate; success() fills matching entries in place, saves them,
     * and enqueues this same list in KeyQueue.
     */
    private List<SyncData> mDevice;
    /**
     * Set true on creation and cleared by any failure branch; a success on the last queued item
     * opens the success page only while this is still true.
     */
    private boolean mIsSuccess;
    /**
     * Comma-joined pdevId values, for example ids 7 and 9 give "7,9"; it stays empty when the
     * stored list is empty, and COMMUNITY_KEY_SHOW_UI then goes straight to the fail page.
     */
    private String mPdevIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These flags and fields are set before super.onCreate, so they are already in place when
        // the base class's creation work runs.
        CoreSP.create().put("temporary_code", true);
        mIsSuccess = true;
        // onDestroy sets this flag back to false.
        CoreAccount.create().setCommunityBluetoothKey(true);
        // If the preference key is absent, neither Account flag branch runs, so isOrdinary keeps
        // whatever value Account already held.
        if (CoreSP.create().value("community_bluetooth_key_data") != null) {
            String show = (String) CoreSP.create().value("community_bluetooth_key_data");
            CoreLogger.e("test:show=" + show);
            if (!TextUtils.isEmpty(show)) {
                Account.create().setCommunityBluetoothKey(true);
                Gson mGson = new Gson();
                // The anonymous TypeToken subclass keeps the generic type List<SyncData>, so Gson
                // builds SyncData elements rather than plain maps.
                mDevice = mGson.fromJson(show, new TypeToken<List<SyncData>>() {
                }.getType());

                StringBuilder mDeviceId = new StringBuilder();
                if (mDevice != null && mDevice.size() > 0) {
                    for (SyncData sync : mDevice) {
                        mDeviceId.append(sync.pdevId).append(",");
                    }

                    // Drops the trailing comma left by the loop, so "7,9," becomes "7,9"; the size
                    // check keeps this from running on an empty builder.
                    mDeviceId.deleteCharAt(mDeviceId.length() - 1);
                }
                mPdevIds = mDeviceId.toString();
                CoreLogger.e("test:pdevs=" + mPdevIds);
            } else {
                Account.create().setCommunityBluetoothKey(false);
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void sendCommands(int commandType, String container) {
        // Only command type 2 starts a connection; every other type is ignored here.
        if (commandType == 2) {
            CoreLogger.e("开始添加蓝牙钥匙连接：" + container);
            connectDevice(container);
        }
    }

    @Override
    public void updateUiMessages(int commandType, String container) {
        // When the device reports a touch, the bind timeout starts, and 200 ms later this method
        // is entered again on the main handler with the network-request code.
        if (commandType == BluetoothResponse.UPDATE_UI_BIND_TOUCH) {
            CoreTimer.create().startOverTimer(CoreTimer.BLUETOOTH_TOUCH_CODE, "绑定超时", CoreTimer.BLUETOOTH_TOUCH_OVER_TIME);
            Core.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateUiMessages(BluetoothResponse.BIND_BLUETOOTH_REQUEST_NETWORK, "");
                }
            }, 200L);
        } else if (commandType == BluetoothResponse.UPDATE_UI_BIND_SUCCESS) {
            // In per-device mode a success finishes the flow only once mIsLast is set; any earlier
            // success just advances KeyQueue to its next item.
            if (isOrdinary()) {
                if (mIsLast) {//最后一条数据
                    //跳转到成功界面
                    if (mIsSuccess) {
                        if (isConnectBluetooth()) {
                            closeConnectionAndNull();
                        }

                        startPage(BindCommunityBluetoothKeySuccessActivity.class);
                    }
                } else {
                    KeyQueue mQueue = KeyQueue.create();
                    if (mQueue != null) {
                        mQueue.next();
                    }
                }
            } else {
                // In single-key mode one success ends the flow: the connection is closed, scanning
                // stops, and the success page opens.
                if (isConnectBluetooth()) {
                    closeConnectionAndNull();
                }

                if (isScanning()) {
                    stopBluetoothScanLe();
                }

                startPage(BindCommunityBluetoothKeySuccessActivity.class);
            }
        } else if (commandType == BluetoothResponse.UPDATE_UI_BIND_FAIL) {
            if (isConnectBluetooth()) {
                closeConnectionAndNull();
            }

            mIsSuccess = false;
            if (isOrdinary()) {
                stop(container);
            } else {
                if (isScanning()) {
                    stopBluetoothScanLe();
                }

                Bundle bundle = new Bundle();
                bundle.putString("message", container);
                bundle.putInt("page_type", 1);
                startPage(BindCommunityBluetoothKeyFailActivity.class, true, "bundle_key", bundle);
            }
        } else if (commandType == CoreTimer.BLUETOOTH_TOUCH_CODE) {
            if (isConnectBluetooth()) {
                closeConnectionAndNull();
            }

            mIsSuccess = false;
            if (isOrdinary()) {
                stop(container);
            } else {
                if (isScanning()) {
                    stopBluetoothScanLe();
                }
                Bundle bundle = new Bundle();
                bundle.putString("message", container);
                bundle.putInt("page_type", 2);
                startPage(BindCommunityBluetoothKeyFailActivity.class, true, "bundle_key", bundle);
            }
        } else if (commandType == BluetoothResponse.BIND_BLUETOOTH_REQUEST_NETWORK) {
            // In per-device mode the UUID command is written at once; the queue check only
            // requires that KeyQueue.create() returned an instance.
            if (isOrdinary()) {
                KeyQueue mQueue = KeyQueue.create();
                if (mQueue != null) {
                    sendUuidToBluetoothKeyCommand();
                }
            } else {
                // A fresh single-key attempt first asks the server to dispatch the key. On a
                // retry, where the fail page set isBindFailRestart, a known key pdev id lets the
                // request be skipped and the UUID command be written directly.
                if (!Account.create().getBindDevice().isBindFailRestart()) {
                    requestBluetoothNetworkOk();
                } else {
                    if (!TextUtils.isEmpty(Account.create().getBindDevice().key_PdevId())) {
                        sendUuidToBluetoothKeyCommand();
                    } else {
                        requestBluetoothNetworkOk();
                    }
                }
            }
        } else if (commandType == BluetoothResponse.WRITE_FAIL_SHOW_UI) {
            if (isConnectBluetooth()) {
                closeConnectionAndNull();
            }

            mIsSuccess = false;
            if (isOrdinary()) {
                stop(container);
            } else {
                if (isScanning()) {
                    stopBluetoothScanLe();
                }

                Bundle bundle = new Bundle();
                bundle.putString("message", container);
                bundle.putInt("page_type", 2);
                startPage(BindCommunityBluetoothKeyFailActivity.class, true, "bundle_key", bundle);
            }
        } else if (commandType == BluetoothResponse.COMMUNITY_KEY_SHOW_UI) {
            CoreLogger.e("门禁/梯控，普通蓝牙钥匙绑定");
            // With no stored pdev ids there is nothing to request, so the flow fails immediately.
            if (TextUtils.isEmpty(mPdevIds)) {
                enterFail();
                return;
            }

            // Splits the joined ids back into a list, so "7,9" becomes ["7","9"].
            List<String> mCommunityIds = Arrays.asList(mPdevIds.split(","));

            requestKey(mCommunityIds);
        } else if (commandType == BluetoothResponse.BLUETOOTH_KEY_NUM_SHOW_UI) {
            if (isScanning()) {
                stopBluetoothScanLe();
            }

            if (isConnectBluetooth()) {
                closeConnectionAndNull();
            }

            Bundle bundle = new Bundle();
            bundle.putString("message", container);
            bundle.putInt("page_type", 3);
            startPage(BindCommunityBluetoothKeyFailActivity.class, true, "bundle_key", bundle);
        }
    }

    /**
     * Used only in per-device mode. It halts KeyQueue so no further items run, stops scanning, and
     * opens BindCommunityKeyFailActivity with page_type 1, not the Bluetooth fail page.
     */
    private void stop(String message) {
        KeyQueue mQueue = KeyQueue.create();
        if (mQueue != null) {
            mQueue.stop();
        }

        if (isScanning()) {
            stopBluetoothScanLe();
        }

        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putInt("page_type", 1);
        startPage(BindCommunityKeyFailActivity.class, true, "bundle_key", bundle);
    }

    /**
     * Opens the fail page with a fixed message and page_type 2 after stopping the scan; it does
     * not close an open connection.
     */
    private void enterFail() {
        if (isScanning()) {
            stopBluetoothScanLe();
        }

        Bundle bundle = new Bundle();
        bundle.putString("message", "添加失败");
        bundle.putInt("page_type", 2);
        startPage(BindCommunityBluetoothKeyFailActivity.class, true, "bundle_key", bundle);
    }

    /**
     * True when onCreate found a non-empty stored device list, in which case each device is bound
     * through KeyQueue.
     */
    public boolean isOrdinary() {
        return Account.create().isCommunityBluetoothKey();
    }

    final static public int UPDATE_OK = 1;
    final static public int UPDATE_NO = 2;
    final static public int UPDATE_NUM = 3;

    /**
     * volatile, so a value written by run() or complete() is visible to updateUiMessages even when
     * the writing thread differs from the reading one.
     */
    private volatile boolean mIsLast;

    /**
     * 门禁/梯控，普通蓝牙钥匙
     */
    private void requestKey(final List<String> mCommunityIds) {
        CoreLogger.e("门禁/梯控，普通蓝牙钥匙请求数据：" + mCommunityIds);
        // Tagged with this activity so onDestroy can cancel the request through
        // cancelRequest(this). The failure and error callbacks open the fail page on the UI thread
        // only while the activity is still alive.
        CoreOkHttpClient
                .create()
                .setTag(this)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(final String response) {
                        response(response);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        if (!isDestroyed()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    enterFail();
                                }
                            });
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, final String msg) {
                        if (!isDestroyed()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    enterFail();
                                }
                            });
                        }
                    }
                })
                .rawTypeJson(getKey(mCommunityIds))
                .url(Constant.COMMUNITY_BLUETOOTH_KEY_BIND)
                .build()
                .post();
    }

    /**
     * Copies each server key into the stored device with the same pdevId; devices with no match
     * keep their old values. It then saves the list under key_data, stops the timeout and starts
     * KeyQueue with this activity as its callback. A null or empty list does nothing, so no page
     * opens and the timer keeps running.
     */
    private void success(List<ResponseBindCommunityKeyBean.KeyDevice> list) {
        if (list != null && list.size() > 0) {
            for (SyncData data : mDevice) {
                for (ResponseBindCommunityKeyBean.KeyDevice keyDevice : list) {
                    if (data.pdevId.equals(keyDevice.pdev_id)) {
                        data.setValue(keyDevice);
                        // With duplicate pdev_id entries, only the first matching key is applied.
                        break;
                    }
                }
            }

            Gson gson = new Gson();
            final String create = gson.toJson(mDevice);
            CoreSP.create().put("key_data", create);

            CoreLogger.e("data-create=:" + create);
            CoreLogger.e("content-list:" + new Gson().toJson(list));
            list.clear();
            // The overall timeout stops here because per-item binding now begins.
            CoreTimer.create().stopOverTimer();
            KeyQueue mQueue = KeyQueue.create();
            mQueue.setIComplete(this)
                    .enqueue(mDevice)
                    .start();
        }
    }

    @Override
    public void complete() {
        // Marks the end of the queue, so the next UPDATE_UI_BIND_SUCCESS opens the success page.
        mIsLast = true;
        CoreLogger.e("aaaaaaaaaaaaaaaaaaaaa");
    }

    @Override
    public void run(SyncData data, boolean isLast) {
        mIsLast = isLast;
        CoreLogger.e("community:run:isLast=" + mIsLast);
        // Blocks the calling thread for 200 ms before the next write begins.
        SystemClock.sleep(200);

        // send() reads the bind data from Account, so the item must be stored before bindKey is
        // called.
        Account.create().getBindDevice().setBindCommunityBluetoothKey(data);
        bindKey();
    }

    private void bindKey() {
        dispatchBindBluetoothDiscovered(CoreBluetooth.getBluetoothGattCharacteristic("0000fff1-0000-1000-8000-00805f9b34fb"));
    }

    private void response(String response) {
        CoreLogger.e("门禁/梯控，普通蓝牙钥匙响应：" + response);
        if (!isDestroyed()) {
            // The response is parsed before loginPage checks its error code; when loginPage
            // returns true, nothing else happens here.
            final ResponseBindCommunityKeyBean bean = ResponseBindCommunityKeyBean.toBean(response, ResponseBindCommunityKeyBean.class);

            if (loginPage(bean.error_code)) {
                return;
            }

            // Both outcomes move to the UI thread, because success() starts the queue and
            // enterFail opens a page.
            if (bean.isSuccess()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        success(bean.pdev_dkey_list);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        enterFail();
                    }
                });
            }
        }
    }


    private void dispatchBindBluetoothDiscovered(BluetoothGattCharacteristic characteristic) {
        send(characteristic);
    }

    /**
     * When no characteristic is available, nothing is written and this method reports no failure.
     */
    private void send(BluetoothGattCharacteristic characteristic) {
        if (characteristic != null) {
            // Builds the "01" bind command from the BindDevice that run() has just set to the
            // queued item.
            characteristic.setValue(CoreUtils.bindBluetoothKey_01("01", Account.create().getBindDevice()));
            CoreBluetooth.getCoreBluetooth().writeCharacteristic(characteristic);
        }
    }

    @Override
    public void scan(BluetoothDevice mac, int rssi, byte[] bytes) {
        //回调给分发
        BluetoothScanDispatch.create().dispatchBindBluetoothDevice(mac, rssi, bytes);
    }

    /**
     * The message matches the fail page's BLUETOOTH_CLOSE constant, so a retry from there clears
     * the restart flag and begins with a fresh server dispatch.
     */
    @Override
    public void bluetoothClosedEnterFailPage() {
        super.bluetoothClosedEnterFailPage();
        if (isScanning()) {
            stopBluetoothScanLe();
        }

        Bundle bundle = new Bundle();
        bundle.putString("message", "蓝牙关闭，请手动打开蓝牙");
        bundle.putInt("page_type", 2);
        startPage(BindCommunityBluetoothKeyFailActivity.class, true, "bundle_key", bundle);
    }

    @Override
    public Class<? extends BaseActivity> overtTimeEnterFailPager() {
        return BindCommunityBluetoothKeyFailActivity.class;
    }

    @Override
    protected void onDestroy() {
        // Stops the timeout and the queue and clears the per-device flag. It then cancels requests
        // tagged with this activity, resets temporary_code, sets change_device_fail and closes any
        // connection.
        CoreTimer.create().stopOverTimer();
        CoreAccount.create().setCommunityBluetoothKey(false);
        KeyQueue mQueue = KeyQueue.create();
        if (mQueue != null) {
            mQueue.stop();
        }
        super.onDestroy();
        CoreOkHttpClient.cancelRequest(this);
        CoreSP.create().put("temporary_code", false);
        CoreSP.create().put("change_device_fail", true);
        if (isConnectBluetooth()) {
            closeConnectionAndNull();
        }
    }

    /**
     * 网络请求：服务器分发蓝牙钥匙
     */
    private void requestBluetoothNetworkOk() {
        CoreLogger.e("添加蓝牙钥匙请求数据");

        // Only success and failure callbacks are registered; a successful reply goes to
        // responseBindBluetooth.
        CoreOkHttpClient
                .create()
                .setTag(this)
                .rawTypeJson(getDispenseBluetoothData())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(final String response) {
                        responseBindBluetooth(response);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        requestFail("服务器请求失败！");
                    }
                })
                .url(Constant.SUPER_BLUETOOTH_KEY)
                .build()
                .post();
    }

    /**
     * The dispatch request body holds the account token and the bind target's phone, nickname,
     * gender, community ids and role.
     */
    private String getDispenseBluetoothData() {
        final Account mAccount = Account.create();
        final BindDevice bind = mAccount.getBindDevice();
        RequestDispatchCommunityKeyBean bean = new RequestDispatchCommunityKeyBean(
                mAccount.getToken(),
                bind.phone,
                bind.nickname,
                bind.gender,
                bind.communityIds,
                bind.role
        );

        return bean.toJsonData(bean);
    }

    private void responseBindBluetooth(String response) {
        CoreLogger.e("添加蓝牙钥匙响应数据：" + response);
        ResponseDispatchCommunityKeyBean bean = ResponseDispatchCommunityKeyBean.toBean(response, ResponseDispatchCommunityKeyBean.class);

        // The response has already been parsed when this check runs, so a reply that arrives after
        // destruction is parsed and then ignored.
        if (isDestroyed()) {
            return;
        }

        if (loginPage(bean.error_code)) {
            return;
        }
        if (bean.isSuccess()) {
            sendUuidToBluetoothKeyCommand();
        } else {
            requestFail(bean.error_string);
        }
    }

    /**
     * Opens the fail page with page_type 1; unlike the other failure paths it neither stops
     * scanning nor closes the connection.
     */
    private void requestFail(String message) {
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putInt("page_type", 1);
        startPage(BindCommunityBluetoothKeyFailActivity.class, true, "bundle_key", bundle);
    }

    /**
     * 把UUID发送到门禁上的蓝牙钥匙模块
     */
    private void sendUuidToBluetoothKeyCommand() {
        BluetoothGattCharacteristic characteristic = CoreBluetooth.getBluetoothGattCharacteristic("0000fff1-0000-1000-8000-00805f9b34fb");

        if (characteristic != null) {
            // Writes the "02" command built by bindBluetoothKey_04 from the current BindDevice, to
            // the same characteristic that bindKey uses.
            characteristic.setValue(CoreUtils.bindBluetoothKey_04("02", Account.create().getBindDevice()));
            CoreBluetooth.getCoreBluetooth().writeCharacteristic(characteristic);
        }
    }

    /**
     * The key request body holds the account token, the pdev ids, the key's MAC and its nickname.
     */
    public String getKey(List<String> mCommunityIds) {
        final BindDevice bindDevice = Account.create().getBindDevice();
        RequestBindCommunityKeyBean bean = new RequestBindCommunityKeyBean(
                Account.create().getToken(),
                mCommunityIds,
                bindDevice.keyMac(),
                bindDevice.nickname
        );

        return bean.toJsonData(bean);
    }

    @Override
    public String getToolbarText() {
        return "添加蓝牙钥匙";
    }

    @Override
    public int handlerBindType() {
        return 2;
    }
}
