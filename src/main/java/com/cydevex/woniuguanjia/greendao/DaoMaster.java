package com.cydevex.woniuguanjia.greendao;

import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Entry point of the account database: knows the schema version and registers the eight DAO
 * classes whose configs DaoSession clones.
 */
public class DaoMaster extends AbstractDaoMaster {

    public static final int SCHEMA_VERSION = 1;

    /** Creates the tables of all eight DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        BindDeviceDao.createTable(db, ifNotExists);
        MyDeviceDao.createTable(db, ifNotExists);
        BindTableDao.createTable(db, ifNotExists);
        KeyDeleteTemporaryTableDao.createTable(db, ifNotExists);
        KeyEnableTemporaryTableDao.createTable(db, ifNotExists);
        KeyTableDao.createTable(db, ifNotExists);
        UserTableDao.createTable(db, ifNotExists);
        VersionTableDao.createTable(db, ifNotExists);
    }

    /** Drops the tables of all eight DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        BindDeviceDao.dropTable(db, ifExists);
        MyDeviceDao.dropTable(db, ifExists);
        BindTableDao.dropTable(db, ifExists);
        KeyDeleteTemporaryTableDao.dropTable(db, ifExists);
        KeyEnableTemporaryTableDao.dropTable(db, ifExists);
        KeyTableDao.dropTable(db, ifExists);
        UserTableDao.dropTable(db, ifExists);
        VersionTableDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // DaoSession looks up each of these classes in daoConfigMap; a missing one fails there.
        registerDaoClass(BindDeviceDao.class);
        registerDaoClass(MyDeviceDao.class);
        registerDaoClass(BindTableDao.class);
        registerDaoClass(KeyDeleteTemporaryTableDao.class);
        registerDaoClass(KeyEnableTemporaryTableDao.class);
        registerDaoClass(KeyTableDao.class);
        registerDaoClass(UserTableDao.class);
        registerDaoClass(VersionTableDao.class);
    }

    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
