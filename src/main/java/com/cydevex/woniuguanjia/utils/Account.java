/*
 * Process-wide singleton that holds the logged-in user's session and app state. This includes
 * token, phone, password, nickname, the bound device and several flags. Missing values are rebuilt
 * lazily from CoreSP preferences or the greenDAO database. getToken reloads the user row for the
 * phone saved under "user_signout". getPhone falls back to "sp_phone". getBindDevice loads the
 * single stored BindDevice or creates and stores an empty one. Login and registration set the
 * in-memory fields and write the token, phone, timestamp and optional nickname to preferences. Two
 * callback slots let other code be notified: a soft-referenced IChangeValue and a strongly held
 * IResponseCode.
 */
package com.cydevex.woniuguanjia.utils;

import android.text.TextUtils;

import com.cydevex.woniuguanjia.bluetooth.callback.IChangeValue;
import com.cydevex.woniuguanjia.bluetooth.callback.IResponseCode;
import com.cydevex.woniuguanjia.data.BindDevice;
import com.cydevex.woniuguanjia.greendao.BindDeviceDao;
import com.cydevex.woniuguanjia.greendao.UserTableDao;
import com.cydevex.woniuguanjia.sqlite.UserTable;
import com.cydevex.woniuguanjia.sqlite.db.SQLiteDaoFactory;

import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.preferences.CoreSP;
import jake.yang.core.library.utils.toast.CoreToast;

import java.lang.ref.SoftReference;

public class Account {

    /**
     * Meant to hold one of the BIND_TYPE_* constants below; nothing here checks the value.
     */
    public int mBindType;
    public static final int BIND_TYPE_DOOR_LOCK = 1;//绑定门锁
    public static final int BIND_TYPE_MEN_JIN = 2;//绑定门禁
    public static final int BIND_TYPE_TI_KONG = 3;//绑定提控

    public boolean mIsClickSearch;
    public boolean mIsShowToast;
    public boolean mIsBind;
    public boolean mIsInit;
    public volatile boolean mIsSettingRunCode;
    public volatile boolean mIsBindFingerRunCode;

    private String mToken;
    private String mPhone;
    private String mNickname;
    private String mPassword;
    private BindDevice mBindDevice;
    private long mTime;
    /**
     * Soft reference, so the listener can be garbage-collected under memory pressure, and
     * changeValue then does nothing.
     */
    private SoftReference<IChangeValue> mIChangeValue;
    /**
     * Stays -1 until setActionType is called.
     */
    private int mActionType = -1;
    private String mVersion;
    private String mDirection;
    private volatile boolean isNoAdmin;

    private int mBluetoothNum;
    private boolean mCommunityBluetoothKey;

    /**
     * Starts at 1; IntervalTimerRunnable sets it to 2.
     */
    private int showState = 1;

    /**
     * Only one listener; addResponseCode replaces any earlier one.
     */
    private IResponseCode mIResponseCode;

    public void setShowState(int showState) {
        this.showState = showState;

    }

    public int getShowState() {
        return showState;
    }

    /**
     * Only when mToken is null: reads the phone stored under "user_signout", opens that phone's
     * DAO session and loads the matching UserTable row into the fields via setUser. With no such
     * preference, it shows a toast and returns null. With no matching row, it also returns null.
     */
    public String getToken(){
        if(mToken == null){
            if(CoreSP.create().value("user_signout") != null){
                // This local shadows the field, so the field changes only through setUser.
                String  mPhone = (String) CoreSP.create().value("user_signout");
                UserTableDao uDao = SQLiteDaoFactory.create().getDaoSession(mPhone).getUserTableDao();
                // greenDAO's unique() returns null for no row and throws if more than one row
                // matches.
                UserTable  uTable = uDao.queryBuilder().where(UserTableDao.Properties.Phone.eq(mPhone)).unique();
                if(uTable != null){
                    setUser(uTable);
                }
            }else{
                CoreToast.builder().show("token为null");
            }
        }
        return mToken;
    }

    public void addResponseCode(IResponseCode iResponseCode) {
        mIResponseCode = iResponseCode;
    }

    public void removeResponseCode() {
        mIResponseCode = null;
    }

    public void responseCode() {
        if (mIResponseCode != null) {
            mIResponseCode.requestCode();
        }
    }


    public boolean isNoAdmin() {
        return isNoAdmin;
    }

    public String getPhone() {
        // A null or empty field falls back to the "sp_phone" preference on each call without
        // caching it.
        if (TextUtils.isEmpty(mPhone) && (CoreSP.create().value("sp_phone")) != null) {
            return (String) CoreSP.create().value("sp_phone");
        }
        return mPhone;
    }

    public String getNickname() {
        return mNickname;
    }

