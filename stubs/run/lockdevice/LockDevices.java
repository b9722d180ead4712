/*
 * Stand-in for the door locks, access doors, lift readers and Bluetooth key fobs the app talks to over BLE.
 * The real devices are not here: this registry holds the devices a run configures, and the shadows
 * ShadowLockAdapter (BluetoothAdapter) and ShadowLockGatt (BluetoothGatt), registered in
 * src/test/resources/robolectric.properties, advertise them and carry the app's frames to them.
 * Protocol: shared/reference/BLE.md. Tests call reset() between runs.
 */
package lockdevice;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.cydevex.woniuguanjia.utils.Constant;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class LockDevices {

    public static final int CATEGORY_ACCESS_DOOR = 0x31;
    public static final int CATEGORY_ELEVATOR = 0x32;
    public static final int CATEGORY_DOOR_LOCK = 0x33;
    public static final int CATEGORY_LATCH = 0x34;
    public static final int CATEGORY_FINGER_LOCK = 0x35;
    public static final int CATEGORY_FOB = 0x22;

    static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    static final UUID BIND = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    static final UUID AUTHORITY = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    static final UUID COMMAND = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
    static final UUID RECORD = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    static final byte HEAD = (byte) 0xAA;

    private static final Map<String, StandInDevice> DEVICES = new LinkedHashMap<>();

    private LockDevices() {
    }

    /**
     * Adds an unbound lock (advert config 0x02). category: CATEGORY_* of a lock (0x31..0x35), firmware: advert byte 10.
     */
    public static synchronized DoorLock addLock(String mac, int category, int firmware) {
        DoorLock lock = new DoorLock(mac, category, firmware);
        DEVICES.put(mac, lock);
        return lock;
    }

    /**
     * Adds a key fob (category 0x22) with no entries, mode 01.
     */
    public static synchronized KeyFob addFob(String mac, int firmware) {
        KeyFob fob = new KeyFob(mac, firmware);
        DEVICES.put(mac, fob);
        return fob;
    }

    public static synchronized DoorLock lock(String mac) {
        return (DoorLock) DEVICES.get(mac);
    }

    public static synchronized KeyFob fob(String mac) {
        return (KeyFob) DEVICES.get(mac);
    }

    /**
     * Takes a device away: it stops advertising and drops its connections.
     */
    public static synchronized void remove(String mac) {
        StandInDevice device = DEVICES.remove(mac);
        if (device != null) {
            device.setInRange(false);
        }
    }

    /**
     * Forgets every device; call between tests.
     */
    public static synchronized void reset() {
        DEVICES.clear();
    }

    static synchronized StandInDevice find(String mac) {
        return DEVICES.get(mac);
    }

    static synchronized List<StandInDevice> devices() {
        return new ArrayList<>(DEVICES.values());
    }

    static void post(Runnable runnable, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMs);
    }

    static byte[] bindKey() {
        return Constant.BIND_AES_KEY;
    }

    /**
     * AES-128-ECB decryption of the first 16 bytes of a 17-byte frame (BLE.md §4.1); null without a key or frame.
     */
    static byte[] decrypt(byte[] key, byte[] frame) {
        if (key == null || frame == null || frame.length != 17) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(frame, 0, 16);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Header AA and the XOR of plain bytes 1..15 equal to the frame's last byte.
     */
    static boolean isValid(byte[] block, byte[] frame) {
        if (block == null || block[0] != HEAD) {
            return false;
        }
        byte code = 0;
        for (int i = 1; i < 16; i++) {
            code ^= block[i];
        }
        return code == frame[16];
    }

    static int uint16(byte[] block, int index) {
        return ((block[index] & 0xFF) << 8) | (block[index + 1] & 0xFF);
    }

    static byte[] fromBase64(String value) {
        return value == null ? null : Base64.decode(value, Base64.DEFAULT);
    }

    static String toBase64(byte[] value) {
        return value == null ? null : Base64.encodeToString(value, Base64.NO_WRAP);
    }

    static String hex(byte[] value) {
        if (value == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : value) {
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }

    static byte[] reply(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }
}
