/*
 * Converts KeyEnableTemporaryTable objects to and from KEY_ENABLE_TEMPORARY_TABLE rows for
 * greenDAO. Nine columns keep one order across the Properties ordinals, the CREATE TABLE list, the
 * bind positions in bindValues (ordinal plus one) and the cursor offsets in readEntity (offset
 * plus ordinal). Four fields are primitives (update_flag, kindex, update_time and
 * expired_timestamps). Their columns are NOT NULL and they are always bound, while id, pdev_id,
 * adev_id, owner and status may be NULL. After an insert, greenDAO calls updateKeyAfterInsert so
 * the entity learns its row id.
 */
package com.cydevex.woniuguanjia.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cydevex.woniuguanjia.sqlite.KeyEnableTemporaryTable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "KEY_ENABLE_TEMPORARY_TABLE": key enable/disable changes not yet sent to the
 * server. Same layout as KEY_DELETE_TEMPORARY_TABLE plus STATUS ("enabled"/"disabled").
 */
public class KeyEnableTemporaryTableDao extends AbstractDao<KeyEnableTemporaryTable, Long> {

    /**
     * The table name is repeated as literal text inside createTable and dropTable.
     */
    public static final String TABLENAME = "KEY_ENABLE_TEMPORARY_TABLE";

    /**
     * Properties of entity KeyEnableTemporaryTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * This is an int in Java, stored as an INTEGER NOT NULL column; KINDEX, UPDATE_TIME and
         * EXPIRED_TIMESTAMPS are the same kind of column.
         */
        public final static Property Update_flag = new Property(1, int.class, "update_flag", false, "UPDATE_FLAG");
        public final static Property Pdev_id = new Property(2, String.class, "pdev_id", false, "PDEV_ID");
        public final static Property Kindex = new Property(3, int.class, "kindex", false, "KINDEX");
        public final static Property Adev_id = new Property(4, String.class, "adev_id", false, "ADEV_ID");
        public final static Property Owner = new Property(5, String.class, "owner", false, "OWNER");
        /**
         * A free text column; this DAO does not check its value.
         */
        public final static Property Status = new Property(6, String.class, "status", false, "STATUS");
        /**
         * These long values are bound with bindLong and read with getLong, so the full 64-bit
         * range is kept.
         */
        public final static Property Update_time = new Property(7, long.class, "update_time", false, "UPDATE_TIME");
        public final static Property Expired_timestamps = new Property(8, long.class, "expired_timestamps", false, "EXPIRED_TIMESTAMPS");
    }

    public KeyEnableTemporaryTableDao(DaoConfig config) {
        super(config);
    }

    public KeyEnableTemporaryTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is a plain INTEGER PRIMARY KEY, which SQLite treats as the rowid, so an insert with
        // a NULL id gets a new rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"KEY_ENABLE_TEMPORARY_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"UPDATE_FLAG\" INTEGER NOT NULL ," + // 1: update_flag
                "\"PDEV_ID\" TEXT," + // 2: pdev_id
                "\"KINDEX\" INTEGER NOT NULL ," + // 3: kindex
                "\"ADEV_ID\" TEXT," + // 4: adev_id
                "\"OWNER\" TEXT," + // 5: owner
                "\"STATUS\" TEXT," + // 6: status
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 7: update_time
                "\"EXPIRED_TIMESTAMPS\" INTEGER NOT NULL );"); // 8: expired_timestamps
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Passing ifExists true makes dropping an absent table a no-op instead of an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"KEY_ENABLE_TEMPORARY_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, KeyEnableTemporaryTable entity) {
        // Statements are reused, so bindings are cleared first; a null field is then left
        // unbound and stored as NULL.
        stmt.clearBindings();

        // id is a Long: null leaves position 1 unbound, so SQLite assigns the row id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Primitive fields are bound unconditionally; a default 0 is stored as 0, never as NULL.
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

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(7, status);
        }
        stmt.bindLong(8, entity.getUpdate_time());
        // Position 9 is ordinal 8 plus one, the last of the nine placeholders.
        stmt.bindLong(9, entity.getExpired_timestamps());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, KeyEnableTemporaryTable entity) {
        // Same binding as the DatabaseStatement version; both must be kept in step.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The positions here must match the DatabaseStatement method exactly: 2 for update_flag, 4
        // for kindex, and 8 and 9 for the two times.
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

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(7, status);
        }
        stmt.bindLong(8, entity.getUpdate_time());
        stmt.bindLong(9, entity.getExpired_timestamps());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of this entity's block of columns; with offset 0
        // that is column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public KeyEnableTemporaryTable readEntity(Cursor cursor, int offset) {
        // Builds a new object through its nine-argument constructor; the nullable columns are
        // checked with isNull, and the four NOT NULL ones are read directly.
        KeyEnableTemporaryTable entity = new KeyEnableTemporaryTable( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // update_flag
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // pdev_id
                cursor.getInt(offset + 3), // kindex
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // adev_id
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // owner
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // status
                cursor.getLong(offset + 7), // update_time
                cursor.getLong(offset + 8) // expired_timestamps
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, KeyEnableTemporaryTable entity, int offset) {
        // Reuses an existing object and overwrites all nine fields from the same offsets as the
        // constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUpdate_flag(cursor.getInt(offset + 1));
        entity.setPdev_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setKindex(cursor.getInt(offset + 3));
        entity.setAdev_id(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setOwner(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStatus(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUpdate_time(cursor.getLong(offset + 7));
        entity.setExpired_timestamps(cursor.getLong(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(KeyEnableTemporaryTable entity, long rowId) {
        // Stores the rowId that SQLite returned, so the entity now has a key and hasKey reports
        // true.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(KeyEnableTemporaryTable entity) {
        // Returns null both for a null entity and for one that has not been inserted yet.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(KeyEnableTemporaryTable entity) {
        // Must not be given null, because it calls getId() directly.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows greenDAO's update() on these rows, not only insert and delete.
        return true;
    }

}
