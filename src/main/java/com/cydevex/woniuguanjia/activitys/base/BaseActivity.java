/*
 * Shared base for the app's screens. It builds the layout the subclass names and adds a loading
 * overlay and, for a fixed set of device screens, a banner that offers to reconnect after the
 * Bluetooth link drops. It routes Bluetooth scan, connection, verification and network callbacks
 * into that banner and into dialogs. Subclasses supply the layout, the views and the data hooks,
 * and they inherit page navigation, an SMS-code countdown, a password visibility toggle, a
 * forced-exit dialog and thin wrappers over the shared Bluetooth client. MainActivity keeps its
 * callbacks and receivers registered from onCreate to onDestroy, while every other screen holds
 * them only between onStart and onStop.
 */
package com.cydevex.woniuguanjia.activitys.base;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydevex.woniuguanjia.CoreAccount;
import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.activitys.LoginActivity;
import com.cydevex.woniuguanjia.bluetooth.BluetoothDeviceData;
import com.cydevex.woniuguanjia.bluetooth.BluetoothScanDispatch;
import com.cydevex.woniuguanjia.bluetooth.HandlerBindType;
import com.cydevex.woniuguanjia.bluetooth.callback.BluetoothConnectChangedCallback;
import com.cydevex.woniuguanjia.bluetooth.callback.BluetoothScanStopCallback;
import com.cydevex.woniuguanjia.data.BindDevice;
import com.cydevex.woniuguanjia.receiver.BluetoothStatusBroadcastReceiver;
import com.cydevex.woniuguanjia.timer.CoreTimer;
import com.cydevex.woniuguanjia.utils.Account;
import com.cydevex.woniuguanjia.view.CustomProgress;

import jake.yang.core.library.app.Core;
import jake.yang.core.library.bluetooth.CoreBluetooth;
import jake.yang.core.library.bluetooth.interfaces.BluetoothScanCallback;
import jake.yang.core.library.bluetooth.interfaces.BluetoothStatusCallback;
import jake.yang.core.library.net.CoreNetworkReceiver;
import jake.yang.core.library.net.callback.CoreNetworkConnectStateCallback;
import jake.yang.core.library.utils.Status.CoreStatusBar;
import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.preferences.CoreSP;
import jake.yang.core.library.utils.toast.CoreToast;
import com.cydevex.woniuguanjia.bluetooth.BluetoothResponse;

