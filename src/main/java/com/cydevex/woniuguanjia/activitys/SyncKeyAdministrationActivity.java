/*
 * Synchronises the bound device's key permissions: it fetches key lists through the presenter,
 * shows them, then sends each key's enable or disable state to the device over Bluetooth, one key
 * at a time. response() fills mList and handlerData() hands it to the shared KeyQueue. For each
 * key, run() sends the command, and the device's answer or the timeout reaches updateUiMessage().
 * That method records the key in mSuccessList or mFailList and asks the queue for the next key.
 * After the last key, a non-cancelable dialog offers to retry only the failed keys or to upload
 * the confirmed keys, and syncComplete() closes the screen when called.
 */
package com.cydevex.woniuguanjia.activitys;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.api.bean.sync.ResponseSyncKeyCommunityBean;
import com.cydevex.woniuguanjia.api.bean.sync.SyncKeyAdministrationPresenter;
import com.cydevex.woniuguanjia.bean.base.BaseViewToolbarAndDialog;
import com.cydevex.woniuguanjia.bluetooth.BluetoothDeviceData;
import com.cydevex.woniuguanjia.bluetooth.HandlerBindType;
import com.cydevex.woniuguanjia.timer.CoreTimer;
import com.cydevex.woniuguanjia.utils.Account;
import com.cydevex.woniuguanjia.utils.IComplete;
import com.cydevex.woniuguanjia.utils.KeyQueue;
import com.cydevex.woniuguanjia.utils.SyncData;
import com.cydevex.woniuguanjia.view.CustomView;

import jake.yang.core.library.app.Core;
import jake.yang.core.library.bluetooth.CoreBluetooth;
import jake.yang.core.library.net.CoreNetworkReceiver;
import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.toast.CoreToast;

import java.util.ArrayList;
import java.util.List;
import com.cydevex.woniuguanjia.bluetooth.BluetoothResponse;

/**
 * 同步钥匙
 */

public class SyncKeyAdministrationActivity extends BaseViewToolbarAndDialog<SyncKeyAdministrationPresenter> implements CustomView.CustomViewCallback, View.OnClickListener, IComplete {
    private ListView mListView;
    private SyncAdapter mSyncAdapter;
    /**
     * Keys currently shown and queued; response() appends to it, and a retry replaces it with the
     * failed keys.
     */
    private List<SyncData> mList = new ArrayList<>();
    /**
     * Keys that failed, were rejected or timed out in the current pass, with no duplicate adev_id;
     * on retry they become the next pass's list.
     */
    private List<SyncData> mFailList = new ArrayList<>();
    /**
     * Keys the device confirmed, with no duplicate adev_id; only these are uploaded when the user
     * declines a retry.
     */
    private List<SyncData> mSuccessList = new ArrayList<>();
    private CustomView mCustomView;
    private TextView mTevNo;
    private TextView mTevOk;
    private TextView mTevTitle;
    private TextView mTevShow;
    private View mViewLine;
    /**
     * Reset to true at start and on each retry, and cleared by every failure case; it is read only
     * when the last key succeeds, to pick the success or failure dialog.
     */
    private boolean mIsSuccess;
    /**
     * True while the queue's final key is running, so its result ends the pass instead of
     * dequeuing another key.
     */
    private boolean isLast;
    /**
     * Holds handlerData's clear flag across a Bluetooth connect, so the pass that resumes after
     * verification is the same kind (full or failed-only).
     */
    private boolean mRetry;
    /**
     * kindex values of confirmed keys, split by status for the server upload; cleared before each
     * upload and on destroy.
     */
    private ArrayList<Integer> enables = new ArrayList<>();
    private ArrayList<Integer> disables = new ArrayList<>();
    /**
     * Key now being sent; addSuccessData and addFailData record this one when its result arrives.
     */
    private SyncData mSyncData;

    @Override
    public int view() {
        return R.layout.activity_sync_key;
    }

    @Override
    public void initView() {
        mListView = find(R.id.syncListView);
        mCustomView = find(R.id.customView);
        mCustomView.setCustomViewCallback(this);
    }

