/*
 * Maps UserTable objects to the six-column USER_TABLE table through greenDAO's AbstractDao, keyed
 * by a nullable Long in _id. Properties, createTable, bindValues (parameter ordinal+1) and the
 * read methods (cursor offset+ordinal) share one column order, and TIMESTAMP is the only NOT NULL
 * column. Unlike MyDeviceDao, fields are reached through getters and setters, and the two-argument
 * readEntity builds the entity with its six-argument constructor. LoginSaveDate looks rows up by
 * Properties.Phone and then updates or inserts them through this DAO.
 */
package com.cydevex.woniuguanjia.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cydevex.woniuguanjia.sqlite.UserTable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER_TABLE": the signed-in account (phone, token, password, nickname).
 */
public class UserTableDao extends AbstractDao<UserTable, Long> {

    public static final String TABLENAME = "USER_TABLE";

    /**
     * Properties of entity UserTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key; it stays null until the row id of the insert is written
         * back.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Phone = new Property(1, String.class, "phone", false, "PHONE");
        public final static Property Token = new Property(2, String.class, "token", false, "TOKEN");
        public final static Property Password = new Property(3, String.class, "password", false, "PASSWORD");
        public final static Property Nickname = new Property(4, String.class, "nickname", false, "NICKNAME");
        /**
         * A primitive long in a NOT NULL INTEGER column, so it is always bound and always read
         * back as a number.
         */
        public final static Property Timestamp = new Property(5, long.class, "timestamp", false, "TIMESTAMP");
    }

    public UserTableDao(DaoConfig config) {
        super(config);
    }

    public UserTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS makes a repeated call a no-op; without it, creating an existing table
        // fails with an SQLite error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"USER_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"PHONE\" TEXT," + // 1: phone
                "\"TOKEN\" TEXT," + // 2: token
                "\"PASSWORD\" TEXT," + // 3: password
                "\"NICKNAME\" TEXT," + // 4: nickname
                "\"TIMESTAMP\" INTEGER NOT NULL );"); // 5: timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Removes the table together with every stored account row.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserTable entity) {
        // Statements are reused, so bindings are cleared first; a null field is then left
        // unbound and stored as NULL.
        stmt.clearBindings();

        // A null id is left unbound so SQLite assigns _id; a set id is bound and used as the key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(2, phone);
        }

        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(3, token);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(4, password);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(5, nickname);
        }
        // Bound without a check because timestamp is a primitive long that matches the NOT NULL
        // column; an unset value is stored as 0.
        stmt.bindLong(6, entity.getTimestamp());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserTable entity) {
        // Same binding as the DatabaseStatement version; both must be kept in step.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(2, phone);
        }

        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(3, token);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(4, password);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(5, nickname);
        }
        stmt.bindLong(6, entity.getTimestamp());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor; a NULL _id returns
        // null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public UserTable readEntity(Cursor cursor, int offset) {
        // Constructor arguments come in ordinal order, from offset+0 to offset+5, and a NULL text
        // column becomes a null argument.
        UserTable entity = new UserTable( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // phone
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // token
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // password
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // nickname
                cursor.getLong(offset + 5) // timestamp
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserTable entity, int offset) {
        // Refills an existing UserTable through its setters, using the same column mapping as the
        // constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPhone(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setToken(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPassword(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNickname(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTimestamp(cursor.getLong(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(UserTable entity, long rowId) {
        // Stores SQLite's row id as the entity id; with _id as INTEGER PRIMARY KEY the two are
        // equal, so later updates find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserTable entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserTable entity) {
        // True once an id has been set or written back after an insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
