/*
 * Runs the launch screen. On the first onStart it requests permissions, and whether or not they
 * are granted it continues to enter. On API 23 and above, enter requires location to be on, using
 * a dialog that leads to the system location settings. start then loads saved devices into memory,
 * checks the login age, and routes to MainActivity or LoginActivity no sooner than sTime
 * milliseconds after start. A back press sets mIsBack, which every later step checks and aborts
 * on. mIsRun and mIsFirst make the permission request and start run once each.
 */
package com.cydevex.woniuguanjia.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;

import com.cydevex.woniuguanjia.CoreAccount;
import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.activitys.base.BaseActivity;
import com.cydevex.woniuguanjia.data.MyDevice;
import com.cydevex.woniuguanjia.greendao.BindDeviceDao;
import com.cydevex.woniuguanjia.greendao.UserTableDao;
import com.cydevex.woniuguanjia.interfaces.PermissionCallback;
import com.cydevex.woniuguanjia.permission.Permission;
import com.cydevex.woniuguanjia.sqlite.UserTable;
import com.cydevex.woniuguanjia.sqlite.db.SQLiteDaoFactory;
import com.cydevex.woniuguanjia.utils.Account;
import com.cydevex.woniuguanjia.utils.CoreUtils;

import jake.yang.core.library.app.Core;
import jake.yang.core.library.permission.core.Chain;
import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.preferences.CoreSP;

import java.util.Date;
import java.util.List;

/**
 * 描述:Flash页面
 */
