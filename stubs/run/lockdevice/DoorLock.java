/*
 * Stand-in for a door lock (0x33), finger lock (0x35), latch (0x34), access door (0x31) or lift reader (0x32):
 * the state the firmware keeps and its answers to the app's frames (BLE.md §4-§7). Bind frames come on fff1
 * (BIND_AES_KEY), verification on fff2 and commands on fff3 (the lock's dkey); answers are plaintext
 * notifications on the same characteristic.
 */
package lockdevice;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import jake.yang.core.library.utils.log.CoreLogger;

/**
 * Plays a BLE lock's side of the protocol: write routes each frame by characteristic to bindFrame,
 * verifyFrame or commandFrame. Each of these decrypts the frame, answers with the refusal state
 * when refusal returns one, updates the lock's fields and queues replies through answer after
 * REPLY_MS. Binding runs 01, then 2A, which stores 14 key bytes, then 02, which appends 2 bytes to
 * form the 16-byte dkey and sets the id and secret. Door locks, latches and finger locks also send
 * a delayed 01/03 touch answer. A verify frame needs a prior read of the authority characteristic
 * to supply a fresh 5-byte challenge, and every verify attempt uses that challenge up. An open on
 * any category but a latch is undone after RELOCK_MS. The public and package-level methods are
 * synchronized on the lock.
 */
public class DoorLock extends StandInDevice {

    /**
     * The user touches the lock this long after it answered 01/00 (locks 33/34/35 only).
     */
    static final long TOUCH_MS = 1000;
    /**
     * A finger is enrolled this long after the 04/00 prompt.
     */
    static final long ENROL_MS = 1500;
    /**
     * Unlock animation time reported in the 09 and 0A answers.
     */
    static final int MOTOR_MS = 1000;
    /**
     * A door lock (not a latch) locks itself again this long after opening.
     */
    static final long RELOCK_MS = 5000;

    private static final SecureRandom RANDOM = new SecureRandom();

    private byte[] mAes14;
    private byte[] mDkey;
    private byte[] mId;
    private byte[] mSecret;
    private byte[] mChallenge;
    private final Set<Integer> mDisabledKeys = new TreeSet<>();
    private final Set<Integer> mFingerprints = new TreeSet<>();
    private boolean mDoorOpen;
    private int mBattery = 90;
    private int mVolume = 3;
    private boolean mAutoClose = true;
    private boolean mStudied = true;
    private int mDirection;
    private int mOpenCount;

    DoorLock(String mac, int category, int firmware) {
        super(mac, category, firmware);
    }

    /**
     * Makes the lock bound as after a bind (advert config 0x01, advert id = pdev_id): pass the server device's
     * pdev_id (base64 of 8 bytes), dkey (base64 of 16 bytes) and secret (base64 of 2 bytes) unchanged.
     */
    public synchronized DoorLock bind(String pdevId, String dkey, String secret) {
        mId = LockDevices.fromBase64(pdevId);
        mDkey = LockDevices.fromBase64(dkey);
        mSecret = LockDevices.fromBase64(secret);
        mAes14 = Arrays.copyOf(mDkey, 14);
        return this;
    }

    public synchronized boolean isBound() {
        return mDkey != null;
    }

    /**
     * pdev_id as the server writes it (base64), null while unbound.
     */
    public synchronized String getPdevId() {
        return LockDevices.toBase64(mId);
    }

    public synchronized String getDkey() {
        return LockDevices.toBase64(mDkey);
    }

    public synchronized String getSecret() {
        return LockDevices.toBase64(mSecret);
    }

    public synchronized Set<Integer> getDisabledKeys() {
        return new TreeSet<>(mDisabledKeys);
    }

    public synchronized void setKeyDisabled(int kindex, boolean disabled) {
        if (disabled) {
            mDisabledKeys.add(kindex);
        } else {
            mDisabledKeys.remove(kindex);
        }
    }

    public synchronized Set<Integer> getFingerprints() {
        return new TreeSet<>(mFingerprints);
    }

    public synchronized void addFingerprint(int kindex) {
        mFingerprints.add(kindex);
    }

    public synchronized boolean isDoorOpen() {
        return mDoorOpen;
    }

    public synchronized void setDoorOpen(boolean open) {
        mDoorOpen = open;
    }

    /**
     * How many 09 (open) commands the lock carried out.
     */
    public synchronized int getOpenCount() {
        return mOpenCount;
    }

    public synchronized int getBattery() {
        return mBattery;
    }

    public synchronized void setBattery(int battery) {
        mBattery = battery;
    }

    public synchronized int getVolume() {
        return mVolume;
    }

    public synchronized void setVolume(int volume) {
        mVolume = volume;
    }

    /**
     * Latch auto-close (0F); reported as the close-animation byte of the verify answer.
     */
    public synchronized boolean isAutoClose() {
        return mAutoClose;
    }