    /**
     * With keys present the placeholder is hidden, otherwise it gets loading(false). The adapter
     * is created on the first call and only notified afterwards, because it reads mList directly.
     */
    private void update() {
        if (mList.size() > 0) {
            mCustomView.hidden();
        } else {
            mCustomView.loading(false);
        }

        if (mSyncAdapter == null) {
            mListView.setAdapter(mSyncAdapter = new SyncAdapter());
        } else {
            mSyncAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initData() {
        mIsSuccess = true;
        requestData();
    }

    private void requestData() {
        // Cleared first because response() appends rather than replaces.
        mList.clear();
        mCustomView.loading(true);
        Account account = Account.create();
        getPresenter().request(account.getToken(), account.getBindDevice().getPdevId());
    }

    @Override
    public SyncKeyAdministrationPresenter initPresenter() {
        return new SyncKeyAdministrationPresenter(this);
    }

    /**
     * 权限信息
     *
     * @param bean
     */
    public void response(ResponseSyncKeyCommunityBean bean) {
        // Bluetooth keys are appended before phone keys, which fixes the order they are shown and
        // queued in. Syncing starts only if at least one key arrived; otherwise update() leaves
        // the placeholder showing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //蓝牙钥匙权限同步
                List<ResponseSyncKeyCommunityBean.SyncKeyCommunity> bt_dkey_list = bean.bt_dkey_list;
                if (bt_dkey_list != null && bt_dkey_list.size() > 0) {
                    for (ResponseSyncKeyCommunityBean.SyncKeyCommunity community : bt_dkey_list) {
                        mList.add(new SyncData(community));
                    }
                    bt_dkey_list.clear();
                }
                // 手机钥匙权限同步
                List<ResponseSyncKeyCommunityBean.SyncKeyCommunity> phone_dkey_list = bean.phone_dkey_list;
                if (phone_dkey_list != null && phone_dkey_list.size() > 0) {
                    for (ResponseSyncKeyCommunityBean.SyncKeyCommunity community : phone_dkey_list) {
                        mList.add(new SyncData(community));
                    }
                    phone_dkey_list.clear();
                }
                update();
                //当有数据的时候，进行同步
                if (mList.size() > 0) {
                    showNetworkProgress();
                    handlerData(false);
                }
            }
        });
    }

    @Override
    public void updateUiMessage(int what, String message) {
        super.updateUiMessage(what, message);
        // Each result either moves on via next() or, for the last key, ends the pass with the
        // dialog. Example: keys A and B; A times out, so mIsSuccess becomes false, A joins
        // mFailList and next() dequeues B; B then succeeds as last, so the failure dialog appears
        // offering a retry.
        switch (what) {
            case BluetoothResponse.ENABLE_SUCCESS_SHOW_UI://设备返回成功
                CoreLogger.e("test:aa:ENABLE_SUCCESS_SHOW_UI");
                CoreLogger.e("禁用/启用 = 设备返回成功:" + message);
                // Stops the timeout armed in send() so it cannot deliver a second result for this
                // key.
                CoreTimer.create().stopOverTimer();
                addSuccessData();
                CoreLogger.e("test:aa:isLast=" + isLast);
                CoreLogger.e("test:aa:mIsSuccess=" + mIsSuccess);
                if (isLast) {
                    closeNetworkProgress();
                    if (mIsSuccess) {
                        successView();
                        showDialog();
                    } else {
                        failView();
                        showDialog();
                    }
                } else {
                    next();
                }
                break;
            case BluetoothResponse.ENABLE_FAIL_SHOW_UI://设备禁用/启用返回失败
                CoreLogger.e("test:aa:ENABLE_FAIL_SHOW_UI");
                mIsSuccess = false;
                CoreTimer.create().stopOverTimer();
                closeNetworkProgress();
                showErrorToast();
                addFailData();
                //继续下个钥匙权限
                next();
                CoreLogger.e("禁用/启用 = 设备返回失败");
                break;
            // Any scan or connection is dropped before the key is recorded as failed and the queue
            // moves on.
            case BluetoothResponse.VERIFICATION_FAIL_SHOW_UI:// 验证失败
                CoreLogger.e("test:aa:VERIFICATION_FAIL_SHOW_UI");
                mIsSuccess = false;
                //停止扫描
                if (isScanning()) {
                    stopBluetoothScanLe();
                }
                //停止连接
                if (isConnectBluetooth()) {
                    closeConnectionDevice();
                }
                addFailData();
                //继续
                next();
                break;
            // Records the failure and closes the connection, then continues like 64, 62 and 83.
            case CoreTimer.ENABLE_DISABLE_CODE://启用/禁用超时
                CoreLogger.e("test:aa:ENABLE_DISABLE_CODE");
                mIsSuccess = false;
                closeNetworkProgress();
                //停止扫描
                if (isScanning()) {
                    stopBluetoothScanLe();
                }
                //停止连接
                if (isConnectBluetooth()) {
                    closeConnectionDevice();
                }
                addFailData();
                showErrorToast();
                next();
                break;
            // Follows the verification connect that handlerData starts when no link exists; it
            // runs the deferred pass with the saved mRetry flag.
            case BluetoothResponse.VERIFICATION_SUCCESS_SHOW_UI://验证成功
                handlerData(mRetry);
                break;
            case BluetoothResponse.VERIFICATION_FAIL_OTHER_SHOW_UI:
                CoreLogger.e("test:aa:VERIFICATION_FAIL_OTHER_SHOW_UI");
                mIsSuccess = false;
                //停止扫描
                if (isScanning()) {
                    stopBluetoothScanLe();
                }
                //停止连接
                if (isConnectBluetooth()) {
                    closeConnectionDevice();
                }
                addFailData();
                //继续
                next();
                break;
        }
    }

    /**
     * 禁用、启用
     *
     * @param isEnable 禁用、启用
     */
    private void send(boolean isEnable) {
        CoreLogger.e("test:aa:isEnable=" + isEnable);
        //6秒后失败
        CoreTimer.create().startOverTimer(CoreTimer.ENABLE_DISABLE_CODE, "", CoreTimer.DEFAULT_TIME);
        if (isEnable) {// 启用
            BluetoothDeviceData.enable();
        } else {// 禁用
            BluetoothDeviceData.disable();
        }
    }

    /**
     * Moves the pass on to the next key, or ends it when the current key was the last.
     */
    private void next() {
        // Once the last key has run there is nothing left to dequeue, so the pass ends with the
        // retry dialog.
        if (isLast) {
            closeNetworkProgress();
            failView();
            showDialog();
            return;
        }
        // Waits one second before asking the queue for the next key; create() is null-checked, and
        // when it is null nothing further runs.
        Core.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyQueue instance = KeyQueue.create();
                if (instance != null) {
                    instance.next();
                }
            }
        }, 1000);
    }

    @Override
    public void complete() {
        CoreLogger.e("test:complete");
    }

    /**
     * Receives each dequeued key, and last marks the final one. The key is selected by writing its
     * kindex into the bound device's keyIndex before send(), which sends enable when switch_state
     * is true and disable otherwise.
     */
    @Override
    public void run(SyncData data, boolean last) {
        isLast = last;
        mSyncData = data;
        CoreLogger.e("test:aa:run:isLast=" + last);
        CoreLogger.e("test:aa:run:mSyncData=" + mSyncData);
        Account.create().getBindDevice().keyIndex = data.kindex;
        send(data.switch_state);
    }

    /**
     * 处理数据
     *
     * @param clear 是否只重新同步失败的钥匙
     */
    private void handlerData(boolean clear) {
        // With a live connection, a retry (clear true) swaps mList for the failed keys; for
        // example, five keys with two failures leaves a list of two. The list is then queued with
        // this activity as callback. Without a connection nothing is queued; instead it connects
        // to the bound MAC for lock verification and keeps clear in mRetry.
        if (isConnectBluetooth()) {
            if (clear && mFailList.size() > 0) {
                mList.clear();
                mList.addAll(mFailList);
                mFailList.clear();
                update();
            }
            if (mList.size() > 0) {
                CoreLogger.e("test:aa:handlerData");
                KeyQueue instance = KeyQueue.create();
                instance.enqueue(mList);
                instance.setIComplete(this).start();
            }
        } else {
            // If no Bluetooth object is stored under this key, the call does nothing and no pass
            // starts.
            CoreBluetooth ble = Core.value("bluetooth =");
            if (ble != null) {
                mRetry = clear;
                HandlerBindType.create().setOperationType(HandlerBindType.TYPE_VERIFICATION_DOOR_LOCK_COMMAND);
                ble.connect(Account.create().getBindDevice().mBindMac);
            }
        }
    }

    @Override
    public View getDialogView() {
        // The dialog fields are assigned only here, which is why successView and failView check
        // for null first.
        View view = View.inflate(this, R.layout.dialog_sync_key, null);
        mTevOk = view.findViewById(R.id.tevOk);
        mTevOk.setOnClickListener(this);
        mTevNo = view.findViewById(R.id.tevNo);
        mTevNo.setOnClickListener(this);
        mViewLine = view.findViewById(R.id.viewLine);
        mTevTitle = view.findViewById(R.id.tevTitle);
        mTevShow = view.findViewById(R.id.tevShow);
        return view;
    }

    @Override
    public void dialogView(AlertDialog dialog) {
        super.dialogView(dialog);
        // Non-cancelable, so a finished pass can only be left through the OK (retry) or No
        // (upload) button.
        dialog.setCancelable(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tevOk:
                CoreLogger.e("test:aa:tevOk");
                // Reset so that only failures in the new pass mark it as failed.
                mIsSuccess = true;
                closeDialog();
                handlerData(true);
                break;
            case R.id.tevNo:
                CoreLogger.e("test:aa:tevNo");
                closeDialog();
                // Cleared first so a repeated upload does not carry indices from an earlier one.
                enables.clear();
                disables.clear();
                // With nothing confirmed there is nothing to upload, so the screen simply closes.
                if (mSuccessList.size() > 0) {
                    showNetworkProgress();
                    enableAndDisableKey();
                    //上传服务器
                    getPresenter().requestSync(Account.create().getBindDevice().getPdevId(), enables, disables);
                } else {
                    finish();
                }
                break;
        }
    }

    private void enableAndDisableKey() {
        //同步启用或禁用
        if (mSuccessList != null && mSuccessList.size() > 0) {
            for (SyncData syncData : mSuccessList) {
                // The split uses status, not switch_state; any other status, null included, counts
                // as disabled.
                if ("enabled".equals(syncData.status)) {
                    enables.add(syncData.kindex);
                } else {
                    CoreLogger.e("test:aa:enabled=" + disables.size());
                    disables.add(syncData.kindex);
                }
            }
        }
    }

    /**
     * 同步成功
     */
    private void successView() {
        // Checking mTevOk covers the title and message views too, since getDialogView assigns them
        // together.
        if (mTevOk != null) {
            mTevTitle.setText("已完成");
            mTevShow.setText("权限同步成功");
            mTevOk.setVisibility(View.GONE);
        }
        if (mViewLine != null) {
            mViewLine.setVisibility(View.GONE);
        }
    }

    /**
     * 同步失败
     */
    private void failView() {
        if (mTevOk != null) {
            mTevTitle.setText("未完成");
            mTevShow.setText("部分权限同步失败");
            mTevOk.setVisibility(View.VISIBLE);
        }
        if (mViewLine != null) {
            mViewLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void search() {
        // Refetches only when the network is up; otherwise it empties the list so the placeholder
        // shows, and tells the user.
        if (CoreNetworkReceiver.isConnecting(this)) {
            requestData();
        } else {
            mList.clear();
            update();
            CoreToast.builder().show("网络已断开，请先连接网络！");
        }
    }

    private void showErrorToast() {
        CoreToast.builder().show("硬件交互失败，请稍后再试！");
    }

    @Override
    public void onNetworkOver(boolean b) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer and detaches and stops the queue so a pending timeout or queued key
        // cannot call back into this destroyed activity.
        CoreTimer.create().stopOverTimer();
        if (mTevOk != null) {
            mTevOk.setOnClickListener(null);
        }
        if (mTevNo != null) {
            mTevNo.setOnClickListener(null);
        }
        KeyQueue mKeyQueue = KeyQueue.create();
        if (mKeyQueue != null) {
            mKeyQueue.setIComplete(null);
            mKeyQueue.stop();
        }
        mFailList.clear();
        mSuccessList.clear();
        enables.clear();
        disables.clear();
    }

    /**
     * 完成同步
     */
    public void syncComplete() {
        CoreLogger.e("test:aa:syncComplete");
        // Closes the progress, the dialog and the screen in one step.
        closeNetworkProgress();
        closeDialog();
        finish();
    }

    @Override
    public String getToolbarText() {
        return "权限管理";
    }

    @Override
    public void clickToolbarLeft() {
        finish();
    }

    /**
     * Reads mList live, so list changes appear after notifyDataSetChanged; each row's id is its
     * position.
     */
    private class SyncAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public SyncData getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Views are looked up once per new row and cached in its tag; recycled rows reuse the
            // holder.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = View.inflate(viewGroup.getContext(), R.layout.item_sync, null);
                viewHolder.mAppCompatCheckBox = view.findViewById(R.id.cbSync);
                viewHolder.mTextView = view.findViewById(R.id.tevSync);
                viewHolder.mSwitchCompat = view.findViewById(R.id.scSync);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Each row shows the key's owner, its check state and its enable switch.
            SyncData item = getItem(i);
            viewHolder.mTextView.setText(item.owner);
            viewHolder.mAppCompatCheckBox.setChecked(item.check_state);
            viewHolder.mSwitchCompat.setChecked(item.switch_state);
            return view;
        }
    }

    /**
     * Records the current key at most once, matching on adev_id; before the first run() mSyncData
     * is null and nothing is added.
     */
    private void addSuccessData() {
        if (mSyncData != null) {
            boolean isHave = false;
            for (SyncData data : mSuccessList) {
                if (data.adev_id.equals(mSyncData.adev_id)) {
                    isHave = true;
                    break;
                }
            }
            if (!isHave) {
                mSuccessList.add(mSyncData);
            }
        }
    }

    /**
     * Same rule as addSuccessData for failures; a retry clears mFailList first, so a key can fail
     * again in the new pass.
     */
    private void addFailData() {
        if (mSyncData != null) {
            boolean isHave = false;
            for (SyncData data : mFailList) {
                if (data.adev_id.equals(mSyncData.adev_id)) {
                    isHave = true;
                    break;
                }
            }
            if (!isHave) {
                mFailList.add(mSyncData);
            }
        }
    }

    /**
     * Row views cached per recycled list row.
     */
    private static class ViewHolder {
        public AppCompatCheckBox mAppCompatCheckBox;
        public TextView mTextView;
        public SwitchCompat mSwitchCompat;
    }
}
