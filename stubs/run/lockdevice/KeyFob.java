/*
 * Stand-in for a Bluetooth key fob (category 0x22): it learns a lock's aes14 (fob 01) and then the key entry
 * (fob 02) on fff1, and switches manual/auto mode (75) on fff3, all under BIND_AES_KEY (BLE.md §6.10-§6.12, §6.15).
 */
package lockdevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import jake.yang.core.library.utils.log.CoreLogger;

public class KeyFob extends StandInDevice {

    private final List<FobEntry> mEntries = new ArrayList<>();
    private byte[] mPendingAes14;
    private int mMode = 0x01;

    KeyFob(String mac, int firmware) {
        super(mac, LockDevices.CATEGORY_FOB, firmware);
    }

    public synchronized List<FobEntry> getEntries() {
        return new ArrayList<>(mEntries);
    }

    /**
     * 01 manual, 02 auto (last 75 command).
     */
    public synchronized int getMode() {
        return mMode;
    }

    @Override
    synchronized byte[] advert() {
        // 02 01 06 | 0E FF AA BB AA F1 22 <fw> <count> <6 bytes of the MAC>, padded to 31 bytes.
        byte[] record = advertHeader(31, 0x0E);
        record[9] = (byte) mCategory;
        record[10] = (byte) mFirmware;
        record[11] = (byte) mEntries.size();
        String[] parts = mMac.split(":");
        for (int i = 0; i < 6; i++) {
            record[12 + i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return record;
    }

    @Override
    synchronized void write(ShadowLockGatt gatt, UUID uuid, byte[] frame) {
        byte[] block = LockDevices.decrypt(LockDevices.bindKey(), frame);
        if (!LockDevices.isValid(block, frame)) {
            CoreLogger.e("lockdevice " + mMac + " fob: bad frame " + LockDevices.hex(frame));
            return;
        }
        CoreLogger.e("lockdevice " + mMac + " <- " + uuid.toString().substring(4, 8) + " " + LockDevices.hex(block));
        int command = block[1] & 0xFF;
        Integer refused = refusal(command);
        if (refused != null) {
            answer(gatt, uuid, LockDevices.reply(0xAA, command, refused), REPLY_MS);
            return;
        }
        if (LockDevices.BIND.equals(uuid) && command == 0x01) {
            mPendingAes14 = Arrays.copyOfRange(block, 2, 16);
            answer(gatt, uuid, LockDevices.reply(0xAA, 0x01, 0x00), REPLY_MS);
        } else if (LockDevices.BIND.equals(uuid) && command == 0x02) {
            // plain: 02 id(8) kindex(2) sect(2) floor type
            if (mPendingAes14 == null) {
                answer(gatt, uuid, LockDevices.reply(0xAA, 0x02, 0x01), REPLY_MS);
                return;
            }
            FobEntry entry = new FobEntry(mPendingAes14, Arrays.copyOfRange(block, 2, 10),
                    LockDevices.uint16(block, 10), Arrays.copyOfRange(block, 12, 14), block[14] & 0xFF, block[15] & 0xFF);
            // One entry per lock: a new key for the same lock replaces the old one.
            for (int i = 0; i < mEntries.size(); i++) {
                if (Arrays.equals(mEntries.get(i).mId, entry.mId)) {
                    mEntries.remove(i);
                    break;
                }
            }
            mEntries.add(entry);
            mPendingAes14 = null;
            answer(gatt, uuid, LockDevices.reply(0xAA, 0x02, 0x00), REPLY_MS);
        } else if (LockDevices.COMMAND.equals(uuid) && command == 0x75) {
            mMode = block[2] & 0xFF;
            answer(gatt, uuid, LockDevices.reply(0xAA, 0x75, 0x00), REPLY_MS);
        }
    }

    /**
     * A key the fob holds for one lock.
     */
    public static class FobEntry {
        final byte[] mAes14;
        final byte[] mId;
        final int mKindex;
        final byte[] mSecret;
        final int mFloor;
        final int mType;

        FobEntry(byte[] aes14, byte[] id, int kindex, byte[] secret, int floor, int type) {
            mAes14 = aes14;
            mId = id;
            mKindex = kindex;
            mSecret = secret;
            mFloor = floor;
            mType = type;
        }

        /**
         * First 14 bytes of the lock's dkey, hex.
         */
        public String getAes14() {
            return LockDevices.hex(mAes14);
        }

        /**
         * Lock id as the server writes pdev_id (base64).
         */
        public String getPdevId() {
            return LockDevices.toBase64(mId);
        }

        public int getKindex() {
            return mKindex;
        }

        public String getSecret() {
            return LockDevices.toBase64(mSecret);
        }

        public int getFloor() {
            return mFloor;
        }

        /**
         * 02 ordinary key, 03 community super key.
         */
        public int getType() {
            return mType;
        }
    }
}
