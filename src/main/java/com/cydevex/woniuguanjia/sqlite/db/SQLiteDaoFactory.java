/*
 * Opens one greenDAO database per logged-in account, named after the account's phone number, and
 * hands out DAOs from one shared session. Each DAO getter reads the phone from Account and passes
 * it to getDaoSession, which lazily builds the DaoMaster through getDaoMaster and then a single
 * session. The master and session persist until signOut closes the database and drops both, so the
 * next getter reopens using whatever phone is then current.
 */
package com.cydevex.woniuguanjia.sqlite.db;

import android.content.Context;
import android.text.TextUtils;

import com.cydevex.woniuguanjia.greendao.BindDeviceDao;
import com.cydevex.woniuguanjia.greendao.BindTableDao;
import com.cydevex.woniuguanjia.greendao.DaoMaster;
import com.cydevex.woniuguanjia.greendao.DaoSession;
import com.cydevex.woniuguanjia.greendao.KeyDeleteTemporaryTableDao;
import com.cydevex.woniuguanjia.greendao.KeyEnableTemporaryTableDao;
import com.cydevex.woniuguanjia.greendao.KeyTableDao;
import com.cydevex.woniuguanjia.greendao.MyDeviceDao;
import com.cydevex.woniuguanjia.greendao.VersionTableDao;
import com.cydevex.woniuguanjia.utils.Account;

import jake.yang.core.library.app.Core;

/**
 * 数据库 DaoMaster / DaoSession 单例工厂，按账号手机号建库
 */
public class SQLiteDaoFactory {

    /**
     * Created once by getDaoMaster; after that, any dbName passed in is ignored until signOut
     * resets it.
     */
    private DaoMaster mDaoMaster; //数据库
    private DaoSession mDaoSession; //会话 联系 数据库表、Dao联系

    /**
     * Set only when the master is opened, from the helper rather than the argument, so it holds
     * the name with the ".db" suffix.
     */
    private String mDbName; //数据库名字

    private static class Holder {
        /**
         * The JVM initialises Holder only on the first create() call, so the single instance is
         * built lazily.
         */
        private static final SQLiteDaoFactory HOLDER = new SQLiteDaoFactory();
    }

    public static SQLiteDaoFactory create() {
        return Holder.HOLDER;
    }

    /**
     * 获取 DaoMaster
     *
     * @param context Context
     * @param dbName  数据库名字
     * @return DaoMaster
     */
    private DaoMaster getDaoMaster(Context context, String dbName) {
        if (mDaoMaster == null) {
            // Adds the extension only when it is missing, for example "13800000000" becomes
            // "13800000000.db", while "a.db" stays as it is.
            if (!dbName.endsWith(".db")) {
                dbName = dbName.concat(".db");
            }
            CoreContextWrapper contextWrapper = new CoreContextWrapper(context);
            CoreSQLiteOpenHelper helper = new CoreSQLiteOpenHelper(contextWrapper, dbName);
            mDaoMaster = new DaoMaster(helper.getWritableDatabase());
            mDbName = helper.getDatabaseName();
        }
        return mDaoMaster;
    }

    /**
     * 获取 DaoSession
     *
     * @param context Context
     * @param dbName  名字
     * @return DaoSession
     */
    public synchronized DaoSession getDaoSession(Context context, String dbName) {
        // A null or empty name, such as when no phone is stored yet, returns null instead of
        // opening a database; every DAO getter relies on this to return null.
        if (TextUtils.isEmpty(dbName)) {
            return null;
        }
        if (mDaoSession == null) {
            //获取一个新的 会话 对象
            mDaoSession = getDaoMaster(context, dbName).newSession();
        }
        // Clears the session's identity cache on every call, so entities are read fresh from the
        // database rather than served from earlier cached objects.
        mDaoSession.clear();
        return mDaoSession;
    }

    /**
     * 获取 DaoSession
     *
     * @param dbName 数据库名字
     * @return DaoSession
     */
    public DaoSession getDaoSession(String dbName) {
        // Uses the application context so that no Activity is held by the long-lived database
        // helper.
        return getDaoSession(Core.getApplicationContext(), dbName);
    }

    //一个数据表需要 一个 获取 DAO

    /**
     * 获取 BindTableDao
     *
     * @return BindTableDao
     */
    public BindTableDao getBindTableDao() {
        // The account phone is the database name, so each account keeps its own tables.
        DaoSession daoSession = getDaoSession(Account.create().getPhone());
        if (daoSession == null) {
            return null;
        }
        return daoSession.getBindTableDao(); //一个表 你生成 只生成一个 Dao
    }

    /**
     * 获取 MyDeviceDao
     *
     * @return MyDeviceDao
     */
    public MyDeviceDao getMyDeviceDao() {
        DaoSession daoSession = getDaoSession(Account.create().getPhone());
        if (daoSession == null) {
            return null;
        }
        return daoSession.getMyDeviceDao(); //一个表 你生成 只生成一个 Dao
    }

    /**
     * 获取 KeyTableDao
     *
     * @return KeyTableDao
     */
    public KeyTableDao getKeyTableDao() {
        DaoSession daoSession = getDaoSession(Account.create().getPhone());
        if (daoSession == null) {
            return null;
        }
        return daoSession.getKeyTableDao(); //一个表 你生成 只生成一个 Dao
    }

    /**
     * 获取 BindDeviceDao
     *
     * @return BindDeviceDao
     */
    public BindDeviceDao getBindDeviceDao() {
        DaoSession daoSession = getDaoSession(Account.create().getPhone());
        if (daoSession == null) {
            return null;
        }
        return daoSession.getBindDeviceDao(); //一个表 你生成 只生成一个 Dao
    }

    public KeyEnableTemporaryTableDao getKeyEnableTemporaryTableDao() {
        DaoSession daoSession = getDaoSession(Account.create().getPhone());
        if (daoSession == null) {
            return null;
        }
        return daoSession.getKeyEnableTemporaryTableDao(); //一个表 你生成 只生成一个 Dao
    }

    public KeyDeleteTemporaryTableDao getKeyDeleteTemporaryTableDao() {
        DaoSession daoSession = getDaoSession(Account.create().getPhone());
        if (daoSession == null) {
            return null;
        }
        return daoSession.getKeyDeleteTemporaryTableDao(); //一个表 你生成 只生成一个 Dao
    }

    public VersionTableDao getVersionTableDao() {
        DaoSession daoSession = getDaoSession(Account.create().getPhone());
        if (daoSession == null) {
            return null;
        }
        return daoSession.getVersionTableDao(); //一个表 你生成 只生成一个 Dao
    }

    /**
     * 获取数据库名字
     *
     * @return 数据库名字
     */
    public String getDbName() {
        return mDbName;
    }

    /**
     * 退出登录，重置数据库和会话
     */
    public void signOut() {
        if (mDaoMaster != null) {
            // Closing first releases the file handle; nulling both fields makes the next
            // getDaoSession build a new master and session.
            mDaoMaster.getDatabase().close();
        }
        mDaoMaster = null;
        mDaoSession = null;
    }
}
