/*
 * Maps BindTable objects to rows of BIND_TABLE and back for greenDAO. One column order is shared
 * by every part: the Properties ordinals, the CREATE TABLE column list, the 1-based bind positions
 * in bindValues (ordinal plus one) and the cursor offsets in readEntity (offset plus ordinal).
 * greenDAO calls bindValues when it inserts or updates and readEntity when it loads rows. After an
 * insert it calls updateKeyAfterInsert to put the new row id into the entity. Changing a column
 * means changing all four places together.
 */
package com.cydevex.woniuguanjia.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cydevex.woniuguanjia.sqlite.BindTable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BIND_TABLE": the keys the server returned when a lock was bound; a row is removed
 * once a failed bind has been rolled back on the server. Column order follows the all-args
 * constructor BindTable(id, mac, owner, pdev_id, mKindex, secret, dkey, bindState).
 */
public class BindTableDao extends AbstractDao<BindTable, Long> {

    /**
     * The table name is also written literally in createTable and dropTable, so a rename must
     * change all three.
     */
    public static final String TABLENAME = "BIND_TABLE";

    /**
     * Properties of entity BindTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, property name, primary-key flag and column name;
         * the ordinal is the cursor offset that readEntity adds to its base offset.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Mac = new Property(1, String.class, "mac", false, "MAC");
        public final static Property Owner = new Property(2, String.class, "owner", false, "OWNER");
        public final static Property Pdev_id = new Property(3, String.class, "pdev_id", false, "PDEV_ID");
        /**
         * mKindex is a String in this table, so it is stored as TEXT.
         */
        public final static Property MKindex = new Property(4, String.class, "mKindex", false, "M_KINDEX");
        public final static Property Secret = new Property(5, String.class, "secret", false, "SECRET");
        public final static Property Dkey = new Property(6, String.class, "dkey", false, "DKEY");
        /**
         * The one primitive column: it is always bound and declared NOT NULL, so 0 is stored as 0
         * rather than NULL.
         */
        public final static Property BindState = new Property(7, int.class, "bindState", false, "BIND_STATE");
    }

    public BindTableDao(DaoConfig config) {
        super(config);
    }

    public BindTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, the statement fails if BIND_TABLE already exists;
        // DaoMaster.createAllTables passes its flag through unchanged.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // "_id" is INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite treats it as the rowid and
        // may reuse the id of the highest deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"BIND_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"MAC\" TEXT," + // 1: mac
                "\"OWNER\" TEXT," + // 2: owner
                "\"PDEV_ID\" TEXT," + // 3: pdev_id
                "\"M_KINDEX\" TEXT," + // 4: mKindex
                "\"SECRET\" TEXT," + // 5: secret
                "\"DKEY\" TEXT," + // 6: dkey
                "\"BIND_STATE\" INTEGER NOT NULL );"); // 7: bindState
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BIND_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BindTable entity) {
        // Statements are reused, so bindings are cleared first; a null field is then left
        // unbound and stored as NULL.
        stmt.clearBindings();

        // A null id leaves position 1 unbound, so SQLite picks the rowid on insert;
        // updateKeyAfterInsert then copies it back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String mac = entity.getMac();
        if (mac != null) {
            stmt.bindString(2, mac);
        }

        String owner = entity.getOwner();
        if (owner != null) {
            stmt.bindString(3, owner);
        }

        String pdev_id = entity.getPdev_id();
        if (pdev_id != null) {
            stmt.bindString(4, pdev_id);
        }

        String mKindex = entity.getMKindex();
        if (mKindex != null) {
            stmt.bindString(5, mKindex);
        }

        String secret = entity.getSecret();
        if (secret != null) {
            stmt.bindString(6, secret);
        }

        String dkey = entity.getDkey();
        if (dkey != null) {
            stmt.bindString(7, dkey);
        }
        // Binds position 8, which is ordinal 7 plus one; there is no null check because
        // getBindState returns a primitive.
        stmt.bindLong(8, entity.getBindState());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BindTable entity) {
        // Same binding as the DatabaseStatement version; both must be kept in step.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String mac = entity.getMac();
        if (mac != null) {
            stmt.bindString(2, mac);
        }

        String owner = entity.getOwner();
        if (owner != null) {
            stmt.bindString(3, owner);
        }

        String pdev_id = entity.getPdev_id();
        if (pdev_id != null) {
            stmt.bindString(4, pdev_id);
        }

        String mKindex = entity.getMKindex();
        if (mKindex != null) {
            stmt.bindString(5, mKindex);
        }

        String secret = entity.getSecret();
        if (secret != null) {
            stmt.bindString(6, secret);
        }

        String dkey = entity.getDkey();
        if (dkey != null) {
            stmt.bindString(7, dkey);
        }
        stmt.bindLong(8, entity.getBindState());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column; a NULL _id gives null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public BindTable readEntity(Cursor cursor, int offset) {
        // The arguments follow the all-args constructor order; with offset 3, for example, mac
        // comes from column 4 and bindState from column 10.
        BindTable entity = new BindTable( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mac
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // owner
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // pdev_id
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // mKindex
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // secret
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // dkey
                cursor.getInt(offset + 7) // bindState
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BindTable entity, int offset) {
        // Refills an existing object in place from the same columns as the constructor form; every
        // field is overwritten, and a NULL column becomes null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMac(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOwner(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPdev_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMKindex(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSecret(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDkey(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // bindState has no isNull check because its column is declared NOT NULL.
        entity.setBindState(cursor.getInt(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(BindTable entity, long rowId) {
        // rowId is the id SQLite gave the inserted row; writing it into the entity lets a later
        // update or delete find that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BindTable entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BindTable entity) {
        // Needs a non-null entity, unlike getKey; false means the object has no row id yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO's update() write changed entities back to their row.
        return true;
    }

}
