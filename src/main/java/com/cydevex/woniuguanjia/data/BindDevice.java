/*
 * Keeps the keys, identity and type flags of one bound lock-type device, and mirrors them to a
 * one-row table through BindDeviceDao. Most named setters change fields and then call
 * updateDatabaseData. That method updates the stored row, first filling this object's null fields
 * from it when this object has no id, or inserts a row when none exists. Many getters fall back to
 * the stored row when their field is null, empty or 0, and cache what they read. Key material
 * arrives as base64 text: the setters keep it raw and as hex, and split each hex key at character
 * 28 into two parts. Changing the lock runs setChangeDoorLock, then either updateDeviceSuccess to
 * commit or replaceMac to roll back, and init clears the object and deletes the stored rows.
 */
package com.cydevex.woniuguanjia.data;

import android.text.TextUtils;

import com.cydevex.woniuguanjia.CoreAccount;
import com.cydevex.woniuguanjia.api.bean.dispatch.ResponseDispatchFingerBean;
import com.cydevex.woniuguanjia.api.bean.dispatch.ResponseDispatchKeyBean;
import com.cydevex.woniuguanjia.greendao.BindDeviceDao;
import com.cydevex.woniuguanjia.greendao.MyDeviceDao;
import com.cydevex.woniuguanjia.sqlite.BindTable;
import com.cydevex.woniuguanjia.sqlite.db.SQLiteDaoFactory;
import com.cydevex.woniuguanjia.utils.Account;
import com.cydevex.woniuguanjia.utils.CoreUtils;
import com.cydevex.woniuguanjia.utils.SyncData;

import jake.yang.core.library.utils.log.CoreLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * 这个类的设计是用来存储绑定的设备上的信息的
 */
public class BindDevice {
    public static final int DOOR_ELECTRICITY = 0x45;  //电池供电锁
    public static final int MEN_SHUAN_ELECTRICITY_HEIGHT = 0x11; //门栓电量高
    public static final int MEN_SHUAN_ELECTRICITY_LOW = 0x12; //门栓电量低
    public static final int MEN_SHUAN_ELECTRICITY_ULTRA_LOW = 0x13;// 门栓电量极低
    private Long id;
    public String mBindName;
    public String mBindMac;
    public String mFirmware;
    public String mCategory;
    /**
     * Fields come in pairs: set() stores the server's base64 text in pdev_id, secret and dkey, and
     * the hex string of the decoded bytes in mPdevId, mSecret and mDkey. The key pairs
     * mKey_pdevId/mKey_PdevId and mKey_secret/mKey_Secret, and the pair
     * community_dkey/community_Dkey, follow the same raw-then-hex split.
     */
    public String mPdevId;
    public int mKindex;
    public String mSecret;
    public String secret;
    public String mDkey;
    public String pdev_id;
    public String dkey;
    public long expired_timestamps;
    public String community_id;
    public String role;
    public String community_name;
    public int building_id;
    public String mUnitName;
    /**
     * keyIndex comes from key responses (ResponseDispatchKeyBean, ResponseDispatchFingerBean,
     * SyncData, KeyDevice) and is kept apart from mKindex, which set() fills; keyIndex() treats 0
     * as unset.
     */
    public int keyIndex;
    public String entrance;
    public String floor;
    public String door;
    public String status;
    public int communityIds;

    /**
     * Starts as an empty list so setBindAppKey(int...) can clear and refill it; the full
     * constructor and setKindex_list replace the reference with the caller's list, which is then
     * shared, not copied.
     */
    public ArrayList<Integer> kindex_list=new ArrayList<>();
    public String building_name;
    public boolean isSupperBluetoothKey;
    /**
     * mAes14 and mAes2 hold the first 28 characters and the rest of mDkey, recomputed whenever
     * set() or setMyDevice() assigns mDkey.
     */
    public String mAes14;
    public String mAes2;
    /**
     * Hold the mac, category and firmware from before setChangeDoorLock, so replaceMac can restore
     * them and updateDeviceSuccess can report the old mac.
     */
    public String mTemporaryMac, mTemporaryCategory, mTemporaryFirmware;
    public String mKey_secret, mKey_pdevId, mKey_Secret, mKey_adev_id, mKey_PdevId, mKeyName, mKeyMac;
    public String mVerificationRandom;
    /**
     * Type flags are derived from mCategory in setMyDevice, setUseAuthorizationCode and
     * updateDeviceSuccess ("31" mIsMenJin, "32" mIsTiKong, "33" mIsDoorLock, "34" mIsMenSuan, "35"
     * mHaveFingerDoorLock). setType writes them directly, so they can disagree with mCategory.
     */
    public boolean mIsAdmin, mHaveFingerDoorLock, mIsDoorLock, mIsMenSuan, mIsMenJin, mIsTiKong, mIsStudy;
    private boolean mDoorState;
    /**
     * volatile, so a value written by setIsBindFailRestart on one thread is seen by
     * isBindFailRestart on another without a lock.
     */
    private volatile boolean mIsBindFail;
    private boolean mIsAuthorized;
    /**
     * Battery value last parsed by setElectricityAndVolume; 0 until the first parse.
     */
    private int mElectricity;
    public String phone;//公共蓝牙类
    public String nickname;//公共蓝牙类
    public String gender;  //公共蓝牙类
    /**
     * Community key set: community_dkey is the base64 text, community_Dkey its hex, and
     * community_aes14/community_aes2 that hex split at character 28.
     */
    public String community_dkey;
    public String community_aes14;
    public String community_aes2;
    public String community_Dkey;

