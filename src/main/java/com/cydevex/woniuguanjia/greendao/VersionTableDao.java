/*
 * Maps VersionTable objects to rows of the SQLite table VERSION_TABLE for greenDAO, keyed by a
 * Long auto-increment id. createTable and dropTable set up the schema. AbstractDao then calls
 * bindValues to write an entity into a statement, readEntity and readKey to rebuild one from a
 * cursor, and updateKeyAfterInsert to copy the new row id into the entity. Column order is shared
 * by the Properties ordinals, the CREATE statement, the bind positions (ordinal plus one) and the
 * cursor offsets, so a column change must be made in all four places.
 */
package com.cydevex.woniuguanjia.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cydevex.woniuguanjia.sqlite.VersionTable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class VersionTableDao extends AbstractDao<VersionTable, Long> {

    public static final String TABLENAME = "VERSION_TABLE";

    /**
     * Properties of entity VersionTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 4 give each column's position in a row, the last argument is the SQL
         * column name, and the true flag marks Id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Mac = new Property(1, String.class, "mac", false, "MAC");
        public final static Property Hd = new Property(2, String.class, "hd", false, "HD");
        public final static Property Lk = new Property(3, String.class, "lk", false, "LK");
        public final static Property Ver = new Property(4, String.class, "ver", false, "VER");
    }

    public VersionTableDao(DaoConfig config) {
        super(config);
    }

    public VersionTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * 创建表
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "VERSION_TABLE"
        // (...), which leaves an existing table in place instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ");
        builder.append(constraint);
        builder.append("\"VERSION_TABLE\"");
        builder.append(" (");
        builder.append("\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,");
        // MAC is UNIQUE, so a second row with the same non-null MAC breaks the constraint and that
        // write fails, while SQLite lets several rows hold a NULL MAC.
        builder.append("\"MAC\" TEXT UNIQUE ,");
        builder.append("\"HD\" TEXT,");
        builder.append("\"LK\" TEXT,");
        builder.append("\"VER\" TEXT");
        builder.append(");");

        db.execSQL(builder.toString());
    }

    /**
     * 删除表
     *
     * @param ifExists 是否存在标示
     */
    public static void dropTable(Database db, boolean ifExists) {
        StringBuilder builder = new StringBuilder();
        builder.append("DROP TABLE ");
        builder.append(ifExists ? "IF EXISTS " : "");
        builder.append("\"VERSION_TABLE\"");

        db.execSQL(builder.toString());
    }


    @Override
    protected final void bindValues(DatabaseStatement statement, VersionTable entity) {

        // A reused statement keeps its earlier bindings, so they are cleared first. A null field
        // is then skipped and stays NULL rather than taking the previous entity's value. A null id
        // leaves _id unbound, so AUTOINCREMENT picks the key. Parameter indexes are 1-based, one
        // above the matching ordinal.
        statement.clearBindings();

        Long id = entity.getId();
        if (null != id) {
            statement.bindLong(1, id);
        }
        String mac = entity.getMac();
        if (null != mac) {
            statement.bindString(2, mac);
        }
        String hd = entity.getHd();
        if (null != hd) {
            statement.bindString(3, hd);
        }
        String lk = entity.getLk();
        if (null != lk) {
            statement.bindString(4, lk);
        }
        String ver = entity.getVer();
        if (null != ver) {
            statement.bindString(5, ver);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement statement, VersionTable entity) {
        // Same binding as the DatabaseStatement overload, for the Android statement type, and the
        // two must stay in step.
        statement.clearBindings();

        Long id = entity.getId();
        if (null != id) {
            statement.bindLong(1, id);
        }
        String mac = entity.getMac();
        if (null != mac) {
            statement.bindString(2, mac);
        }
        String hd = entity.getHd();
        if (null != hd) {
            statement.bindString(3, hd);
        }
        String lk = entity.getLk();
        if (null != lk) {
            statement.bindString(4, lk);
        }
        String ver = entity.getVer();
        if (null != ver) {
            statement.bindString(5, ver);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so column n is read at
        // offset + n, and the key is column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public VersionTable readEntity(Cursor cursor, int offset) {
        // Null columns become null fields, not 0 or empty strings.
        VersionTable entity = new VersionTable(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, VersionTable entity, int offset) {
        // Refills an existing instance in place with the same column mapping.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMac(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setHd(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLk(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setVer(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(VersionTable entity, long rowId) {
        // After an insert that returns row id 12, the entity's id becomes 12, so later updates and
        // deletes find that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(VersionTable entity) {
        // A null entity yields a null key.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(VersionTable entity) {
        // A null id counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }


}