    /**
     * Lazily fills the cache. If the DAO exists, the one stored row is used, or an empty
     * BindDevice is inserted when none exists. If the DAO is null, an empty, unsaved BindDevice is
     * cached.
     */
    public BindDevice getBindDevice() {
        if (mBindDevice == null) {
            BindDeviceDao bindDeviceDao = SQLiteDaoFactory.create().getBindDeviceDao();
            CoreLogger.e("app:test:bindDeviceDao=" + bindDeviceDao);
            if (bindDeviceDao != null) {
                BindDevice bindDevice = bindDeviceDao.queryBuilder().unique();
                if (bindDevice != null) {
                    CoreLogger.e("app:test:被系统回收了，BindDevice重新被赋值新值");
                    mBindDevice = bindDevice;
                }else{
                    // The assignment inside the call makes the cached object the same instance
                    // that was inserted.
                    bindDeviceDao.insertOrReplace(mBindDevice = new BindDevice());
                    CoreLogger.e("app:test:" + "mBindDevice");

                }
            } else {
                mBindDevice = new BindDevice();
            }
        }
        return mBindDevice;
    }

    /**
     * Nickname is set to the phone, and no nickname is passed to preferences, so "sp_nick_name"
     * keeps its earlier value.
     */
    public void saveLogin(String phone, String password, String token, long time) {
        mPhone = phone;
        mToken = token;
        mTime = time;
        mPassword = password;
        mNickname = phone;
        saveLoginTime(time, phone, token);
    }

    /**
     * Parameter order differs from saveLogin: token, password, phone, time, nickname.
     */
    public void saveRegister(String token, String password, String phone, long time, String nickname) {
        mToken = token;
        mPhone = phone;
        mTime = time;
        mNickname = nickname;
        mPassword = password;
        saveLoginTime(time, phone, token, nickname);
    }

    private void saveLoginTime(long time, String phone, String token, String nickname) {
        /**
         *  用户token数据存储.
         */
        CoreSP.create().put("token_timestamps", time);
        CoreSP.create().put("sp_phone", phone);
        CoreSP.create().put("sp_token", token);
        // A null or empty nickname leaves any previously stored one untouched.
        if (!TextUtils.isEmpty(nickname)) {
            CoreSP.create().put("sp_nick_name", nickname);
        }
    }

    private void saveLoginTime(long time, String phone, String token) {
        saveLoginTime(time, phone, token, null);
    }

    public String getPassword() {
        return mPassword;
    }

    /**
     * Falls back to 604800000 ms, which is 7 × 24 × 3600 × 1000, one week.
     */
    public long getLoginTime() {
        if ((CoreSP.create().value("token_timestamps")) != null) {
            return (long) CoreSP.create().value("token_timestamps");
        }
        // 一周
        return 604800000L;
    }


    private static class Builder {
        private static final Account BUILD = new Account();
    }

    /**
     * Nickname ends up as the table's nickname.
     */
    public void setUser(UserTable userTable) {
        mPhone = userTable.getPhone();
        mToken = userTable.getToken();
        mPassword = userTable.getPassword();
        mTime = userTable.getTimestamp();
        mNickname = mPhone;
        mNickname = userTable.getNickname();
    }

    /**
     * Deletes every row in that phone's user table, then inserts one row built from the current
     * in-memory token and time. If those fields are still null, null values are written.
     */
    public void setPassword(String password, String phone) {
        mPassword = password;
        mPhone = phone;
        UserTableDao userTableDao = SQLiteDaoFactory.create().getDaoSession(mPhone).getUserTableDao();
        if (userTableDao != null) {
            userTableDao.deleteAll();
            userTableDao.insertOrReplace(new UserTable(mPhone, mToken, mPassword, mPhone, mTime));
        }
    }

    public boolean isCommunityBluetoothKey() {
        return mCommunityBluetoothKey;
    }

    public void setCommunityBluetoothKey(boolean communityBluetoothKey) {
        this.mCommunityBluetoothKey = communityBluetoothKey;
    }

    public void setBluetoothNum(int bluetoothNum) {
        mBluetoothNum = bluetoothNum;
    }

    public int getBluetoothNum() {
        return mBluetoothNum;
    }

    /**
     * After this, getPhone falls back to the "sp_phone" preference.
     */
    public void initPhone() {
        mPhone = null;
    }

    public void setNoAdmin(boolean noAdmin) {
        this.isNoAdmin = noAdmin;
    }

    public String getDirection() {
        return mDirection;
    }

    public void setDirection(String direction) {
        mDirection = direction;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setActionType(int actionType) {
        mActionType = actionType;
    }

    public int getActionType() {
        return mActionType;
    }

    public static Account create() {
        return Builder.BUILD;
    }

    /**
     * Replaces any earlier listener.
     */
    public void addIChangeValue(IChangeValue iChangeValue) {
        mIChangeValue = new SoftReference<IChangeValue>(iChangeValue);
    }

    public void removeIChangeValue() {
        mIChangeValue = null;
    }

    /**
     * Does nothing when no listener is set or the soft reference has been cleared.
     */
    public void changeValue(boolean isReConnect) {
        if (mIChangeValue == null || mIChangeValue.get() == null) {
            return;
        }
        mIChangeValue.get().changeValue(isReConnect);
    }
}