    /**
     * Assigns each argument to the field of the same name as given: nothing is decoded or derived,
     * nothing is written to the database, and the list is stored by reference.
     */
    public BindDevice(Long id, String mBindName, String mBindMac, String mFirmware,
                      String mCategory, String mPdevId, int mKindex, String mSecret,
                      String secret, String mDkey, String pdev_id, String dkey,
                      long expired_timestamps, String community_id, String community_name,
                      int building_id, String mUnitName, String building_name,
                      String entrance, String floor, String door, String status,
                      boolean isSupperBluetoothKey, int keyIndex, String mKeyMac,
                      String mKey_Secret, String mKey_secret, String mKeyName,
                      String mKey_adev_id, String mKey_PdevId, String mKey_pdevId,
                      String mVerificationRandom, boolean mIsAdmin, boolean mDoorState,
                      boolean mHaveFingerDoorLock, boolean mIsDoorLock, boolean mIsMenSuan,
                      boolean mIsMenJin, boolean mIsTiKong, boolean mIsStudy,
                      ArrayList<Integer> kindex_list, String mAes14, String mAes2,
                      String mTemporaryMac, String mTemporaryCategory,
                      String mTemporaryFirmware, boolean mIsBindFail, String phone,
                      String nickname, String gender, int communityIds, String role,
                      boolean mIsAuthorized, String community_aes14, String community_aes2,
                      String community_dkey, String community_Dkey, int mElectricity) {
        this.id = id;
        this.mBindName = mBindName;
        this.mBindMac = mBindMac;
        this.mFirmware = mFirmware;
        this.mCategory = mCategory;
        this.mPdevId = mPdevId;
        this.mKindex = mKindex;
        this.mSecret = mSecret;
        this.secret = secret;
        this.mDkey = mDkey;
        this.pdev_id = pdev_id;
        this.dkey = dkey;
        this.expired_timestamps = expired_timestamps;
        this.community_id = community_id;
        this.community_name = community_name;
        this.building_id = building_id;
        this.mUnitName = mUnitName;
        this.building_name = building_name;
        this.entrance = entrance;
        this.floor = floor;
        this.door = door;
        this.status = status;
        this.isSupperBluetoothKey = isSupperBluetoothKey;
        this.keyIndex = keyIndex;
        this.mKeyMac = mKeyMac;
        this.mKey_Secret = mKey_Secret;
        this.mKey_secret = mKey_secret;
        this.mKeyName = mKeyName;
        this.mKey_adev_id = mKey_adev_id;
        this.mKey_PdevId = mKey_PdevId;
        this.mKey_pdevId = mKey_pdevId;
        this.mVerificationRandom = mVerificationRandom;
        this.mIsAdmin = mIsAdmin;
        this.mDoorState = mDoorState;
        this.mHaveFingerDoorLock = mHaveFingerDoorLock;
        this.mIsDoorLock = mIsDoorLock;
        this.mIsMenSuan = mIsMenSuan;
        this.mIsMenJin = mIsMenJin;
        this.mIsTiKong = mIsTiKong;
        this.mIsStudy = mIsStudy;
        this.kindex_list = kindex_list;
        this.mAes14 = mAes14;
        this.mAes2 = mAes2;
        this.mTemporaryMac = mTemporaryMac;
        this.mTemporaryCategory = mTemporaryCategory;
        this.mTemporaryFirmware = mTemporaryFirmware;
        this.mIsBindFail = mIsBindFail;
        this.phone = phone;
        this.nickname = nickname;
        this.gender = gender;
        this.communityIds = communityIds;
        this.role = role;
        this.mIsAuthorized = mIsAuthorized;
        this.community_aes14 = community_aes14;
        this.community_aes2 = community_aes2;
        this.community_dkey = community_dkey;
        this.community_Dkey = community_Dkey;
        this.mElectricity = mElectricity;
    }

    /**
     * Leaves every field at its Java default except kindex_list, which starts empty; the lazy
     * getters then load missing values from the stored row.
     */
    public BindDevice() {
    }

    /**
     * 设置公共蓝牙钥匙信息
     **/
    public void setSuperBluetoothKey(String phone, String nickname, String gender, String community_dkey, int communityIds, String role) {
        // Marks this object as a community-wide key and hands the key derivation to
        // setSuperBluetoothDkey, which also saves the whole object.
        this.phone = phone;//电话
        this.nickname = nickname;//名称
        this.gender = gender;//性别
        this.communityIds = communityIds;//小区id
        this.role = role;
        this.isSupperBluetoothKey = true;
        setSuperBluetoothDkey(community_dkey, communityIds);
    }

    // 根据小区id动态设置Dkey
    private void setSuperBluetoothDkey(String community_dkey, int communityIds) {
        // Example: communityIds 255 gives "ff", which uuid16 turns into "000000ff00000000". A
        // negative id already yields eight hex characters, such as "ffffffff", so no padding is
        // added.
        String pdev_id = Integer.toHexString(communityIds);
        // This path fixes keyIndex at 1 and stores the padded community id as mKey_PdevId.
        this.keyIndex = 1;
        this.mKey_PdevId = uuid16(pdev_id);//PdevId设置为小区id
        // Decodes the base64 key to hex, then splits it at character 28. A hex string shorter than
        // 28 characters makes substring throw StringIndexOutOfBoundsException before the database
        // write.
        this.community_Dkey = CoreUtils.bytes2HexStr(CoreUtils.base64Decode(community_dkey));
        this.community_dkey = community_dkey;
        this.community_aes14 = community_Dkey.substring(0, 28);
        // mKey_Secret and community_aes2 receive the same tail string.
        this.mKey_Secret = community_aes2 = community_Dkey.substring(28);
        updateDatabaseData();
    }

