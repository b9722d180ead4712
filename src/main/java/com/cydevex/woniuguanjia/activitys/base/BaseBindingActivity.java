/*
 * Base screen for finding and binding a Bluetooth peripheral. It shows a title, an animated GIF
 * and one clickable state icon, and drives a permission, then Bluetooth-enable, then scan
 * sequence. initData schedules checkPermission after 600 ms. checkPermission either requests
 * permissions through Permission, whose pass callback continues the chain, or goes straight to
 * checkBluetooth, which asks to enable Bluetooth with request code 2 or starts scanning. Scan and
 * Bluetooth callbacks call showView, which sets the title, the icon state kept in mCurrentImage
 * and the GIF playback, and onClick later branches on that state. Subclasses supply the bind type
 * and handle commands and UI messages, which are forwarded only while mIsStart is set.
 */
package com.cydevex.woniuguanjia.activitys.base;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.activitys.code.AuthorizedCodeActivity;
import com.cydevex.woniuguanjia.bluetooth.BluetoothDeviceData;
import com.cydevex.woniuguanjia.bluetooth.HandlerBindType;
import com.cydevex.woniuguanjia.interfaces.PermissionCallback;
import com.cydevex.woniuguanjia.permission.Permission;
import com.cydevex.woniuguanjia.timer.CoreTimer;
import com.cydevex.woniuguanjia.utils.Account;