public class FlashActivity extends BaseActivity implements
        PermissionCallback {
    private long mStartTime;
    private Permission mPermission;
    /**
     * Minimum time in milliseconds between start and leaving this screen.
     */
    private static final int sTime = 2000;
    /**
     * Checked before each navigation step and inside every posted runnable, so a back press
     * cancels navigation already scheduled.
     */
    private volatile boolean mIsBack;
    private boolean mIsRun;
    private AlertDialog mStudyAlertDialog;
    private boolean mIsFirst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("FlashActivity", "77777777777777");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
    }

    @Override
    public int view() {
        return R.layout.activity_flash;
    }

    @Override
    public void initView() {
        mPermission = new Permission();
        mPermission.setPermissionCallback(this);
    }

    @Override
    public int getStatusColor() {
        return Color.parseColor("#ffd51a");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, including after the location settings
        // page, so the flag keeps the permission request to a single run.
        if (!mIsRun) {
            mIsRun = true;
            if (mPermission != null) {
                mPermission.request();
            }
        }
    }

    @Override
    public void pass() {
        enter();
    }

    @Override
    public void noPass() {
        enter();
    }

    private void enter() {
        // The location check applies only from API 23; older versions go straight to start.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!CoreUtils.isOpenPosition(getApplicationContext())) {
                dialog();
            } else {
                start();
            }
        } else {
            start();
        }
    }

    private void dialog() {
        // The dialog is built once and reused, and shown again if it was dismissed. It is not
        // cancelable, so the user must choose: OK opens location settings, No finishes the
        // activity.
        if (mStudyAlertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(FlashActivity.this,
                    jake.yang.core.library.R.style.Core_Theme_Dialog);
            @SuppressLint("InflateParams") View inflate = View.inflate(FlashActivity.this, R.layout.dialog_setting, null);
            inflate.findViewById(R.id.tevOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mStudyAlertDialog != null && mStudyAlertDialog.isShowing()) {
                        mStudyAlertDialog.dismiss();
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, 2);
                    }
                }
            });
            inflate.findViewById(R.id.tevNo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            builder.setView(inflate);
            builder.setCancelable(false);
            mStudyAlertDialog = builder.create();
            mStudyAlertDialog.show();
        } else {
            if (!mStudyAlertDialog.isShowing()) {
                mStudyAlertDialog.show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CoreLogger.e("onActivityResult=" + resultCode);
        // Re-runs the check whatever the request or result code. This loops through the dialog
        // until location is on or the user declines.
        enter();
    }

    private void start() {
        // Guards against repeat calls of enter after returning from settings, so loading and
        // routing run once.
        if (!mIsFirst) {
            mIsFirst = true;
            loadLocal();
            // Set after loadLocal, so the minimum display time counts from after the device load.
            mStartTime = System.currentTimeMillis();
            boolean isTimeOut = checkUserTimeOut();
            // A timed-out login goes straight to the login page and skips sqlite, so the stored
            // user is not restored.
            if (isTimeOut) {
                enterPager(false);
            } else {
                if (mIsBack) {
                    return;
                }
                sqlite();
            }
        }
    }

    private void loadLocal() {
        //登陆情况下 读取sqlite
        if (CoreSP.create().value("user_signout") != null) {
            //查询出用户表
            String phone = (String) CoreSP.create().value("user_signout");
            // The phone saved under "user_signout" selects the database session and the user row.
            // Devices are loaded only when the in-memory list is empty, and are cleared before
            // adding so nothing is duplicated.
            UserTable unique = SQLiteDaoFactory.create().getDaoSession(phone).getUserTableDao().queryBuilder().where(UserTableDao.Properties.Phone.eq(phone)).unique();
            if (unique != null) {
                //把sqlite里面设备加载到内存中
                if (CoreAccount.getDevices().size() <= 0) {
                    List<MyDevice> list =
                            SQLiteDaoFactory.create().getMyDeviceDao().queryBuilder().list();
                    if (list != null && list.size() > 0) {
                        CoreAccount.getDevices().clear();
                        CoreAccount.addDevice(list);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        mIsBack = true;
        super.onBackPressed();
    }

    public final void enterPager(final boolean login) {
        if (mIsBack) {
            return;
        }
        // If less than sTime has passed, postDelayed polls every 1000 ms. Example: a call at 300
        // ms is checked again at about 1300 ms, which is still too early, then at about 2300 ms,
        // when the page opens.
        CoreAccount.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mIsBack) {
                    return;
                }
                // isDestroyed exists only from API 17, so older versions skip this check.
                if (Build.VERSION.SDK_INT >= 17) {
                    if (isDestroyed()) {
                        return;
                    }
                }

                if (System.currentTimeMillis() - mStartTime >= sTime) {
                    if (mIsBack) {
                        return;
                    }
                    // 是否登录
                    startPage(login ? MainActivity.class : LoginActivity.class);
                } else {
                    if (mIsBack) {
                        return;
                    }
                    postDelayed(login);
                }
            }
        });
    }

    private void postDelayed(final boolean isLogin) {
        if (mIsBack) {
            return;
        }
        Core.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsBack) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= 17) {
                    if (isDestroyed()) {
                        return;
                    }
                }
                if (System.currentTimeMillis() - mStartTime >= sTime) {
                    // 是否登录
                    startPage(isLogin ? MainActivity.class : LoginActivity.class);
                } else {
                    postDelayed(isLogin);
                }
            }
        }, 1000);
    }

    private void sqlite() {
        //登陆情况下 读取sqlite
        if (CoreSP.create().value("user_signout") != null) {
            //查询出用户表
            String phone = (String) CoreSP.create().value("user_signout");
            UserTable unique = SQLiteDaoFactory.create().getDaoSession(phone).getUserTableDao().queryBuilder().where(UserTableDao.Properties.Phone.eq(phone)).unique();
            if (unique != null) {
                //删除用户表中设备表
                BindDeviceDao bindDeviceDao = SQLiteDaoFactory.create().getBindDeviceDao();
                if (bindDeviceDao != null) {
                    bindDeviceDao.deleteAll();
                }
                CoreLogger.e("test:aaaaaa:unique：" + unique);
                //登陆user表
                Account.create().setUser(unique);
                enterPager(true);
            } else {
                //删除用户表中设备表
                BindDeviceDao bindDeviceDao = SQLiteDaoFactory.create().getBindDeviceDao();
                if (bindDeviceDao != null) {
                    bindDeviceDao.deleteAll();
                }
                enterPager(false);
            }
        } else {
            enterPager(false);
        }
    }

    @Override
    public void autoOpenSetting(Chain pos) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPermission != null) {
            // The callback is detached before destroy so a late permission result does not call
            // into this activity.
            mPermission.setPermissionCallback(null);
            mPermission.destroy();
            mPermission = null;
        }
    }

    public boolean checkUserTimeOut() {
        boolean isTimeOut;
        // A missing token timestamp counts as timed out. Otherwise the result is the negation of
        // CoreUtils.daysBetween for the stored login time, now and 30. The stored timestamp's
        // value itself is never compared.
        Object token_timestamps = CoreSP.create().value("token_timestamps");
        if (token_timestamps == null) {
            isTimeOut = true;
        } else {
            Date time = new Date();
            boolean b = CoreUtils.daysBetween(Account.create().getLoginTime(), time, 30);
            isTimeOut = !b;
        }
        return isTimeOut;
    }
}
