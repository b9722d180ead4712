/*
 * Opens the SQLite file with the name it is given, versioned by DaoMaster.SCHEMA_VERSION, and has
 * greenDAO create the tables.
 */
package com.cydevex.woniuguanjia.sqlite.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cydevex.woniuguanjia.greendao.DaoMaster;

import org.greenrobot.greendao.database.StandardDatabase;

/**
 * 账号数据库（"<手机号>.db"）的打开帮助类，第一次打开时建表
 */
public class CoreSQLiteOpenHelper extends SQLiteOpenHelper {

    public CoreSQLiteOpenHelper(Context context, String name) {
        // Because the version comes from DaoMaster, raising it makes Android call onUpgrade the
        // next time the file is opened.
        super(context, name, null, DaoMaster.SCHEMA_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A new file has no tables, so plain CREATE TABLE without IF NOT EXISTS is used.
        DaoMaster.createAllTables(new StandardDatabase(db), false);
    }

    /**
     * Keeps the account's rows: only tables that do not exist yet are created.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DaoMaster.createAllTables(new StandardDatabase(db), true);
    }
}
