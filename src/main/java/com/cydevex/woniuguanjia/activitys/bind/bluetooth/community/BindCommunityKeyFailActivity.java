/*
 * Shown after a community Bluetooth key fails to bind, this page undoes keys already synced to the
 * server before it leaves. onCreate loads the synced keys from the "key_data" preference and the
 * message and page type from the intent. Every exit path goes through update(), which either
 * closes at once or runs requestSync(). requestSync() has handler() send one delete request per
 * key through Core.runOnSyn. success() then returns to the UI thread and either closes the page or
 * reopens the bind page, as chosen by mIsClose.
 */
package com.cydevex.woniuguanjia.activitys.bind.bluetooth.community;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.activitys.base.ToolbarActivity;
import com.cydevex.woniuguanjia.api.bean.delete.RequestAdminDeleteKeyBean;
import com.cydevex.woniuguanjia.api.bean.delete.ResponseAdminDeleteKeyBean;
import com.cydevex.woniuguanjia.bluetooth.HandlerBindType;
import com.cydevex.woniuguanjia.community.activitys.bind.bluetooth.BindBluetoothKeyActivity;
import com.cydevex.woniuguanjia.utils.Account;
import com.cydevex.woniuguanjia.utils.Constant;
import com.cydevex.woniuguanjia.utils.SyncData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import jake.yang.core.library.app.Core;
import jake.yang.core.library.net.callback.IFailure;
import jake.yang.core.library.net.callback.ISuccess;
import jake.yang.core.library.net.okhttp.CoreOkHttpClient;
import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.preferences.CoreSP;

import java.util.ArrayList;
import java.util.List;

public class BindCommunityKeyFailActivity extends ToolbarActivity implements View.OnClickListener {

    /**
     * Keys parsed from the JSON in the "key_data" preference; it stays null when that preference
     * is absent, and each entry becomes one delete request.
     */
    private List<SyncData> mDevice;

    private String mMessage = "";
    /**
     * Taken from "page_type" in the bundle and 0 when there is no bundle; the value 2 makes
     * update() close without deleting anything.
     */
    private int mType;

    /**
     * Set by whichever action started update(); success() reads it after the deletions finish to
     * choose between closing the page and restarting the bind.
     */
    private boolean mIsClose;

    /**
     * Written from the response callback and read by the loop in handler(); volatile so a write
     * made on another thread is seen. Once true it is never reset.
     */
    private volatile boolean mIsStop;
    private final static String BLUETOOTH_CLOSE = "蓝牙关闭，请手动打开蓝牙";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences and intent extras are read before super.onCreate, so mMessage is already set
        // if the base class builds the view during that call.
        if (CoreSP.create().value("key_data") != null) {
            String data = (String) CoreSP.create().value("key_data");
            mDevice = new Gson().fromJson(data, new TypeToken<List<SyncData>>() {
            }.getType());
        }

