/*
 * Lists nearby Bluetooth LE devices whose advertisement matches a fixed byte pattern, and lets the
 * user push an induction-mode setting to a key over Bluetooth. Matching scan results go from
 * scan() to handler(), which posts with a delay to the main thread, merges each result into mData
 * by MAC address, rebuilds the sorted mListData and refreshes NearbyAdapter. Picking an option
 * from either toolbar text stops scanning, sets mIsClick and restarts the scan, so later results
 * are passed to BluetoothScanDispatch for binding instead of being listed. When updateUiMessage
 * later receives MEN_JIN_WRITER_COMMAND, mCurrentModel decides which mode command is sent. A
 * guarded timer, a full-screen overlay and the "temporary_code" preference flag span that exchange
 * and the activity's lifetime.
 */
package com.cydevex.woniuguanjia.activitys;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.activitys.base.ToolbarActivity;
import com.cydevex.woniuguanjia.bluetooth.BluetoothBean;
import com.cydevex.woniuguanjia.bluetooth.BluetoothDeviceData;
import com.cydevex.woniuguanjia.bluetooth.BluetoothScanDispatch;
import com.cydevex.woniuguanjia.bluetooth.CoreComparator;
import com.cydevex.woniuguanjia.bluetooth.HandlerBindType;
import com.cydevex.woniuguanjia.data.MyDevice;
import com.cydevex.woniuguanjia.greendao.MyDeviceDao;
import com.cydevex.woniuguanjia.sqlite.db.SQLiteDaoFactory;
import com.cydevex.woniuguanjia.timer.CoreTimer;
import com.cydevex.woniuguanjia.utils.CoreUtils;
import com.cydevex.woniuguanjia.utils.TypeBean;
import com.cydevex.woniuguanjia.utils.Util;
import com.cydevex.woniuguanjia.view.CustomDialogView;

import jake.yang.core.library.app.Core;
import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.preferences.CoreSP;
import jake.yang.core.library.utils.toast.CoreToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import com.cydevex.woniuguanjia.bluetooth.BluetoothResponse;

public class NearbyActivity extends ToolbarActivity implements View.OnClickListener {

    /**
     * Values for mCurrentModel. Only MODEL_AUTO and MODEL_HANDLE cause a command in
     * updateUiMessage; MODEL_SINGLE and MODEL_MULTIPLE are only recorded.
     */
    private static final int MODEL_AUTO = 1;
    private static final int MODEL_HANDLE = 2;
    private static final int MODEL_SINGLE = 3;
    private static final int MODEL_MULTIPLE = 4;

    private ListView mNearbyListView;
    private TextView mTevInductionMode;
    private TextView mTevScanMode;
    /**
     * Main-looper handler that runs the delayed scan start and every handler() merge; onDestroy
     * clears its queue and then nulls it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private NearbyAdapter mNearbyAdapter;
    private CoreComparator mCoreComparator;
    /**
     * Keyed by MAC, so repeated advertisements from one device replace its entry instead of adding
     * rows. mListData is the sorted copy the adapter reads.
     */
    private ArrayMap<String, BluetoothBean> mData;
    private List<BluetoothBean> mListData;
    private CustomDialogView mCustomDialogView;
    /**
     * Set in showSwitch and not reset anywhere in this class, so from the first wheel selection
     * on, scan() forwards every result and the list stops updating.
     */
    private boolean mIsClick;
    /**
     * Locally saved devices, loaded once in onCreate; handler() only uses them to mark a row as
     * "stored locally".
     */
    private List<MyDevice> mSqlList;

    /**
     * Options for the wheel that is open at the moment; onClick refills it before show(), and
     * showSwitch reads the picked position from it.
     */
    private ArrayList<TypeBean> mList = new ArrayList<>();

