/*
 * Maps BindDevice objects to and from rows of the BIND_DEVICE SQLite table for greenDAO's
 * AbstractDao base class. Four things describe the same 58-column layout and must change together
 * when a column is added or moved: the Properties ordinals, the column order in createTable, the
 * 1-based bind indices in both bindValues overloads, and the cursor offsets in both readEntity
 * methods. On write, nullable columns are bound only when non-null, booleans become 1 or 0, and
 * the kindex_list is turned into text by a shared KeyIndexConverter; reads undo each step. The _id
 * column is the key: a null id lets SQLite pick the row id, which updateKeyAfterInsert then stores
 * back in the entity.
 */
package com.cydevex.woniuguanjia.community.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cydevex.woniuguanjia.data.BindDevice;
import com.cydevex.woniuguanjia.utils.KeyIndexConverter;

import java.util.ArrayList;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "BIND_DEVICE".
*/
public class BindDeviceDao extends AbstractDao<BindDevice, Long> {

    /**
     * Table name; createTable and dropTable also spell it out in their own SQL strings, so
     * changing this constant alone does not rename the table they touch.
     */
    public static final String TABLENAME = "BIND_DEVICE";

    /**
     * Properties of entity BindDevice.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, property name, whether it is the primary
         * key, and the column name. The ordinal is the column's position in the cursor row
         * relative to offset, and one less than its bind index in bindValues. Id is the only
         * property flagged as key, and it maps to _id, the column name Android cursor adapters
         * require.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MBindName = new Property(1, String.class, "mBindName", false, "M_BIND_NAME");
        public final static Property MBindMac = new Property(2, String.class, "mBindMac", false, "M_BIND_MAC");
        public final static Property MFirmware = new Property(3, String.class, "mFirmware", false, "M_FIRMWARE");
        public final static Property MCategory = new Property(4, String.class, "mCategory", false, "M_CATEGORY");
        public final static Property MPdevId = new Property(5, String.class, "mPdevId", false, "M_PDEV_ID");
        /**
         * Properties with primitive types (int, long, boolean) map to NOT NULL columns and are
         * always written. Properties typed String or Long may be null and map to nullable columns.
         */
        public final static Property MKindex = new Property(6, int.class, "mKindex", false, "M_KINDEX");
        public final static Property MSecret = new Property(7, String.class, "mSecret", false, "M_SECRET");
        public final static Property Secret = new Property(8, String.class, "secret", false, "SECRET");
        public final static Property MDkey = new Property(9, String.class, "mDkey", false, "M_DKEY");
        public final static Property Pdev_id = new Property(10, String.class, "pdev_id", false, "PDEV_ID");
        public final static Property Dkey = new Property(11, String.class, "dkey", false, "DKEY");
        /**
         * Expired_timestamps is a long property on an INTEGER column, which stores up to 64-bit
         * values, so the full range survives the round trip.
         */
        public final static Property Expired_timestamps = new Property(12, long.class, "expired_timestamps", false, "EXPIRED_TIMESTAMPS");
        public final static Property Community_id = new Property(13, String.class, "community_id", false, "COMMUNITY_ID");
        public final static Property Community_name = new Property(14, String.class, "community_name", false, "COMMUNITY_NAME");
        /**
         * Building_id, KeyIndex, CommunityIds, MKindex and MElectricity are int properties:
         * bindValues widens them to long and readEntity reads them back with getInt.
         */
        public final static Property Building_id = new Property(15, int.class, "building_id", false, "BUILDING_ID");
        public final static Property MUnitName = new Property(16, String.class, "mUnitName", false, "M_UNIT_NAME");
        public final static Property Building_name = new Property(17, String.class, "building_name", false, "BUILDING_NAME");
        public final static Property Entrance = new Property(18, String.class, "entrance", false, "ENTRANCE");
        public final static Property Floor = new Property(19, String.class, "floor", false, "FLOOR");
        public final static Property Door = new Property(20, String.class, "door", false, "DOOR");
        public final static Property Status = new Property(21, String.class, "status", false, "STATUS");
        /**
         * Boolean properties are stored in INTEGER columns as 1 or 0; there is no separate boolean
         * column type in SQLite.
         */
        public final static Property IsSupperBluetoothKey = new Property(22, boolean.class, "isSupperBluetoothKey", false, "IS_SUPPER_BLUETOOTH_KEY");
        public final static Property KeyIndex = new Property(23, int.class, "keyIndex", false, "KEY_INDEX");
        public final static Property MKeyMac = new Property(24, String.class, "mKeyMac", false, "M_KEY_MAC");
        /**
         * MKey_Secret and MKey_secret map to M_KEY__SECRET and M_KEY_SECRET. Because SQLite
         * compares column names without regard to case, the doubled underscore is what keeps the
         * two columns apart. MKey_PdevId/MKey_pdevId and Community_Dkey/Community_dkey follow the
         * same pattern.
         */
        public final static Property MKey_Secret = new Property(25, String.class, "mKey_Secret", false, "M_KEY__SECRET");
        public final static Property MKey_secret = new Property(26, String.class, "mKey_secret", false, "M_KEY_SECRET");
        public final static Property MKeyName = new Property(27, String.class, "mKeyName", false, "M_KEY_NAME");
        public final static Property MKey_adev_id = new Property(28, String.class, "mKey_adev_id", false, "M_KEY_ADEV_ID");
        public final static Property MKey_PdevId = new Property(29, String.class, "mKey_PdevId", false, "M_KEY__PDEV_ID");
        public final static Property MKey_pdevId = new Property(30, String.class, "mKey_pdevId", false, "M_KEY_PDEV_ID");
        public final static Property MVerificationRandom = new Property(31, String.class, "mVerificationRandom", false, "M_VERIFICATION_RANDOM");
        public final static Property MIsAdmin = new Property(32, boolean.class, "mIsAdmin", false, "M_IS_ADMIN");
        public final static Property MDoorState = new Property(33, boolean.class, "mDoorState", false, "M_DOOR_STATE");
        public final static Property MHaveFingerDoorLock = new Property(34, boolean.class, "mHaveFingerDoorLock", false, "M_HAVE_FINGER_DOOR_LOCK");
        public final static Property MIsDoorLock = new Property(35, boolean.class, "mIsDoorLock", false, "M_IS_DOOR_LOCK");
        public final static Property MIsMenSuan = new Property(36, boolean.class, "mIsMenSuan", false, "M_IS_MEN_SUAN");
        public final static Property MIsMenJin = new Property(37, boolean.class, "mIsMenJin", false, "M_IS_MEN_JIN");
        public final static Property MIsTiKong = new Property(38, boolean.class, "mIsTiKong", false, "M_IS_TI_KONG");
        public final static Property MIsStudy = new Property(39, boolean.class, "mIsStudy", false, "M_IS_STUDY");
        /**
         * Declared as String because the column holds text. The entity keeps an
         * ArrayList<Integer>, and kindex_listConverter translates between the two forms.
         */
        public final static Property Kindex_list = new Property(40, String.class, "kindex_list", false, "KINDEX_LIST");
        public final static Property MAes14 = new Property(41, String.class, "mAes14", false, "M_AES14");
        public final static Property MAes2 = new Property(42, String.class, "mAes2", false, "M_AES2");
        public final static Property MTemporaryMac = new Property(43, String.class, "mTemporaryMac", false, "M_TEMPORARY_MAC");
        public final static Property MTemporaryCategory = new Property(44, String.class, "mTemporaryCategory", false, "M_TEMPORARY_CATEGORY");
        public final static Property MTemporaryFirmware = new Property(45, String.class, "mTemporaryFirmware", false, "M_TEMPORARY_FIRMWARE");
        public final static Property MIsBindFail = new Property(46, boolean.class, "mIsBindFail", false, "M_IS_BIND_FAIL");
        public final static Property Phone = new Property(47, String.class, "phone", false, "PHONE");
        public final static Property Nickname = new Property(48, String.class, "nickname", false, "NICKNAME");
        public final static Property Gender = new Property(49, String.class, "gender", false, "GENDER");
        public final static Property CommunityIds = new Property(50, int.class, "communityIds", false, "COMMUNITY_IDS");
        public final static Property Role = new Property(51, String.class, "role", false, "ROLE");
        public final static Property MIsAuthorized = new Property(52, boolean.class, "mIsAuthorized", false, "M_IS_AUTHORIZED");
        public final static Property Community_aes14 = new Property(53, String.class, "community_aes14", false, "COMMUNITY_AES14");
        public final static Property Community_aes2 = new Property(54, String.class, "community_aes2", false, "COMMUNITY_AES2");
        public final static Property Community_dkey = new Property(55, String.class, "community_dkey", false, "COMMUNITY_DKEY");
        public final static Property Community_Dkey = new Property(56, String.class, "community_Dkey", false, "COMMUNITY__DKEY");
        /**
         * Last property, ordinal 57, so a row has 58 columns and the highest bind index used by
         * bindValues is 58.
         */
        public final static Property MElectricity = new Property(57, int.class, "mElectricity", false, "M_ELECTRICITY");
    }

    /**
     * One converter instance serves both bindValues overloads and both readEntity methods. Writing
     * uses convertToDatabaseValue and reading uses convertToEntityProperty. Neither method is
     * called for a null list or a NULL column, because each call site checks for null first.
     */
    private final KeyIndexConverter kindex_listConverter = new KeyIndexConverter();

    /**
     * Passes only the config to the base class, with no DaoSession.
     */
    public BindDeviceDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the session to the base class along with the config.
     */
    public BindDeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS. Calling it on a
        // database that already has the table then does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must follow the Property ordinals, because readEntity reads by
        // position: offset + n is the n-th column listed, counting from 0. _id is INTEGER PRIMARY
        // KEY, so it aliases the SQLite row id and is filled in automatically when inserted as
        // NULL. Primitive properties get NOT NULL, and bindValues always binds them.
        db.execSQL("CREATE TABLE " + constraint + "\"BIND_DEVICE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"M_BIND_NAME\" TEXT," + // 1: mBindName
                "\"M_BIND_MAC\" TEXT," + // 2: mBindMac
                "\"M_FIRMWARE\" TEXT," + // 3: mFirmware
                "\"M_CATEGORY\" TEXT," + // 4: mCategory
                "\"M_PDEV_ID\" TEXT," + // 5: mPdevId
                "\"M_KINDEX\" INTEGER NOT NULL ," + // 6: mKindex
                "\"M_SECRET\" TEXT," + // 7: mSecret
                "\"SECRET\" TEXT," + // 8: secret
                "\"M_DKEY\" TEXT," + // 9: mDkey
                "\"PDEV_ID\" TEXT," + // 10: pdev_id
                "\"DKEY\" TEXT," + // 11: dkey
                "\"EXPIRED_TIMESTAMPS\" INTEGER NOT NULL ," + // 12: expired_timestamps
                "\"COMMUNITY_ID\" TEXT," + // 13: community_id
                "\"COMMUNITY_NAME\" TEXT," + // 14: community_name
                "\"BUILDING_ID\" INTEGER NOT NULL ," + // 15: building_id
                "\"M_UNIT_NAME\" TEXT," + // 16: mUnitName
                "\"BUILDING_NAME\" TEXT," + // 17: building_name
                "\"ENTRANCE\" TEXT," + // 18: entrance
                "\"FLOOR\" TEXT," + // 19: floor
                "\"DOOR\" TEXT," + // 20: door
                "\"STATUS\" TEXT," + // 21: status
                "\"IS_SUPPER_BLUETOOTH_KEY\" INTEGER NOT NULL ," + // 22: isSupperBluetoothKey
                "\"KEY_INDEX\" INTEGER NOT NULL ," + // 23: keyIndex
                "\"M_KEY_MAC\" TEXT," + // 24: mKeyMac
                "\"M_KEY__SECRET\" TEXT," + // 25: mKey_Secret
                "\"M_KEY_SECRET\" TEXT," + // 26: mKey_secret
                "\"M_KEY_NAME\" TEXT," + // 27: mKeyName
                "\"M_KEY_ADEV_ID\" TEXT," + // 28: mKey_adev_id
                "\"M_KEY__PDEV_ID\" TEXT," + // 29: mKey_PdevId
                "\"M_KEY_PDEV_ID\" TEXT," + // 30: mKey_pdevId
                "\"M_VERIFICATION_RANDOM\" TEXT," + // 31: mVerificationRandom
                "\"M_IS_ADMIN\" INTEGER NOT NULL ," + // 32: mIsAdmin
                "\"M_DOOR_STATE\" INTEGER NOT NULL ," + // 33: mDoorState
                "\"M_HAVE_FINGER_DOOR_LOCK\" INTEGER NOT NULL ," + // 34: mHaveFingerDoorLock
                "\"M_IS_DOOR_LOCK\" INTEGER NOT NULL ," + // 35: mIsDoorLock
                "\"M_IS_MEN_SUAN\" INTEGER NOT NULL ," + // 36: mIsMenSuan
                "\"M_IS_MEN_JIN\" INTEGER NOT NULL ," + // 37: mIsMenJin
                "\"M_IS_TI_KONG\" INTEGER NOT NULL ," + // 38: mIsTiKong
                "\"M_IS_STUDY\" INTEGER NOT NULL ," + // 39: mIsStudy
                "\"KINDEX_LIST\" TEXT," + // 40: kindex_list
                "\"M_AES14\" TEXT," + // 41: mAes14
                "\"M_AES2\" TEXT," + // 42: mAes2
                "\"M_TEMPORARY_MAC\" TEXT," + // 43: mTemporaryMac
                "\"M_TEMPORARY_CATEGORY\" TEXT," + // 44: mTemporaryCategory
                "\"M_TEMPORARY_FIRMWARE\" TEXT," + // 45: mTemporaryFirmware
                "\"M_IS_BIND_FAIL\" INTEGER NOT NULL ," + // 46: mIsBindFail
                "\"PHONE\" TEXT," + // 47: phone
                "\"NICKNAME\" TEXT," + // 48: nickname
                "\"GENDER\" TEXT," + // 49: gender
                "\"COMMUNITY_IDS\" INTEGER NOT NULL ," + // 50: communityIds
                "\"ROLE\" TEXT," + // 51: role
                "\"M_IS_AUTHORIZED\" INTEGER NOT NULL ," + // 52: mIsAuthorized
                "\"COMMUNITY_AES14\" TEXT," + // 53: community_aes14
                "\"COMMUNITY_AES2\" TEXT," + // 54: community_aes2
                "\"COMMUNITY_DKEY\" TEXT," + // 55: community_dkey
                "\"COMMUNITY__DKEY\" TEXT," + // 56: community_Dkey
                "\"M_ELECTRICITY\" INTEGER NOT NULL );"); // 57: mElectricity
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // When ifExists is true, IF EXISTS is added, so dropping a table that is not there is not
        // an error. With false, dropping a missing table fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BIND_DEVICE\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement from the entity through greenDAO's DatabaseStatement
     * wrapper. The SQLiteStatement overload below must bind the same values at the same indices.
     * Each bind index is the Property ordinal + 1, because statement parameters start at 1 while
     * ordinals start at 0.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, BindDevice entity) {
        // Clearing first matters because statements are reused across entities. Without it, a
        // nullable field skipped below would keep the value bound for the previous entity instead
        // of becoming NULL.
        stmt.clearBindings();
 
        // A null id is left unbound, so the _id parameter is NULL and SQLite assigns a new row id
        // on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String mBindName = entity.getMBindName();
        if (mBindName != null) {
            stmt.bindString(2, mBindName);
        }
 
        String mBindMac = entity.getMBindMac();
        if (mBindMac != null) {
            stmt.bindString(3, mBindMac);
        }
 
        String mFirmware = entity.getMFirmware();
        if (mFirmware != null) {
            stmt.bindString(4, mFirmware);
        }
 
        String mCategory = entity.getMCategory();
        if (mCategory != null) {
            stmt.bindString(5, mCategory);
        }
 
        String mPdevId = entity.getMPdevId();
        if (mPdevId != null) {
            stmt.bindString(6, mPdevId);
        }
        // Primitive fields are bound with no null check. For example, mKindex has ordinal 6 and
        // goes to index 7; its int value is widened to long by bindLong.
        stmt.bindLong(7, entity.getMKindex());
 
        String mSecret = entity.getMSecret();
        if (mSecret != null) {
            stmt.bindString(8, mSecret);
        }
 
        String secret = entity.getSecret();
        if (secret != null) {
            stmt.bindString(9, secret);
        }
 
        String mDkey = entity.getMDkey();
        if (mDkey != null) {
            stmt.bindString(10, mDkey);
        }
 
        String pdev_id = entity.getPdev_id();
        if (pdev_id != null) {
            stmt.bindString(11, pdev_id);
        }
 
        String dkey = entity.getDkey();
        if (dkey != null) {
            stmt.bindString(12, dkey);
        }
        // expired_timestamps is already a long and is stored unchanged in the INTEGER column at
        // index 13.
        stmt.bindLong(13, entity.getExpired_timestamps());
 
        String community_id = entity.getCommunity_id();
        if (community_id != null) {
            stmt.bindString(14, community_id);
        }
 
        String community_name = entity.getCommunity_name();
        if (community_name != null) {
            stmt.bindString(15, community_name);
        }
        // building_id, ordinal 15, is always bound at index 16, even when its value is 0.
        stmt.bindLong(16, entity.getBuilding_id());
 
        String mUnitName = entity.getMUnitName();
        if (mUnitName != null) {
            stmt.bindString(17, mUnitName);
        }
 
        String building_name = entity.getBuilding_name();
        if (building_name != null) {
            stmt.bindString(18, building_name);
        }
 
        String entrance = entity.getEntrance();
        if (entrance != null) {
            stmt.bindString(19, entrance);
        }
 
        String floor = entity.getFloor();
        if (floor != null) {
            stmt.bindString(20, floor);
        }
 
        String door = entity.getDoor();
        if (door != null) {
            stmt.bindString(21, door);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(22, status);
        }
        // Booleans are stored as 1L or 0L. readEntity turns any non-zero value back into true.
        stmt.bindLong(23, entity.getIsSupperBluetoothKey() ? 1L: 0L);
        // keyIndex is a plain int bound at index 24. Unlike the boolean just before it, it keeps
        // its full numeric value.
        stmt.bindLong(24, entity.getKeyIndex());
 
        String mKeyMac = entity.getMKeyMac();
        if (mKeyMac != null) {
            stmt.bindString(25, mKeyMac);
        }
 
        String mKey_Secret = entity.getMKey_Secret();
        if (mKey_Secret != null) {
            stmt.bindString(26, mKey_Secret);
        }
 
        String mKey_secret = entity.getMKey_secret();
        if (mKey_secret != null) {
            stmt.bindString(27, mKey_secret);
        }
 
        String mKeyName = entity.getMKeyName();
        if (mKeyName != null) {
            stmt.bindString(28, mKeyName);
        }
 
        String mKey_adev_id = entity.getMKey_adev_id();
        if (mKey_adev_id != null) {
            stmt.bindString(29, mKey_adev_id);
        }
 
        String mKey_PdevId = entity.getMKey_PdevId();
        if (mKey_PdevId != null) {
            stmt.bindString(30, mKey_PdevId);
        }
 
        String mKey_pdevId = entity.getMKey_pdevId();
        if (mKey_pdevId != null) {
            stmt.bindString(31, mKey_pdevId);
        }
 
        String mVerificationRandom = entity.getMVerificationRandom();
        if (mVerificationRandom != null) {
            stmt.bindString(32, mVerificationRandom);
        }
        // These eight flags fill indices 33 to 40, matching ordinals 32 to 39, and each is written
        // as 1 or 0.
        stmt.bindLong(33, entity.getMIsAdmin() ? 1L: 0L);
        stmt.bindLong(34, entity.getMDoorState() ? 1L: 0L);
        stmt.bindLong(35, entity.getMHaveFingerDoorLock() ? 1L: 0L);
        stmt.bindLong(36, entity.getMIsDoorLock() ? 1L: 0L);
        stmt.bindLong(37, entity.getMIsMenSuan() ? 1L: 0L);
        stmt.bindLong(38, entity.getMIsMenJin() ? 1L: 0L);
        stmt.bindLong(39, entity.getMIsTiKong() ? 1L: 0L);
        stmt.bindLong(40, entity.getMIsStudy() ? 1L: 0L);
 
        // The list is converted to a single String before binding. A null list leaves index 41
        // NULL, which readEntity turns back into a null list without calling the converter.
        ArrayList<Integer> kindex_list = entity.getKindex_list();
        if (kindex_list != null) {
            stmt.bindString(41, kindex_listConverter.convertToDatabaseValue(kindex_list));
        }
 
        String mAes14 = entity.getMAes14();
        if (mAes14 != null) {
            stmt.bindString(42, mAes14);
        }
 
        String mAes2 = entity.getMAes2();
        if (mAes2 != null) {
            stmt.bindString(43, mAes2);
        }
 
        String mTemporaryMac = entity.getMTemporaryMac();
        if (mTemporaryMac != null) {
            stmt.bindString(44, mTemporaryMac);
        }
 
        String mTemporaryCategory = entity.getMTemporaryCategory();
        if (mTemporaryCategory != null) {
            stmt.bindString(45, mTemporaryCategory);
        }
 
        String mTemporaryFirmware = entity.getMTemporaryFirmware();
        if (mTemporaryFirmware != null) {
            stmt.bindString(46, mTemporaryFirmware);
        }
        stmt.bindLong(47, entity.getMIsBindFail() ? 1L: 0L);
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(48, phone);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(49, nickname);
        }
 
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(50, gender);
        }
        // communityIds, ordinal 50, is bound unconditionally at index 51.
        stmt.bindLong(51, entity.getCommunityIds());
 
        String role = entity.getRole();
        if (role != null) {
            stmt.bindString(52, role);
        }
        stmt.bindLong(53, entity.getMIsAuthorized() ? 1L: 0L);
 
        String community_aes14 = entity.getCommunity_aes14();
        if (community_aes14 != null) {
            stmt.bindString(54, community_aes14);
        }
 
        String community_aes2 = entity.getCommunity_aes2();
        if (community_aes2 != null) {
            stmt.bindString(55, community_aes2);
        }
 
        String community_dkey = entity.getCommunity_dkey();
        if (community_dkey != null) {
            stmt.bindString(56, community_dkey);
        }
 
        String community_Dkey = entity.getCommunity_Dkey();
        if (community_Dkey != null) {
            stmt.bindString(57, community_Dkey);
        }
        // mElectricity, ordinal 57, takes the last index, 58, matching the final column in
        // createTable.
        stmt.bindLong(58, entity.getMElectricity());
    }

    /**
     * Same bindings as the DatabaseStatement overload, used when the base class works with the
     * platform SQLiteStatement directly. A change to one overload has to be copied to the other,
     * or rows would be written differently depending on which statement type the base class uses.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BindDevice entity) {
        // The reused statement must not carry earlier values into NULL columns, so bindings are
        // cleared first here as well.
        stmt.clearBindings();
 
        // As in the other overload, a null id leaves _id unbound so SQLite chooses the row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String mBindName = entity.getMBindName();
        if (mBindName != null) {
            stmt.bindString(2, mBindName);
        }
 
        String mBindMac = entity.getMBindMac();
        if (mBindMac != null) {
            stmt.bindString(3, mBindMac);
        }
 
        String mFirmware = entity.getMFirmware();
        if (mFirmware != null) {
            stmt.bindString(4, mFirmware);
        }
 
        String mCategory = entity.getMCategory();
        if (mCategory != null) {
            stmt.bindString(5, mCategory);
        }
 
        String mPdevId = entity.getMPdevId();
        if (mPdevId != null) {
            stmt.bindString(6, mPdevId);
        }
        // Primitive and boolean fields are bound unconditionally here too, each at ordinal + 1.
        stmt.bindLong(7, entity.getMKindex());
 
        String mSecret = entity.getMSecret();
        if (mSecret != null) {
            stmt.bindString(8, mSecret);
        }
 
        String secret = entity.getSecret();
        if (secret != null) {
            stmt.bindString(9, secret);
        }
 
        String mDkey = entity.getMDkey();
        if (mDkey != null) {
            stmt.bindString(10, mDkey);
        }
 
        String pdev_id = entity.getPdev_id();
        if (pdev_id != null) {
            stmt.bindString(11, pdev_id);
        }
 
        String dkey = entity.getDkey();
        if (dkey != null) {
            stmt.bindString(12, dkey);
        }
        stmt.bindLong(13, entity.getExpired_timestamps());
 
        String community_id = entity.getCommunity_id();
        if (community_id != null) {
            stmt.bindString(14, community_id);
        }
 
        String community_name = entity.getCommunity_name();
        if (community_name != null) {
            stmt.bindString(15, community_name);
        }
        stmt.bindLong(16, entity.getBuilding_id());
 
        String mUnitName = entity.getMUnitName();
        if (mUnitName != null) {
            stmt.bindString(17, mUnitName);
        }
 
        String building_name = entity.getBuilding_name();
        if (building_name != null) {
            stmt.bindString(18, building_name);
        }
 
        String entrance = entity.getEntrance();
        if (entrance != null) {
            stmt.bindString(19, entrance);
        }
 
        String floor = entity.getFloor();
        if (floor != null) {
            stmt.bindString(20, floor);
        }
 
        String door = entity.getDoor();
        if (door != null) {
            stmt.bindString(21, door);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(22, status);
        }
        stmt.bindLong(23, entity.getIsSupperBluetoothKey() ? 1L: 0L);
        stmt.bindLong(24, entity.getKeyIndex());
 
        String mKeyMac = entity.getMKeyMac();
        if (mKeyMac != null) {
            stmt.bindString(25, mKeyMac);
        }
 
        String mKey_Secret = entity.getMKey_Secret();
        if (mKey_Secret != null) {
            stmt.bindString(26, mKey_Secret);
        }
 
        String mKey_secret = entity.getMKey_secret();
        if (mKey_secret != null) {
            stmt.bindString(27, mKey_secret);
        }
 
        String mKeyName = entity.getMKeyName();
        if (mKeyName != null) {
            stmt.bindString(28, mKeyName);
        }
 
        String mKey_adev_id = entity.getMKey_adev_id();
        if (mKey_adev_id != null) {
            stmt.bindString(29, mKey_adev_id);
        }
 
        String mKey_PdevId = entity.getMKey_PdevId();
        if (mKey_PdevId != null) {
            stmt.bindString(30, mKey_PdevId);
        }
 
        String mKey_pdevId = entity.getMKey_pdevId();
        if (mKey_pdevId != null) {
            stmt.bindString(31, mKey_pdevId);
        }
 
        String mVerificationRandom = entity.getMVerificationRandom();
        if (mVerificationRandom != null) {
            stmt.bindString(32, mVerificationRandom);
        }
        stmt.bindLong(33, entity.getMIsAdmin() ? 1L: 0L);
        stmt.bindLong(34, entity.getMDoorState() ? 1L: 0L);
        stmt.bindLong(35, entity.getMHaveFingerDoorLock() ? 1L: 0L);
        stmt.bindLong(36, entity.getMIsDoorLock() ? 1L: 0L);
        stmt.bindLong(37, entity.getMIsMenSuan() ? 1L: 0L);
        stmt.bindLong(38, entity.getMIsMenJin() ? 1L: 0L);
        stmt.bindLong(39, entity.getMIsTiKong() ? 1L: 0L);
        stmt.bindLong(40, entity.getMIsStudy() ? 1L: 0L);
 
        // Uses the same converter field as the other overload, so both paths store identical text
        // for the same list.
        ArrayList<Integer> kindex_list = entity.getKindex_list();
        if (kindex_list != null) {
            stmt.bindString(41, kindex_listConverter.convertToDatabaseValue(kindex_list));
        }
 
        String mAes14 = entity.getMAes14();
        if (mAes14 != null) {
            stmt.bindString(42, mAes14);
        }
 
        String mAes2 = entity.getMAes2();
        if (mAes2 != null) {
            stmt.bindString(43, mAes2);
        }
 
        String mTemporaryMac = entity.getMTemporaryMac();
        if (mTemporaryMac != null) {
            stmt.bindString(44, mTemporaryMac);
        }
 
        String mTemporaryCategory = entity.getMTemporaryCategory();
        if (mTemporaryCategory != null) {
            stmt.bindString(45, mTemporaryCategory);
        }
 
        String mTemporaryFirmware = entity.getMTemporaryFirmware();
        if (mTemporaryFirmware != null) {
            stmt.bindString(46, mTemporaryFirmware);
        }
        stmt.bindLong(47, entity.getMIsBindFail() ? 1L: 0L);
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(48, phone);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(49, nickname);
        }
 
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(50, gender);
        }
        stmt.bindLong(51, entity.getCommunityIds());
 
        String role = entity.getRole();
        if (role != null) {
            stmt.bindString(52, role);
        }
        stmt.bindLong(53, entity.getMIsAuthorized() ? 1L: 0L);
 
        String community_aes14 = entity.getCommunity_aes14();
        if (community_aes14 != null) {
            stmt.bindString(54, community_aes14);
        }
 
        String community_aes2 = entity.getCommunity_aes2();
        if (community_aes2 != null) {
            stmt.bindString(55, community_aes2);
        }
 
        String community_dkey = entity.getCommunity_dkey();
        if (community_dkey != null) {
            stmt.bindString(56, community_dkey);
        }
 
        String community_Dkey = entity.getCommunity_Dkey();
        if (community_Dkey != null) {
            stmt.bindString(57, community_Dkey);
        }
        // Last binding: index 58 for the 58th column.
        stmt.bindLong(58, entity.getMElectricity());
    }

    /**
     * Reads only the key column and returns null when _id is NULL, without building an entity.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor row. It is 0 for a plain query
        // on BIND_DEVICE and larger when these columns follow another table's in a joined result.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BindDevice readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the all-fields constructor, whose parameter order must match
        // the Property ordinals. Nullable columns are checked with isNull first, so NULL becomes
        // null. Primitive columns are read without that check, relying on their NOT NULL
        // constraints. Booleans are read as getShort(...) != 0, and kindex_list text goes through
        // convertToEntityProperty. With offset 0, for example, mIsAdmin comes from column 32 and
        // mElectricity from column 57.
        BindDevice entity = new BindDevice(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mBindName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mBindMac
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mFirmware
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // mCategory
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // mPdevId
            cursor.getInt(offset + 6), // mKindex
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // mSecret
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // secret
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // mDkey
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // pdev_id
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // dkey
            cursor.getLong(offset + 12), // expired_timestamps
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // community_id
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // community_name
            cursor.getInt(offset + 15), // building_id
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // mUnitName
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // building_name
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // entrance
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // floor
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // door
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // status
            cursor.getShort(offset + 22) != 0, // isSupperBluetoothKey
            cursor.getInt(offset + 23), // keyIndex
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // mKeyMac
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // mKey_Secret
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // mKey_secret
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // mKeyName
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // mKey_adev_id
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // mKey_PdevId
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // mKey_pdevId
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // mVerificationRandom
            cursor.getShort(offset + 32) != 0, // mIsAdmin
            cursor.getShort(offset + 33) != 0, // mDoorState
            cursor.getShort(offset + 34) != 0, // mHaveFingerDoorLock
            cursor.getShort(offset + 35) != 0, // mIsDoorLock
            cursor.getShort(offset + 36) != 0, // mIsMenSuan
            cursor.getShort(offset + 37) != 0, // mIsMenJin
            cursor.getShort(offset + 38) != 0, // mIsTiKong
            cursor.getShort(offset + 39) != 0, // mIsStudy
            cursor.isNull(offset + 40) ? null : kindex_listConverter.convertToEntityProperty(cursor.getString(offset + 40)), // kindex_list
            cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41), // mAes14
            cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42), // mAes2
            cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43), // mTemporaryMac
            cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44), // mTemporaryCategory
            cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45), // mTemporaryFirmware
            cursor.getShort(offset + 46) != 0, // mIsBindFail
            cursor.isNull(offset + 47) ? null : cursor.getString(offset + 47), // phone
            cursor.isNull(offset + 48) ? null : cursor.getString(offset + 48), // nickname
            cursor.isNull(offset + 49) ? null : cursor.getString(offset + 49), // gender
            cursor.getInt(offset + 50), // communityIds
            cursor.isNull(offset + 51) ? null : cursor.getString(offset + 51), // role
            cursor.getShort(offset + 52) != 0, // mIsAuthorized
            cursor.isNull(offset + 53) ? null : cursor.getString(offset + 53), // community_aes14
            cursor.isNull(offset + 54) ? null : cursor.getString(offset + 54), // community_aes2
            cursor.isNull(offset + 55) ? null : cursor.getString(offset + 55), // community_dkey
            cursor.isNull(offset + 56) ? null : cursor.getString(offset + 56), // community_Dkey
            cursor.getInt(offset + 57) // mElectricity
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BindDevice entity, int offset) {
        // Overwrites every field of an existing entity from the row, reading columns in the same
        // order as the constructor-based readEntity. The base class can use it to refresh an
        // object in place rather than create a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMBindName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMBindMac(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMFirmware(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMCategory(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMPdevId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // Primitive columns are read without isNull checks, relying on their NOT NULL constraints.
        entity.setMKindex(cursor.getInt(offset + 6));
        entity.setMSecret(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSecret(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMDkey(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPdev_id(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDkey(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        // Read with getLong so the full 64-bit value is kept.
        entity.setExpired_timestamps(cursor.getLong(offset + 12));
        entity.setCommunity_id(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setCommunity_name(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setBuilding_id(cursor.getInt(offset + 15));
        entity.setMUnitName(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setBuilding_name(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setEntrance(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setFloor(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setDoor(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setStatus(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        // Boolean columns are compared against 0, so a stored 1, or any other non-zero value,
        // reads as true.
        entity.setIsSupperBluetoothKey(cursor.getShort(offset + 22) != 0);
        entity.setKeyIndex(cursor.getInt(offset + 23));
        entity.setMKeyMac(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setMKey_Secret(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setMKey_secret(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setMKeyName(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setMKey_adev_id(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setMKey_PdevId(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setMKey_pdevId(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setMVerificationRandom(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setMIsAdmin(cursor.getShort(offset + 32) != 0);
        entity.setMDoorState(cursor.getShort(offset + 33) != 0);
        entity.setMHaveFingerDoorLock(cursor.getShort(offset + 34) != 0);
        entity.setMIsDoorLock(cursor.getShort(offset + 35) != 0);
        entity.setMIsMenSuan(cursor.getShort(offset + 36) != 0);
        entity.setMIsMenJin(cursor.getShort(offset + 37) != 0);
        entity.setMIsTiKong(cursor.getShort(offset + 38) != 0);
        entity.setMIsStudy(cursor.getShort(offset + 39) != 0);
        // A NULL column sets the list to null without calling the converter. Otherwise the stored
        // text is turned back into an ArrayList<Integer>.
        entity.setKindex_list(cursor.isNull(offset + 40) ? null : kindex_listConverter.convertToEntityProperty(cursor.getString(offset + 40)));
        entity.setMAes14(cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41));
        entity.setMAes2(cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42));
        entity.setMTemporaryMac(cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43));
        entity.setMTemporaryCategory(cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44));
        entity.setMTemporaryFirmware(cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45));
        entity.setMIsBindFail(cursor.getShort(offset + 46) != 0);
        entity.setPhone(cursor.isNull(offset + 47) ? null : cursor.getString(offset + 47));
        entity.setNickname(cursor.isNull(offset + 48) ? null : cursor.getString(offset + 48));
        entity.setGender(cursor.isNull(offset + 49) ? null : cursor.getString(offset + 49));
        // communityIds is read with getInt and no isNull check, matching its NOT NULL column.
        entity.setCommunityIds(cursor.getInt(offset + 50));
        entity.setRole(cursor.isNull(offset + 51) ? null : cursor.getString(offset + 51));
        entity.setMIsAuthorized(cursor.getShort(offset + 52) != 0);
        entity.setCommunity_aes14(cursor.isNull(offset + 53) ? null : cursor.getString(offset + 53));
        entity.setCommunity_aes2(cursor.isNull(offset + 54) ? null : cursor.getString(offset + 54));
        entity.setCommunity_dkey(cursor.isNull(offset + 55) ? null : cursor.getString(offset + 55));
        entity.setCommunity_Dkey(cursor.isNull(offset + 56) ? null : cursor.getString(offset + 56));
        // offset + 57 is the last column, so the cursor must supply all 58 columns starting at
        // offset.
        entity.setMElectricity(cursor.getInt(offset + 57));
    }
    
    /**
     * Called after an insert with the row id SQLite assigned. Storing it in the entity lets later
     * updates and deletes target the same row. For example, inserting an entity with a null id
     * into a table whose largest _id is 7 normally yields rowId 8, which then becomes
     * entity.getId().
     */
    @Override
    protected final Long updateKeyAfterInsert(BindDevice entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Tolerates null: returns null both for a null entity and for an entity that has not been
     * inserted yet.
     */
    @Override
    public Long getKey(BindDevice entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BindDevice entity) {
        // Calls getId without a null check, so the entity passed in must not be null. False means
        // the entity has no id yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells the base class that entities may be changed in place, as
        // updateKeyAfterInsert and the three-argument readEntity do through setters.
        return true;
    }
    
}