import jake.yang.core.library.app.Core;
import jake.yang.core.library.bluetooth.CoreBluetooth;
import jake.yang.core.library.bluetooth.interfaces.BluetoothStatusCallback;
import jake.yang.core.library.net.callback.CoreNetworkConnectStateCallback;
import jake.yang.core.library.permission.core.Chain;
import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.preferences.CoreSP;
import jake.yang.core.library.utils.toast.CoreToast;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public abstract class BaseBindingActivity extends ToolbarAndDialogActivity implements PermissionCallback, CoreNetworkConnectStateCallback, BluetoothStatusCallback, View.OnClickListener {
    /**
     * 点击界面搜索图标进入搜索状态
     */
    public static final int IMAGE_STATE_SEARCH = 1;
    /**
     * 隐藏界面图标
     */
    public static final int IMAGE_STATE_ALL_HIDDEN = 4;
    /**
     * 关门状态
     */
    public static final int IMAGE_STATE_CLOSE = 3;

    /**
     * 无效状态，点击后重新检查权限
     */
    public static final int IMAGE_STATE_ENABLE = 5;

    /**
     * 开门状态
     */
    public static final int IMAGE_STATE_OPEN = 2;
    /**
     * Set in onStart and cleared in onStop unless the runtime class is named MainActivity, so for
     * that class sendCommand and updateUiMessage keep forwarding after the screen stops.
     */
    private boolean mIsStart;
    /**
     * Created on the first performCheckPermission and reused after that; its callback is detached
     * in clearPermission and onDestroy.
     */
    private Permission mPermission;
    public TextView mTevMainTitle;
    public ImageView mImvSearch;
    public GifImageView mGifView;
    private TextView tv_open;
    /**
     * GIF currently attached to mGifView. initGif recycles the old one before loading a new one,
     * so after a failed load this is null and every use checks for that.
     */
    private  GifDrawable mGifFromStream;
    /**
     * Meaning of mImvSearch right now; onClick dispatches on it, so it is changed only through
     * showAndHidden(int), which also sets the matching image.
     */
    private int mCurrentImage = IMAGE_STATE_SEARCH;
    /**
     * onClick resets this to false on every icon click.
     */
    public boolean mIsUnauthorized=false;
    public TextView mTevDianChiText;
    public ImageView mImvDianChi;

    @Override
    public boolean[] getToolbarStatus() {
        // Left icon and title shown, middle region and right icon hidden, in the slot order
        // ToolbarActivity reads.
        return new boolean[]{true, true, false, false};
    }

    @Override
    public int getToolbarLeftIconDrawableId() {
        return R.drawable.nav_back;
    }

    @Override
    public int view() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void initView() {
        findView();
        initListener();

        mTevMainTitle.setText("正在搜索设备...");
        // Starts in the searching look: the search GIF is loaded and attached as the view
        // background but is not started here.
        initGif(R.drawable.peripheral_search_yellow);
        if (mGifFromStream != null) {
            // View.setBackground exists only from API 16, so older devices get no GIF background.
            if (Build.VERSION.SDK_INT >= 16) {
                mGifView.setBackground(mGifFromStream);
            }
        }
        // Both DianChi views start hidden; hiddenDianChi(false) shows them again.
        hiddenDianChi(true);
    }

    public void hiddenDianChi(boolean flag) {
        // true sets both views GONE, false sets both VISIBLE.
        mTevDianChiText.setVisibility(flag ? View.GONE : View.VISIBLE);
        mImvDianChi.setVisibility(flag ? View.GONE : View.VISIBLE);
    }

    /**
     * 切换显示界面图片
     *
     * @param showImageFlag
     */
    private void showAndHidden(int showImageFlag) {

        // Records the state and updates mImvSearch to match. A value outside the five constants
        // matches no case and changes nothing. Only the search state also clears the no-admin flag
        // on Account, and only the all-hidden state hides the icon.
        switch (showImageFlag) {
            //点击搜索
            case IMAGE_STATE_SEARCH:
                Account.create().setNoAdmin(false);
                mCurrentImage = IMAGE_STATE_SEARCH;
                imgShowState(mImvSearch);
                mImvSearch.setImageDrawable(getShowImageDrawable(R.drawable.peripheral_search_yellow_icon));
                break;
            //关门
            case IMAGE_STATE_CLOSE:
                mCurrentImage = IMAGE_STATE_CLOSE;
                imgShowState(mImvSearch);
                mImvSearch.setImageDrawable(getShowImageDrawable(R.drawable.peripheral_opened_yellow_icon));
                break;
            //开门
            case IMAGE_STATE_OPEN:
                mCurrentImage = IMAGE_STATE_OPEN;
                imgShowState(mImvSearch);
                mImvSearch.setImageDrawable(getShowImageDrawable(R.drawable.peripheral_opening_red_icon));
                break;
            case IMAGE_STATE_ALL_HIDDEN:
                mCurrentImage = IMAGE_STATE_ALL_HIDDEN;
                imgHiddenState(mImvSearch);
                break;
            case IMAGE_STATE_ENABLE:
                mCurrentImage = IMAGE_STATE_ENABLE;
                imgShowState(mImvSearch);
                mImvSearch.setImageDrawable(getShowImageDrawable(R.drawable.peripheral_disable_icon));
                break;
        }
    }

    private Drawable getShowImageDrawable(int drawRes) {
        return getResources().getDrawable(drawRes);
    }

    private void initListener() {
        mImvSearch.setOnClickListener(this);
    }

    private void initGif(int drawableRes) {
        try {
            // The previous drawable is recycled and nulled first, so if decoding throws,
            // mGifFromStream stays null and callers skip starting it.
            if (mGifFromStream != null) {
                mGifFromStream.recycle();
                mGifFromStream=null;
            }
            mGifFromStream = new GifDrawable(this.getResources(), drawableRes);
            //无限循环
            mGifFromStream.setLoopCount(0);
            mGifView.setFreezesAnimation(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查找界面控件
     */
    private void findView() {
        mImvSearch = find(R.id.imvSearch);
        mGifView = find(R.id.gitView);
        mTevMainTitle = find(R.id.tevMainTitle);
        mTevDianChiText = find(R.id.tevDianChiText);
        mImvDianChi = find(R.id.imvDianChi);

        tv_open= find(R.id.tv_open);
        // tv_open opens AuthorizedCodeActivity through startPage.
        tv_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPage(AuthorizedCodeActivity.class,false);
            }
        });
    }

    @Override
    public void onClick(View v) {
      mIsUnauthorized=false;
        // The action depends on the icon state, not on which view was clicked. Search records
        // click_search in CoreSP, sets the operation type and restarts the permission chain. Open
        // sends the open-door command and then runs the clickOpen hook. Close stops the interval
        // timer before sending the close command. The disabled state re-runs the permission check.
        // The all-hidden state does nothing.
        switch (mCurrentImage) {
          //点击搜索
          case IMAGE_STATE_SEARCH:
              clickSearch();

              CoreSP.create().put("click_search", true);

              // Any value of 0 or less is replaced by 4: a bind type of 0 becomes 4, and 3 stays
              // 3.
              HandlerBindType.create().setOperationType(handlerBindType() <= 0 ? 4 : handlerBindType());
              checkPermission();
              break;
          case IMAGE_STATE_OPEN:
              BluetoothDeviceData.openDoor();
              clickOpen();
              break;
          //关闭门
          case IMAGE_STATE_CLOSE:
              CoreTimer.create().stopIntervalTimer();
              BluetoothDeviceData.closeDoor();
              break;
          case IMAGE_STATE_ENABLE:
              checkPermission();
              break;
      }
    }

    /**
     * Hook run after the open-door command is sent; empty here.
     */
    public void clickOpen(){

    }



    /**
     * Hook run on a search click before the permission chain starts; BaseBindingHaveTimerActivity
     * restarts its timeout here.
     */
    public void clickSearch(){

    }

    /**
     * Operation type stored in HandlerBindType on a search click; values of 0 or less are replaced
     * by 4.
     */
    public abstract int handlerBindType();

    /**
     * Kept so onDestroy can cancel the delayed first permission check if the activity is destroyed
     * within the 600 ms.
     */
    private Runnable mCheckPermissionRunnable;


    @Override
    public void initData() {
// 延迟去搜索蓝牙
        Core.getHandler().postDelayed(mCheckPermissionRunnable = new Runnable() {
            @Override
            public void run() {
                    checkPermission();
            }
        }, 600);
    }


    @Override
    protected void onStart() {
        super.onStart();
        mIsStart = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!this.getClass().getSimpleName().equals("MainActivity")) {
            mIsStart = false;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the one checkBluetooth passes to CoreBluetooth.enable, so this branch
        // handles the user's answer to the enable-Bluetooth prompt.
        switch (requestCode) {
            //打开蓝牙
            case 2:
                if (resultCode == RESULT_OK) {
                    // When the user accepts, BindFingerKeyActivity goes to bindFingerKey and every
                    // other subclass starts scanning. When the user refuses, a running scan is
                    // stopped, and only LoginUseCodeActivity switches to the disabled icon, whose
                    // click re-runs the permission check.
                    switch (this.getClass().getSimpleName()) {
                        //绑定指纹密码页面
                        case "BindFingerKeyActivity":
                            bindFingerKey();
                            break;
                        default:
                            startBluetoothScanLe();
                            break;
                    }
                } else {
                    CoreToast.builder().show("请先打开手机蓝牙");
                    if (isScanning()) {
                        stopBluetoothScanLe();
                    }
                    if("LoginUseCodeActivity".equals(this.getClass().getSimpleName())){
                        showView("请先打开蓝牙设备",mGifView,false,IMAGE_STATE_ENABLE);
                    }
                }
                break;
        }
    }

    //绑定指纹密码
    public void bindFingerKey() {}

    public void showAndHidden(View view, boolean flag) {
        // Shows the view when flag is true and it is GONE or INVISIBLE, and sets it GONE when flag
        // is false and it is VISIBLE. An INVISIBLE view stays INVISIBLE when flag is false.
        if ((flag && view.getVisibility() == View.GONE) || (flag && view.getVisibility() == View.INVISIBLE)) {
            view.setVisibility(View.VISIBLE);
        } else if (!flag && view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        }
    }

    public void imgShowState(ImageView view) {
        if (view.getVisibility() == View.GONE || view.getVisibility() == View.INVISIBLE) {
            view.setVisibility(View.VISIBLE);
        }

    }

    public void imgHiddenState(ImageView view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        }
    }

    private void checkPermission() {
        //已申请权限标志
        if (CoreSP.create().value("check_permission") != null) {
            if (!(boolean) CoreSP.create().value("check_permission")) {
                performCheckPermission();
            } else {
                CoreLogger.e("已申请过权限！");
                checkBluetooth();
            }
        } else {
            performCheckPermission();
        }
    }

    private void performCheckPermission() {
        // The outcome arrives through callbacks: pass continues to checkBluetooth, noPass does
        // nothing, and autoOpenSetting shows the settings dialog.
        CoreLogger.e("performCheckPermission");
        if (mPermission == null) {
            mPermission = new Permission();
            mPermission.setPermissionCallback(this);
        }
        // 判断权限
        mPermission.request();
    }

    public void clearPermission() {
        // Same cleanup onDestroy performs, callable earlier by subclasses.
        if (mPermission != null) {
            mPermission.setPermissionCallback(null);
            mPermission.destroy();
        }
    }

    public void clearBluetooth(){
        // Destroys the inherited mCoreBluetooth when one exists.
        if(mCoreBluetooth != null){
            mCoreBluetooth.destroy();
        }
    }

    /**
     * Layout of the settings dialog, kept so autoOpenSetting can wire its confirm button; while it
     * is null, autoOpenSetting shows nothing.
     */
    private View mView;

    @Override
    public View getDialogView() {
        mView = View.inflate(this, R.layout.dialog_flash, null);
        // The no button only closes the dialog. The confirm button is wired later in
        // autoOpenSetting, where the Chain to open is known.
        mView.findViewById(R.id.tevFlashNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
        return mView;
    }

    @Override
    public void pass() {
        CoreLogger.e("权限pass");
        CoreLogger.e("权限通过");
        // Permissions granted: the chain moves on to the Bluetooth check.
        checkBluetooth();
    }

    @Override
    public void noPass() {

    }

    @Override
    public void autoOpenSetting(final Chain chain) {
        // Each call replaces the confirm listener, so the button closes the dialog and opens the
        // most recent chain.
        if (mView != null) {
            showDialog();
            mView.findViewById(R.id.tevFlashOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeDialog();
                    chain.open();
                }
            });
        }
    }

    /**
     * 检查手机蓝牙是否打开
     * 如果打开就搜索蓝牙设备；如果没有就请求打开蓝牙
     */
    public void checkBluetooth() {
        // Request code 2 links the enable prompt to onActivityResult. BindFingerKeyActivity sends
        // the bind-finger command instead of scanning; every other subclass drops any current
        // connection before it starts the scan.
        if (CoreBluetooth.enable(this, 2)) {
            if (!this.getClass().getSimpleName().equals("BindFingerKeyActivity")) {
                //已经连上蓝牙则先断开蓝牙，再进行搜索
                if (isConnectBluetooth()) {
                    disConnectBluetooth();
                }
                CoreLogger.e("checkBluetooth");
                startBluetoothScanLe();
            } else {
                BluetoothDeviceData.bindFinger();
            }
        } else {
            // When enable returns false, the icon switches to the disabled state so that a tap
            // re-runs checkPermission.
            showView("蓝牙没有开启，请先打开蓝牙！", mGifView, false, IMAGE_STATE_ENABLE);
            CoreToast.builder().show("蓝牙没有开启，请先打开蓝牙！");
        }
    }

    public void showView(String text, GifImageView view, boolean flag, int imgState) {
        // Uses the yellow search GIF whenever flag turns the GIF on.
        showView(text, view, flag, imgState, R.drawable.peripheral_search_yellow);
    }

    public void showView(String text, GifImageView view, boolean flag, int imgState, int drawRes) {
        mTevMainTitle.setText(text);

        // When flag is true, the GIF from drawRes is reloaded before the view is shown and is then
        // started. When flag is false, the view is hidden and the current GIF is stopped. imgState
        // goes through showAndHidden(int), so mCurrentImage follows the icon.
        if (flag) {
            selectGifImage(drawRes);
        }
        showAndHidden(imgState);
        showAndHidden(view, flag);
        if (flag) {
            if (mGifFromStream != null) {
                if (Build.VERSION.SDK_INT >= 16) {
                    mGifView.setBackground(mGifFromStream);
                }
                mGifFromStream.start();
            }
        } else {
            if (mGifFromStream != null) {
                mGifFromStream.stop();
            }

        }
    }

    /**
     * 加载Gif图片
     * @param gifResId gif图片Id
     */
    private void selectGifImage(int gifResId) {
        initGif(gifResId);
    }

    @Override
    public void startScan() {
        // While scanning, the icon is hidden, so taps do nothing until a result sets a new state.
        showView("正在搜索设备...",mGifView,true,IMAGE_STATE_ALL_HIDDEN);
    }

    /**
     * 搜索结束
     *
     * @param isEnd
     */
    @Override
    public void endScan(boolean isEnd) {
        // Only an ended scan acts. The timer hook runs first. If close_bluetooth is true, it is
        // reset to false and a restart-Bluetooth message is shown; otherwise a not-found message
        // is shown. Both outcomes leave the search icon, so a tap scans again.
        if (isEnd) {
            endScanStopTimer();
            if (CoreSP.create().value("close_bluetooth") != null) {
                if ((boolean) CoreSP.create().value("close_bluetooth")) {
                    CoreSP.create().put("close_bluetooth", false);
                    showView("请重新启动手机蓝牙", mGifView, false, IMAGE_STATE_SEARCH);
                } else {
                    showView("未搜索到设备，点击可重新搜索！", mGifView, false, IMAGE_STATE_SEARCH);
                }
            } else {
                showView("未搜索到设备，点击可重新搜索！", mGifView, false, IMAGE_STATE_SEARCH);
            }
        }
    }

    public void endScanStopTimer() {

    }

    /**
     * 手机蓝牙状态已经改变
     *
     * @param isEnable true,开启状态；false,关闭状态
     */
    @Override
    public void statusChanged(boolean isEnable) {
        // Any change, on or off, first stops scanning and closes an open connection. Other classes
        // go to bluetoothClosedEnterFailPage only when Bluetooth is turned off. MainActivity shows
        // the disabled icon when it is off; when it comes back on, MainActivity waits 200 ms, then
        // shows the searching state and scans.
        if (!isEnable) {
            CoreToast.builder().show("蓝牙被关闭，请先打开蓝牙！");
        }
        CoreLogger.e("start=================");
            stopBluetoothScanLe();
            if (mCoreBluetooth != null && isConnectBluetooth()) {
                mCoreBluetooth.closeConnectionDevice();
            }

        if (!"MainActivity".equals(this.getClass().getSimpleName())) {
            if (!isEnable) {
                bluetoothClosedEnterFailPage();
            }
        } else if (!isEnable) {// MainActivity
            // The activity is registered again as the icon's listener before the disabled state is
            // shown.
            mImvSearch.setOnClickListener(this);
            showView("蓝牙被关闭，请先打开蓝牙！", mGifView, false, IMAGE_STATE_ENABLE);
        } else {
            CoreLogger.e("else=================");
            Core.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showView("正在搜索设备...", mGifView, true, IMAGE_STATE_ALL_HIDDEN);
                    startBluetoothScanLe();
                }
            }, 200);
        }

    }

    /**
     * Hook for non-MainActivity subclasses when Bluetooth is turned off; empty here.
     */
    public void bluetoothClosedEnterFailPage(){

    }

    /**
     * 向蓝牙写命令
     *
     * @param command
     * @param isSend
     */
    @Override
    public void sendCommand(int command, String isSend) {
        // Forwarded only while mIsStart is set, so commands that arrive after onStop are dropped,
        // except in MainActivity.
        if (mIsStart) {
            sendCommands(command, isSend);
        }
    }

    public abstract void sendCommands(int command, String isSend);

    @Override
    public void updateUiMessage(int what, String message) {
        if (mIsStart) {
            updateUiMessages(what, message);
        }
    }

    public abstract void updateUiMessages(int what, String message);


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending first permission check, detaches the permission callback and
        // recycles the GIF, so none of them run against the destroyed activity.
        if (mCheckPermissionRunnable != null) {
            Core.getHandler().removeCallbacks(mCheckPermissionRunnable);
        }
        if (mPermission != null) {
            mPermission.setPermissionCallback(null);
            mPermission.destroy();
        }
        if(mGifFromStream != null){
            mGifFromStream.recycle();
            mGifFromStream = null;
        }
    }
}