        Bundle bundle = getIntent().getBundleExtra("bundle_key");
        if (bundle != null) {
            mMessage = bundle.getString("message");
            mType = bundle.getInt("page_type");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void clickToolbarLeft() {
        mIsClose = true;
        update();
    }

    /**
     * Clears the restart flag on the bound device and records "change_device_fail" in preferences,
     * then stops scanning, drops the Bluetooth connection and finishes.
     */
    private void closePager() {
        Account.create().getBindDevice().setIsBindFailRestart(false);
        CoreSP.create().put("change_device_fail", true);
        closeConnectionDevice();
        if (isScanning()) stopBluetoothScanLe();
        if (isConnectBluetooth()) closeConnectionDevice();
        finish();
    }

    @Override
    public int view() {
        return R.layout.activity_bind_bluetooth_fail;
    }

    @Override
    public void initView() {
        find(R.id.butBindBluetoothRestart).setOnClickListener(this);
        find(R.id.butBindBluetoothWait).setOnClickListener(this);
        final TextView tevBindBluetoothShowText = find(R.id.tevBindBluetoothShowText);
        // The message "1" is replaced by a fixed failure text; any other message is shown as it
        // is.
        String message = "1".equals(mMessage) ? "写数据失败" : mMessage;
        tevBindBluetoothShowText.setText(message);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onBackPressed() {
        mIsClose = true;
        update();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.butBindBluetoothRestart:
                // Restart: the scan is stopped and the link dropped before update(), so the bind
                // page opened by success() starts from a disconnected state.
                mIsClose = false;
                HandlerBindType.create().setOperationType(HandlerBindType.TYPE_BIND_BLUETOOTH_KEY_COMMAND);
                if (isScanning()) stopBluetoothScanLe();
                if (isConnectBluetooth()) disConnectBluetooth();
                update();
                break;
            case R.id.butBindBluetoothWait:
                mIsClose = true;
                update();
                break;
        }
    }

    private void update() {
        // Example: with page_type 0, a normal error message and two stored keys, none of the three
        // close branches matches, so requestSync() sends two deletions before leaving.
        if (mType == 2) {
            closePager();
        } else if (BLUETOOTH_CLOSE.equals(mMessage)) {
            closePager();
        } else {
            // nothing to delete on the server: leave directly
            if (mDevice == null || mDevice.size() <= 0) {
                closePager();
            } else {
                requestSync();
            }
        }
    }

    private void requestSync() {
        showNetworkProgress();
        Core.runOnSyn(new Runnable() {
            @Override
            public void run() {
                // The loop blocks on each network call, so it runs off the UI thread; the progress
                // dialog shown above is closed only in success().
                handler();
            }
        });
    }

    /**
     * 在后台线程中逐个向服务器删除已同步的钥匙
     */
    private void handler() {
        // postSync sends one key at a time, so each request completes before the next starts. A
        // failed request is ignored and the loop continues; success() runs once, after the loop.
        for (SyncData data : mDevice) {
            if (mIsStop) break;
            String request = getDeleteKeyData(data.pdevId, data.kindex);
            CoreLogger.e("删除key请求数据：" + data.pdevId + "," + data.kindex);
            CoreOkHttpClient.create()
                    .rawTypeJson(request)
                    .success(new ISuccess() {
                        @Override
                        public void onSuccess(String response) {
                            response(response);
                        }
                    })
                    .failure(new IFailure() {
                        @Override
                        public void onFailure() {
                        }
                    })
                    .url(Constant.DELETE_ADMIN_KEY_URL)
                    .build()
                    .postSync();
        }
        success();
    }

    private String getDeleteKeyData(String pdevId, int kindex) {
        // Each request deletes a single key index; kindex 3 gives the list [3], sent with the
        // account token and the key's pdevId.
        ArrayList<Integer> indexList = new ArrayList<>(1);
        indexList.add(kindex);
        RequestAdminDeleteKeyBean bean = new RequestAdminDeleteKeyBean(
                Account.create().getToken(),
                pdevId,
                indexList);
        return bean.toJsonData(bean);
    }

    private void response(String response) {
        CoreLogger.e("删除key响应：" + response);
        // Responses that arrive after the page is destroyed are logged but not parsed.
        if (isDestroyed()) return;
        ResponseAdminDeleteKeyBean bean = ResponseAdminDeleteKeyBean.toBean(response, ResponseAdminDeleteKeyBean.class);
        // When loginPage() reports the error code, the remaining keys are skipped: the loop checks
        // mIsStop before each request.
        if (loginPage(bean.error_code)) mIsStop = true;
    }

    private void success() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeNetworkProgress();
                if (mIsClose) closePager();
                else startPage(BindBluetoothKeyActivity.class);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels network requests tied to this activity after the base class has torn it down.
        CoreOkHttpClient.cancelRequest(this);
    }

    @Override
    public String getToolbarText() {
        return "添加失败";
    }

}
