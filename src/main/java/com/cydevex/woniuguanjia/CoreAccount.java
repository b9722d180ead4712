/*
 * Holds app-wide session state in two forms: a singleton reached through create() that carries UI
 * flags and the playback volume, and static registries shared by every caller. The registries are
 * two listener lists (scan/UI messages and Bluetooth connection changes), a list of open pages
 * wrapped in ObjectBean, and a copy-on-write list of MyDevice entries. Listener and page methods
 * are synchronized on the class. Device methods are not synchronized and rely on the copy-on-write
 * list instead. Sign-out runs in a fixed order: it tears down preferences, the Bluetooth
 * connection, listeners, devices and the database session, and only then finishes pages.
 */
package com.cydevex.woniuguanjia;

import android.bluetooth.BluetoothDevice;
import android.util.ArrayMap;

import com.cydevex.woniuguanjia.activitys.LoginActivity;
import com.cydevex.woniuguanjia.activitys.base.BaseActivity;
import com.cydevex.woniuguanjia.api.bean.get.ResponseGetMyKeyDeviceBean;
import com.cydevex.woniuguanjia.bean.ObjectBean;
import com.cydevex.woniuguanjia.bluetooth.callback.BluetoothConnectChangedCallback;
import com.cydevex.woniuguanjia.bluetooth.callback.BluetoothScanStopCallback;
import com.cydevex.woniuguanjia.data.MyDevice;
import com.cydevex.woniuguanjia.greendao.MyDeviceDao;
import com.cydevex.woniuguanjia.sqlite.db.SQLiteDaoFactory;
import com.cydevex.woniuguanjia.utils.Account;

