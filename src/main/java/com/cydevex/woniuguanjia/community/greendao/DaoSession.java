/*
 * Bundles the greenDAO DAOs for the app's eight entity types around one database handle. The
 * constructor clones each DAO's config from the shared map, and sets its identity scope to the
 * given type. It then builds each DAO with this session and registers it under its entity class.
 * clear() empties every identity scope, and the getters hand out the instances built in the
 * constructor.
 */
package com.cydevex.woniuguanjia.community.greendao;

import com.cydevex.woniuguanjia.data.BindDevice;
import com.cydevex.woniuguanjia.data.MyDevice;
import com.cydevex.woniuguanjia.sqlite.BindTable;
import com.cydevex.woniuguanjia.sqlite.KeyDeleteTemporaryTable;
import com.cydevex.woniuguanjia.sqlite.KeyEnableTemporaryTable;
import com.cydevex.woniuguanjia.sqlite.KeyTable;
import com.cydevex.woniuguanjia.sqlite.UserTable;
import com.cydevex.woniuguanjia.sqlite.VersionTable;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Master of DAO: knows all DAOs.*/
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig bindDeviceDaoConfig;
    private final DaoConfig myDeviceDaoConfig;
    private final DaoConfig bindTableDaoConfig;
    private final DaoConfig keyDeleteTemporaryTableDaoConfig;
    private final DaoConfig keyEnableTemporaryTableDaoConfig;
    private final DaoConfig keyTableDaoConfig;
    private final DaoConfig userTableDaoConfig;
    private final DaoConfig versionTableDaoConfig;

    private final BindDeviceDao bindDeviceDao;
    private final MyDeviceDao myDeviceDao;
    private final BindTableDao bindTableDao;
    private final KeyDeleteTemporaryTableDao keyDeleteTemporaryTableDao;
    private final KeyEnableTemporaryTableDao keyEnableTemporaryTableDao;
    private final KeyTableDao keyTableDao;
    private final UserTableDao userTableDao;
    private final VersionTableDao versionTableDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);
        // Cloning gives this session its own identity scope without changing the shared config in
        // the map. If a DAO class is missing from the map, get returns null and clone throws a
        // NullPointerException.
        bindDeviceDaoConfig = daoConfigMap.get(BindDeviceDao.class).clone();
        // The scope type decides whether loaded entities are cached per key:
        // IdentityScopeType.Session caches them, and None does not.
        bindDeviceDaoConfig.initIdentityScope(type);
        myDeviceDaoConfig = daoConfigMap.get(MyDeviceDao.class).clone();
        myDeviceDaoConfig.initIdentityScope(type);
        bindTableDaoConfig = daoConfigMap.get(BindTableDao.class).clone();
        bindTableDaoConfig.initIdentityScope(type);
        keyDeleteTemporaryTableDaoConfig = daoConfigMap.get(KeyDeleteTemporaryTableDao.class).clone();
        keyDeleteTemporaryTableDaoConfig.initIdentityScope(type);
        keyEnableTemporaryTableDaoConfig = daoConfigMap.get(KeyEnableTemporaryTableDao.class).clone();
        keyEnableTemporaryTableDaoConfig.initIdentityScope(type);
        keyTableDaoConfig = daoConfigMap.get(KeyTableDao.class).clone();
        keyTableDaoConfig.initIdentityScope(type);
        userTableDaoConfig = daoConfigMap.get(UserTableDao.class).clone();
        userTableDaoConfig.initIdentityScope(type);
        versionTableDaoConfig = daoConfigMap.get(VersionTableDao.class).clone();
        versionTableDaoConfig.initIdentityScope(type);

        // The DAOs are built only after their configs are ready. Each one receives this session so
        // its entities can reach the session.
        bindDeviceDao = new BindDeviceDao(bindDeviceDaoConfig, this);
        myDeviceDao = new MyDeviceDao(myDeviceDaoConfig, this);
        bindTableDao = new BindTableDao(bindTableDaoConfig, this);
        keyDeleteTemporaryTableDao = new KeyDeleteTemporaryTableDao(keyDeleteTemporaryTableDaoConfig, this);
        keyEnableTemporaryTableDao = new KeyEnableTemporaryTableDao(keyEnableTemporaryTableDaoConfig, this);
        keyTableDao = new KeyTableDao(keyTableDaoConfig, this);
        userTableDao = new UserTableDao(userTableDaoConfig, this);
        versionTableDao = new VersionTableDao(versionTableDaoConfig, this);

        // Registering by entity class lets the session's generic methods, such as insert or load
        // with an entity object or class, reach the right DAO.
        registerDao(BindDevice.class, bindDeviceDao);
        registerDao(MyDevice.class, myDeviceDao);
        registerDao(BindTable.class, bindTableDao);
        registerDao(KeyDeleteTemporaryTable.class, keyDeleteTemporaryTableDao);
        registerDao(KeyEnableTemporaryTable.class, keyEnableTemporaryTableDao);
        registerDao(KeyTable.class, keyTableDao);
        registerDao(UserTable.class, userTableDao);
        registerDao(VersionTable.class, versionTableDao);
    }
    
    /**
     * Drops every cached entity. Later loads read fresh objects from the database, while objects
     * already handed out are left as they are.
     */
    public void clear() {
        bindDeviceDaoConfig.clearIdentityScope();
        myDeviceDaoConfig.clearIdentityScope();
        bindTableDaoConfig.clearIdentityScope();
        keyDeleteTemporaryTableDaoConfig.clearIdentityScope();
        keyEnableTemporaryTableDaoConfig.clearIdentityScope();
        keyTableDaoConfig.clearIdentityScope();
        userTableDaoConfig.clearIdentityScope();
        versionTableDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the single instance created in the constructor, so every caller shares
     * that DAO and its identity scope.
     */
    public BindDeviceDao getBindDeviceDao() {
        return bindDeviceDao;
    }

    public MyDeviceDao getMyDeviceDao() {
        return myDeviceDao;
    }

    public BindTableDao getBindTableDao() {
        return bindTableDao;
    }

    public KeyDeleteTemporaryTableDao getKeyDeleteTemporaryTableDao() {
        return keyDeleteTemporaryTableDao;
    }

    public KeyEnableTemporaryTableDao getKeyEnableTemporaryTableDao() {
        return keyEnableTemporaryTableDao;
    }

    public KeyTableDao getKeyTableDao() {
        return keyTableDao;
    }

    public UserTableDao getUserTableDao() {
        return userTableDao;
    }

    public VersionTableDao getVersionTableDao() {
        return versionTableDao;
    }

}
