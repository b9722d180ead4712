/*
 * Maps KeyDeleteTemporaryTable entities to the KEY_DELETE_TEMPORARY_TABLE table, which has eight
 * columns and is keyed by the SQLite row id in _id. Properties supplies column metadata to query
 * builders, as in the key-binding upsert. The bindValues methods write an entity into a statement
 * in column order, and the readEntity methods rebuild or refill an entity from a cursor. The id is
 * filled from the row id after insert.
 */
package com.cydevex.woniuguanjia.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cydevex.woniuguanjia.sqlite.KeyDeleteTemporaryTable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "KEY_DELETE_TEMPORARY_TABLE".
*/
public class KeyDeleteTemporaryTableDao extends AbstractDao<KeyDeleteTemporaryTable, Long> {

    public static final String TABLENAME = "KEY_DELETE_TEMPORARY_TABLE";

    /**
     * Properties of entity KeyDeleteTemporaryTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property ordinal equals the cursor offset and is one less than the bind index. For
         * example, Pdev_id has ordinal 2, is read at offset+2 and is bound at index 3.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Update_flag = new Property(1, int.class, "update_flag", false, "UPDATE_FLAG");
        public final static Property Pdev_id = new Property(2, String.class, "pdev_id", false, "PDEV_ID");
        public final static Property Kindex = new Property(3, int.class, "kindex", false, "KINDEX");
        public final static Property Adev_id = new Property(4, String.class, "adev_id", false, "ADEV_ID");
        public final static Property Owner = new Property(5, String.class, "owner", false, "OWNER");
        public final static Property Update_time = new Property(6, long.class, "update_time", false, "UPDATE_TIME");
        public final static Property Expired_timestamps = new Property(7, long.class, "expired_timestamps", false, "EXPIRED_TIMESTAMPS");
    }

    public KeyDeleteTemporaryTableDao(DaoConfig config) {
        super(config);
    }
    
    public KeyDeleteTemporaryTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists, "IF NOT EXISTS " is inserted so the call does not fail on a database
        // that already has the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"KEY_DELETE_TEMPORARY_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"UPDATE_FLAG\" INTEGER NOT NULL ," + // 1: update_flag
                "\"PDEV_ID\" TEXT," + // 2: pdev_id
                "\"KINDEX\" INTEGER NOT NULL ," + // 3: kindex
                "\"ADEV_ID\" TEXT," + // 4: adev_id
                "\"OWNER\" TEXT," + // 5: owner
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 6: update_time
                "\"EXPIRED_TIMESTAMPS\" INTEGER NOT NULL );"); // 7: expired_timestamps
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists, "IF EXISTS " makes dropping a missing table a no-op instead of an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"KEY_DELETE_TEMPORARY_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, KeyDeleteTemporaryTable entity) {
        // Statements are reused across entities. Clearing first means a skipped nullable column is
        // bound as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves _id unbound, so SQLite assigns the row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The primitive columns (update_flag, kindex, update_time and expired_timestamps) are
        // bound unconditionally, matching their NOT NULL declarations.
        stmt.bindLong(2, entity.getUpdate_flag());
 
        String pdev_id = entity.getPdev_id();
        if (pdev_id != null) {
            stmt.bindString(3, pdev_id);
        }
        stmt.bindLong(4, entity.getKindex());
 
        String adev_id = entity.getAdev_id();
        if (adev_id != null) {
            stmt.bindString(5, adev_id);
        }
 
        String owner = entity.getOwner();
        if (owner != null) {
            stmt.bindString(6, owner);
        }
        stmt.bindLong(7, entity.getUpdate_time());
        stmt.bindLong(8, entity.getExpired_timestamps());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, KeyDeleteTemporaryTable entity) {
        // Same binding as above, for Android's SQLiteStatement type, with the same index order and
        // null handling.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUpdate_flag());
 
        String pdev_id = entity.getPdev_id();
        if (pdev_id != null) {
            stmt.bindString(3, pdev_id);
        }
        stmt.bindLong(4, entity.getKindex());
 
        String adev_id = entity.getAdev_id();
        if (adev_id != null) {
            stmt.bindString(5, adev_id);
        }
 
        String owner = entity.getOwner();
        if (owner != null) {
            stmt.bindString(6, owner);
        }
        stmt.bindLong(7, entity.getUpdate_time());
        stmt.bindLong(8, entity.getExpired_timestamps());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when _id is NULL, so a row without a key maps to a null Long rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public KeyDeleteTemporaryTable readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order. Nullable text and id columns go
        // through isNull, while NOT NULL numeric columns are read directly.
        KeyDeleteTemporaryTable entity = new KeyDeleteTemporaryTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // update_flag
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // pdev_id
            cursor.getInt(offset + 3), // kindex
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // adev_id
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // owner
            cursor.getLong(offset + 6), // update_time
            cursor.getLong(offset + 7) // expired_timestamps
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, KeyDeleteTemporaryTable entity, int offset) {
        // Refills an existing entity in place, for example when refreshing it, keeping the same
        // object identity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUpdate_flag(cursor.getInt(offset + 1));
        entity.setPdev_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setKindex(cursor.getInt(offset + 3));
        entity.setAdev_id(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setOwner(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUpdate_time(cursor.getLong(offset + 6));
        entity.setExpired_timestamps(cursor.getLong(offset + 7));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(KeyDeleteTemporaryTable entity, long rowId) {
        // Stores the new row id on the entity so it has a key afterwards; an insert that returns
        // row 5 leaves getId() equal to 5.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(KeyDeleteTemporaryTable entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(KeyDeleteTemporaryTable entity) {
        // True only once an id is set, either by insert or by reading a row.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update() on these entities, which the key-binding upsert relies
        // on.
        return true;
    }
    
}