import jake.yang.core.library.app.Core;
import jake.yang.core.library.bluetooth.CoreBluetooth;
import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.preferences.CoreSP;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class CoreAccount {
    private String mAddUserCommunity;

    private boolean mCommunityBluetoothKey = false;
    private boolean mRead = false;
    private boolean mFirst = false;
    private boolean mFinish = false;
    private boolean mMoveDoorAdmin = false;//是否转让过超级管理员
    private boolean mChangeDevice  = false;
    private boolean mIsClickDevice = false;//是否点击外层列表
    private boolean mIsNoAdminDeleteDevice = false;//非超管滑动删除锁
    private boolean mIsBackSetting = false;//从设置页面点击返回

    public boolean isBackSetting() {
        return mIsBackSetting;
    }

    public boolean isClickDevice() {
        return mIsClickDevice;
    }

    public boolean isNoAdminDeleteDevice() {
        return mIsNoAdminDeleteDevice;
    }

    public void setNoAdminDeleteDevice(boolean mIsNoAdminDeleteDevice) {
        this.mIsNoAdminDeleteDevice = mIsNoAdminDeleteDevice;
    }

    public void setClickDevice(boolean mIsClickDevice) {
        this.mIsClickDevice = mIsClickDevice;
    }

    public void setBackSetting(boolean mIsBackSetting) {
        this.mIsBackSetting = mIsBackSetting;
    }

    /**
     * Scan and UI listeners. They are iterated under the class lock, so a callback that adds or
     * removes a listener from inside updateUIMessage or sendCommand re-enters the lock and changes
     * the ArrayList mid-iteration, which throws ConcurrentModificationException.
     */
    private static volatile ArrayList<BluetoothScanStopCallback> UI_CALLBACK = new ArrayList<>();
    private static volatile ArrayList<BluetoothConnectChangedCallback> CHANGED_CALLBACK = new ArrayList<>();
    /**
     * Open pages in the order addPage saw them. Duplicates are not filtered.
     */
    private static final List<ObjectBean> ACTIVITYS = new ArrayList<>();
    /**
     * Copy-on-write, so loops such as updateDeviceSuccess and clearDevice iterate a snapshot and
     * never throw if the list changes meanwhile.
     */
    private static CopyOnWriteArrayList<MyDevice> DEVICES = new CopyOnWriteArrayList<>(new ArrayList<MyDevice>());

    /**
     * 按pdevId移除第一个匹配的MyDevice
     */
    public static void removeDevice(String pdevId) {
        // Finds only the first device whose mPdevId matches and then stops. A null pdevId matches
        // nothing, but a listed device with a null mPdevId throws.
        for (int i = 0; i < DEVICES.size(); i++) {
            MyDevice device = DEVICES.get(i);
            if (device.mPdevId.equals(pdevId)) {
                DEVICES.remove(device);
                break;
            }
        }
    }

    /**
     * No null check or dedupe. A callback added twice is notified twice, and a null entry would
     * throw in updateBluetoothConnectState, which does not skip nulls.
     */
    public static synchronized void addBluetoothConnectState(BluetoothConnectChangedCallback callback) {
        CHANGED_CALLBACK.add(callback);
    }

    public static synchronized void removeBluetoothConnectState(BluetoothConnectChangedCallback callback) {
        CHANGED_CALLBACK.remove(callback);
    }

    /**
     * Calls each connection listener in registration order, on the caller's thread, while holding
     * the class lock.
     */
    public static synchronized void updateBluetoothConnectState(BluetoothDevice device, boolean isConnect) {
        for (BluetoothConnectChangedCallback callback : CHANGED_CALLBACK) {
            callback.connectChanged(device, isConnect);
        }
    }

    /**
     * Nulls are dropped here, but duplicates are kept.
     */
    public static synchronized void addBluetoothScanDispatchCallback(BluetoothScanStopCallback callback) {
        if (null == callback)
            return;
        UI_CALLBACK.add(callback);
    }

    /**
     * ArrayList.remove drops only the first occurrence, so a callback added twice must be removed
     * twice.
     */
    public static synchronized void removeBluetoothScanDispatchCallback(BluetoothScanStopCallback callback) {
        if (null == callback)
            return;
        UI_CALLBACK.remove(callback);
    }

    /**
     * Fans the update code and text out to every scan listener. The null skip is defensive, since
     * the add method rejects nulls.
     */
    public static synchronized void updateUIMessage(int update, String adds) {
        for (BluetoothScanStopCallback callback : UI_CALLBACK) {
            if (null == callback)
                continue;
            callback.updateUiMessage(update, adds);
        }
    }

    /**
     * Same fan-out as updateUIMessage, but it carries a command code and a JSON payload.
     */
    public static synchronized void sendCommand(int cmd, String json) {
        for (BluetoothScanStopCallback callback : UI_CALLBACK) {
            if (null == callback)
                continue;
            callback.sendCommand(cmd, json);
        }
    }

    /**
     * Drops every listener of both kinds. Pages and devices are left alone; signOut clears them
     * separately.
     */
    public static synchronized void clear() {
        UI_CALLBACK.clear();
        CHANGED_CALLBACK.clear();
    }


    //本地语音播放参数
    private int mVolume;

    public void setVolume(int volume) {
        this.mVolume = volume;
    }

    public boolean isChangeDevice() {
        return mChangeDevice;
    }

    public void setChangeDevice(boolean mChangeDevice) {
        this.mChangeDevice = mChangeDevice;
    }

    /**
     * Rewrites every entry whose mMac equals oldMac, not just the first. For example, two entries
     * with mac "A" and oldMac "A" both get newMac, category and firmware. oldMac must not be null.
     */
    public static void updateDeviceSuccess(String oldMac, String newMac, String category, String firmware) {
        if (DEVICES.size() > 0) {
            for (MyDevice device : DEVICES) {
                 if (oldMac.equals(device.mMac)) {
                     device.mMac = newMac;
                     device.mCategory = category;
                     device.mFirmware = firmware;
                     CoreLogger.e("test:updateDevicemCategory=" + device.mCategory);
                 }
            }
        }
    }

    public void setAddUserCommunity(String communityId) {
        this.mAddUserCommunity = communityId;
    }

    public String getAddUserCommunity() {
        return mAddUserCommunity;
    }

    public void setCommunityBluetoothKey(boolean communityBluetoothKey) {
        this.mCommunityBluetoothKey = communityBluetoothKey;
    }

    public boolean isCommunityBluetoothKey() {
        return mCommunityBluetoothKey;
    }

    public boolean isFirst() {
        return mFirst;
    }

    public void setFirst(boolean first) {
        this.mFirst = first;
    }

    public boolean isRead() {
        return mRead;
    }

    public void setRead(boolean read) {
        this.mRead = read;
    }

    public void setFinish(boolean finish) {
        this.mFinish = finish;
    }

    public boolean isFinish() {
        return mFinish;
    }

    public void setMoveDoorAdmin(boolean moveDoorAdmin) {
        this.mMoveDoorAdmin = moveDoorAdmin;
    }

    public boolean isMoveDoorAdmin() {
        return mMoveDoorAdmin;
    }

    /**
     * The singleton is built on first call through Holder's class initialisation, which the JVM
     * runs once and thread-safely.
     */
    public static CoreAccount create() {
        return Holder.HOLDER;
    }

    public static synchronized <T extends BaseActivity> void addPage(T activity) {
        //校验
        if (null == activity) return;
        // Records the activity's class together with the activity itself, so the finish methods
        // can match by class name later.
        ObjectBean objectBean = new ObjectBean(activity.getClass(), activity);
        ACTIVITYS.add(objectBean);
    }

    /**
     * Matches the page by identity against the stored reference's current target. Entries with a
     * null reference are skipped. It removes and finishes the first match only.
     */
    public static synchronized <T extends BaseActivity> void removePage(T activity) {
        //校验
        if (null == activity) return;
        Iterator<ObjectBean> iterator = ACTIVITYS.iterator();
        while (iterator.hasNext()) {
            ObjectBean objectBean = iterator.next();
            if (null == objectBean.mSoftReference) continue;
            if (activity != objectBean.mSoftReference.get()) continue;
            iterator.remove();
            objectBean.mSoftReference.get().finish();
            objectBean.name = null;
            break;
        }

    }

    /**
     * Tears down in order: optional preference wipe, closing the Bluetooth connection, listeners,
     * devices, bound device, stored phone and database session. With deleteToken, only
     * LoginActivity pages survive. Without it, every page is finished and the list emptied, and
     * preferences other than sp_phone are kept.
     */
    public static synchronized void signOut(boolean deleteToken) {
        if (deleteToken) {
            CoreSP.create().clear();
        }
        // Looks up the CoreBluetooth registered in Core under this key. A null result means there
        // is nothing to close.
        CoreBluetooth core = Core.value("bluetooth =");
        if (null != core) {
            core.closeConnectionDevice();
        }
        clear();
        clearDevice();
        Account.create().getBindDevice().init();
        // This reset matters mainly when deleteToken is false, because then the preferences were
        // not cleared above.
        CoreSP.create().put("sp_phone", null);
        SQLiteDaoFactory.create().signOut();
        if (deleteToken) {
            saveCurrentFinishOther(LoginActivity.class);
        } else {
            Iterator<ObjectBean> iterator = ACTIVITYS.iterator();
            while (iterator.hasNext()) {
                ObjectBean objectBean = iterator.next();
                if (null != objectBean.mSoftReference) {
                    objectBean.mSoftReference.get().finish();
                }
                objectBean.name = null;
            }
            ACTIVITYS.clear();
        }
    }

    /**
     * Same steps as signOut(true), except that the sp_phone key is not separately reset.
     */
    public static synchronized void signOut() {
        CoreSP.create().clear();
        CoreBluetooth core = Core.value("bluetooth =");
        if (null != core) {
            core.closeConnectionDevice();
        }
        clear();
        clearDevice();
        Account.create().getBindDevice().init();
        SQLiteDaoFactory.create().signOut();
        saveCurrentFinishOther(LoginActivity.class);
    }

    /**
     * Keeps only pages whose simple class name matches, and removes, finishes and unnames the
     * rest. For example, with [Main, Login, Settings] and LoginActivity, Main and Settings are
     * finished and [Login] remains. Matching uses simple names, so same-named classes from
     * different packages are all kept.
     */
    public static synchronized void saveCurrentFinishOther(Class<?> clazz) {
        Iterator<ObjectBean> iterator = ACTIVITYS.iterator();
        while (iterator.hasNext()) {
            ObjectBean objectBean = iterator.next();
            if (clazz.getSimpleName().equals(objectBean.name)) continue;
            iterator.remove();
            objectBean.mSoftReference.get().finish();
            objectBean.name = null;
        }
    }

    /**
     * Only the first page with a matching simple name is closed. Other instances of the same class
     * stay open.
     */
    public static synchronized void finishAppointPager(Class<?> clazz) {
        Iterator<ObjectBean> iterator = ACTIVITYS.iterator();
        while (iterator.hasNext()) {
            ObjectBean objectBean = iterator.next();
            if (clazz.getSimpleName().equals(objectBean.name)) {
                iterator.remove();
                objectBean.mSoftReference.get().finish();
                objectBean.name = null;
                break;
            }
        }
    }

    /**
     * Posts to Core's handler rather than running inline, so the runnable always runs later, even
     * when called from that handler's thread.
     */
    public static void runOnUiThread(Runnable runnable) {
        Core.getHandler().post(runnable);
    }

    /**
     * Empties and detaches each device's item list before dropping the devices themselves.
     */
    public static void clearDevice() {
        for (MyDevice device : DEVICES) {
            if (null != device.mItems) {
                device.mItems.clear();
            }
            device.mItems = null;
        }
        DEVICES.clear();
    }


    /**
     * 获取MyDevice
     */
    public static List<MyDevice> getDevices() {
        // Returns the live shared list, not a copy, so callers' edits change the global device
        // state.
        if (null == DEVICES) DEVICES = new CopyOnWriteArrayList<>(new ArrayList<MyDevice>());
        return DEVICES;
    }

    /**
     * 获取本地语音播放参数
     */
    public int getVolume() {
        return mVolume;
    }

    /**
     * 添加ResponseGetMyKeyDeviceBean.DeviceBean
     */
    public static void addDevice(ResponseGetMyKeyDeviceBean.DeviceBean bean) {
        DEVICES.add(new MyDevice(bean));
    }

    /**
     * 添加MyDevice
     */
    public static void addDevice(MyDevice device) {
        DEVICES.add(device);
    }

    /**
     * Replaces the whole device list with the caller's items, then empties the caller's list. A
     * null or empty list leaves DEVICES unchanged rather than clearing it.
     */
    public static void addDevice(List<MyDevice> list) {
        if (null != list && list.size() > 0) {
            DEVICES.clear();
            DEVICES.addAll(list);
            list.clear();
        }
    }

    /**
     * Appends one MyDevice per map key, built from the key and its item list; it does not replace
     * existing devices. Afterwards each item's nested mItems, each list, and the map itself are
     * cleared. The map must not be null.
     */
    public static void addDevice(ArrayMap<String, ArrayList<MyDevice.MyItem>> map) {
        if (map.size() > 0) {
            Set<Map.Entry<String, ArrayList<MyDevice.MyItem>>> set = map.entrySet();
            for (Map.Entry<String, ArrayList<MyDevice.MyItem>> m : set) {
                DEVICES.add(new MyDevice(m.getKey(), m.getValue()));
                ArrayList<MyDevice.MyItem> list = m.getValue();
                if (null != list) {
                    for (MyDevice.MyItem i : list) {
                        if (null != i.mItems) {
                            i.mItems.clear();
                            i.mItems = null;
                        }
                    }
                    list.clear();
                }
            }
            set.clear();
            map.clear();
        }
    }

    /**
     * Unlike addDevice(map), this creates one MyDevice per item, named after item.mName, and
     * appends it. It also saves each one through the DAO when sqlite is true. The map is not
     * cleared, only each item's nested list. Every map value must be non-null.
     */
    public static void addMenJinDevice(ArrayMap<String, ArrayList<MyDevice.MyItem>> map, boolean sqlite) {
        if (map.size() > 0) {
            Set<Map.Entry<String, ArrayList<MyDevice.MyItem>>> set = map.entrySet();
            MyDeviceDao dao = sqlite ? SQLiteDaoFactory.create().getMyDeviceDao() : null;
            for (Map.Entry<String, ArrayList<MyDevice.MyItem>> s : set) {
                for (MyDevice.MyItem item : s.getValue()) {
                    MyDevice myDevice = new MyDevice(item.mName, null);
                    myDevice.setMyDevice(item);
                    if (sqlite && null != dao) dao.save(myDevice);
                    DEVICES.add(myDevice);
                    if (null != item.mItems) {
                        item.mItems.clear();
                        item.mItems = null;
                    }
                }
            }
        }
    }

    /**
     * Initialisation-on-demand holder, which keeps the instance unbuilt until create() first
     * touches it.
     */
    private static class Holder {
        private static final CoreAccount HOLDER = new CoreAccount();
    }
}