    // 左侧补0至8位，再追加8个0
    private String uuid16(String pdev) {
        // Adds one "0" for each character missing up to 8. For an input of 8 or more characters
        // the loop body never runs and the input is kept whole; Integer.toHexString never returns
        // more than 8.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 8 - pdev.length(); i++) {
            builder.append("0");
        }
        return builder.append(pdev).append("00000000").toString();
    }
    /** setBindName() 存储设备别名 */
    public void setBindName(String bindName) {
        // init() runs first, so renaming wipes the other binding fields and deletes the stored
        // rows. Only the new name, together with the fields init leaves alone, is then written
        // back.
        init();
        mBindName = bindName;
        updateDatabaseData();
    }

    /** 设置BuildingId */
    public void setBuildingId(int buildingId) {
        building_id = buildingId;
        updateDatabaseData();
    }

    /** 设置门锁别名 */
    public void setDoorLockName(String bindName) {
        // Unlike setBindName, this keeps all other fields and only replaces the name before
        // saving.
        mBindName = bindName;
        updateDatabaseData();
    }

    /**
     * Reads the mIsMenJin/mIsTiKong flags, whereas isMenJin() and isTiKong() test mCategory; the
     * two agree only while the flags were derived from the category.
     */
    public boolean isCommunityDevice() {
        return mIsMenJin || mIsTiKong;
    }

    /** 存储设备信息 */
    public void set(String bindMac, String category, String firmware) {
        // Call this before set(pdevId, ...) so the BindTable row written there carries the mac.
        mBindMac = bindMac;
        mCategory = category;
        mFirmware = firmware;
        updateDatabaseData();
    }

    /** 存储设备类型 */
    public void setType(boolean haveFingerDoorLock, boolean isDoorLock, boolean mIsMenSuan, boolean mIsMenJin, boolean mIsTiKong) {
        this.mHaveFingerDoorLock = haveFingerDoorLock;
        this.mIsDoorLock = isDoorLock;
        this.mIsMenSuan = mIsMenSuan;
        this.mIsMenJin = mIsMenJin;
        this.mIsTiKong = mIsTiKong;
        updateDatabaseData();
    }

    /** 存储绑定设备的密钥信息 */
    public void set(String pdevId, int kindex, String secret, String dkey,String bindname) {
        // Each key arrives as base64 text; both the raw text and the hex of its decoded bytes are
        // kept.
        pdev_id = pdevId;
        mPdevId = CoreUtils.bytes2HexStr(CoreUtils.base64Decode(pdevId));
        mKindex = kindex;
        mSecret = CoreUtils.bytes2HexStr(CoreUtils.base64Decode(secret));
        this.secret = secret;
        mDkey = CoreUtils.bytes2HexStr(CoreUtils.base64Decode(dkey));
        this.dkey = dkey;
        // Example: kindex 1 makes mIsAdmin true; any other value makes it false.
        mIsAdmin = kindex == 1;
        // Needs an mDkey of at least 28 characters, or substring throws. Example: a 32-character
        // hex string gives a 28-character mAes14 and a 4-character mAes2.
        mAes14 = mDkey.substring(0, 28);
        mAes2 = mDkey.substring(28);
        mBindName = bindname;
        // Writes a separate BindTable row with whatever mBindMac holds at this moment, then saves
        // this object as well.
        BindTable bindTable = new BindTable(mBindMac, pdevId, String.valueOf(kindex),secret,dkey,0,bindname);
        SQLiteDaoFactory.create().getBindTableDao().insertOrReplace(bindTable);
        updateDatabaseData();
    }

    /** 从MyDevice复制设备信息 */
    public void setMyDevice(MyDevice data) {
        // Clears this object and deletes the stored row first, so the copy starts from an empty
        // state instead of merging with earlier values.
        init();
        mBindName = data.mName;     //门锁别名
        mBindMac = data.mMac;       //mac地址
        mFirmware = data.mFirmware;
        mCategory = data.mCategory;
        mPdevId = data.mPdevId;
        mKindex = data.mKindex;
        mSecret = data.mSecret;
        secret = data.secret;
        mDkey = data.mDkey;
        // data.mDkey must be non-null and at least 28 characters, or this line throws.
        mAes14 = mDkey.substring(0, 28);
        mAes2 = mDkey.substring(28);
        pdev_id = data.pdev_id;
        dkey = data.dkey;
        // The copied device counts as admin when its kindex is 1.
        mIsAdmin = 1 == data.mKindex;
        mHaveFingerDoorLock = "35".equals(mCategory);
        expired_timestamps = data.expired_timestamps;
        community_id = data.community_id;
        community_name = data.community_name;
        building_id = data.building_id;
        // Recomputes the type flags from the copied category code.
        mIsTiKong = "32".equals(mCategory);
        mIsMenJin = "31".equals(mCategory);
        mIsMenSuan = "34".equals(mCategory);
        mIsDoorLock = "33".equals(mCategory);
        mHaveFingerDoorLock = "35".equals(mCategory);

        building_name = data.building_name;
        entrance = data.entrance;
        floor = data.floor;
        door = data.door;
        status = data.status;
        updateDatabaseData();
    }

    /** 使用授权码的设备 */
    public void setUseAuthorizationCode(String pdId, String dk, String secret, String category) {
        // init() clears this object and deletes the stored rows, but this method never calls
        // updateDatabaseData. The decoded values stay in memory until a later setter saves the
        // object.
        init();
        mPdevId = CoreUtils.bytes2HexStr(CoreUtils.base64Decode(pdId));
        mSecret = CoreUtils.bytes2HexStr(CoreUtils.base64Decode(secret));
        this.secret = secret;
        mDkey = CoreUtils.bytes2HexStr(CoreUtils.base64Decode(dk));
        mKindex = 1;
        pdev_id = pdId;
        dkey = dk;
        // isAuthorized() returns true from here until init() clears the flag.
        mIsAuthorized = true;
        mCategory = category;
        mIsTiKong = "32".equals(mCategory);
        mIsMenJin = "31".equals(mCategory);
        mIsMenSuan = "34".equals(mCategory);
        mIsDoorLock = "33".equals(mCategory);
        mHaveFingerDoorLock = "35".equals(mCategory);
    }

    public boolean isAuthorized() {
        return mIsAuthorized;
    }

    /** init()重置函数比如：当登录其他账号的时候需要把账号信息清除 */
    public void init() {
        this.mIsAuthorized = false;
        this.mBindName = null;
        this.mBindMac = null;
        this.mFirmware = null;
        this.mCategory = null;
        this.mPdevId = null;
        this.mKindex = 1;
        this.mSecret = null;
        this.mDkey = null;
        this.pdev_id = null;
        this.dkey = null;
        this.mAes14 = null;
        this.mAes2 = null;
        this.secret = null;
        this.mIsBindFail = false;
        this.isSupperBluetoothKey = false;
        this.mTemporaryMac = null;
        this.mTemporaryCategory = null;
        this.mTemporaryFirmware = null;
        this.building_name = null;
        this.entrance = null;
        this.floor = null;
        this.door = null;
        BindDeviceDao bindDeviceDao = SQLiteDaoFactory.create().getBindDeviceDao();
        if (bindDeviceDao != null)
            bindDeviceDao.deleteAll();
    }

    /** updateDatabaseData()将数据保存到本地 */
    private void updateDatabaseData() {
        // With no DAO, saving does nothing and reports nothing.
        BindDeviceDao bindDeviceDao = SQLiteDaoFactory.create().getBindDeviceDao();
        if (bindDeviceDao==null)return;
        // greenDAO's unique() returns null when there is no row and throws when more than one row
        // matches, so the table must hold at most one row.
        BindDevice unique = bindDeviceDao.queryBuilder().unique();
        if (unique != null) {
            CoreLogger.e("database:test:database");
            // An object without an id, for example one built with the no-arg constructor, first
            // takes the stored id and any still-null fields. This lets update() target the
            // existing row instead of failing for lack of a key.
            if (id == null) {
                copyUnsetFieldsFrom(unique);
            }
            // Writes every field of this object, overwriting whatever the stored row held,
            // including values saved through other instances.
            bindDeviceDao.update(this);
        } else {
            // No row exists yet, so this object is inserted; with a null id, greenDAO assigns a
            // new key.
            bindDeviceDao.insertOrReplace(this);
        }
    }

    // Fills every null instance field of this object, including id, from the stored row.
    private void copyUnsetFieldsFrom(BindDevice stored) {
        // getDeclaredFields returns only this class's own fields, private ones included; static
        // constants are skipped below.
        for (Field field : BindDevice.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            try {
                field.setAccessible(true);
                // Primitive fields come back boxed and are never null, so ints and booleans are
                // never copied; only null references such as Strings, id and the list are filled.
                // Example: mBindName null here with "Front" stored becomes "Front", while mKindex
                // 0 here stays 0.
                if (field.get(this) == null) field.set(this, field.get(stored));
            } catch (IllegalAccessException ignored) {
            }
        }
    }

    /** 更换设备，保留原来的mac、类型和固件以便恢复 */
    public void setChangeDoorLock(String mbindmac, String mcategory, String frimware) {
        // Saves the current mac, category and firmware before overwriting them. Calling this twice
        // replaces the saved values with the in-between ones, so only one step can be undone.
        mTemporaryMac = mBindMac;
        mTemporaryCategory = mCategory;
        mTemporaryFirmware = mFirmware;
        mBindMac = mbindmac;
        mFirmware = frimware;
        mCategory = mcategory;
        updateDatabaseData();
    }

    public void updateDeviceSuccess() {
        // Finds the MyDevice row whose pdev_id equals the bound device's pdev_id as returned
        // through Account, and copies the new mac, category and firmware into it when one exists.
        MyDeviceDao dao = SQLiteDaoFactory.create().getMyDeviceDao();
        MyDevice myDevice = dao.queryBuilder().where(MyDeviceDao.Properties.Pdev_id.eq(Account.create().getBindDevice().getPdevId())).unique();
        CoreLogger.e("test:updateDevice=" + myDevice);
        if (myDevice != null) {
            myDevice.mMac = mBindMac;
            myDevice.mCategory = mCategory;
            myDevice.mFirmware = mFirmware;
            dao.update(myDevice);
        }
        // Passes the mac from before the change along with the new values; mTemporaryMac is null
        // if setChangeDoorLock was never called.
        CoreAccount.updateDeviceSuccess(mTemporaryMac, mBindMac, mCategory, mFirmware);
        // Recomputes the type flags from the new category before saving.
        mIsTiKong = "32".equals(mCategory);
        mIsMenJin = "31".equals(mCategory);
        mIsMenSuan = "34".equals(mCategory);
        mIsDoorLock = "33".equals(mCategory);
        mHaveFingerDoorLock = "35".equals(mCategory);
        updateDatabaseData();
    }

    /** 恢复temporary mac和Category和Firmware的值，使其还是原来的值 */
    public void replaceMac() {
        // Restores the values saved by setChangeDoorLock; without a prior call, all three fields
        // become null.
        mBindMac = mTemporaryMac;
        mCategory = mTemporaryCategory;
        mFirmware = mTemporaryFirmware;
        updateDatabaseData();
    }

    /** 保存钥匙编号列表 */
    public void setBindAppKey(int... kindexArr) {
        // A null array changes nothing. Calling with no arguments passes an empty array, which
        // clears the list and saves.
        if (kindexArr == null) {
            return;
        }
        kindex_list.clear();
        for (int value : kindexArr) {
            kindex_list.add(value);
        }
        updateDatabaseData();
    }

    /** 保存钥匙编号和adev_id */
    public void setBindAppKey(ResponseDispatchKeyBean data) {
        // A null response is ignored and nothing is saved.
        if (data == null) {
            return;
        }
        keyIndex = data.kindex;
        mKey_adev_id = data.adev_id;
        updateDatabaseData();
    }

    /** 设置钥匙所有者名称 */
    public void setBindAppKeyOwnerName(String keyName) {
        mKeyName = keyName;
        updateDatabaseData();
    }

    /** 以下KEY_XX属性为普通蓝牙类 */
    public void setBindBluetooth(ResponseDispatchKeyBean data) {
        // Unlike the overload above, this has no null check, so data must be non-null. The base64
        // values are kept both raw and as hex.
        keyIndex = data.kindex;
        mKey_Secret = CoreUtils.bytes2HexStr(CoreUtils.base64Decode(data.secret));//保存16进制data.secret
        mKey_secret = data.secret;
        mKey_adev_id = data.adev_id;
        mKey_PdevId = CoreUtils.bytes2HexStr(CoreUtils.base64Decode(data.pdev_id));//保存16进制data.pdev_id
        mKey_pdevId = data.pdev_id;
        // Marks this as an ordinary key, undoing the flag set by setSuperBluetoothKey.
        isSupperBluetoothKey = false;
        updateDatabaseData();
    }

    /**
     * Fills the key and community fields from SyncData but does not save; a later saving setter
     * writes them to the database. The community key split needs at least 28 hex characters.
     */
    public void setBindCommunityBluetoothKey(SyncData data) {
        keyIndex = data.kindex;
        mKey_Secret = CoreUtils.bytes2HexStr(CoreUtils.base64Decode(data.secret));
        mKey_secret = data.secret;
        mKey_adev_id = data.adev_id;
        mKey_PdevId = CoreUtils.bytes2HexStr(CoreUtils.base64Decode(data.pdevId));
        mKey_pdevId = data.pdevId;
        floor = data.floor;
        community_dkey = data.dkey;
        community_Dkey = CoreUtils.bytes2HexStr(CoreUtils.base64Decode(data.dkey));
        community_aes14 = community_Dkey.substring(0, 28);
        community_aes2 = community_Dkey.substring(28);
        isSupperBluetoothKey = false;
    }

    public void setBindFingerKey(ResponseDispatchFingerBean data) {
        // Takes only the index, adev_id and pdev_id; the key secret fields keep their earlier
        // values.
        keyIndex = data.kindex;
        mKey_adev_id = data.adev_id;
        mKey_PdevId = CoreUtils.bytes2HexStr(CoreUtils.base64Decode(data.pdev_id));//保存16进制data.pdev_id
        mKey_pdevId = data.pdev_id;
        updateDatabaseData();
    }

    /** 绑定蓝牙的mac地址 */
    public void setBindBluetoothMac(String mac) {
        mKeyMac = mac;
        updateDatabaseData();
    }

    /** 绑定蓝牙设置别名 */
    public void setBindBluetoothName(String name) {
        mKeyName = name;
        updateDatabaseData();
    }

    /** 对钥匙配对信息的保存 */
    public void setKeyIndex(KeyDevice keyDevice) {
        // Unlike setKeyIndex(int) further down, this overload saves the object.
        keyIndex = keyDevice.kindex;
        updateDatabaseData();
    }

    /** 判断设备是否是门栓 */
    public boolean isMenShuan() {
        return mIsMenSuan;
    }

    /** 判断设备是否是门锁 */
    public boolean isDoorLock() {
        // True for either door-lock flag, that is category "33" or "35" when the flags were
        // derived from the category.
        return mIsDoorLock || mHaveFingerDoorLock;
    }

    //门禁
    public boolean isMenJin() {
        // Tests the category string directly rather than the mIsMenJin flag.
        return "31".equals(mCategory);
    }

    //梯控
    public boolean isTiKong() {
        return "32".equals(mCategory);
    }

    /** 设置门锁松锁信息的值 */
    public void setDoorState(String door_state, String study) {
        // Example: door_state "80" sets mDoorState true; any other value, including null, sets it
        // false. study "00" sets mIsStudy true.
        CoreLogger.e("doorState=" + door_state);
        mDoorState = "80".equals(door_state);
        mIsStudy = "00".equals(study);
        CoreLogger.e("是否已经学习：" + mIsStudy);
        updateDatabaseData();
    }

    /**
     * 获取门锁松锁信息的值
     */
    public boolean isOpenDoorState() {
        return mDoorState;
    }

    /**
     * 设置门锁电量和音量，格式为"电量,音量"
     */
    public void setElectricityAndVolume(String electricity) {
        String[] strings;
        // Null or empty input returns without saving.
        if (TextUtils.isEmpty(electricity)) {
            return;
        }

        // Example: "85,3" sets volume 3 through CoreAccount and mElectricity 85, while "85" alone
        // has one part and only saves. A non-numeric part throws NumberFormatException. The volume
        // is applied before the battery value is parsed, so a bad battery part still leaves the
        // new volume in place.
        strings = electricity.split(",");
        if (strings.length > 1) {
            CoreAccount.create().setVolume(Integer.valueOf(strings[1]));
            mElectricity = Integer.valueOf(strings[0]);
            updateDatabaseData();
        } else {
            updateDatabaseData();
        }
    }

    /**
     * 获取门锁电量数据
     */
    public int getElectricityStrength() {
        // Returns the same field as getMElectricity.
        return mElectricity;
    }

    /**
     * 函数setUnitName()存储单元别名
     */
    public void setUnitName(String unitName) {
        this.mUnitName = unitName;
        updateDatabaseData();
    }

    /**
     * 设置绑定失败后是否需要重启
     */
    public void setIsBindFailRestart(boolean restart) {
        // Saved at once, unlike setMIsBindFail, which only assigns.
        mIsBindFail = restart;
        updateDatabaseData();
    }

    public boolean isBindFailRestart() {
        return mIsBindFail;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMBindName() {
        return this.mBindName;
    }

    public void setMBindName(String mBindName) {
        this.mBindName = mBindName;
    }

    public String getMBindMac() {
        return this.mBindMac;
    }

    public void setMBindMac(String mBindMac) {
        this.mBindMac = mBindMac;
    }

    public String getMFirmware() {
        return this.mFirmware;
    }

    public void setMFirmware(String mFirmware) {
        this.mFirmware = mFirmware;
    }

    public String getMCategory() {
        return this.mCategory;
    }

    public void setMCategory(String mCategory) {
        this.mCategory = mCategory;
    }

    public String getMPdevId() {
        return this.mPdevId;
    }

    public void setMPdevId(String mPdevId) {
        this.mPdevId = mPdevId;
    }

    /**
     * Returns the field as it is, while getKindex reads the stored row when the field is 0.
     */
    public int getMKindex() {
        return this.mKindex;
    }

    public void setMKindex(int mKindex) {
        this.mKindex = mKindex;
    }

    public String getMSecret() {
        return this.mSecret;
    }

    public void setMSecret(String mSecret) {
        this.mSecret = mSecret;
    }

    public String getSecret() {
        return this.secret;
    }

    /**
     * Changes only the raw text; mSecret keeps its old hex value.
     */
    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getMDkey() {
        return this.mDkey;
    }

    public void setMDkey(String mDkey) {
        this.mDkey = mDkey;
    }

    public String getPdev_id() {
        return this.pdev_id;
    }

    public void setPdev_id(String pdev_id) {
        this.pdev_id = pdev_id;
    }

    /**
     * Treats null and "" alike as missing and caches the stored row's dkey in this object; returns
     * whatever the field holds when there is no DAO or no row.
     */
    public String getDkey() {
        if (TextUtils.isEmpty(dkey)) {
            BindDeviceDao dao = SQLiteDaoFactory.create().getBindDeviceDao();
            if (dao != null) {
                BindDevice bindDevice = dao.queryBuilder().unique();
                if (bindDevice != null)
                    dkey = bindDevice.dkey;
            }
        }
        return this.dkey;
    }

    /**
     * Same fallback as getDkey, for the base64 pdev_id; updateDeviceSuccess uses it to find the
     * MyDevice row.
     */
    public String getPdevId() {
        if (TextUtils.isEmpty(pdev_id)) {
            BindDeviceDao dao = SQLiteDaoFactory.create().getBindDeviceDao();
            if (dao != null) {
                BindDevice bindDevice = dao.queryBuilder().unique();
                if (bindDevice != null)
                    pdev_id = bindDevice.pdev_id;
            }
        }
        return this.pdev_id;
    }

    /**
     * 0 counts as unset. After init() mKindex is 1, so the stored row is not consulted.
     */
    public int getKindex() {
        if (mKindex == 0) {
            BindDeviceDao dao = SQLiteDaoFactory.create().getBindDeviceDao();
            if (dao != null) {
                BindDevice bindDevice = dao.queryBuilder().unique();
                if (bindDevice != null)
                    mKindex = bindDevice.mKindex;
            }
        }
        return this.mKindex;
    }

    /**
     * Returns the hex form mPdevId, while getPdevId returns the base64 pdev_id.
     */
    public String getPdId() {
        if (mPdevId == null) {
            BindDeviceDao dao = SQLiteDaoFactory.create().getBindDeviceDao();
            if (dao != null) {
                BindDevice bindDevice = dao.queryBuilder().unique();
                if (bindDevice != null)
                    mPdevId = bindDevice.mPdevId;
            }
        }
        return this.mPdevId;
    }

    /**
     * Only null triggers the lookup; an empty string is returned as it is.
     */
    public String getAes14() {
        if (mAes14 == null) {
            BindDeviceDao dao = SQLiteDaoFactory.create().getBindDeviceDao();
            if (dao != null) {
                BindDevice bindDevice = dao.queryBuilder().unique();
                if (bindDevice != null)
                    mAes14 = bindDevice.mAes14;
            }
        }
        return this.mAes14;
    }

    public String getAes2() {
        if (mAes2 == null) {
            BindDeviceDao dao = SQLiteDaoFactory.create().getBindDeviceDao();
            if (dao != null) {
                BindDevice bindDevice = dao.queryBuilder().unique();
                if (bindDevice != null)
                    mAes2 = bindDevice.mAes2;
            }
        }
        return this.mAes2;
    }

    /**
     * Returns the hex mSecret, reading it from the stored row when it is null.
     */
    public String getSect() {
        if (mSecret == null) {
            BindDeviceDao dao = SQLiteDaoFactory.create().getBindDeviceDao();
            if (dao != null) {
                BindDevice bindDevice = dao.queryBuilder().unique();
                if (bindDevice != null)
                    mSecret = bindDevice.mSecret;
            }
        }
        return this.mSecret;
    }

    public String getVerificationRandom() {
        if (mVerificationRandom == null) {
            BindDeviceDao dao = SQLiteDaoFactory.create().getBindDeviceDao();
            if (dao != null) {
                BindDevice bindDevice = dao.queryBuilder().unique();
                if (bindDevice != null)
                    mVerificationRandom = bindDevice.mVerificationRandom;
            }
        }
        return this.mVerificationRandom;
    }

    /**
     * Saves, whereas setMVerificationRandom only assigns.
     */
    public void setVerificationRandom(String mVerificationRandom) {
        this.mVerificationRandom = mVerificationRandom;
        updateDatabaseData();
    }

    /**
     * Lazy counterpart of getKeyIndex: a 0 field is replaced by the stored keyIndex.
     */
    public int keyIndex() {
        if (keyIndex == 0) {
            BindDeviceDao dao = SQLiteDaoFactory.create().getBindDeviceDao();
            if (dao != null) {
                BindDevice bindDevice = dao.queryBuilder().unique();
                if (bindDevice != null)
                    keyIndex = bindDevice.keyIndex;
            }
        }
        return this.keyIndex;
    }

    /**
     * Returns the hex form; the raw base64 is kept in mKey_secret.
     */
    public String key_Secret() {
        if (mKey_Secret == null) {
            BindDeviceDao dao = SQLiteDaoFactory.create().getBindDeviceDao();
            if (dao != null) {
                BindDevice bindDevice = dao.queryBuilder().unique();
                if (bindDevice != null)
                    mKey_Secret = bindDevice.mKey_Secret;
            }
        }
        return this.mKey_Secret;
    }

    public String key_adev_id() {
        if (mKey_adev_id == null) {
            BindDeviceDao dao = SQLiteDaoFactory.create().getBindDeviceDao();
            if (dao != null) {
                BindDevice bindDevice = dao.queryBuilder().unique();
                if (bindDevice != null)
                    mKey_adev_id = bindDevice.mKey_adev_id;
            }
        }
        return this.mKey_adev_id;
    }

    /**
     * Returns the hex mKey_PdevId, which for a community-wide key is the padded community id built
     * by uuid16.
     */
    public String key_PdevId() {
        if (mKey_PdevId == null) {
            BindDeviceDao dao = SQLiteDaoFactory.create().getBindDeviceDao();
            if (dao != null) {
                BindDevice bindDevice = dao.queryBuilder().unique();
                if (bindDevice != null)
                    mKey_PdevId = bindDevice.mKey_PdevId;
            }
        }
        return this.mKey_PdevId;
    }

    public String keyName() {
        if (mKeyName == null) {
            BindDeviceDao dao = SQLiteDaoFactory.create().getBindDeviceDao();
            if (dao != null) {
                BindDevice bindDevice = dao.queryBuilder().unique();
                if (bindDevice != null)
                    mKeyName = bindDevice.mKeyName;
            }
        }
        return this.mKeyName;
    }

    /**
     * Saves, whereas setMKeyName only assigns.
     */
    public void setKeyName(String mKeyName) {
        this.mKeyName = mKeyName;
        updateDatabaseData();
    }

    public String keyMac() {
        if (mKeyMac == null) {
            BindDeviceDao dao = SQLiteDaoFactory.create().getBindDeviceDao();
            if (dao != null) {
                BindDevice bindDevice = dao.queryBuilder().unique();
                if (bindDevice != null)
                    mKeyMac = bindDevice.mKeyMac;
            }
        }
        return this.mKeyMac;
    }

    /**
     * Changes only the raw dkey: mDkey, mAes14 and mAes2 are not recomputed, and nothing is saved.
     */
    public void setDkey(String dkey) {
        this.dkey = dkey;
    }

    public long getExpired_timestamps() {
        return this.expired_timestamps;
    }

    public void setExpired_timestamps(long expired_timestamps) {
        this.expired_timestamps = expired_timestamps;
    }

    public String getCommunity_id() {
        return this.community_id;
    }

    public void setCommunity_id(String community_id) {
        this.community_id = community_id;
    }

    public String getCommunity_name() {
        return this.community_name;
    }

    public void setCommunity_name(String community_name) {
        this.community_name = community_name;
    }

    public int getBuilding_id() {
        return this.building_id;
    }

    public void setBuilding_id(int building_id) {
        this.building_id = building_id;
    }

    public String getMUnitName() {
        return this.mUnitName;
    }

    public void setMUnitName(String mUnitName) {
        this.mUnitName = mUnitName;
    }

    /**
     * Assigns without saving, unlike setKeyIndex(KeyDevice).
     */
    public void setKeyIndex(int keyIndex) {
        this.keyIndex = keyIndex;
    }

    public String getMKeyMac() {
        return this.mKeyMac;
    }

    public void setMKeyMac(String mKeyMac) {
        this.mKeyMac = mKeyMac;
    }

    public String getMKey_Secret() {
        return this.mKey_Secret;
    }

    public void setMKey_Secret(String mKey_Secret) {
        this.mKey_Secret = mKey_Secret;
    }

    public String getMKey_secret() {
        return this.mKey_secret;
    }

    public void setMKey_secret(String mKey_secret) {
        this.mKey_secret = mKey_secret;
    }

    public String getMKeyName() {
        return this.mKeyName;
    }

    public void setMKeyName(String mKeyName) {
        this.mKeyName = mKeyName;
    }

    public String getMKey_adev_id() {
        return this.mKey_adev_id;
    }

    public void setMKey_adev_id(String mKey_adev_id) {
        this.mKey_adev_id = mKey_adev_id;
    }

    public String getMKey_PdevId() {
        return this.mKey_PdevId;
    }

    public void setMKey_PdevId(String mKey_PdevId) {
        this.mKey_PdevId = mKey_PdevId;
    }

    public String getMKey_pdevId() {
        return this.mKey_pdevId;
    }

    public void setMKey_pdevId(String mKey_pdevId) {
        this.mKey_pdevId = mKey_pdevId;
    }

    public String getMVerificationRandom() {
        return this.mVerificationRandom;
    }

    public void setMVerificationRandom(String mVerificationRandom) {
        this.mVerificationRandom = mVerificationRandom;
    }

    public boolean getMIsAdmin() {
        return this.mIsAdmin;
    }

    public void setMIsAdmin(boolean mIsAdmin) {
        this.mIsAdmin = mIsAdmin;
    }

    public boolean getMDoorState() {
        return this.mDoorState;
    }

    public void setMDoorState(boolean mDoorState) {
        this.mDoorState = mDoorState;
    }

    public boolean getMHaveFingerDoorLock() {
        return this.mHaveFingerDoorLock;
    }

    public void setMHaveFingerDoorLock(boolean mHaveFingerDoorLock) {
        this.mHaveFingerDoorLock = mHaveFingerDoorLock;
    }

    public boolean getMIsDoorLock() {
        return this.mIsDoorLock;
    }

    public void setMIsDoorLock(boolean mIsDoorLock) {
        this.mIsDoorLock = mIsDoorLock;
    }

    public boolean getMIsMenSuan() {
        return this.mIsMenSuan;
    }

    public void setMIsMenSuan(boolean mIsMenSuan) {
        this.mIsMenSuan = mIsMenSuan;
    }

    public boolean getMIsMenJin() {
        return this.mIsMenJin;
    }

    public void setMIsMenJin(boolean mIsMenJin) {
        this.mIsMenJin = mIsMenJin;
    }

    public boolean getMIsTiKong() {
        return this.mIsTiKong;
    }

    public void setMIsTiKong(boolean mIsTiKong) {
        this.mIsTiKong = mIsTiKong;
    }

    public boolean getMIsStudy() {
        return this.mIsStudy;
    }

    public void setMIsStudy(boolean mIsStudy) {
        this.mIsStudy = mIsStudy;
    }

    public String getMAes14() {
        return this.mAes14;
    }

    /**
     * Setting mAes14 or mAes2 directly leaves mDkey unchanged.
     */
    public void setMAes14(String mAes14) {
        this.mAes14 = mAes14;
    }

    public String getMAes2() {
        return this.mAes2;
    }

    public void setMAes2(String mAes2) {
        this.mAes2 = mAes2;
    }

    public String getMTemporaryMac() {
        return this.mTemporaryMac;
    }

    public void setMTemporaryMac(String mTemporaryMac) {
        this.mTemporaryMac = mTemporaryMac;
    }

    public String getMTemporaryCategory() {
        return this.mTemporaryCategory;
    }

    public void setMTemporaryCategory(String mTemporaryCategory) {
        this.mTemporaryCategory = mTemporaryCategory;
    }

    public String getMTemporaryFirmware() {
        return this.mTemporaryFirmware;
    }

    public void setMTemporaryFirmware(String mTemporaryFirmware) {
        this.mTemporaryFirmware = mTemporaryFirmware;
    }

    public boolean getMIsBindFail() {
        return this.mIsBindFail;
    }

    public void setMIsBindFail(boolean mIsBindFail) {
        this.mIsBindFail = mIsBindFail;
    }

    public boolean getMIsAuthorized() {
        return this.mIsAuthorized;
    }

    public void setMIsAuthorized(boolean mIsAuthorized) {
        this.mIsAuthorized = mIsAuthorized;
    }

    public int getMElectricity() {
        return this.mElectricity;
    }

    public void setMElectricity(int mElectricity) {
        this.mElectricity = mElectricity;
    }

    public ArrayList<Integer> getKindex_list() {
        return this.kindex_list;
    }

    /**
     * Replaces the list reference; a null argument makes a later setBindAppKey(int...) throw when
     * it calls clear.
     */
    public void setKindex_list(ArrayList<Integer> kindex_list) {
        this.kindex_list = kindex_list;
    }

    /**
     * No fallback here; keyIndex() reads the stored row when the field is 0.
     */
    public int getKeyIndex() {
        return this.keyIndex;
    }

    public String getBuilding_name() {
        return this.building_name;
    }

    public void setBuilding_name(String building_name) {
        this.building_name = building_name;
    }

    public String getEntrance() {
        return this.entrance;
    }

    public void setEntrance(String entrance) {
        this.entrance = entrance;
    }

    public String getFloor() {
        return this.floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getDoor() {
        return this.door;
    }

    public void setDoor(String door) {
        this.door = door;
    }

    public boolean getIsSupperBluetoothKey() {
        return this.isSupperBluetoothKey;
    }

    /**
     * Only the flag changes; setSuperBluetoothKey and setBindBluetooth also set the key fields
     * that go with it.
     */
    public void setIsSupperBluetoothKey(boolean isSupperBluetoothKey) {
        this.isSupperBluetoothKey = isSupperBluetoothKey;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNickname() {
        return this.nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getGender() {
        return this.gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getRole() {
        return this.role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public int getCommunityIds() {
        return this.communityIds;
    }

    public void setCommunityIds(int communityIds) {
        this.communityIds = communityIds;
    }

    public String getCommunity_aes14() {
        return this.community_aes14;
    }

    public void setCommunity_aes14(String community_aes14) {
        this.community_aes14 = community_aes14;
    }

    public String getCommunity_aes2() {
        return this.community_aes2;
    }

    public void setCommunity_aes2(String community_aes2) {
        this.community_aes2 = community_aes2;
    }

    public String getCommunity_dkey() {
        return this.community_dkey;
    }

    public void setCommunity_dkey(String community_dkey) {
        this.community_dkey = community_dkey;
    }

    public String getCommunity_Dkey() {
        return this.community_Dkey;
    }

    /**
     * Setting community_Dkey here leaves community_aes14 and community_aes2 as they were.
     */
    public void setCommunity_Dkey(String community_Dkey) {
        this.community_Dkey = community_Dkey;
    }

    public String getStatus() {
        return this.status;
    }

    /**
     * status is copied in setMyDevice but is not cleared by init().
     */
    public void setStatus(String status) {
        this.status = status;
    }

}