    public synchronized void setAutoClose(boolean autoClose) {
        mAutoClose = autoClose;
    }

    public synchronized boolean isStudied() {
        return mStudied;
    }

    public synchronized void setStudied(boolean studied) {
        mStudied = studied;
    }

    public synchronized int getDirection() {
        return mDirection;
    }

    public synchronized void setDirection(int direction) {
        mDirection = direction;
    }

    @Override
    synchronized byte[] advert() {
        // 02 01 06 | 10 FF AA BB AA F1 <cat> <fw> <cfg> <id0..id7>, padded to a legacy advert's 31 bytes.
        byte[] record = advertHeader(31, 0x10);
        record[9] = (byte) mCategory;
        record[10] = (byte) mFirmware;
        record[11] = (byte) (isBound() ? 0x01 : 0x02);
        if (mId != null) {
            System.arraycopy(mId, 0, record, 12, 8);
        }
        return record;
    }

    @Override
    synchronized byte[] read(UUID uuid) {
        if (!LockDevices.AUTHORITY.equals(uuid)) {
            return null;
        }
        // A fresh challenge R before each verification.
        mChallenge = new byte[5];
        RANDOM.nextBytes(mChallenge);
        return mChallenge.clone();
    }

    @Override
    synchronized void write(ShadowLockGatt gatt, UUID uuid, byte[] frame) {
        if (LockDevices.BIND.equals(uuid)) {
            bindFrame(gatt, frame);
        } else if (LockDevices.AUTHORITY.equals(uuid)) {
            verifyFrame(gatt, frame);
        } else if (LockDevices.COMMAND.equals(uuid)) {
            commandFrame(gatt, frame);
        }
    }

    private void bindFrame(ShadowLockGatt gatt, byte[] frame) {
        byte[] block = LockDevices.decrypt(LockDevices.bindKey(), frame);
        if (!LockDevices.isValid(block, frame)) {
            CoreLogger.e("lockdevice " + mMac + " fff1: bad frame " + LockDevices.hex(frame));
            return;
        }
        CoreLogger.e("lockdevice " + mMac + " <- fff1 " + LockDevices.hex(block));
        int command = block[1] & 0xFF;
        Integer refused = refusal(command);
        if (refused != null) {
            answer(gatt, LockDevices.BIND, LockDevices.reply(0xAA, command, refused), REPLY_MS);
            return;
        }
        switch (command) {
            case 0x01:
                if (isBound()) {
                    answer(gatt, LockDevices.BIND, LockDevices.reply(0xAA, 0x01, 0x01), REPLY_MS);
                    return;
                }
                answer(gatt, LockDevices.BIND, LockDevices.reply(0xAA, 0x01, 0x00), REPLY_MS);
                // Locks and latches wait for a touch; access doors and lift readers are confirmed in the app.
                if (mCategory == LockDevices.CATEGORY_DOOR_LOCK || mCategory == LockDevices.CATEGORY_LATCH
                        || mCategory == LockDevices.CATEGORY_FINGER_LOCK) {
                    answer(gatt, LockDevices.BIND, LockDevices.reply(0xAA, 0x01, 0x03), REPLY_MS + TOUCH_MS);
                }
                break;
            case 0x2A:
                mAes14 = Arrays.copyOfRange(block, 2, 16);
                answer(gatt, LockDevices.BIND, LockDevices.reply(0xAA, 0x2A, 0x00), REPLY_MS);
                break;
            case 0x02:
                if (mAes14 == null) {
                    answer(gatt, LockDevices.BIND, LockDevices.reply(0xAA, 0x02, 0x01), REPLY_MS);
                    return;
                }
                byte[] dkey = new byte[16];
                System.arraycopy(mAes14, 0, dkey, 0, 14);
                System.arraycopy(block, 2, dkey, 14, 2);
                mDkey = dkey;
                mId = Arrays.copyOfRange(block, 4, 12);
                mSecret = Arrays.copyOfRange(block, 12, 14);
                answer(gatt, LockDevices.BIND, LockDevices.reply(0xAA, 0x02, 0x00), REPLY_MS);
                break;
            default:
                break;
        }
    }

