/*
 * Android screen that lists the keys of the bound lock and lets the user add, enable, disable or
 * delete them. On each start it asks the presenter for the key list when the network is up, and
 * the presenter hands the result back through updateKeyList. Adapter callbacks send a Bluetooth
 * command to the hardware and start a timeout timer. The hardware reply, or the timer's code,
 * comes back through updateUiMessage, which uses mIsClickDeleteItem to pick the local save and
 * server request. mKeyDevice, mPosition and the two flags are shared between the sending side and
 * the reply side, so they must be set before a command is sent.
 */
package com.cydevex.woniuguanjia.activitys.bind;

import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.activitys.bind.app.AppKeyActivity;
import com.cydevex.woniuguanjia.activitys.bind.bluetooth.BluetoothKeyActivity;
import com.cydevex.woniuguanjia.activitys.bind.finger.FingerKeyActivity;
import com.cydevex.woniuguanjia.adapter.KeyListViewAdapter;
import com.cydevex.woniuguanjia.bean.base.BaseViewToolbarAndDialog;
import com.cydevex.woniuguanjia.bean.update.ChangeKeyNamePresenter;
import com.cydevex.woniuguanjia.bluetooth.BluetoothDeviceData;
import com.cydevex.woniuguanjia.data.KeyDevice;
import com.cydevex.woniuguanjia.timer.CoreTimer;
import com.cydevex.woniuguanjia.utils.Account;
import com.cydevex.woniuguanjia.view.CustomView;

import jake.yang.core.library.bluetooth.CoreBluetooth;
import jake.yang.core.library.net.CoreNetworkReceiver;
import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.toast.CoreToast;

import java.util.ArrayList;
import java.util.List;
import com.cydevex.woniuguanjia.bluetooth.BluetoothResponse;

/**
 * Acts as the presenter's view, as the listener for its own dialogs, and as the adapter's switch
 * and delete callback.
 */
