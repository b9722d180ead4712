/*
 * Stand-in for one BLE device the app talks to (a lock or a key fob): what both share. It advertises while in
 * range, is reached through ShadowLockGatt connections, and answers refused steps as configured.
 */
package lockdevice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import jake.yang.core.library.utils.log.CoreLogger;

public abstract class StandInDevice {

    /**
     * Delay of a reply notification after the write that asked for it.
     */
    static final long REPLY_MS = 100;

    final String mMac;
    final int mCategory;
    int mFirmware;
    String mName;
    int mRssi = -50;
    boolean mInRange = true;
    final Map<Integer, Integer> mRefusals = new HashMap<>();
    final List<ShadowLockGatt> mConnections = new CopyOnWriteArrayList<>();

    StandInDevice(String mac, int category, int firmware) {
        mMac = mac;
        mCategory = category;
        mFirmware = firmware;
        mName = firmware + ".0:1.0";
    }

    public String getMac() {
        return mMac;
    }

    public int getCategory() {
        return mCategory;
    }

    public synchronized int getFirmware() {
        return mFirmware;
    }

    /**
     * Device name "lk:hd" (the app stores both halves as versions).
     */
    public synchronized void setName(String name) {
        mName = name;
    }

    public synchronized void setRssi(int rssi) {
        mRssi = rssi;
    }

    /**
     * Out of range: no adverts, and open connections drop (the app sees a disconnect).
     */
    public void setInRange(boolean inRange) {
        synchronized (this) {
            mInRange = inRange;
        }
        if (!inRange) {
            for (ShadowLockGatt gatt : mConnections) {
                gatt.dropConnection();
            }
        }
    }

    /**
     * From now on the device answers the command byte with [AA, command, state] and changes nothing, e.g.
     * refuse(0x01, 0x01) "already bound", refuse(0x55, 0x01) reset failure, refuse(0x02, 0x01) fob failure.
     */
    public synchronized void refuse(int command, int state) {
        mRefusals.put(command, state);
    }

    public synchronized void clearRefusals() {
        mRefusals.clear();
    }

    public boolean isConnected() {
        return !mConnections.isEmpty();
    }

    synchronized boolean isInRange() {
        return mInRange;
    }

    synchronized String name() {
        return mName;
    }

    synchronized int rssi() {
        return mRssi;
    }

    void connected(ShadowLockGatt gatt) {
        mConnections.add(gatt);
    }

    void disconnected(ShadowLockGatt gatt) {
        mConnections.remove(gatt);
    }

    /**
     * Raw scan record as onLeScan hands it to the app (BLE.md §6.0).
     */
    abstract byte[] advert();

    /**
     * Value of a read characteristic, or null when the device has none.
     */
    byte[] read(UUID uuid) {
        return null;
    }

    /**
     * A 17-byte frame the app wrote to uuid.
     */
    abstract void write(ShadowLockGatt gatt, UUID uuid, byte[] frame);

    /**
     * The refused state for a command, or null.
     */
    synchronized Integer refusal(int command) {
        return mRefusals.get(command);
    }

    void answer(ShadowLockGatt gatt, UUID uuid, byte[] value, long delayMs) {
        CoreLogger.e("lockdevice " + mMac + " -> " + uuid.toString().substring(4, 8) + " " + LockDevices.hex(value));
        gatt.notifyLater(uuid, value, delayMs);
    }

    static byte[] advertHeader(int length, int adLength) {
        byte[] record = new byte[length];
        record[0] = 0x02;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) adLength;
        record[4] = (byte) 0xFF;
        record[5] = (byte) 0xAA;
        record[6] = (byte) 0xBB;
        record[7] = (byte) 0xAA;
        record[8] = (byte) 0xF1;
        return record;
    }
}