    private void verifyFrame(ShadowLockGatt gatt, byte[] frame) {
        // plain: 03 kindex(2) sect(2) floor 01 R(5) 000000
        byte[] block = LockDevices.decrypt(mDkey, frame);
        CoreLogger.e("lockdevice " + mMac + " <- fff2 " + LockDevices.hex(block));
        int state;
        Integer refused = refusal(0x03);
        if (refused != null) {
            state = refused;
        } else if (block == null) {
            state = 0x0D;
        } else if (block[0] != LockDevices.HEAD || block[1] != 0x03) {
            state = 0x0C;
        } else if (!LockDevices.isValid(block, frame)) {
            state = 0x01;
        } else if (!Arrays.equals(mSecret, Arrays.copyOfRange(block, 4, 6))) {
            state = 0x0D;
        } else if (mChallenge == null || !Arrays.equals(mChallenge, Arrays.copyOfRange(block, 8, 13))) {
            state = 0x0B;
        } else if (mDisabledKeys.contains(LockDevices.uint16(block, 2))) {
            state = 0x06;
        } else {
            state = 0x00;
        }
        mChallenge = null;
        answer(gatt, LockDevices.AUTHORITY, LockDevices.reply(0xAA, 0x03, state, mDoorOpen ? 0x80 : 0x00, mBattery,
                mVolume, mAutoClose ? 0x01 : 0x00, mStudied ? 0x00 : 0x01), REPLY_MS);
    }

    private void commandFrame(ShadowLockGatt gatt, byte[] frame) {
        byte[] block = LockDevices.decrypt(mDkey, frame);
        if (!LockDevices.isValid(block, frame)) {
            CoreLogger.e("lockdevice " + mMac + " fff3: bad frame " + LockDevices.hex(frame));
            return;
        }
        CoreLogger.e("lockdevice " + mMac + " <- fff3 " + LockDevices.hex(block));
        int command = block[1] & 0xFF;
        Integer refused = refusal(command);
        if (refused != null) {
            answer(gatt, LockDevices.COMMAND, LockDevices.reply(0xAA, command, refused), REPLY_MS);
            return;
        }
        switch (command) {
            case 0x09:
                mDoorOpen = true;
                mOpenCount++;
                answer(gatt, LockDevices.COMMAND, LockDevices.reply(0xAA, 0x09, 0x00, MOTOR_MS >> 8, MOTOR_MS & 0xFF), REPLY_MS);
                if (mCategory != LockDevices.CATEGORY_LATCH) {
                    LockDevices.post(new Runnable() {
                        @Override
                        public void run() {
                            setDoorOpen(false);
                        }
                    }, RELOCK_MS);
                }
                break;
            case 0x0A:
                mDoorOpen = false;
                answer(gatt, LockDevices.COMMAND, LockDevices.reply(0xAA, 0x0A, 0x00, MOTOR_MS >> 8, MOTOR_MS & 0xFF), REPLY_MS);
                break;
            case 0x55:
                mAes14 = null;
                mDkey = null;
                mId = null;
                mSecret = null;
                mDisabledKeys.clear();
                mFingerprints.clear();
                answer(gatt, LockDevices.COMMAND, LockDevices.reply(0xAA, 0x55, 0x00), REPLY_MS);
                break;
            case 0x85:
                mStudied = true;
                answer(gatt, LockDevices.COMMAND, LockDevices.reply(0xAA, 0x85, 0x00), REPLY_MS);
                break;
            case 0x05:
                setKeyDisabled(LockDevices.uint16(block, 3), block[2] != 0x01);
                answer(gatt, LockDevices.COMMAND, LockDevices.reply(0xAA, 0x05, 0x00), REPLY_MS);
                break;
            case 0x08:
                mVolume = block[2] & 0xFF;
                answer(gatt, LockDevices.COMMAND, LockDevices.reply(0xAA, 0x08, 0x00), REPLY_MS);
                break;
            case 0x0F:
                mAutoClose = block[2] == 0x01;
                answer(gatt, LockDevices.COMMAND, LockDevices.reply(0xAA, 0x0F, 0x00), REPLY_MS);
                break;
            case 0xA5:
                answer(gatt, LockDevices.COMMAND, LockDevices.reply(0xAA, 0xA5, 0x00, mDirection), REPLY_MS);
                break;
            case 0xB5:
                mDirection = block[8] & 0xFF;
                answer(gatt, LockDevices.COMMAND, LockDevices.reply(0xAA, 0xB5, 0x00), REPLY_MS);
                break;
            case 0x04:
                int finger = LockDevices.uint16(block, 2);
                if (mFingerprints.contains(finger)) {
                    answer(gatt, LockDevices.COMMAND, LockDevices.reply(0xAA, 0x04, 0x02), REPLY_MS);
                    return;
                }
                mFingerprints.add(finger);
                answer(gatt, LockDevices.COMMAND, LockDevices.reply(0xAA, 0x04, 0x00), REPLY_MS);
                answer(gatt, LockDevices.COMMAND, LockDevices.reply(0xAA, 0x04, 0x0A), REPLY_MS + ENROL_MS);
                break;
            case 0x06:
                boolean removed = mFingerprints.remove(LockDevices.uint16(block, 2));
                answer(gatt, LockDevices.COMMAND, LockDevices.reply(0xAA, 0x06, removed ? 0x00 : 0x01), REPLY_MS);
                break;
            default:
                break;
        }
    }
}