public class KeyActivity extends BaseViewToolbarAndDialog<ChangeKeyNamePresenter>
  implements View.OnClickListener, KeyListViewAdapter.SwitchClickCallback,
  CustomView.CustomViewCallback, KeyListViewAdapter.OnClickDeleteItem {
  private TextView mTevNo;
  private ListView mListView;
  private CustomView mCustomView;
  private KeyListViewAdapter mAdapter;
  private AlertDialog mDeleteAlertDialog;
  public TextView mTevTitle;
  /**
   * Index saved by delete() and read when the confirmation dialog's OK button is clicked, so it
   * holds its value while the dialog is open.
   */
  private int mPosition;
  // 钥匙集合
  private ArrayList<KeyDevice> mKeyDevices = new ArrayList<>();
  private TextView mTevOk;
  /**
   * Key that the pending hardware command is for; updateUiMessage reads it when the reply arrives,
   * so it is assigned before the command goes out.
   */
  private KeyDevice mKeyDevice;
  /**
   * Switch state requested by the last enable/disable, passed to the presenter only once the
   * hardware reports success.
   */
  private boolean mIsEnableAndDisable;
  /**
   * 因为点击删除和启用禁用使用相同的硬件回调，所以需要使用不同的flag分开执行
   */
  private boolean mIsClickDeleteItem;

  @Override
  public int view() {
    return R.layout.activity_key;
  }

  @Override
  public void initView() {
    init();
  }

  // 初始化
  private void init() {
    find(R.id.imvAddKey).setOnClickListener(this);
    mCustomView = find(R.id.customView);
    mCustomView.setCustomViewCallback(this);
    mCustomView.hidden();
    mListView = find(R.id.listView);
    initDeleteDialog();
  }

  // 更新数据
  private void updateUI() {
    // The adapter is created once, on the first data, so its callbacks are registered a single
    // time; later calls only push the refreshed list.
    if (mAdapter == null) {
      mAdapter = new KeyListViewAdapter(mKeyDevices);
      mAdapter.setSwitchClickCallback(this);
      mAdapter.setOnClickDeleteItem(this);
      mListView.setAdapter(mAdapter);
      updateCustomViewState();
    } else {
      mAdapter.setNotifyDataChanged(mKeyDevices);
      updateCustomViewState();
    }
  }

  // 没钥匙的界面提示
  private void updateCustomViewState() {
    if (mCustomView != null) {
      // The null check matters because onDestroy sets mKeyDevices to null.
      if (mKeyDevices != null && mKeyDevices.size() > 0) {
        mCustomView.hidden();
      } else {
        mCustomView.loading(false);
      }
    }
  }

  @Override
  public void clickToolbarLeft() {
    finish();
  }

  @Override
  public View getDialogView() {
    View dialogView = View.inflate(this, R.layout.dialog_add_key, null);
    dialogView.findViewById(R.id.tevDialogClose).setOnClickListener(this);
    dialogView.findViewById(R.id.tevApp).setOnClickListener(this);
    dialogView.findViewById(R.id.tevBluetooth).setOnClickListener(this);
    View viewLine = dialogView.findViewById(R.id.viewLine);
    TextView tevFingerprint = dialogView.findViewById(R.id.tevFingerprint);
    // The fingerprint option appears only when the bound device reports a fingerprint lock;
    // otherwise it and its separator are hidden and get no click listener.
    if (Account.create().getBindDevice().mHaveFingerDoorLock) {
      tevFingerprint.setOnClickListener(this);
    } else {
      viewLine.setVisibility(View.GONE);
      tevFingerprint.setVisibility(View.GONE);
    }
    return dialogView;
  }

  @Override
  public void dialogView(AlertDialog alertDialog, Window dialogWindow, WindowManager.LayoutParams layoutParams) {
    layoutParams.gravity = Gravity.BOTTOM;
    dialogWindow.setWindowAnimations(R.style.Core_Theme_Animation_Up_From_Bottom);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // onStart runs every time the screen returns to the foreground, for example after adding a key
    // on another page, so the list is reloaded each time.
    if (mCustomView != null) {
      mCustomView.loading(true);
    }
    checkNetworkAndRequestKeyList();
  }

  /**
   * 没网的时候，清除缓存，更新界面
   */
  private void checkNetworkAndRequestKeyList() {
    if (CoreNetworkReceiver.isConnecting(this)) {
      // 有网请求最新数据
      getPresenter().requestKeyTemporaryKey();
    } else {
      // With no network the cached list is dropped, so stale keys are not shown and the empty
      // state appears.
      closeNetworkProgress();
      mKeyDevices.clear();
      updateUI();
    }
  }

  // 更新钥匙集合
  public void updateKeyList(List<KeyDevice> keyDevices) {
    closeNetworkProgress();
    // The list is replaced, not appended to; keyDevices must be non-null, because ArrayList.addAll
    // throws NullPointerException on null.
    mKeyDevices.clear();
    mKeyDevices.addAll(keyDevices);
    CoreLogger.e("钥匙数量：" + mKeyDevices.size());
    updateUI();
  }

  @Override
  public void onNetworkOver(boolean isEndTime) {
    // When isEndTime is false, the progress is closed and the empty-state view is rechecked; when
    // it is true, this override does nothing.
    if (!isEndTime) {
      closeNetworkProgress();
      updateCustomViewState();
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.imvAddKey:
        showDialog();
        break;
      case R.id.tevApp:
        closeDialog();
        startPage(AppKeyActivity.class, false);
        break;
      case R.id.tevBluetooth:
        closeDialog();
        startPage(BluetoothKeyActivity.class, false);
        break;
      case R.id.tevFingerprint:
        closeDialog();
        // The dialog closes first, so if there is no Bluetooth connection the user sees only the
        // toast and stays on this screen.
        if (!CoreBluetooth.getCoreBluetooth().isConnection()) {
          CoreToast.builder().show("请先连接设备！");
          return;
        }
        startPage(FingerKeyActivity.class, false);
        break;
      case R.id.tevDialogClose:
        closeDialog();
        break;
      // Confirms a deletion, using the index that delete() stored in mPosition.
      case R.id.tevOk:
        closeDeleteAlertDialog();
        if (mKeyDevices != null) {
          deleteItem(mPosition);
        }
        break;
      case R.id.tevNo:
        closeDeleteAlertDialog();
        break;
    }
  }

  @Override
  public boolean changed(int position, boolean checked) {
    // The return value is the switch state the adapter should keep; for example, turning a key on
    // while disconnected (checked true) returns false, so the switch goes back.
    if (isConnectBluetooth()) {
      mKeyDevice = mKeyDevices.get(position);
      mIsEnableAndDisable = checked;
      // The timer starts before the command, so a reply that never comes still reaches
      // updateUiMessage as ENABLE_DISABLE_CODE.
      CoreTimer.create().startOverTimer(CoreTimer.ENABLE_DISABLE_CODE, "", CoreTimer.DEFAULT_TIME);
      enableAndDisable(position, checked);
    } else {
      CoreToast.builder().show("设备已经断开，请先连接设备！");
      return !checked;
    }
    return checked;
  }

  private void enableAndDisable(int position, boolean checked) {
    CoreLogger.e("状态：" + checked);
    // Clearing the flag sends the shared ENABLE_SUCCESS reply to the enable/disable branch rather
    // than the delete branch.
    mIsClickDeleteItem = false;
    showNetworkProgress();
    startEnableAndDisableKey(position, checked);
  }

  private void startEnableAndDisableKey(int position, boolean checked) {
    mKeyDevices.get(position).setClickData();
    if (checked) {
      BluetoothDeviceData.enable();
    } else {
      BluetoothDeviceData.disable();
    }
  }

  @Override
  public void search() {
    // Retry path from the empty-state view: it reloads only when the network is back, and
    // otherwise empties the list and warns.
    if (CoreNetworkReceiver.isConnecting(this)) {
      checkNetworkAndRequestKeyList();
    } else {
      mKeyDevices.clear();
      updateCustomViewState();
      CoreToast.builder().show("网络已断开，请先连接网络！");
    }
  }

  @Override
  protected void onDestroy() {
    // The timer stops before teardown so that a command still waiting cannot post a timeout to a
    // destroyed screen.
    CoreTimer.create().stopOverTimer();
    closeDeleteAlertDialog();
    super.onDestroy();
    // Callbacks and the adapter are cleared so the list and adapter no longer hold references to
    // this activity.
    if (mAdapter != null) {
      mAdapter.setSwitchClickCallback(null);
      mAdapter.setOnClickDeleteItem(null);
      mListView.setAdapter(null);
      mAdapter.clear();
      mAdapter = null;
    }
    if (mKeyDevices != null) {
      mKeyDevices.clear();
      mKeyDevices = null;
    }
    if (mCustomView != null) {
      mCustomView.setCustomViewCallback(null);
      mCustomView = null;
    }
    if (mTevOk != null) {
      mTevOk.setOnClickListener(null);
    }
    if (mTevNo != null) {
      mTevNo.setOnClickListener(null);
    }
  }

  @Override
  public ChangeKeyNamePresenter initPresenter() {
    return new ChangeKeyNamePresenter(this);
  }

  @Override
  public void initData() {
  }

  @Override
  public void delete(int position) {
    mPosition = position;
    // Only the position and title are set here; the actual deletion waits for the OK click in
    // onClick.
    mKeyDevice = mKeyDevices.get(position);
    if (mKeyDevice != null && mTevTitle != null) {
      mTevTitle.setText(mKeyDevice.mName);
    }
    showDeleteAlertDialog();
  }

  /**
   * 初始化删除条目窗口
   */
  private void initDeleteDialog() {
    View view = View.inflate(this, R.layout.dialog_sync_key, null);
    // Built once in init and reused for every deletion; only the title text changes each time.
    AlertDialog.Builder builder = new AlertDialog.Builder(this, jake.yang.core.library.R.style.Core_Theme_Dialog);
    builder.setView(view);
    mTevTitle = view.findViewById(R.id.tevTitle);
    TextView tevShow = view.findViewById(R.id.tevShow);
    tevShow.setText("删除钥匙，钥匙将无法开锁，是否删除?");
    mTevOk = view.findViewById(R.id.tevOk);
    mTevOk.setText("删除");
    mTevOk.setOnClickListener(this);
    mTevNo = view.findViewById(R.id.tevNo);
    mTevNo.setText("取消");
    mTevNo.setOnClickListener(this);
    mDeleteAlertDialog = builder.create();
    // Touching outside does not close it, so only the two buttons dismiss it.
    mDeleteAlertDialog.setCanceledOnTouchOutside(false);
  }

  private void showDeleteAlertDialog() {
    if (mDeleteAlertDialog != null && !mDeleteAlertDialog.isShowing()) {
      mDeleteAlertDialog.show();
    }
  }

  private void closeDeleteAlertDialog() {
    if (mDeleteAlertDialog != null && mDeleteAlertDialog.isShowing()) {
      mDeleteAlertDialog.cancel();
    }
  }

  /**
   * 删除条目
   */
  private void deleteItem(int position) {
    // Needs both network and Bluetooth; if either is missing, a toast is shown and no command or
    // timer starts.
    if (CoreNetworkReceiver.isConnecting(this)) {
      if (isConnectBluetooth()) {
        mKeyDevice = mKeyDevices.get(position);
        if (mTevTitle != null) {
          mTevTitle.setText(mKeyDevice.mName);
        }
        // Set before the command, so the reply is treated as part of a deletion.
        mIsClickDeleteItem = true;
        CoreLogger.e("position:" + position + " index:" + mKeyDevice.kindex);
        // 点击删除，保存钥匙索引
        Account.create().getBindDevice().setKeyIndex(mKeyDevice);
        //更新界面加载状态
        showNetworkProgress();
        CoreLogger.e("点击删除条目mKeyDevice.isFinger()：" + mKeyDevice.isFinger());
        //请求启动定时任务，如果超时请求失败，更新界面
        CoreTimer.create().startOverTimer(CoreTimer.CLICK_DELETE_CODE, "", CoreTimer.DEFAULT_TIME);
        //如果是指纹钥匙
        if (mKeyDevice.isFinger()) {
          CoreLogger.e("调用方法请求硬件删除指纹");
          //硬件删除指纹
          BluetoothDeviceData.deleteFinger();
        } else {
          CoreLogger.e("蓝牙和app删除，需要先禁用，在通知网络");
          //发送禁用命令
          startEnableAndDisableKey(position, false);
        }
      } else {
        CoreToast.builder().show("设备已断开，请先连接设备！");
      }
    } else {
      CoreToast.builder().show("网络未连接，请检查网络！");
    }
  }

  // 硬件交互的响应监听
  @Override
  public void updateUiMessage(int what, String message) {
    super.updateUiMessage(what, message);
    //禁用操作成功
    if (what == BluetoothResponse.ENABLE_SUCCESS_SHOW_UI) {
      CoreLogger.e("禁用/启用 = 设备返回成功:" + message);
      CoreTimer.create().stopOverTimer();
      if (mIsClickDeleteItem) {
        CoreLogger.e("点击删除条目，先通知硬件禁用，在通知服务器删除");
        getPresenter().saveDeleteToSql(mKeyDevice);
        getPresenter().requestDeleteKey(mKeyDevice);
      } else {
        //请求更新状态
        getPresenter().saveEnableToSql(mKeyDevice, mIsEnableAndDisable);
        getPresenter().requestEnableAndDisable(mKeyDevice, mIsEnableAndDisable);
      }
    } else if (what == BluetoothResponse.ENABLE_FAIL_SHOW_UI) {
      CoreTimer.create().stopOverTimer();
      closeNetworkProgress();
      showErrorToast();
      CoreLogger.e("禁用/启用 = 设备返回失败");
    } else if (what == BluetoothResponse.DELETE_FINGER_SUCCESS_SHOW_SHOW_UI) {
      CoreTimer.create().stopOverTimer();
      CoreLogger.e("硬件删除指纹成功");
      getPresenter().saveDeleteFingerToSql(mKeyDevice);
      getPresenter().requestDeleteFingerKey(mKeyDevice);
    } else if (what == BluetoothResponse.DELETE_FINGER_FAIL_SHOW_UI) {
      CoreTimer.create().stopOverTimer();
      closeNetworkProgress();
      showErrorToast();
      CoreLogger.e("硬件删除指纹失败");
    } else if (what == BluetoothResponse.FINGER_NO_HAVE_SHOW_UI) {
      CoreLogger.e("指纹不存在，需要同步服务器");
      //请求服务器删除
      if (mIsClickDeleteItem) {
        CoreLogger.e("指纹不存在，开启请求服务器删除指纹");
        CoreTimer.create().stopOverTimer();
        getPresenter().saveDeleteFingerToSql(mKeyDevice);
        getPresenter().requestDeleteFingerKey(mKeyDevice);
      }
    } else if (what == CoreTimer.CLICK_DELETE_CODE) {
      closeNetworkProgress();
      showErrorToast();
    } else if (what == CoreTimer.ENABLE_DISABLE_CODE) {
      closeNetworkProgress();
      showErrorToast();
    }
  }

  /**
   * 硬件交互失败提示
   */
  private void showErrorToast() {
    CoreToast.builder().show("硬件交互失败，请稍后再试！");
  }

  // 请求服务器更新状态成功或者失败，关闭更新界面
  public void responseEnableSuccess(boolean isSuccess) {
    // On failure only the log and the closed progress remain; the list is not reloaded.
    if (!isSuccess) {
      CoreLogger.e("禁用/启用 请求网络失败，需要下次同步.");
    }
    closeNetworkProgress();
    if (isSuccess) {
      checkNetworkAndRequestKeyList();
    }
  }

  /**
   * 网络请求删除，删除成功或者失败
   */
  public void responseDeleteKey(boolean isSuccess) {
    // On success the progress stays open until the reload reaches updateKeyList or the offline
    // branch closes it.
    if (isSuccess) {
      checkNetworkAndRequestKeyList();
    } else {
      closeNetworkProgress();
    }
  }

  /**
   * 服务器更改钥匙昵称的响应
   */
  public void responseChangeName(boolean isSuccess) {
    // Called by the presenter after a rename request; the list is reloaded only on success.
    closeNetworkProgress();
    if (isSuccess) {
      checkNetworkAndRequestKeyList();
    }
  }

  @Override
  public String getToolbarText() {
    return "钥匙管理";
  }

}
