/*
 * Maps MyDevice objects to rows of the MY_DEVICE SQLite table through greenDAO's AbstractDao,
 * keyed by a nullable Long in the _id column. Four places share one column order: Properties gives
 * each column an ordinal, createTable declares the columns in that order, bindValues writes the
 * field of ordinal n to statement parameter n+1, and readEntity reads it back from cursor column
 * offset+n. A field added or moved must change all four, or values land in the wrong columns. The
 * four primitive fields sit in NOT NULL columns and are always bound, while every String field may
 * be stored as NULL. After an insert the new row id is written back into the entity, so later
 * updates and deletes address the same row.
 */
package com.cydevex.woniuguanjia.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cydevex.woniuguanjia.data.MyDevice;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MY_DEVICE": the devices of the account, one row per lock or access door. The
 * columns are the fields of MyDevice (the field set of CommunityData); mItems is not stored.
 */
public class MyDeviceDao extends AbstractDao<MyDevice, Long> {

    public static final String TABLENAME = "MY_DEVICE";

    /**
     * Properties of entity MyDevice.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key (the true flag) in column _id; its Long type lets a new
         * entity carry null until SQLite assigns a row id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MName = new Property(1, String.class, "mName", false, "M_NAME");
        /**
         * M_TYPE, BUILDING_ID, EXPIRED_TIMESTAMPS and M_KINDEX are the only primitive properties,
         * so they are the only NOT NULL columns and never read back as null.
         */
        public final static Property MType = new Property(2, int.class, "mType", false, "M_TYPE");
        public final static Property MSecret = new Property(3, String.class, "mSecret", false, "M_SECRET");
        public final static Property MMac = new Property(4, String.class, "mMac", false, "M_MAC");
        /**
         * M_PDEV_ID here and PDEV_ID at ordinal 24 are separate columns filled from separate
         * fields, as are M_DKEY/DKEY and M_SECRET/SECRET, so setting one of a pair leaves the
         * other unchanged.
         */
        public final static Property MPdevId = new Property(5, String.class, "mPdevId", false, "M_PDEV_ID");
        public final static Property MDkey = new Property(6, String.class, "mDkey", false, "M_DKEY");
        public final static Property MFirmware = new Property(7, String.class, "mFirmware", false, "M_FIRMWARE");
        public final static Property MCategory = new Property(8, String.class, "mCategory", false, "M_CATEGORY");
        public final static Property MDeviceType = new Property(9, String.class, "mDeviceType", false, "M_DEVICE_TYPE");
        public final static Property Secret = new Property(10, String.class, "secret", false, "SECRET");
        public final static Property MCreateTime = new Property(11, String.class, "mCreateTime", false, "M_CREATE_TIME");
        public final static Property MUpdateTime = new Property(12, String.class, "mUpdateTime", false, "M_UPDATE_TIME");
        public final static Property MAesCode = new Property(13, String.class, "mAesCode", false, "M_AES_CODE");
        public final static Property MUserType = new Property(14, String.class, "mUserType", false, "M_USER_TYPE");
        public final static Property Building_id = new Property(15, int.class, "building_id", false, "BUILDING_ID");
        public final static Property Building_name = new Property(16, String.class, "building_name", false, "BUILDING_NAME");
        public final static Property Entrance = new Property(17, String.class, "entrance", false, "ENTRANCE");
        public final static Property Floor = new Property(18, String.class, "floor", false, "FLOOR");
        public final static Property Door = new Property(19, String.class, "door", false, "DOOR");
        public final static Property Community_id = new Property(20, String.class, "community_id", false, "COMMUNITY_ID");
        public final static Property Community_name = new Property(21, String.class, "community_name", false, "COMMUNITY_NAME");
        public final static Property Status = new Property(22, String.class, "status", false, "STATUS");
        /**
         * Declared long, unlike the int columns, so the value is bound with bindLong and read with
         * getLong without narrowing.
         */
        public final static Property Expired_timestamps = new Property(23, long.class, "expired_timestamps", false, "EXPIRED_TIMESTAMPS");
        public final static Property Pdev_id = new Property(24, String.class, "pdev_id", false, "PDEV_ID");
        public final static Property MKindex = new Property(25, int.class, "mKindex", false, "M_KINDEX");
        /**
         * Ordinal 26 is the last one, so a row has 27 columns, bound at statement parameters 1 to
         * 27 and read from cursor offsets offset+0 to offset+26.
         */
        public final static Property Dkey = new Property(26, String.class, "dkey", false, "DKEY");
    }

    public MyDeviceDao(DaoConfig config) {
        super(config);
    }

    public MyDeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // on an existing table; with false, a second call fails with an SQLite error because the
        // table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Columns are declared in ordinal order. Because _id is INTEGER PRIMARY KEY it is SQLite's
        // rowid, so an insert that leaves it unbound gets the next free number.
        db.execSQL("CREATE TABLE " + constraint + "\"MY_DEVICE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"M_NAME\" TEXT," + // 1: mName
                "\"M_TYPE\" INTEGER NOT NULL ," + // 2: mType
                "\"M_SECRET\" TEXT," + // 3: mSecret
                "\"M_MAC\" TEXT," + // 4: mMac
                "\"M_PDEV_ID\" TEXT," + // 5: mPdevId
                "\"M_DKEY\" TEXT," + // 6: mDkey
                "\"M_FIRMWARE\" TEXT," + // 7: mFirmware
                "\"M_CATEGORY\" TEXT," + // 8: mCategory
                "\"M_DEVICE_TYPE\" TEXT," + // 9: mDeviceType
                "\"SECRET\" TEXT," + // 10: secret
                "\"M_CREATE_TIME\" TEXT," + // 11: mCreateTime
                "\"M_UPDATE_TIME\" TEXT," + // 12: mUpdateTime
                "\"M_AES_CODE\" TEXT," + // 13: mAesCode
                "\"M_USER_TYPE\" TEXT," + // 14: mUserType
                "\"BUILDING_ID\" INTEGER NOT NULL ," + // 15: building_id
                "\"BUILDING_NAME\" TEXT," + // 16: building_name
                "\"ENTRANCE\" TEXT," + // 17: entrance
                "\"FLOOR\" TEXT," + // 18: floor
                "\"DOOR\" TEXT," + // 19: door
                "\"COMMUNITY_ID\" TEXT," + // 20: community_id
                "\"COMMUNITY_NAME\" TEXT," + // 21: community_name
                "\"STATUS\" TEXT," + // 22: status
                "\"EXPIRED_TIMESTAMPS\" INTEGER NOT NULL ," + // 23: expired_timestamps
                "\"PDEV_ID\" TEXT," + // 24: pdev_id
                "\"M_KINDEX\" INTEGER NOT NULL ," + // 25: mKindex
                "\"DKEY\" TEXT);"); // 26: dkey
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping removes every stored device row; with ifExists false the statement fails when
        // the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MY_DEVICE\"";
        db.execSQL(sql);
    }

    /**
     * Writes one entity into an insert or update statement. The field of ordinal n goes to
     * parameter n+1 because SQLite parameters count from 1; for example dkey, ordinal 26, goes to
     * parameter 27.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MyDevice entity) {
        // Statements are reused, so bindings are cleared first; a null field is then left
        // unbound and stored as NULL.
        stmt.clearBindings();

        // A null id stays unbound, so on insert SQLite picks the next rowid for _id; a set id is
        // bound and becomes the row's key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String mName = entity.mName;
        if (mName != null) {
            stmt.bindString(2, mName);
        }
        // Primitive fields are bound without a null check and match the NOT NULL columns, so a
        // field that was never assigned is stored as 0, not NULL.
        stmt.bindLong(3, entity.mType);

        String mSecret = entity.mSecret;
        if (mSecret != null) {
            stmt.bindString(4, mSecret);
        }

        String mMac = entity.mMac;
        if (mMac != null) {
            stmt.bindString(5, mMac);
        }

        String mPdevId = entity.mPdevId;
        if (mPdevId != null) {
            stmt.bindString(6, mPdevId);
        }

        String mDkey = entity.mDkey;
        if (mDkey != null) {
            stmt.bindString(7, mDkey);
        }

        String mFirmware = entity.mFirmware;
        if (mFirmware != null) {
            stmt.bindString(8, mFirmware);
        }

        String mCategory = entity.mCategory;
        if (mCategory != null) {
            stmt.bindString(9, mCategory);
        }

        String mDeviceType = entity.mDeviceType;
        if (mDeviceType != null) {
            stmt.bindString(10, mDeviceType);
        }

        String secret = entity.secret;
        if (secret != null) {
            stmt.bindString(11, secret);
        }

        String mCreateTime = entity.mCreateTime;
        if (mCreateTime != null) {
            stmt.bindString(12, mCreateTime);
        }

        String mUpdateTime = entity.mUpdateTime;
        if (mUpdateTime != null) {
            stmt.bindString(13, mUpdateTime);
        }

        String mAesCode = entity.mAesCode;
        if (mAesCode != null) {
            stmt.bindString(14, mAesCode);
        }

        String mUserType = entity.mUserType;
        if (mUserType != null) {
            stmt.bindString(15, mUserType);
        }
        stmt.bindLong(16, entity.building_id);

        String building_name = entity.building_name;
        if (building_name != null) {
            stmt.bindString(17, building_name);
        }

        String entrance = entity.entrance;
        if (entrance != null) {
            stmt.bindString(18, entrance);
        }

        String floor = entity.floor;
        if (floor != null) {
            stmt.bindString(19, floor);
        }

        String door = entity.door;
        if (door != null) {
            stmt.bindString(20, door);
        }

        String community_id = entity.community_id;
        if (community_id != null) {
            stmt.bindString(21, community_id);
        }

        String community_name = entity.community_name;
        if (community_name != null) {
            stmt.bindString(22, community_name);
        }

        String status = entity.status;
        if (status != null) {
            stmt.bindString(23, status);
        }
        // expired_timestamps is bound whole as a long; mType, building_id and mKindex are ints and
        // are widened by bindLong.
        stmt.bindLong(24, entity.expired_timestamps);

        String pdev_id = entity.pdev_id;
        if (pdev_id != null) {
            stmt.bindString(25, pdev_id);
        }
        stmt.bindLong(26, entity.mKindex);

        String dkey = entity.dkey;
        if (dkey != null) {
            stmt.bindString(27, dkey);
        }
    }

    /**
     * Overload for a raw Android SQLiteStatement; parameters 1 to 27 carry the same fields in the
     * same order as the DatabaseStatement version.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MyDevice entity) {
        // Same binding as the DatabaseStatement version; both must be kept in step.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String mName = entity.mName;
        if (mName != null) {
            stmt.bindString(2, mName);
        }
        stmt.bindLong(3, entity.mType);

        String mSecret = entity.mSecret;
        if (mSecret != null) {
            stmt.bindString(4, mSecret);
        }

        String mMac = entity.mMac;
        if (mMac != null) {
            stmt.bindString(5, mMac);
        }

        String mPdevId = entity.mPdevId;
        if (mPdevId != null) {
            stmt.bindString(6, mPdevId);
        }

        String mDkey = entity.mDkey;
        if (mDkey != null) {
            stmt.bindString(7, mDkey);
        }

        String mFirmware = entity.mFirmware;
        if (mFirmware != null) {
            stmt.bindString(8, mFirmware);
        }

        String mCategory = entity.mCategory;
        if (mCategory != null) {
            stmt.bindString(9, mCategory);
        }

        String mDeviceType = entity.mDeviceType;
        if (mDeviceType != null) {
            stmt.bindString(10, mDeviceType);
        }

        String secret = entity.secret;
        if (secret != null) {
            stmt.bindString(11, secret);
        }

        String mCreateTime = entity.mCreateTime;
        if (mCreateTime != null) {
            stmt.bindString(12, mCreateTime);
        }

        String mUpdateTime = entity.mUpdateTime;
        if (mUpdateTime != null) {
            stmt.bindString(13, mUpdateTime);
        }

        String mAesCode = entity.mAesCode;
        if (mAesCode != null) {
            stmt.bindString(14, mAesCode);
        }

        String mUserType = entity.mUserType;
        if (mUserType != null) {
            stmt.bindString(15, mUserType);
        }
        stmt.bindLong(16, entity.building_id);

        String building_name = entity.building_name;
        if (building_name != null) {
            stmt.bindString(17, building_name);
        }

        String entrance = entity.entrance;
        if (entrance != null) {
            stmt.bindString(18, entrance);
        }

        String floor = entity.floor;
        if (floor != null) {
            stmt.bindString(19, floor);
        }

        String door = entity.door;
        if (door != null) {
            stmt.bindString(20, door);
        }

        String community_id = entity.community_id;
        if (community_id != null) {
            stmt.bindString(21, community_id);
        }

        String community_name = entity.community_name;
        if (community_name != null) {
            stmt.bindString(22, community_name);
        }

        String status = entity.status;
        if (status != null) {
            stmt.bindString(23, status);
        }
        stmt.bindLong(24, entity.expired_timestamps);

        String pdev_id = entity.pdev_id;
        if (pdev_id != null) {
            stmt.bindString(25, pdev_id);
        }
        stmt.bindLong(26, entity.mKindex);

        String dkey = entity.dkey;
        if (dkey != null) {
            // Parameter 27 is the last. A field added to MyDevice needs a new ordinal, a column in
            // createTable, a binding in both bindValues methods and a line in readEntity.
            stmt.bindString(27, dkey);
        }
    }

    /**
     * Reads only the key column. offset is the index of this entity's first column in the cursor
     * (0 for a plain query on this table), and a NULL _id yields null.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Creates an empty MyDevice and fills it through the three-argument readEntity, so both read
     * paths share one column mapping.
     */
    @Override
    public MyDevice readEntity(Cursor cursor, int offset) {
        MyDevice entity = new MyDevice();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MyDevice entity, int offset) {
        // Column offset+n fills the field of ordinal n; with offset 0, for example, dkey is read
        // from index 26. String columns map SQL NULL back to a null field.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.mName = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        // The NOT NULL integer columns are read with getInt or getLong without an isNull check,
        // since bindValues always writes them.
        entity.mType = cursor.getInt(offset + 2);
        entity.mSecret = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.mMac = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.mPdevId = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.mDkey = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        entity.mFirmware = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
        entity.mCategory = cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);
        entity.mDeviceType = cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9);
        entity.secret = cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10);
        entity.mCreateTime = cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11);
        entity.mUpdateTime = cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12);
        entity.mAesCode = cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13);
        entity.mUserType = cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14);
        entity.building_id = cursor.getInt(offset + 15);
        entity.building_name = cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16);
        entity.entrance = cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17);
        entity.floor = cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18);
        entity.door = cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19);
        entity.community_id = cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20);
        entity.community_name = cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21);
        entity.status = cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22);
        entity.expired_timestamps = cursor.getLong(offset + 23);
        entity.pdev_id = cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24);
        entity.mKindex = cursor.getInt(offset + 25);
        entity.dkey = cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26);
    }

    @Override
    protected final Long updateKeyAfterInsert(MyDevice entity, long rowId) {
        // rowId is the id SQLite returned for the insert. Because _id is INTEGER PRIMARY KEY it
        // equals the stored _id, so writing it into the entity lets a later update or delete match
        // the row.
        entity.setId(rowId);
        // The same value is returned so greenDAO can use it as the key when it attaches the entity
        // to its identity scope.
        return rowId;
    }

    @Override
    public Long getKey(MyDevice entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MyDevice entity) {
        // True once the entity has an id, either set before the insert or written back by
        // updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
