/*
 * Builds the "my" page: a masked phone number, the app version and entries that each open a page
 * or dialog from onClick. Sign-out is a chain. The entry calls showDialog, whose view comes from
 * getDialogView. Its confirm button starts the presenter's signOut, and onNetworkOver then runs
 * the local signOut. The nearby-devices entry and its divider are shown by the TouchView
 * long-press callback. The contact dialog offers to open the phone dialer.
 */
package com.cydevex.woniuguanjia.activitys;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cydevex.woniuguanjia.CoreAccount;
import com.cydevex.woniuguanjia.HistoricalRecordActivity;
import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.activitys.code.AuthorizedCodeActivity;
import com.cydevex.woniuguanjia.bean.base.BaseViewToolbarAndDialog;
import com.cydevex.woniuguanjia.bean.my.MyPresenter;
import com.cydevex.woniuguanjia.utils.Account;
import com.cydevex.woniuguanjia.utils.CoreUtils;
import com.cydevex.woniuguanjia.view.TouchView;

import jake.yang.core.library.app.Core;
import jake.yang.core.library.bluetooth.CoreBluetooth;
import jake.yang.core.library.utils.preferences.CoreSP;
import jake.yang.core.library.utils.toast.CoreToast;

/*
* 描述:我的主页面
* */
public class MyActivity extends BaseViewToolbarAndDialog<MyPresenter> implements View.OnClickListener, TouchView.OnLongPressCallback{
    private AlertDialog mAlertDialog,mContactUsAlertDialog;
    private TouchView mTouchView;
    /**
     * Made visible only by the long-press callback.
     */
    private TextView mTevNearby;//附近设备按钮
    private View mNearbyLine;//附近设备分割线
    private TextView mTevSnailPhone,mTevVersion;

    @Override
    public int view() {
        return R.layout.activity_my;
    }

    @Override
    public void initView() {
        find(R.id.tevPasswordOpen).setOnClickListener(this);
        find(R.id.tevBuyKey).setOnClickListener(this);
        find(R.id.tevContactUs).setOnClickListener(this);
        find(R.id.tevAboutSnail).setOnClickListener(this);
        find(R.id.tevSignOut).setOnClickListener(this);
        mTevNearby = find(R.id.tevNearby);
        mTevNearby.setOnClickListener(this);
        mNearbyLine = find(R.id.nearbyLine);

        find(R.id.tevUseContent).setOnClickListener(this);
        find(R.id.tevSearch).setOnClickListener(this);

        mTouchView = find(R.id.touchView);
        mTouchView.setOnLongPressCallback(this);

        mTevSnailPhone = find(R.id.tevSnailPhone);
        Account.create().getNickname();
        // Masks the middle digits; for "13812345678" this keeps "138" and "5678" and shows
        // "138****5678". It assumes at least seven characters, because substring(7) throws on
        // anything shorter.
        String phone = Account.create().getPhone();
        if (!TextUtils.isEmpty(phone)) {
            String star = phone.substring(0, 3);
            String end = phone.substring(7);
            mTevSnailPhone.setText(star.concat("****").concat(end));
        }
        mTevVersion = find(R.id.tevVersion);
        mTevVersion.setText(CoreUtils.getAppVersion());
    }

    @Override
    public View getDialogView() {
        // Supplies the sign-out confirmation view to the base class, which shows it when
        // showDialog is called.
        View view = View.inflate(this, R.layout.dialog_signout,null);
        click(view,R.id.tevSignOutOk);
        click(view,R.id.tevSignOutNo);
        return view;
    }