    private int mCurrentModel = MODEL_HANDLE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CoreSP.create().put("temporary_code", true);
        MyDeviceDao mMyDeviceDao = SQLiteDaoFactory.create().getMyDeviceDao();
        if (mMyDeviceDao != null) {
            // If the DAO is null, mSqlList stays null and every listed device shows as not stored.
            mSqlList = mMyDeviceDao.queryBuilder().list();
        }
    }

    @Override
    public void clickToolbarLeft() {
        finish();
    }

    @Override
    public boolean[] getToolbarStatus() {
        return new boolean[]{true, true, false, false};
    }

    @Override
    public int view() {
        return R.layout.activity_nearby;
    }

    @Override
    public void initView() {
        mTevInductionMode = find(R.id.tevInductionMode);
        mTevInductionMode.setOnClickListener(this);
        mTevScanMode = find(R.id.tevScanMode);
        mTevScanMode.setOnClickListener(this);
        mNearbyListView = find(R.id.nearbyListView);
        mCustomDialogView = find(R.id.customDialogView);
    }

    /**
     * Hides the network progress before the overlay is shown, and only switches from GONE, so an
     * INVISIBLE overlay is left as it is.
     */
    private void showCustomDialogView() {
        closeNetworkProgress();
        if (mCustomDialogView != null && mCustomDialogView.getVisibility() == View.GONE) {
            mCustomDialogView.setVisibility(View.VISIBLE);
        }
    }

    private void hiddenCustomDialogView() {
        if (mCustomDialogView != null && mCustomDialogView.getVisibility() == View.VISIBLE) {
            mCustomDialogView.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        // The containers are created before the scan is posted and before update(), because the
        // adapter's getCount reads mListData at once. The scan starts one second after the
        // progress indicator appears.
        showNetworkProgress();
        mData = new ArrayMap<>();
        mListData = new ArrayList<>();
        mCoreComparator = new CoreComparator();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeNetworkProgress();
                startBluetoothScanLe();
            }
        }, 1000);
        update();
    }

    /**
     * The first call creates and attaches the adapter; every later call only notifies it, because
     * the adapter reads mListData live.
     */
    private void update() {
        if (mNearbyAdapter == null) {
            mNearbyAdapter = new NearbyAdapter();
            mNearbyListView.setAdapter(mNearbyAdapter);
        } else {
            mNearbyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CoreTimer.create().stopOverTimer();
        CoreSP.create().put("temporary_code", false);
        if (isScanning()) {
            stopBluetoothScanLe();
        }
        if (isConnectBluetooth()) {
            disConnectBluetooth();
        }
        if (mSqlList != null) {
            mSqlList.clear();
            mSqlList = null;
        }
        if (mHandler != null) {
            // Drops pending handler() merges and the delayed scan start, so none of them touch the
            // lists after they are cleared below.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mTevInductionMode != null) {
            mTevInductionMode.setOnClickListener(null);
        }
        if (mTevScanMode != null) {
            mTevScanMode.setOnClickListener(null);
        }
        if (mList != null) {
            mList.clear();
            mList = null;
        }
        if (mListData != null) {
            mListData.clear();
            mListData = null;
        }
        // Posts that still run fail handler()'s null check on the comparator and do nothing.
        mCoreComparator = null;
    }

    @Override
    public void onClick(View v) {
        // Each text view fills mList with two options, ids 0 and 1, and opens the wheel; the type
        // argument (0 induction, 1 scan) tells showSwitch which label and mode to change.
        switch (v.getId()) {
            case R.id.tevInductionMode:
                mList.clear();
                mList.add(new TypeBean(0, "手动模式"));
                mList.add(new TypeBean(1, "自动模式"));
                show(0, "切换钥匙感应模式");
                break;
            case R.id.tevScanMode:
                mList.clear();
                mList.add(new TypeBean(0, "单设备模式"));
                mList.add(new TypeBean(1, "多设备模式"));
                show(1, "切换钥匙扫描模式");
                break;
        }
    }

    @Override
    public void scan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        // Once a mode has been picked, every result goes to the bind dispatcher whatever its
        // contents, and the pattern check below is skipped.
        if (mIsClick) {
            BluetoothScanDispatch.create().dispatchBindBluetoothDevice(bluetoothDevice, rssi, scanRecord);
            return;
        }
        // Two patterns are accepted. Both need the same fixed bytes at indices 5 to 8. The first
        // also needs one of five values at index 9. The second needs one of two other values at
        // index 9, and hex characters 24 to 35 of the record must not all be '0'. For example, a
        // record with 0x21 at index 9 and that range all zeros is dropped.
        if ((byte) 0xaa == scanRecord[5] && (byte) 0xbb == scanRecord[6] &&
                (byte) 0xaa == scanRecord[7] && (byte) 0xf1 == scanRecord[8] &&
                ((byte) 0x33 == scanRecord[9] || (byte) 0x35 == scanRecord[9] ||
                        (byte) 0x34 == scanRecord[9] || (byte) 0x31 == scanRecord[9] ||
                        (byte) 0x32 == scanRecord[9])) {
            handler(bluetoothDevice, rssi, scanRecord);
        } else if ((byte) 0xaa == scanRecord[5] && (byte) 0xbb == scanRecord[6] &&
                (byte) 0xaa == scanRecord[7] && (byte) 0xf1 == scanRecord[8] &&
                ((byte) 0x21 == scanRecord[9] || (byte) 0x22 == scanRecord[9]) &&
                !"000000000000".equals(CoreUtils.bytes2HexStr(scanRecord).substring(24, 36))) {
            handler(bluetoothDevice, rssi, scanRecord);
        }
    }

    @Override
    public void startScan() {

    }

    @Override
    public void endScan(boolean isClick) {
        // Only scans started from the mode-selection path do anything here. The close_bluetooth
        // flag is used once, with a toast, and then reset. The overlay is hidden through
        // runOnUiThread so the visibility change happens on the main thread.
        if (isClick) {
            if (CoreSP.create().value("close_bluetooth") != null && (Boolean) CoreSP.create().value("close_bluetooth")) {
                CoreSP.create().put("close_bluetooth", false);
                CoreToast.builder().show("请重新启动手机蓝牙");
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hiddenCustomDialogView();
                }
            });
        }
    }

    @Override
    public void sendCommand(int model, String mac) {
        CoreLogger.e("开始连接蓝牙钥匙：" + mac);
        connectDevice(mac);
    }

    @Override
    public void updateUiMessage(int type, String message) {
        if (type == BluetoothResponse.MEN_JIN_WRITER_COMMAND) {
            //开始超时机制
            CoreTimer.create().startOverTimer(CoreTimer.BLUETOOTH_TOUCH_CODE, "硬件交互超时!", CoreTimer.DEFAULT_TIME);
            if (mCurrentModel == MODEL_AUTO) {
                BluetoothDeviceData.autoModel();
            } else if (mCurrentModel == MODEL_HANDLE) {
                BluetoothDeviceData.handleModel();
            }
            // Returning keeps the overlay shown and the connection open while the device's reply
            // is awaited.
            return;
        } else if (type == BluetoothResponse.MODEL_SUCCESS_SHOW_UI) {
            CoreTimer.create().stopOverTimer();
            CoreToast.builder().show("设置成功！");
        } else if (type == BluetoothResponse.WRITE_FAIL_SHOW_UI) {
            CoreTimer.create().stopOverTimer();
            CoreToast.builder().show("设置失败！");
        } else if (type == BluetoothResponse.MODEL_FAIL_SHOW_UI) {
            CoreTimer.create().stopOverTimer();
            CoreToast.builder().show("设置失败！");
        } else if (type == CoreTimer.BLUETOOTH_TOUCH_CODE) {
            CoreToast.builder().show("设置失败！");
        }
        // Every other type, including ones not matched above, hides the overlay and disconnects.
        hiddenCustomDialogView();
        if(isConnectBluetooth())
            disConnectBluetooth();
    }

    private void handler(final BluetoothDevice bluetoothDevice, final int mRssi, final byte[] scanRecord) {
        // The merge is posted one second later with the captured device, RSSI and record. The
        // comparator check skips it if onDestroy has already run. isHas is found by a linear
        // search of the saved devices by MAC.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mCoreComparator != null) {
                    String mac = bluetoothDevice.getAddress();
                    boolean isHas = false;
                    if (mSqlList != null) {
                        for (MyDevice md : mSqlList) {
                            if (mac.equals(md.mMac)) {
                                isHas = true;
                                break;
                            }
                        }
                    }
                    // Byte 11 equal to 1 gives a boolean flag and byte 9 is passed as the device
                    // type. The whole record is passed as a hex string together with the device
                    // name.
                    mData.put(mac, new BluetoothBean(bluetoothDevice.getAddress(), mRssi, scanRecord[11] == 1,
                            isHas, scanRecord[9],
                            CoreUtils.bytes2HexStr(scanRecord), bluetoothDevice.getName()));
                    // The list is rebuilt from the map each time. For example, with three stored
                    // MACs, a new advertisement from one of them still gives three rows, with that
                    // row's RSSI updated.
                    mListData.clear();
                    for (Map.Entry<String, BluetoothBean> entry : mData.entrySet()) {
                        mListData.add(entry.getValue());
                    }
                    Collections.sort(mListData, mCoreComparator);
                    update();
                }
            }
        }, 1000);
    }

    /**
     * Scanning is stopped and the connection dropped before the wheel opens, so a selection starts
     * from a fresh scan in showSwitch.
     */
    private void show(final int type, String title) {
        if (isScanning()) {
            stopBluetoothScanLe();
        }
        if (isConnectBluetooth()) {
            disConnectBluetooth();
        }
        Util.alertBottomWheelOption(NearbyActivity.this, title, mList, new Util.OnWheelViewClick() {
            @Override
            public void onClick(View view, int postion) {
                showCustomDialogView();
                showSwitch(type, postion);
            }
        });
    }

    /**
     * Does nothing if mList is empty. Otherwise it switches scan() into bind-dispatch mode, sets
     * the operation type and restarts the scan before recording the chosen mode. The postion
     * argument indexes mList, which onClick filled for this wheel.
     */
    private void showSwitch(int type, int postion) {
        if (mList != null && mList.size() > 0) {
            mIsClick = true;
            HandlerBindType.create().setOperationType(HandlerBindType.TYPE_MEN_JIN_COMMAND);
            startBluetoothScanLe();
            switch (type) {
                case 0:
                    TypeBean str = mList.get(postion);
                    int id = str.getId();
                    mTevInductionMode.setText(str.getName());
                    selectHandler(0, id);
                    break;
                case 1:
                    TypeBean str2 = mList.get(postion);
                    int id2 = str2.getId();
                    mTevScanMode.setText(str2.getName());
                    selectHandler(1, id2);
                    break;
            }
        }
    }

    /**
     * Induction wheel: id 0 gives MODEL_HANDLE and id 1 gives MODEL_AUTO. Scan wheel: id 0 gives
     * MODEL_SINGLE and anything else gives MODEL_MULTIPLE. Scan-mode choices only hide the overlay
     * after 2 s on Core's handler, which onDestroy does not clear.
     */
    private void selectHandler(int type, int id) {
        if (type == 0) {
            if (id == 0) {
                mCurrentModel = MODEL_HANDLE;
            } else {
                mCurrentModel = MODEL_AUTO;
            }
        } else {
            if (id == 0) {
                mCurrentModel = MODEL_SINGLE;
            } else {
                mCurrentModel = MODEL_MULTIPLE;
            }
            Core.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hiddenCustomDialogView();
                }
            }, 2000);
        }

    }

    @Override
    public String getToolbarText() {
        return "查看设备";
    }

    /**
     * Reads mListData directly, so the list must stay non-null while the adapter is attached.
     */
    private class NearbyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mListData.size();
        }

        @Override
        public Object getItem(int position) {
            return mListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(parent.getContext(), R.layout.item_nearby, null);
                holder.tevTitle = convertView.findViewById(R.id.tevTitle);
                holder.tevAdmin = convertView.findViewById(R.id.tevAdmin);
                holder.tevRssi = convertView.findViewById(R.id.tevRssi);
                holder.tevSave = convertView.findViewById(R.id.tevSave);
                holder.tevSoftwareVersion = convertView.findViewById(R.id.tevSoftwareVersion);
                holder.tevHardwareVersion = convertView.findViewById(R.id.tevHardwareVersion);
                holder.tevBroadcast = convertView.findViewById(R.id.tevBroadcast);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            BluetoothBean bluetoothBean = mListData.get(position);
            // mVer is split at ':' into software and hardware versions; for example "1.2:3.4"
            // shows "1.2" and "3.4". Without a colon, both show "暂无".
            if (bluetoothBean.mVer.contains(":")) {
                String[] temp = bluetoothBean.mVer.split(":");
                holder.tevSoftwareVersion.setText(temp[0]);
                holder.tevHardwareVersion.setText(temp[1]);
            } else {
                holder.tevSoftwareVersion.setText("暂无");
                holder.tevHardwareVersion.setText("暂无");
            }
            holder.tevTitle.setText(String.format("%s%s%s", bluetoothBean.mShowName, "：", bluetoothBean.mMac));
            holder.tevAdmin.setText(String.format("%s%s", "管理员：", bluetoothBean.mIsAdmin ? "有" : "无"));
            holder.tevRssi.setText(String.format("%s%s", "信号强度：", bluetoothBean.mRssi));
            holder.tevSave.setText(String.format("%s%s", "本地有否：", bluetoothBean.mIsHas ? "有" : "无"));
            holder.tevBroadcast.setText(bluetoothBean.mScanRecord);
            return convertView;
        }

    }

    /**
     * View holder kept in each row view's tag, so recycled rows skip findViewById.
     */
    private static class Holder {
        public TextView tevTitle;
        public TextView tevAdmin;
        public TextView tevRssi;
        public TextView tevSave;
        public TextView tevSoftwareVersion;
        public TextView tevHardwareVersion;
        public TextView tevBroadcast;

    }

}