public abstract class BaseActivity extends AppCompatActivity implements CoreNetworkConnectStateCallback,
        BluetoothStatusCallback, BluetoothScanStopCallback, BluetoothScanCallback, BluetoothConnectChangedCallback {
    /**
     * Loading overlay placed in the window's content frame, made or reused by initProgress and
     * removed in onDestroy.
     */
    private CustomProgress mView;
    /**
     * Whether the password field currently shows its text; starts false, so the first toggle
     * reveals it.
     */
    private boolean mIsShow;
    private AlertDialog mAlertDialog;
    private AlertDialog mStudyAlertDialog;
    private BluetoothStatusBroadcastReceiver mBluetoothReceiver;
    private CoreNetworkReceiver mNetworkReceiver;
    /**
     * Bluetooth client, fetched lazily from Core.value("bluetooth =") by each wrapper below; it
     * stays null if Core holds nothing under that key.
     */
    public CoreBluetooth mCoreBluetooth;
    private TextView mTevText;
    private ProgressBar mProgressBar;
    private LinearLayout mLinearLayout;
    /**
     * Reconnect banner, built only for the screens check() lets through and otherwise left null,
     * so showView and hiddenView do nothing on other screens.
     */
    private View mTopView;
    public static final int REQUEST_PAGER_CODE = 0x3;
    /**
     * Length of the SMS-code countdown in one-second ticks; mNum counts down from it and is reset
     * to it when the count ends.
     */
    private int mValue = 120;
    public int mNum = mValue;
    /**
     * Last state reported by the network receiver, starting as connected until a broadcast says
     * otherwise.
     */
    private boolean mIsConnectNetWord = true;
    private FrameLayout mFltBluetooth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // view() is read twice, once for this check and once for setContentView, so it must return
        // the same non-zero layout id each time.
        if (view() == 0) {
            throw new RuntimeException("LayoutRes id is 0");
        }
        // Registers the page with CoreAccount; onDestroy removes it, so each page stays listed for
        // its whole lifetime.
        CoreAccount.addPage(this);
        setContentView(view());
        // Runs after setContentView, so the overlay is added on top of the subclass layout in the
        // content frame.
        initProgress();
        CoreStatusBar.setStatusBarColor(this, getStatusColor(), true);
        initBluetoothDisconnectView();
        // The toolbar is optional, and toolbar(...) is called only when the layout has a view with
        // that id.
        Toolbar toolbar = find(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar(toolbar);
        }
        initDialog();
        // initView runs before initData, and both run after the overlay, banner and dialogs exist,
        // so subclasses may show progress from either one.
        initView();
        initData();
        // MainActivity registers for scan, dispatch and connection callbacks and both receivers
        // here, once, and undoes this in onDestroy; other screens do it in onStart and onStop
        // instead.
        if ("MainActivity".equals(getClass().getSimpleName())) {
            CoreBluetooth.addScanCallback(this);
            CoreAccount.addBluetoothScanDispatchCallback(this);
            CoreAccount.addBluetoothConnectState(this);
            registerReceiver();
        }
        "MainActivity".equals(getClass().getSimpleName());
    }

    public int getStatusColor() {
        return getResources().getColor(R.color.color_status);
    }

    /**
     * Inflates the reconnect banner into the content frame the first time, starting hidden.
     * Nothing is inflated when the frame already holds a tevShow view.
     */
    private void initBluetoothDisconnectView() {
        if (check()) {
            return;
        }
        Window window = getWindow();
        if (window != null) {
            FrameLayout fltBluetooth = window.findViewById(android.R.id.content);
            if (fltBluetooth != null) {
                mTopView = fltBluetooth.findViewById(R.id.tevShow);
                if (mTopView == null) {
                    mTopView = View.inflate(this, R.layout.top_view, null);
                    mLinearLayout = mTopView.findViewById(R.id.linearLayout);
                    mProgressBar = mTopView.findViewById(R.id.progressBar);
                    mTevText = mTopView.findViewById(R.id.tevText);
                    // On these older releases the content sits under a translucent status bar, so
                    // the banner is pushed down by the status bar height.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                        mTopView.setPadding(mTopView.getPaddingLeft(), CoreStatusBar.getStateHeight(), mTopView.getPaddingRight(), mTopView.getPaddingBottom());
                    }
                    mTopView.setVisibility(View.GONE);
                    initClick();
                    mTopView.setId(R.id.topView);
                    fltBluetooth.addView(mTopView);
                }
            }
        }
    }

    /**
     * Brings the banner in line with the link on the banner screens: it hides the banner when
     * connected. When disconnected it shows the banner only if the stored flag exists and is
     * false, so a null flag (never set) leaves the banner hidden.
     */
    private void checkIsShowView() {
        if (check()) {
            return;
        }
        if (isConnectBluetooth()) {
            hiddenView();
        } else {
            // The flag is set to true while a user-started reconnect is in progress and by a
            // failed verification, and is reset to false on every connection change.
            if (CoreSP.create().value("click_search") != null && !(boolean) CoreSP.create().value("click_search")) {
                showView();
            }
        }
    }

    /**
     * Swaps the banner's button row for the spinner, but only while the row is visible. This keeps
     * a second tap or a sendCommand from replacing text that is already there.
     */
    private void showProgress() {
        if (mLinearLayout != null && mProgressBar != null && mLinearLayout.getVisibility() == View.VISIBLE) {
            mLinearLayout.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            mTevText.setText("正在连接设备...");
        }
    }

    /**
     * Turns a running spinner back into the button row with the failure text. It does nothing when
     * no spinner is showing, so calling it after a success that already hid the banner is
     * harmless.
     */
    private void hiddenProgress() {
        if (mLinearLayout == null || mProgressBar == null) {
            return;
        }
        if (mProgressBar.getVisibility() == View.VISIBLE) {
            mProgressBar.setVisibility(View.GONE);
            mLinearLayout.setVisibility(View.VISIBLE);
            mTevText.setText("连接失败，请重试!");
            closeNetworkProgress();
        }
    }

    private void initClick() {
        if (mTopView != null) {
            View btnOK = mTopView.findViewById(R.id.btnOk);
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the next operation as type 4, the same type sendCommand uses for code
                    // 4, before any check can return early.
                    HandlerBindType.create().setOperationType((short) 4);
                    if (!CoreBluetooth.enable(BaseActivity.this)) {
                        CoreToast.builder().show("请先打开蓝牙设备");
                        return;
                    }
                    if (!isConnectBluetooth()) {
                        // A reconnect needs the bound device's address, and an empty address stops
                        // here with a toast before any state changes.
                        if (TextUtils.isEmpty(Account.create().getBindDevice().mBindMac)) {
                            CoreToast.builder().show("请先在设备列表内选择要连接的设备！");
                            return;
                        }
                        // Setting the flag to true stops onStart from showing the banner again
                        // while this attempt runs; connectChanged sets it back to false once the
                        // link state changes.
                        CoreSP.create().put("click_search", true);
                        showProgress();
                        CoreSP.create().put("handler_click", true);
                        CoreSP.create().put("change_device_fail", false);
                        if (mCoreBluetooth == null) {
                            mCoreBluetooth = Core.value("bluetooth =");
                        }
                        showNetworkProgress();
                        mCoreBluetooth.connect(Account.create().getBindDevice().mBindMac);
                    }
                }
            });
            View btnNo = mTopView.findViewById(R.id.btnNo);
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hiddenView();
                }
            });
        }
    }

    /**
     * Clears the user-started flag and hides the banner, then resets any spinner so the banner
     * opens with buttons next time.
     */
    private void hiddenView() {
        CoreSP.create().put("handler_click", false);
        if (mTopView != null && mTopView.getVisibility() == View.VISIBLE) {
            mTopView.setVisibility(View.GONE);
        }
        hiddenProgress();
    }

    /**
     * Shows the banner only when it is fully gone, with the disconnect question and the button row
     * visible.
     */
    private void showView() {
        if (mTopView != null && mTopView.getVisibility() == View.GONE) {
            mTopView.setVisibility(View.VISIBLE);
            mLinearLayout.setVisibility(View.VISIBLE);
            mTevText.setText("与设备的连接已断开，是否需要重新连接？");
        }
    }

    public abstract void initView();

    /**
     * Hook called between toolbar setup and initView; empty by default.
     */
    public void initDialog() {

    }

    private void addCallback() {

    }

    /**
     * Reuses a network_progress view already in the window, or else adds a new CustomProgress to
     * the content frame.
     */
    private void initProgress() {
        Window window = getWindow();
        mView = window.findViewById(R.id.network_progress);
        if (mView == null) {
            mView = new CustomProgress(this);
            FrameLayout frameLayout = window.findViewById(android.R.id.content);
            frameLayout.addView(mView);
        }
    }

    public void showNetworkProgress() {
        if (mView != null) {
            mView.showNetworkProgress();
        }
    }

    public void closeNetworkProgress() {
        if (mView != null) {
            mView.closeNetworkProgress();
        }
    }

    public <T extends View> T find(int id) {
        return findViewById(id);
    }

    public void toolbar(Toolbar toolbar) {

    }

    public void startPage(Class<? extends BaseActivity> activityClass, boolean isBack) {
        startPage(activityClass, isBack, null, null);
    }

    /**
     * The bundle is stored as one extra under key, so the target reads it with
     * getBundleExtra(key); with a null bundle the key is ignored. When isBack is true the current
     * page finishes after the start.
     */
    public void startPage(Class<? extends BaseActivity> activityClass, boolean isBack,
                          String key, Bundle bundle) {
        Intent intent = new Intent(this, activityClass);
        if (bundle != null) {
            intent.putExtra(key, bundle);
        }
        startActivity(intent);
        if (isBack) {
            finish();
        }
    }

    /**
     * This form always finishes the current page.
     */
    public void startPage(Class<? extends BaseActivity> activityClass) {
        startPage(activityClass, true);
    }

    /**
     * 销毁当前页面
     *
     * @param data 数据
     */
    public void finishPageResult(int resultCode, Intent data) {
        // A null data intent sets only the result code.
        if (data != null) {
            setResult(resultCode, data);
        } else {
            setResult(resultCode);
        }
        finish();
    }

    /**
     * 修改验证码
     */
    public void changeState() {
        // Does nothing unless the subclass returns a view from getSendSmsView. Removing the
        // listener blocks further sends until timer() restores it, and the first text shows the
        // current mNum, for example 120.
        TextView mSendSMSCodeView = getSendSmsView();
        if (mSendSMSCodeView != null) {
            mSendSMSCodeView.setOnClickListener(null);
            mSendSMSCodeView.setTextColor(getResources().getColor(R.color.color_state_no_enabled));
            mSendSMSCodeView.setText("已发送(".concat(String.valueOf(mNum).concat("s)")));
            timer();
        }
    }

    @Override
    public void onBackPressed() {
        // While CoreAccount's finish flag is set (see loginPage(int)), Back reopens the exit
        // dialog instead of leaving the page.
        if (CoreAccount.create().isFinish()) {
            showDialogView();
            CoreLogger.e("showDialogView");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Non-main screens register in each onStart and unregister in each onStop, so only a
        // visible screen gets Bluetooth and network events.
        if (!"MainActivity".equals(getClass().getSimpleName())) {
            CoreBluetooth.addScanCallback(this);
            CoreAccount.addBluetoothScanDispatchCallback(this);
            CoreAccount.addBluetoothConnectState(this);
            registerReceiver();
        }
        // These two checks overlap: both show the banner on a disconnect with the flag false, and
        // only checkIsShowView hides it on a connection or limits itself to the banner screens.
        checkBluetoothIsDisconnected();
        checkIsShowView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!"MainActivity".equals(getClass().getSimpleName())) {
            CoreBluetooth.removeScanCallback(this);
            CoreAccount.removeBluetoothConnectState(this);
            CoreAccount.removeBluetoothScanDispatchCallback(this);
            unregisterReceiver();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CoreAccount.removePage(this);
        // Removes the overlay from the content frame and drops the reference, so the show and
        // close calls do nothing after this point.
        if (mView != null) {
            ViewGroup viewGroup = getWindow().findViewById(android.R.id.content);
            viewGroup.removeView(mView);
            mView = null;
        }
        if ("MainActivity".equals(getClass().getSimpleName())) {
            CoreBluetooth.removeScanCallback(this);
            CoreAccount.removeBluetoothConnectState(this);
            CoreAccount.removeBluetoothScanDispatchCallback(this);
            unregisterReceiver();
        }
    }

    private void removeCallback(boolean isRemoveScan) {
    }

    /**
     * Uses the resources' getDrawable(int) form.
     */
    public Drawable getImageDrawable(int resources) {
        return getResources().getDrawable(resources);
    }

    /**
     * Flips the state before checking the views, so the state changes even when the subclass
     * supplies none. It expects exactly two items, an EditText then an ImageView, and calls the
     * hook several times, so the hook should return the same array each time.
     */
    public void changePasswordShowAndHidden() {
        mIsShow = !mIsShow;
        if (getEditTextAndImageView() != null && getEditTextAndImageView().length == 0x2) {
            if (getEditTextAndImageView()[0x0] instanceof EditText && getEditTextAndImageView()[0x1] instanceof ImageView) {
                EditText mEditText = (EditText) getEditTextAndImageView()[0x0];
                ImageView mImageView = (ImageView) getEditTextAndImageView()[0x1];
                if (mEditText != null) {
                    mImageView.setImageDrawable(getImageDrawable(mIsShow ? R.drawable.login_open : R.drawable.login_close));
                    // The text class plus the password variation masks the characters. The other
                    // value has no password bit, so the text shows.
                    mEditText.setInputType(mIsShow ? InputType.TYPE_CLASS_TEXT
                            : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mEditText.requestFocus();
                    // Changing the input type can move the cursor, so it is placed back at the end
                    // of the text.
                    mEditText.setSelection(mEditText.length());
                }
            }
        }
    }

    /**
     * Hook for the view that sends an SMS code. changeState and timer use it, and timer calls it
     * without a null check, so subclasses that start the countdown must return a view.
     */
    public TextView getSendSmsView() {
        return null;
    }

    /**
     * Listener put back on the SMS view when the countdown ends; null leaves the view without one.
     */
    public View.OnClickListener getSendSmsViewOnClickListener() {
        return null;
    }

    /**
     * 是否登录
     *
     * @param errorCode 错误码
     * @return true登录
     */

    public boolean loginPage(String errorCode, String errorMessage) {
        // Either of these two error codes signs the user out and opens the login page, finishing
        // this one.
        if ("USR10101".equals(errorCode) || "USR10102".equals(errorCode)) {
            closePage();
            startPage(LoginActivity.class);
            return true;
        }
        return false;
    }

    public boolean loginPage(int statusCode) {
        // Any of these three status codes shows the exit dialog on the UI thread and sets the
        // finish flag that onBackPressed checks. Any other code clears the flag.
        if (330 == statusCode
                || 204 == statusCode
                || 6 == statusCode) {
            CoreAccount.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialogView();
                }
            });
            CoreAccount.create().setFinish(true);
            return true;
        }
        CoreAccount.create().setFinish(false);
        return false;
    }


    /**
     * 显示dialog提示框
     */
    private void showDialogView() {
        // The dialog is built once and reused; a call while it is showing does nothing.
        if (mAlertDialog != null) {
            if (mAlertDialog.isShowing()) {
                return;
            }
            mAlertDialog.show();
        } else {
            closeNetworkProgress();
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Core_Theme_Dialog);
            View view = View.inflate(this, R.layout.dialog_exit, null);
            View mTevOkView = view.findViewById(R.id.tevOk);
            mTevOkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAlertDialog != null && mAlertDialog.isShowing()) {
                        mAlertDialog.dismiss();
                    }
                    // Clears the finish flag before signing out, so Back works normally again.
                    CoreAccount.create().setFinish(false);
                    closePage();
                }
            });
            builder.setView(view);
            // Not cancelable, so Back and outside taps can't dismiss it; only the OK view closes
            // it.
            builder.setCancelable(false);
            mAlertDialog = builder.create();
            mAlertDialog.show();
        }
    }

    /**
     * Starts the study exchange only while connected; the network overlay stays up until
     * updateUiMessage gets the study code.
     */
    private void checkMenShuan() {
        if (!isConnectBluetooth()) {
            CoreToast.builder().show("与门闩设备连接已断开，请先连接后再试！");
            return;
        }
        showNetworkProgress();
        BluetoothDeviceData.study();
    }

    public abstract void initData();

    public abstract int view();

    private void timer() {
        // Ticks once a second. With mValue at 120 the text counts 119, 118, and so on down to 0,
        // then resets mNum to 120 and turns the view back on. Any other value reposts the
        // runnable.
        Core.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // isDestroyed exists from API 17, so on older releases the countdown keeps running
                // after the page is destroyed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (isDestroyed()) {
                        return;
                    }
                }
                mNum--;
                getSendSmsView().setText("已发送(".concat(String.valueOf(mNum).concat("s)")));
                if (mNum <= 0) {
                    mNum = mValue;
                    if (getSendSmsViewOnClickListener() != null) {
                        getSendSmsView().setOnClickListener(getSendSmsViewOnClickListener());
                    }
                    getSendSmsView().setText("获取验证码");
                    getSendSmsView().setTextColor(getResources().getColor(R.color.color_state_enabled));
                } else {
                    timer();
                }
            }
        }, 1000);
    }

    private void closePage() {
        CoreAccount.signOut();
    }

    public Object[] getEditTextAndImageView() {
        return null;
    }

    private void checkBluetoothIsDisconnected() {
        if (!isConnectBluetooth()) {
            if (CoreSP.create().value("click_search") != null && !(boolean) CoreSP.create().value("click_search")) {
                showView();
            }
        }
    }

    public boolean checkBluetoothConnectedState() {
        CoreBluetooth coreBluetooth = CoreBluetooth.getCoreBluetooth();
        if (coreBluetooth != null && coreBluetooth.isConnection()) {
            return true;
        } else {
            CoreToast.builder().show("设备未连接，请先连接设备！");
        }
        return false;
    }

    /**
     * Returns true for every screen not named here. The banner code returns early when it is true,
     * so the banner appears only on these seven screens.
     */
    private boolean check() {
        return !"DeviceManagementActivity".equals(getClass().getSimpleName()) && !"KeyActivity".equals(getClass().getSimpleName()) && !"ChangeNameActivity".equals(getClass().getSimpleName())
                && !"BindFingerKeyFailActivity".equals(getClass().getSimpleName()) && !"FingerKeyActivity".equals(getClass().getSimpleName()) && !"DeviceInfoActivity".equals(getClass().getSimpleName()) && !"FactorySettingActivity".equals(getClass().getSimpleName());
    }

    ///////////////////////////////////////////////////////////////////////////
    // Bluetooth
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 开启蓝牙搜索
     */
    public void startBluetoothScanLe() {
        // Clears CoreAccount's first flag before each scan starts.
        CoreAccount.create().setFirst(false);
        if (mCoreBluetooth == null) {
            mCoreBluetooth = Core.value("bluetooth =");
        }
        if (mCoreBluetooth != null) {
            // A scan already running is stopped first, so the call always starts a fresh scan.
            if (isScanning()) {
                mCoreBluetooth.stopScanLeDevice();
            }
            mCoreBluetooth.startScanLeDevice();
        }
    }

    /**
     * 暂停蓝牙搜索
     */
    public void stopBluetoothScanLe() {
        if (mCoreBluetooth == null) {
            mCoreBluetooth = Core.value("bluetooth =");
        }
        if (mCoreBluetooth != null) {
            mCoreBluetooth.stopScanLeDevice();
        }
    }

    public boolean isScanning() {
        if (mCoreBluetooth == null) {
            mCoreBluetooth = Core.value("bluetooth =");
        }
        if (mCoreBluetooth != null) {
            return mCoreBluetooth.isScanning();
        }
        return false;
    }

    /**
     * 蓝牙是否已连接
     *
     * @return true已连接
     */
    public boolean isConnectBluetooth() {
        if (mCoreBluetooth == null) {
            mCoreBluetooth = Core.value("bluetooth =");
        }
        if (mCoreBluetooth != null) {
            return mCoreBluetooth.isConnection();
        }
        return false;
    }

    public void disConnectBluetooth() {
        if (mCoreBluetooth == null) {
            mCoreBluetooth = Core.value("bluetooth =");
        }
        if (mCoreBluetooth != null) {
            mCoreBluetooth.disconnect();
        }
    }

    public void closeConnectionDevice() {
        if (mCoreBluetooth == null) {
            mCoreBluetooth = Core.value("bluetooth =");
        }
        if (mCoreBluetooth != null) {
            mCoreBluetooth.closeConnectionDevice();
        }
        CoreLogger.e("closeConnectionDevice=" + mCoreBluetooth);
    }

    public void closeConnectionAndNull() {
        if (mCoreBluetooth == null) {
            mCoreBluetooth = Core.value("bluetooth =");
        }
        // Disconnects first, then closes the device connection, in that order.
        if (mCoreBluetooth != null) {
            mCoreBluetooth.disconnect();
            mCoreBluetooth.closeConnectionDevice();
            CoreLogger.e("closeConnectionDevice=" + mCoreBluetooth);
        }
    }

    /**
     * Creates new receivers on each call. Non-main screens call it in every onStart, paired with
     * unregisterReceiver in onStop.
     */
    private void registerReceiver() {
        mBluetoothReceiver = BluetoothStatusBroadcastReceiver.create(this);
        registerReceiver(mBluetoothReceiver, BluetoothStatusBroadcastReceiver.filter());
        mNetworkReceiver = CoreNetworkReceiver.create(this);
        registerReceiver(mNetworkReceiver, CoreNetworkReceiver.filter());
    }

    private void unregisterReceiver() {
        if (mBluetoothReceiver != null) {
            unregisterReceiver(mBluetoothReceiver);
        }
        if (mNetworkReceiver != null) {
            unregisterReceiver(mNetworkReceiver);
        }
    }

    @Override
    public void statusChanged(boolean isOpen) {

    }

    @Override
    public void connectStateChanged(boolean isConnect) {
        mIsConnectNetWord = isConnect;
        if (!isConnect) {
            CoreToast.builder().show("网络已断开，请链接网络！");
        }
    }

    /**
     * Reports a connection if the last broadcast said connected or a direct check now finds one.
     * Because the field starts true, this is true until a disconnect broadcast arrives.
     */
    public boolean isConnectNetwork() {
        //true网络正常，false网络异常
        return mIsConnectNetWord || CoreNetworkReceiver.isConnecting(Core.getApplicationContext());
    }

    /**
     * Fetches the client lazily like the other wrappers, then connects to the given address.
     */
    public void connectDevice(String address) {
        if (mCoreBluetooth == null) {
            mCoreBluetooth = Core.value("bluetooth =");
        }
        mCoreBluetooth.connect(address);
    }

    @Override
    public void scan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Scan results are passed on only while the current operation is door-lock verification
        // and are ignored otherwise.
        if (HandlerBindType.create().getOperationType() == HandlerBindType.TYPE_VERIFICATION_DOOR_LOCK_COMMAND) {
            BluetoothScanDispatch.dispatchVerificationDoorLockDevice(device, scanRecord);
        }
    }

    @Override
    public void startScan() {

    }

    @Override
    public void endScan(boolean isConnection) {
        // A scan that ended with a connection resets the banner's spinner.
        if (isConnection) {
            hiddenProgress();
        }
    }

    @Override
    public void restartScan() {

    }

    @Override
    public void sendCommand(int launchCode, String mac) {
        // Code 4 puts the banner into its connecting state, marks the operation as type 4 and
        // connects to the given address.
        if (launchCode == 4) {//校验
            showProgress();
            HandlerBindType.create().setOperationType((short) 4);
            CoreLogger.e("校验连接成功：" + mac);
            connectDevice(mac);
        }
    }

    @Override
    public void updateUiMessage(int messageType, String message) {
        // After a successful verification the overlay and banner close. A men shuan device not yet
        // studied then gets the study prompt.
        if (messageType == BluetoothResponse.VERIFICATION_SUCCESS_SHOW_UI) {
            closeNetworkProgress();
            hiddenView();
            BindDevice bindDevice = Account.create().getBindDevice();
            if (bindDevice != null && bindDevice.isMenShuan()) {
                if (!bindDevice.mIsStudy) {
                    showStudyDialogView();
                }
            }
        } else if (messageType == CoreTimer.MEN_SHUAN_STUDY_CODE) {
            closeNetworkProgress();
        } else if (messageType == BluetoothResponse.MEN_SHUAN_STUDY_SUCCESS_SHOW_UI) {
            // Study success starts the CoreTimer interval timer with these arguments; study
            // failure stops it and shows a toast.
            CoreTimer.create().startIntervalTimer(1012,
                    "", 14000);
        } else if (messageType == BluetoothResponse.MEN_SHUAN_STUDY_FAIL_SHOW_UI) {
            CoreTimer.create().stopIntervalTimer();
            CoreToast.builder().show("与硬件交互失败，请稍后再试！");
        } else if (messageType == BluetoothResponse.VERIFICATION_FAIL_OTHER_SHOW_UI || messageType == BluetoothResponse.VERIFICATION_FAIL_SHOW_UI) {
            // On failed verification the banner screens set the flag to true before showing the
            // banner. A later onStart then keeps the banner as it is instead of re-showing it.
            if (check()) {
                return;
            }
            CoreSP.create().put("click_search", true);
            showView();
        }
    }

    @Override
    public void connectChanged(BluetoothDevice device, boolean connect) {
        // Both flags are reset on every change, so the check below is always true on a disconnect.
        // On the banner screens a lost link therefore always shows the banner.
        CoreSP.create().put("click_search", false);
        CoreSP.create().put("handler_click", false);
        if (!connect) {
            BindDevice bindDevice = Account.create().getBindDevice();
            // Any open study dialog is closed when a men shuan device disconnects, on every
            // screen, before the banner-screen filter.
            if (bindDevice != null && bindDevice.isMenShuan()) {
                closeStudyDialogView();
            }
        }
        if (check()) {
            return;
        }
        if (!connect) {
            if (CoreSP.create().value("click_search") != null && !(boolean) CoreSP.create().value("click_search")) {
                showView();
            }
        }
    }

    /**
     * Returns the field's text with leading and trailing whitespace removed.
     */
    public String getText(EditText editText) {
        return editText.getText().toString().trim();
    }

    public void showStudyDialogView() {
        // A showing study dialog is dismissed and a new one is built on each call, so at most one
        // is on screen.
        if (mStudyAlertDialog != null && mStudyAlertDialog.isShowing()) {
            mStudyAlertDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Core_Theme_Dialog);
        View view = View.inflate(this, R.layout.dialog_men_shuan, null);
        View mTevOkView = view.findViewById(R.id.tevOk);
        mTevOkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mStudyAlertDialog != null && mStudyAlertDialog.isShowing()) {
                    mStudyAlertDialog.dismiss();
                }
                // Confirming starts the study, which checks the connection first.
                checkMenShuan();
            }
        });
        View mNoView = view.findViewById(R.id.tevNo);
        mNoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mStudyAlertDialog != null && mStudyAlertDialog.isShowing()) {
                    mStudyAlertDialog.dismiss();
                }
            }
        });
        builder.setView(view);
        builder.setCancelable(false);
        mStudyAlertDialog = builder.create();
        mStudyAlertDialog.show();
    }

    /**
     * Uses cancel rather than dismiss; the dialog object is kept, and the next showStudyDialogView
     * replaces it.
     */
    public void closeStudyDialogView() {
        if (mStudyAlertDialog != null && mStudyAlertDialog.isShowing()) {
            mStudyAlertDialog.cancel();
        }
    }
}