    /**
     * Both dialog buttons share one listener shape, which tells them apart by view id.
     */
    private void click(View view,int id) {
        view.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int vID = v.getId();
                if (vID == R.id.tevSignOutOk) {
                    closeDialog();
                    showNetworkProgress();
                    // The request's outcome returns through onNetworkOver, which finishes the
                    // sign-out locally.
                    getPresenter().signOut();
                } else if (vID == R.id.tevSignOutNo) {
                    closeDialog();
                }
            }
        });
    }

    public void signOut() {
        CoreBluetooth bluetooth = Core.value("bluetooth =");
        if (bluetooth != null) {
            // The disconnect runs only while connected, but closeConnectionDevice runs in every
            // case once a Bluetooth object exists.
            if (bluetooth.isConnection())
                bluetooth.disconnect();
            bluetooth.closeConnectionDevice();
        }
        closeNetworkProgress();
        // The login page is started before the account state is cleared.
        startPage(LoginActivity.class);
        CoreAccount.signOut(true);
    }

    @Override
    public void clickToolbarLeft() {
        finish();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tevPasswordOpen) {//密钥开门
            // The scan is stopped and the connection dropped before the authorized-code page
            // opens, so that page starts from an idle Bluetooth state.
            CoreBluetooth bluetooth = Core.value("bluetooth =");
            if (bluetooth != null) {
                if (bluetooth.isScanning())
                    bluetooth.stopScanLeDevice();
                if (bluetooth.isConnection())
                    bluetooth.disconnect();
            }
            startPage(AuthorizedCodeActivity.class, false);
        } else if (id == R.id.tevBuyKey) {//购买密钥
            startPage(BuyKeyActivity.class, false);
        } else if (id == R.id.tevContactUs) {//联系我们
            showDialogView();
        } else if (id == R.id.tevAboutSnail) {//关于蜗牛
            startPage(AboutSnailActivity.class, false);
        } else if (id == R.id.tevSignOut) {//退出账号
            showDialog();
        } else if(id == R.id.tevNearby) {//附近设备
            // Only scanning is stopped here; an existing connection is kept.
            CoreBluetooth bluetooth = Core.value("bluetooth =");
            if (bluetooth != null) {
                if (bluetooth.isScanning())
                    bluetooth.stopScanLeDevice();
            }
            // Stores a preference flag before opening the nearby page.
            CoreSP.create().put("nearby_scan", true);
            startPage(NearbyActivity.class,false);
        } else if(id == R.id.tevUseContent) {//使用攻略
            CoreToast.builder().show("暂时未开通，敬请关注！");
        } else if(id == R.id.tevSearch) {//查询
            startPage(HistoricalRecordActivity.class, false);
        }
    }

    @Override
    public String getToolbarText() {
        return "我的";
    }

    @Override
    public void initData() {

    }

    @Override
    public MyPresenter initPresenter() {
        return new MyPresenter(this);
    }

    @Override
    public void onNetworkOver(boolean isSuccess) {
        // isSuccess is not checked, so the local sign-out runs whether or not the request
        // succeeded.
        closeNetworkProgress();
        signOut();
    }

    /**
     * 联系我们
     */
    private void showDialogView() {
        // A new dialog is built on every click; the field holds the latest one so its buttons can
        // dismiss it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, jake.yang.core.library.R.style.Core_Theme_Dialog);
        View view = View.inflate(this, R.layout.dialog_contact_us, null);
        view.findViewById(R.id.tevOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mContactUsAlertDialog != null && mContactUsAlertDialog.isShowing()) {
                    mContactUsAlertDialog.dismiss();
                }
                call();
            }
        });
        view.findViewById(R.id.tevNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mContactUsAlertDialog != null && mContactUsAlertDialog.isShowing()) {
                    mContactUsAlertDialog.dismiss();
                }
            }
        });
        builder.setView(view);
        // Not cancelable, so only the two buttons close it.
        builder.setCancelable(false);
        mContactUsAlertDialog = builder.create();
        mContactUsAlertDialog.show();
    }

    /**
     * 拨打电话
     */
    private void call() {
        Uri uri = Uri.parse("tel:4000000000");
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call, so
        // no call permission is required.
        Intent intent = new Intent(Intent.ACTION_DIAL,uri);
        startActivity(intent);
    }

    /**
     * 长按回调，显示附近设备入口
     */
    @Override
    public void callback() {
        // The long-press callback may come from a non-UI thread, so the visibility changes are
        // posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTevNearby.setVisibility(View.VISIBLE);
                mNearbyLine.setVisibility(View.VISIBLE);
            }
        });
    }
}
