/*
 * Collects static helpers for an Android app: dialing, location and device-identifier lookup,
 * input checks that report problems by toast, MD5 hashing, hex and Base64 conversion, javax.crypto
 * AES, date formatting, and builders for door-lock Bluetooth frames. Each frame builder
 * concatenates hex text which, once the "AA" prefix is added, must decode to exactly one 16-byte
 * block. It encrypts that block with AES/ECB/NoPadding under either Constant.BIND_AES_KEY or the
 * device's Base64-decoded key. It then appends an XOR checksum of the plaintext through to17Bytes
 * or to16Bytes, giving 17 bytes. The only shared mutable state is the FORMAT formatter and the
 * TIME cache read by get2000Time and getDoorLogTime.
 */
package com.cydevex.woniuguanjia.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.cydevex.woniuguanjia.CoreAccount;
import com.cydevex.woniuguanjia.data.BindDevice;

import jake.yang.core.library.app.Core;
import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.toast.CoreToast;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * @说明: 工具类, 用于统一暴露接口
 */

public class CoreUtils {
    /**
     * Shared formatter for local-time "yyyy-MM-dd HH:mm:ss" text, used by toTime, toTimeStr and
     * through them getTimeStamp and getDoorLogTime.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Cache for get2000Time in seconds; -1 means not yet computed, and once set it is never reset.
     */
    private static long TIME = -1;

    /**
     * 打开拨号界面
     */
    public static void callPhone(String tel) {
        // Both null and "" are rejected with a NullPointerException instead of opening an empty
        // dialer.
        if (TextUtils.isEmpty(tel)) {
            throw new NullPointerException("tel is null.");
        }
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // The activity is started from the application context, not an Activity, and Android
        // requires FLAG_ACTIVITY_NEW_TASK in that case.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Input already carrying the scheme is parsed as is, so "tel:10086" and "10086" both end
        // up as the same tel: URI.
        if (tel.contains("tel:")) {
            intent.setData(Uri.parse(tel));
        } else {
            intent.setData(Uri.parse("tel:" + tel));
        }
        ContextCompat.startActivity(Core.getApplicationContext(), intent, null);
    }

    /**
     * The utility method to check whether GPS switch is open or not .
     *
     * @return true for open, while else for otherwise .
     */
    public static boolean isOpenPosition(Context context) {
        // Returns true when either the GPS or the network provider is enabled, so network-only
        // positioning also counts as open; a missing service or any exception yields false.
        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            try {
                boolean enabled = locationManager
                        .isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean enabled2 = locationManager
                        .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                return enabled || enabled2;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    /**
     * Operate GPS
     */
    public static void openGPS(Context context) {
        // Sends a broadcast aimed at the system settings widget provider; any failure to build or
        // send the PendingIntent is printed and swallowed, so callers get no signal of failure.
        Intent poke = new Intent();
        poke.setClassName("com.android.settings",
                "com.android.settings.widget.SettingsAppWidgetProvider");
        poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
        poke.setData(Uri.parse("custom:3"));

        try {
            PendingIntent.getBroadcast(context, 0, poke, 0).send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * MD5加密
     */
    public static String md5(String s) {
        try {
            // Hashes the UTF-8 bytes and returns 32 uppercase hex characters through bytes2HexStr;
            // a null input throws NullPointerException from getBytes.
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(s.getBytes("UTF-8"));
            return bytes2HexStr(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("MD5 算法异常", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UTF-8 转换异常", e);
        }
    }

    /**
     * MD5加密
     */
    public static byte[] md5ToBytes(String s) {
        byte[] digest;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Unlike md5, this encodes with the platform default charset and returns the raw
            // 16-byte digest.
            digest = md.digest(s.getBytes());
            return digest;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("MD5 算法异常", e);
        }
    }

    /**
     * 使用base64编码
     */
    public static String base64Encode(byte[] s) {
        // Unpadded, single-line output: two bytes encode to three characters with no trailing "=".
        return Base64.encodeToString(s, Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * 使用base64编码
     */
    public static String base64Decode(byte[] s) {
        // Produces the same unpadded, single-line Base64 text as base64Encode.
        return Base64.encodeToString(s, Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public static byte[] base64Decode(String s) {
        // DEFAULT flags decode the text into raw bytes; aesKey depends on this to turn a device
        // key string into AES key bytes.
        return Base64.decode(s, Base64.DEFAULT);
    }

    /**
     * 随机生成一个28位的请求序列号
     */
    public static String random28Num() {
        // Each call builds a fresh Random and appends 28 decimal digits; the builder grows past
        // its initial capacity of 14 as needed.
        StringBuilder sb = new StringBuilder(14);
        Random random = new Random();
        for (int i = 0; i < 28; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * 获取16个字节
     */
    public static byte[] getStr2Byte16(String dataStr) {
        byte[] bytes = new byte[16];
        // Copies the first 16 bytes of the platform-default encoding; a string shorter than 16
        // bytes makes arraycopy throw, and longer input is truncated.
        System.arraycopy(dataStr.getBytes(), 0, bytes, 0, 16);
        return bytes;
    }

    /**
     * 获取17个字节（头到校验和）
     */
    public static byte[] getStr2Byte17(byte[] dataStr, byte b) {
        // Only a 16-byte block is accepted, which is what a single AES block encryption returns; a
        // null ciphertext from a failed encryption therefore ends here with a RuntimeException.
        if (dataStr == null || dataStr.length != 16) {
            throw new RuntimeException("参数不能为null or length must be 16");
        }
        byte[] bytes = new byte[17];
        System.arraycopy(dataStr, 0, bytes, 0, 16);
        bytes[16] = b;
        return bytes;
    }

    /**
     * 16进制字符串转10进制
     */
    public static int hex2Int(String hex) {
        // Parses base-16 text, so "1F" gives 31; non-hex text or a value beyond the int range
        // throws NumberFormatException.
        return Integer.valueOf(hex, 16);
    }

    /**
     * 转16进制字符串
     */
    public static String byte2Hex(byte b) {
        // No zero padding: 0x0A gives "a", and negative bytes are masked first, so (byte) 0xFF
        // gives "ff".
        return Integer.toHexString(b & 0xFF);
    }

    /**
     * 字符串转byte数组，并进行Hex-decode
     */
    public static byte[] hexStr2Bytes(String hexString) {
        // Empty input returns null, which to17Bytes and to16Bytes pass back to their callers; null
        // input throws.
        if (hexString.length() < 1) {
            return null;
        }
        byte[] result = new byte[hexString.length() / 2];
        // Takes characters in pairs, so "0A1b" gives {0x0A, 0x1B}; with an odd length the last
        // character is ignored, and a non-hex character throws NumberFormatException.
        for (int i = 0; i < hexString.length() / 2; i++) {
            int high = Integer.parseInt(hexString.substring(i * 2, i * 2 + 1), 16);
            int low = Integer.parseInt(hexString.substring(i * 2 + 1, i * 2 + 2), 16);
            result[i] = (byte) (high * 16 + low);
        }
        return result;
    }

    /**
     * 将字节数组转换成16进制字符串（Hex-encode）
     */
    public static String bytes2HexStr(byte[] b) {
        if (b == null) {
            throw new RuntimeException("bytes is null.");
        }
        StringBuilder sb = new StringBuilder();

        String stmp;
        for (byte aB : b) {
            stmp = Integer.toHexString(aB & 0xFF);
            // Pads each byte to two digits, so {0x0A, (byte) 0xFF} becomes "0AFF" after
            // upper-casing.
            sb.append((stmp.length() == 1) ? "0" + stmp : stmp);
        }
        return sb.toString().toUpperCase();
    }

    /**
     * AES加密
     */
    public static String encrypt(String plainBytes, String keyBytes, String encrypted) {
        // The key string is used as its UTF-8 bytes, so its byte length must be a valid AES key
        // size or init throws InvalidKeyException; every checked crypto failure is printed and
        // turns into a null result.
        if (TextUtils.isEmpty(plainBytes)) {
            throw new RuntimeException("data is null");
        }
        try {
            return keySpec(true, plainBytes, null, false, keyBytes, encrypted);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | UnsupportedEncodingException | BadPaddingException | IllegalBlockSizeException | InvalidKeyException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * AES加密
     */
    public static String encrypt(String plainBytes, byte[] keyBytes, String encrypted) {
        // Same as the string-key overload, but the key bytes are passed to SecretKeySpec directly;
        // output is uppercase hex of the ciphertext.
        if (TextUtils.isEmpty(plainBytes)) {
            throw new RuntimeException("data is null");
        }
        try {
            return keySpec(true, plainBytes, null, false, keyBytes, encrypted);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | UnsupportedEncodingException | BadPaddingException | IllegalBlockSizeException | InvalidKeyException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * AES加密
     */
    public static String encrypt(byte[] dataBytes, byte[] keyBytes, String encrypted) {
        // Encrypts the given bytes without any text conversion and returns uppercase hex, or null
        // on a crypto exception.
        if (dataBytes == null) {
            throw new RuntimeException("data is null");
        }
        try {
            return keySpec(true, null, dataBytes, true, keyBytes, encrypted);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | UnsupportedEncodingException | BadPaddingException | IllegalBlockSizeException | InvalidKeyException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * AES加密，直接返回加密后的字节数组
     */
    public static byte[] encryptReturnHex(byte[] dataBytes, byte[] keyBytes, String encrypted) {
        // The same string names both the key algorithm and the Cipher transformation; this returns
        // the raw ciphertext bytes, with no hex step, so the frame builders can append a checksum
        // byte.
        if (dataBytes == null) {
            throw new RuntimeException("data is null");
        }
        try {
            SecretKeySpec skSpec = new SecretKeySpec(keyBytes, encrypted);
            Cipher c = Cipher.getInstance(encrypted);
            c.init(Cipher.ENCRYPT_MODE, skSpec);
            byte[] result = c.doFinal(dataBytes);
            return result;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException | InvalidKeyException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * AES加密
     */
    public static String encrypt(byte[] dataBytes, String keyBytes, String encrypted) {
        // Byte data with a UTF-8 string key; returns uppercase hex, or null on failure.
        if (dataBytes == null) {
            throw new RuntimeException("data is null");
        }
        try {
            return keySpec(true, null, dataBytes, true, keyBytes, encrypted);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | UnsupportedEncodingException | BadPaddingException | IllegalBlockSizeException | InvalidKeyException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * AES解密
     *
     * @param isHex     输入加密数据是否是16进制
     */
    public static String decrypt(boolean isHex, String encrypted, String keyBytes, String decrypted) {
        // With isHex true the text is hex-decoded into ciphertext bytes, otherwise its UTF-8 bytes
        // are used directly; the result is the plaintext decoded with the platform default
        // charset, or null on a crypto failure.
        if (TextUtils.isEmpty(encrypted)) {
            throw new RuntimeException("data is null");
        }

        try {
            return keySpec(false, null,
                    isHex ? hexStr2Bytes(encrypted) : encrypted.getBytes("utf-8")
                    , true, keyBytes, decrypted);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | UnsupportedEncodingException | BadPaddingException | IllegalBlockSizeException | InvalidKeyException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * AES解密
     *
     * @param isHex     输入加密数据是否是16进制
     */
    public static String decrypt(boolean isHex, String encrypted, byte[] keyBytes, String decrypted) {
        // Same as the string-key overload, but the key bytes are used as given.
        if (TextUtils.isEmpty(encrypted)) {
            throw new RuntimeException("data is null");
        }

        try {
            return keySpec(false, null,
                    isHex ? hexStr2Bytes(encrypted) : encrypted.getBytes("utf-8")
                    , true, keyBytes, decrypted);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | UnsupportedEncodingException | BadPaddingException | IllegalBlockSizeException | InvalidKeyException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * AES解密
     */
    public static String decrypt(byte[] encrypted, String keyBytes, String decrypted) {
        // Decrypts raw ciphertext bytes under a UTF-8 string key; empty arrays are not rejected
        // here, only null.
        if (encrypted == null) {
            throw new RuntimeException("data is null");
        }

        try {
            return keySpec(false, null,
                    encrypted, true, keyBytes, decrypted);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | UnsupportedEncodingException | BadPaddingException | IllegalBlockSizeException | InvalidKeyException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * AES
     *
     * @param isEncrypted 是否加密, false解密
     * @param plainTxet   明文
     * @param xinaaa      字节形式的待处理内容
     * @param isBytes     是否使用字节形式的内容
     * @param keyBytes    密钥
     * @param encrypted   算法
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     * @throws UnsupportedEncodingException
     * @throws InvalidKeyException
     * @throws BadPaddingException
     */
    private static String keySpec(boolean isEncrypted, String plainTxet, byte[] xinaaa, boolean isBytes, String keyBytes, String encrypted) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {

        // Shared core of the string-key overloads: the key string becomes its UTF-8 bytes before
        // the key spec is built.
        SecretKeySpec skeySpec = new SecretKeySpec(keyBytes.getBytes("utf-8"), encrypted); // 转换为AES专用密钥
        Cipher cipher = Cipher.getInstance(encrypted); // 创建密码器

        // isBytes picks the byte array; otherwise the text is encoded as UTF-8, so the unused
        // argument may be null.
        byte[] byteContent = !isBytes ? plainTxet.getBytes("utf-8") : xinaaa; // 待处理内容

        cipher.init(isEncrypted ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, skeySpec); // 初始化密码器
        byte[] result = cipher.doFinal(byteContent); // 加密或解密

        // Encryption output is uppercase hex through bytes2HexStr, while decryption output is
        // decoded with the platform default charset.
        return isEncrypted ? bytes2HexStr(result) : new String(result);
    }

    /**
     * AES
     *
     * @param isEncrypted 是否加密, false解密
     * @param plainTxet   明文
     * @param xinaaa      字节形式的待处理内容
     * @param isBytes     是否使用字节形式的内容
     * @param keyBytes    密钥
     * @param encrypted   算法
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     * @throws UnsupportedEncodingException
     * @throws InvalidKeyException
     * @throws BadPaddingException
     */
    private static String keySpec(boolean isEncrypted, String plainTxet, byte[] xinaaa, boolean isBytes, byte[] keyBytes, String encrypted) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {

        // Byte-key twin of the method above; the result rules are the same.
        SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, encrypted); // 转换为AES专用密钥
        Cipher cipher = Cipher.getInstance(encrypted); // 创建密码器

        byte[] byteContent = !isBytes ? plainTxet.getBytes("utf-8") : xinaaa; // 待处理内容

        cipher.init(isEncrypted ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, skeySpec); // 初始化密码器
        byte[] result = cipher.doFinal(byteContent); // 加密或解密

        return isEncrypted ? bytes2HexStr(result) : new String(result);
    }

    /**
     * 字符串转字节数组
     */
    private static byte[] toBytes(String string) {
        try {
            return string.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 检查手机号码
     */
    public static boolean checkPhone(String capturePhone) {
        // Length is checked first so an 11-character mismatch gets its own message; the pattern
        // then requires a leading 1, a second digit from 3 to 9 and nine more digits, so
        // "13800000000" passes and "12800000000" fails. Null input throws.
        if (capturePhone.length() != 11) {
            CoreToast.builder().show("手机号长度不为11位！");
            return false;
        }
        Pattern p = Pattern
                .compile("^1[3456789]\\d{9}$");
        Matcher m = p.matcher(capturePhone);
        boolean b = m.matches();
        if (!b) {
            CoreToast.builder().show("手机号格式错误！");
            return false;
        } else {
            return true;
        }
    }

    /**
     * 检查姓名
     */
    public static boolean checkName(String capturePhone) {
        // Checks run in order and stop at the first failure, each with its own toast: empty,
        // length 1 to 12 UTF-16 units, punctuation, then characters outside the allowed set.
        if (TextUtils.isEmpty(capturePhone)) {
            CoreToast.builder().show("名称不能为空！");
            return false;
        }
        char[] chars = capturePhone.toCharArray();
        // The lower bound is already covered by the isEmpty check, so in practice only names
        // longer than 12 units fail here.
        if (chars.length < 1 || chars.length > 12) {
            CoreToast.builder().show("名称长度为1-12个字符！");
            return false;
        }

        if (checkIsHavSymbol(capturePhone)) {
            CoreToast.builder().show("不允许输入标点符号！");
            return false;
        }

        if (checkEmoji(capturePhone)) {
            CoreToast.builder().show("不允许输入特殊字符！");
            return false;
        }

        return true;
    }

    /**
     * 检测是否有emoji表情
     */
    private static boolean checkEmoji(String source) {
        // Scans UTF-16 units, so any character outside the basic plane, including emoji stored as
        // surrogate pairs, is flagged because surrogate halves lie outside every accepted range.
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isEmojiCharacter(codePoint)) { // 如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }
        return false;
    }

    /**
     * 判断字符是否为普通字符（非emoji表情）
     *
     * @return 是否为普通字符
     */
    private static boolean isEmojiCharacter(char codePoint) {
        // Returns true for allowed characters. A char never exceeds 0xFFFF, so the last range
        // never matches; surrogates, 0xFFFE, 0xFFFF and control characters other than tab, LF and
        // CR are rejected.
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) ||
                (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000)
                && (codePoint <= 0x10FFFF));
    }

    /**
     * 判断密码格式是否正确
     */
    public static boolean checkPassword(String capturePass) {
        if (TextUtils.isEmpty(capturePass)) {
            CoreToast.builder().show("密码不能为空！");
            return false;
        }
        // Length and pattern both allow 6 to 20 characters; the pattern also limits them to ASCII
        // letters and digits, so "abc123" passes and "abc-123" gets the format toast.
        if (capturePass.length() < 6 || capturePass.length() > 20) {
            CoreToast.builder().show("密码长度6-20字符！");
            return false;
        }
        Pattern passPattern = Pattern.compile("^[0-9a-zA-Z]{6,20}$");
        Matcher passMatcher = passPattern.matcher(capturePass);
        if (passMatcher.matches()) {
            return true;
        } else {
            CoreToast.builder().show("输入密码格式错误！");
            return false;
        }
    }

    /**
     * 检测是否有标点符号
     */
    public static boolean checkIsHavSymbol(String capturePass) {
        // Removes every Unicode punctuation character (category P) and compares lengths, so "a,b"
        // becomes "ab" and yields true, while symbols such as "+" are not counted.
        String str = capturePass.replaceAll("\\p{P}", "");
        return capturePass.length() != str.length();
    }

    /**
     * 获取手机的唯一序列号用以标志一台手机
     *
     * @return 返回32位字符串
     */
    public static String getPhoneSerialNumber() {
        String serial = null;
        String android_id = null;
        try {
            // Build.SERIAL is read by reflection, so a missing field lands in the catch block
            // instead of failing to link.
            serial = (String) Build.class.getField("SERIAL").get(null);
            android_id = Settings.Secure.getString(Core.getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // Returns the MD5 of serial plus ANDROID_ID when both are present, otherwise of
            // whichever one is non-empty; the result is 32 uppercase hex characters.
            if (TextUtils.isEmpty(serial)) {
                return md5(android_id);
            }
            if (TextUtils.isEmpty(android_id)) {
                return md5(serial);
            }
            return md5(serial.concat(android_id));
        } catch (Exception e) {
            // On any failure above, only ANDROID_ID is read again and hashed.
            android_id = Settings.Secure.getString(Core.getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            try {
                return md5(android_id);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return md5(android_id);
        }
    }

    /**
     * 获取应用的版本号
     */
    public static String getAppVersion() {
        PackageInfo packageInfo;
        try {
            // Returns versionName, or a fixed fallback message if the package lookup throws, so
            // callers always get a string.
            packageInfo = Core.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(Core.getApplicationContext().getPackageName(), 0);
            CoreLogger.e("版本号：" + packageInfo.versionName);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "未获取到版本号！";
        }
    }

    /**
     * 判断创建时间是否在开始时间加上间隔天数的范围内
     *
     * @param intervalDate 在开始时间上加多少天的时间
     */
    public static boolean daysBetween(long startTime, Date createTime, int intervalDate) {
        Calendar startCal = Calendar.getInstance();
        // startTime is in seconds and is scaled to milliseconds; adding days through Calendar
        // follows the local calendar instead of adding fixed 86400-second steps.
        startCal.setTime(new Date(startTime * 1000));
        startCal.add(Calendar.DATE, intervalDate);
        Calendar endCal = Calendar.getInstance();
        endCal.setTime(createTime);
        // Both sides are truncated to whole seconds. There is no lower bound, so a createTime
        // earlier than startTime also returns true; with startTime 1000 and intervalDate 1, a
        // createTime of 87400 s returns true when no clock shift falls in that day.
        return endCal.getTimeInMillis() / 1000 <= startCal.getTimeInMillis() / 1000;
    }

    /**
     * 获取手机串号或唯一标示
     */
    public static String getImei(Context context) {
        String mImei = "";
        TelephonyManager mTelephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(
                Context.TELEPHONY_SERVICE);
        try {
            // Tries the device ID, then the subscriber ID, then the hashed serial and Android ID
            // from getPhoneSerialNumber; any exception, such as a missing permission, yields "".
            if (mTelephonyManager != null) {
                mImei = mTelephonyManager.getDeviceId();
                if (!TextUtils.isEmpty(mImei)) {
                    CoreLogger.e("test:imei=" + mImei);
                    return mImei;
                }
                mImei = mTelephonyManager.getSubscriberId();
                CoreLogger.e("test:imsi=" + mImei);
                if (!TextUtils.isEmpty(mImei)) {
                    return mImei;
                }
            }
            mImei = getPhoneSerialNumber();
        } catch (Exception e) {
            e.printStackTrace();
            mImei = "";
        }
        return mImei;
    }

    /**
     * 获取最近一次已知的位置
     */
    public static Location getLocation() {
        // Prefers the last known GPS fix and falls back to the network provider; returns null when
        // neither has a fix or the lookup throws, for example without location permission.
        LocationManager locationManager = (LocationManager) Core.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            try {
                Location location = locationManager
                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location == null) {
                    location = locationManager
                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                return location;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 获取经度
     */
    public static double getLongitude() {
        Location location = getLocation();
        // A missing location is reported as 0, which callers cannot tell apart from a real 0
        // coordinate.
        if (location == null) {
            return 0;
        }
        return location.getLongitude();
    }

    /**
     * 获取纬度
     */
    public static double getLatitude() {
        Location location = getLocation();
        // Same fallback as getLongitude: no location gives 0.
        if (location == null) {
            return 0;
        }
        return location.getLatitude();
    }

    public static Drawable getDrawable(int id) {
        // Loads the drawable through the application context's resources, so activity themes are
        // not applied.
        return Core.getApplicationContext().getResources().getDrawable(id);
    }

    /*********************************************************************************************************
    N_A:  Result
     *********************************************************************************************************/

    /**
     * 蓝牙绑定门锁启动
     */
    public static byte[] bindDoorLockData_1( String head) {
        // "AA" (2) + head + 28 zeros must total 32 hex characters for one AES block, so head must
        // be exactly 2 characters.
        String plain = head.concat("0000000000000000000000000000");
        byte[] encrypt = encryptReturnHex(hexStr2Bytes("AA" + plain), Constant.BIND_AES_KEY, "AES/ECB/NoPadding");
        return to17Bytes(plain, encrypt);
    }

    /**
     * 绑定门锁第四步验证，返回最终需要发送到门锁上的数据
     */
    public static byte[] bindDoorLockData_4(String head, BindDevice bindDevice) {
        CoreLogger.e("bindDevice=" + bindDevice);
        // head plus the device's aes14 string must come to 30 hex characters.
        String plain = head.concat(bindDevice.getAes14());
        CoreLogger.e("bindDevice=" + bindDevice);
        CoreLogger.e("发送aes数据指令：" + "AA" + plain);
        byte[] encrypt = encryptReturnHex(hexStr2Bytes("AA" + plain), Constant.BIND_AES_KEY, "AES/ECB/NoPadding");
        return to17Bytes(plain, encrypt);
    }

    /**
     * 绑定门锁，生成第6步AES
     */
    public static byte[] bindDoorLockData_6(String head, BindDevice bindDevice) {
        // Builds head, aes2, pdId, sect and "0000" under the fixed bind key, then uses to16Bytes,
        // which yields the same 17-byte layout as to17Bytes.
        String plain = head.concat(bindDevice.getAes2()).concat(bindDevice.getPdId()).concat(bindDevice.getSect()).concat("0000");
        CoreLogger.e("写uuid命令：" + "AA" + plain);
        byte[] encrypt = encryptReturnHex(hexStr2Bytes("AA" + plain), Constant.BIND_AES_KEY, "AES/ECB/NoPadding");
        return to16Bytes(plain, encrypt);
    }

    /**
     * 绑定门锁
     */
    public static byte[] bluetoothData(String head, BindDevice bindDevice) {
        // getKey inserts "0001" + pdId + sect + "0000", and head plus that must total 30 hex
        // characters.
        String plain = head.concat(getKey(bindDevice.getPdId(), bindDevice.getSect()));
        CoreLogger.e("绑定门锁，写uuid命令：" + bindDevice.getPdId());
        CoreLogger.e("绑定门锁，head：" + "AA" + plain);
        byte[] encrypt = encryptReturnHex(hexStr2Bytes("AA" + plain), Constant.BIND_AES_KEY, "AES/ECB/NoPadding");
        return to17Bytes(plain, encrypt);
    }

    // 16字节密文后追加明文各字节的异或校验
    private static byte[] to17Bytes(String plain, byte[] encrypt) {
        // The checksum XORs only the plaintext bytes, not the 0xAA prefix; for bytes 0x01, 0x02,
        // 0x04 it is 0x07. Empty plaintext returns null, and a null ciphertext makes getStr2Byte17
        // throw.
        byte[] plainBytes = hexStr2Bytes(plain);
        if (plainBytes == null) return null;

        int code = 0;
        for (byte b : plainBytes) {
            code ^= b;
        }
        return getStr2Byte17(encrypt, (byte) code);
    }

    /**
     * 获取key
     */
    private static String getKey(String pdId, String sect) {
        // Wraps pdId and sect between fixed "0001" and "0000" fields.
        return "0001".concat(pdId).concat(sect).concat("0000");
    }

    /**
     * 发送门锁蓝牙校验数据
     */
    public static byte[] verificationBluetoothData(String head, BindDevice bindDevice) {
        // Layout: head, 4-digit key index, sect, 2-digit floor, "01", the current account's
        // verification random, then "000000"; together these must fill 30 hex characters.
        String cd = head.concat(getIndex(bindDevice.getKindex())).concat(bindDevice.getSect()).concat(getFloorTo16Str(bindDevice)).concat("01")
                .concat(Account.create().getBindDevice().getVerificationRandom()).concat("000000");
        CoreLogger.e("mKindex：" + getIndex(bindDevice.getKindex()));
        CoreLogger.e("getFloorTo16Str：" + getFloorTo16Str(bindDevice));
        CoreLogger.e("命令校验门锁：" + "AA" + cd);
        CoreLogger.e("读随机数：" + Account.create().getBindDevice().getVerificationRandom());
        CoreLogger.e("head.concat(cd)：" + "AA" + cd);
        // Uses the per-device key decoded from dkey, so a dkey whose decoded length is not 16, 24
        // or 32 bytes makes encryption fail and the checksum step throw.
        byte[] encrypt = encryptReturnHex(hexStr2Bytes("AA" + cd), aesKey(bindDevice.getDkey()),
                "AES/ECB/NoPadding");
        return to17Bytes(cd, encrypt);
    }

    /**
     * 获取转换后的楼层
     */
    private static String getFloorTo16Str(BindDevice bindDevice) {
        String floor = bindDevice.floor;
        // "public" maps to "00"; otherwise the decimal floor is written as two lowercase hex
        // digits, so "12" gives "0c", while "300" (hex "12c") and negative values fall through to
        // "00". Non-numeric text throws NumberFormatException.
        if ("public".equals(floor)) {
            return "00";
        }
        if (!TextUtils.isEmpty(floor)) {
            int i = Integer.valueOf(floor);
            floor = Integer.toHexString(i);

            if (floor.length() == 1) {
                return "0" + floor;
            }
            if (floor.length() == 2) {
                return floor;
            }
        } else {
            CoreLogger.e("floor = null");
        }
        return "00";
    }

    /**
     * base64然后转字节数组
     */
    private static byte[] aesKey(String dkey) {
        // The device key string is Base64 text and its decoded bytes serve directly as the AES
        // key.
        return CoreUtils.base64Decode(dkey);
    }

    /**
     * 开门
     */
    public static byte[] openDoor(String result, BindDevice bindDevice) {
        // Returns null early when there is no device or no key, instead of failing inside
        // encryption.
        if (bindDevice == null || bindDevice.mDkey == null) {
            return null;
        }
        String time = getTime(); //2000时间
        CoreLogger.e("test:time=" + time);
        // The decimal seconds text is placed in the hex stream, so each decimal digit becomes one
        // nibble; with a 2-character result the time must be 9 digits to fill the 32-character
        // block.
        String plain = result.concat(time).concat("0000000000000000000");

        CoreLogger.e("head=" + "AA" + plain);
        byte[] encrypt = encryptReturnHex(hexStr2Bytes("AA" + plain), aesKey(bindDevice.getDkey()),
                "AES/ECB/NoPadding");
        CoreLogger.e("时间：" + time);
        return to17Bytes(plain, encrypt);
    }

    public static String getTime() {
        // 设置2000初始标准时间
        String time;
        Calendar mCalendar = Calendar.getInstance();
        // Calendar months are zero-based and day 0 rolls back to the last day of the previous
        // month; hour, minute and second are cleared but milliseconds keep the current value.
        mCalendar.set(2000, 1, 0, 0, 0, 0);
        long l1 = mCalendar.getTimeInMillis();
        mCalendar = Calendar.getInstance();
        long l2 = mCalendar.getTimeInMillis();
        long l3 = l2 - l1;
        // The difference is in milliseconds and is divided down to whole seconds, then returned as
        // decimal text.
        long time1 = l3 / 1000;
        time = String.valueOf(time1);
        return time;
    }

    /**
     * 关门
     */
    public static byte[] closeDoor(String result, BindDevice bindDevice) {
        // Same layout as study and restoreFactorySetting: a 2-character result followed by 28
        // zeros under the device key; the ciphertext is logged as hex before the checksum is
        // added.
        String plain = result.concat("0000000000000000000000000000");
        byte[] encrypt = encryptReturnHex(hexStr2Bytes("AA" + plain), aesKey(bindDevice.getDkey()),
                "AES/ECB/NoPadding");
        CoreLogger.e("加密后的数据=" + bytes2HexStr(encrypt));
        return to17Bytes(plain, encrypt);
    }

    /**
     * 恢复出厂设置
     */
    public static byte[] restoreFactorySetting(String result, BindDevice bindDevice) {
        // Identical frame construction to closeDoor; only the caller's result code differs.
        String plain = result.concat("0000000000000000000000000000");
        byte[] encrypt = encryptReturnHex(hexStr2Bytes("AA" + plain), aesKey(bindDevice.getDkey()),
                "AES/ECB/NoPadding");
        return to17Bytes(plain, encrypt);
    }

    /*********************************************************************************************************
    N_A:  密钥管理
     *********************************************************************************************************/

    /**
     * @param validity 是否需要发送永久钥匙
     * @return 永久钥匙返回最大时间，否则返回当前时间两分钟后的时间
     */
    public static String dispatchTime(String validity) {
        // "1" selects the fixed far-future timestamp; any other value, including null, gives local
        // time two minutes from now in the same format.
        if ("1".equals(validity)) {
            return "9999-12-31 23:59:59";
        }
        // A local formatter is created per call, so this method does not touch the shared FORMAT.
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar date = Calendar.getInstance();
        String createTime = timeFormat.format(date.getTime());
        CoreLogger.e("时间=" + createTime);
        date.add(Calendar.MINUTE, 2);
        createTime = timeFormat.format(date.getTime());
        CoreLogger.e("时间=" + createTime);
        return timeFormat.format(date.getTime());
    }

    /**
     * 绑定指纹密钥
     */
    public static byte[] bindFingerKey(String result, BindDevice bindDevice) {
        // result (2) + 4-digit key index + 24 zeros; with the "AA" prefix this fills exactly 32
        // hex characters.
        String plain = result.concat(getIndex(bindDevice.keyIndex())).concat("000000000000000000000000");
        CoreLogger.e("bindFingerKey命令head=" + "AA" + plain);
        CoreLogger.e("bindFingerKey命令keyIndex=" + bindDevice.keyIndex());
        byte[] encrypt = encryptReturnHex(hexStr2Bytes("AA" + plain), aesKey(bindDevice.getDkey()),
                "AES/ECB/NoPadding");
        return to16Bytes(plain, encrypt);
    }


    /**
     * 写入历史记录（升级）
     */
    public static byte[] writeHistoricalRecord(String result, BindDevice bindDevice) {

        // "FB" + result + 26 zeros, so result must be 2 hex characters to complete the block.
        String key = "FB".concat(result).concat("00000000000000000000000000");
        CoreLogger.e("test:" + "AA" + key);
        byte[] encrypt = encryptReturnHex(hexStr2Bytes("AA" + key), aesKey(bindDevice.getDkey()),
                "AES/ECB/NoPadding");

        return to16Bytes(key, encrypt);
    }

    public static byte[] model(String code, String command) {
        // Uses the fixed bind key rather than a device key; code and command together must be 4
        // hex characters.
        String plain = code.concat(command).concat("00000000000000000000000000");
        byte[] encrypt = encryptReturnHex(hexStr2Bytes("AA" + plain), Constant.BIND_AES_KEY, "AES/ECB/NoPadding");
        CoreLogger.e("主从模式code=" + code);
        CoreLogger.e("主从模式command=" + command);
        CoreLogger.e("主从模式head=" + "AA" + plain);
        return to16Bytes(plain, encrypt);
    }

    public static byte[] bindBluetoothKey_01(String head,  BindDevice bindDevice) {
        CoreLogger.e("bindBluetoothKey_01=" + bindDevice);
        // head plus the chosen 14-byte AES string must be 30 hex characters.
        String plain = head.concat(getAes14(bindDevice));
        CoreLogger.e("绑定蓝牙命令head=" + "AA" + plain);
        byte[] encrypt = encryptReturnHex(hexStr2Bytes("AA" + plain), Constant.BIND_AES_KEY, "AES/ECB/NoPadding");
        return to16Bytes(plain, encrypt);
    }

    private static String getAes14(BindDevice bindDevice) {
        // The account-level flag decides whether the community key string or the device's own
        // aes14 goes into the frame.
        boolean isCommunity = CoreAccount.create().isCommunityBluetoothKey();
        CoreLogger.e("isCommunity=" + isCommunity);
        return isCommunity ? bindDevice.community_aes14 : bindDevice.getAes14();
    }

    public static byte[] bindBluetoothKey_04( String head, BindDevice bindDevice) {
        // Layout: head, key device id, 4-digit key index, key secret, 2-digit floor and a 2-digit
        // bind type; the variable parts must total 30 hex characters.
        String plain = head.concat(bindDevice.key_PdevId())
                .concat(getIndex(bindDevice.keyIndex())).concat(bindDevice.key_Secret())
                .concat(getFloorTo16Str(bindDevice)).concat(getBluetoothKeyType(bindDevice)); // 门锁绑定类型 02: 普通绑定，03 : 超级蓝牙绑定

        byte[] encrypt = encryptReturnHex(hexStr2Bytes("AA" + plain), Constant.BIND_AES_KEY, "AES/ECB/NoPadding");
        return to17Bytes(plain, encrypt);
    }

    private static String getBluetoothKeyType(BindDevice bindDevice) {
        // The super Bluetooth key flag selects "03"; every other device gets "02".
        return bindDevice.isSupperBluetoothKey ? "03" : "02";
    }

    private static byte[] to16Bytes(String plain, byte[] encrypt) {
        // Same XOR checksum as to17Bytes, appended through getStr2Byte16.
        byte[] plainBytes = hexStr2Bytes(plain);
        if (plainBytes == null) return null;

        int code = 0;
        for (byte b : plainBytes) {
            code ^= b;
        }
        return getStr2Byte16(encrypt, (byte) code);
    }

    /**
     * 获取17个字节（16个字节数据加校验和）
     */
    public static byte[] getStr2Byte16(byte[] dataStr, byte b) {
        // Despite the 16 in its name this returns 17 bytes: the 16-byte block followed by the
        // checksum byte, exactly like getStr2Byte17.
        if (dataStr == null || dataStr.length != 16) {
            throw new RuntimeException("参数不能为null or length must be 16");
        }
        byte[] bytes = new byte[17];
        System.arraycopy(dataStr, 0, bytes, 0, 16);
        bytes[16] = b;
        return bytes;
    }

    /**
     * 获取索引
     */
    private static String getIndex(int KeyIndex) {
        // Left-pads the lowercase hex of the index to 4 characters, so 26 gives "001a"; values
        // above 0xFFFF and negative values, whose hex text is 8 characters, give "", which
        // shortens the frame.
        String index = Integer.toHexString(KeyIndex);
        if (index.length() == 1) {
            return "000" + index;
        }
        if (index.length() == 2) {
            return "00" + index;
        }
        if (index.length() == 3) {
            return "0" + index;
        }
        if (index.length() == 4) {
            return index;
        }
        return "";
    }

    /**
     * 钥匙启用禁用
     */
    public static byte[] enableAndDisable(String command, String result, BindDevice bindDevice) {
        // command + result + 4-digit index + 22 zeros; command and result together must be 6 hex
        // characters with the "AA" prefix making 32.
        String plain = command.concat(result).concat(getIndex(bindDevice.keyIndex())).concat("0000000000000000000000");
        CoreLogger.e("enableAndDisable命令=" + result);
        CoreLogger.e("enableAndDisable命令head=" + "AA" + plain);
        CoreLogger.e("enableAndDisable命令keyIndex=" + bindDevice.keyIndex());
        CoreLogger.e("getIndex(bindDevice.keyIndex)=" + getIndex(bindDevice.keyIndex()));
        byte[] encrypt = encryptReturnHex(hexStr2Bytes("AA" + plain), aesKey(bindDevice.getDkey()),
                "AES/ECB/NoPadding");
        return to16Bytes(plain, encrypt);
    }

    /**
     * 设置音量大小
     */
    public static byte[] volume(String command, String result, BindDevice bindDevice) {
        // A "0" is prefixed to result, so command plus result must be 3 hex characters, such as a
        // 2-character command and a single-digit volume.
        String plain = command.concat("0".concat(result)).concat("00000000000000000000000000");
        byte[] encrypt = encryptReturnHex(hexStr2Bytes("AA" + plain), aesKey(bindDevice.getDkey()),
                "AES/ECB/NoPadding");
        return to16Bytes(plain, encrypt);
    }

    /**
     * 自动关闭门栓
     */
    public static byte[] autoCloseMenShuan(String head, String value, BindDevice bindDevice) {
        // head and value together must be 4 hex characters; "0A" and 24 zeros complete the block.
        String plain = head.concat(value).concat("0A").concat("000000000000000000000000");
        CoreLogger.e("autoCloseMenShuan head:" + "AA" + plain);
        byte[] encrypt = encryptReturnHex(hexStr2Bytes("AA" + plain), aesKey(bindDevice.getDkey()),
                "AES/ECB/NoPadding");
        return to16Bytes(plain, encrypt);
    }

    /**
     * 读开门方向
     */
    public static byte[] readDirection(BindDevice bindDevice) {
        // A fixed 15-byte plaintext; only the device key varies between calls.
        String plain = "A50300000022010000000000000000";
        CoreLogger.e("readDirection head:" + "AA" + plain);
        byte[] encrypt = encryptReturnHex(hexStr2Bytes("AA" + plain), aesKey(bindDevice.getDkey()),
                "AES/ECB/NoPadding");
        return to16Bytes(plain, encrypt);
    }

    /**
     * 写开门方向
     */
    public static byte[] writeDirection(BindDevice bindDevice, String direction) {
        // The fixed prefix and zeros take 28 characters, so direction must be exactly 2 hex
        // characters.
        String plain = "B5030000002201".concat(direction).concat("00000000000000");
        CoreLogger.e("writeDirection head:" + "AA" + plain);
        byte[] encrypt = encryptReturnHex(hexStr2Bytes("AA" + plain), aesKey(bindDevice.getDkey()),
                "AES/ECB/NoPadding");
        return to16Bytes(plain, encrypt);
    }

    /**
     * 学习
     */
    public static byte[] study(String result, BindDevice bindDevice) {
        // Same frame shape as closeDoor, but finished with to16Bytes.
        String plain = result.concat("0000000000000000000000000000");
        byte[] encrypt = encryptReturnHex(hexStr2Bytes("AA" + plain), aesKey(bindDevice.getDkey()),
                "AES/ECB/NoPadding");
        return to16Bytes(plain, encrypt);
    }

    /*********************************************************************************************************
    N_A:  APP
     *********************************************************************************************************/
    /**
     * 对密码进行加密，并以小写字母形式返回
     *
     * @return 返回处理后的字符串
     */
    public static String getLocalPassword(String pwd) {
        // MD5 of the password's default-charset bytes, returned as 32 lowercase hex characters.
        return bytes2HexStr(md5ToBytes(pwd)).toLowerCase();
    }

    /**
     * 获取手机Android的sdk版本
     */
    public static String getSdkCode() {
        // Returns the running platform's API level as decimal text.
        int currentapiVersion = Build.VERSION.SDK_INT;
        return String.valueOf(currentapiVersion);
    }

    public static Date toTime(String time) {
        try {
            // Parses local "yyyy-MM-dd HH:mm:ss" text; text that cannot be parsed is printed and
            // gives null.
            return FORMAT.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String toTimeStr(long time) {
        try {
            // time is in seconds and is scaled to milliseconds before formatting in local time;
            // any failure gives "".
            return FORMAT.format(new Date(time * 1000));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String toTimeStr() {
        try {
            // Formats the current local time; "" on failure.
            return FORMAT.format(new Date());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取时间戳 秒
     */
    public static long getTimeStamp(String time) {
        // Returns whole seconds since the epoch, or -1 when the text does not parse.
        Date date = toTime(time);
        if (date != null) {
            return date.getTime() / 1000;
        } else {
            return -1;
        }
    }

    /**
     * 获取时间戳 秒
     */
    public static long getTimeStamp(Date date) {
        // Whole seconds since the epoch; a null date gives -1.
        if (date != null) {
            return date.getTime() / 1000;
        } else {
            return -1;
        }
    }

    /**
     * 获取2000年的时间戳
     */
    public static long get2000Time() {
        // The reference is computed once per process and cached in TIME, so a later time zone
        // change is not reflected.
        if (TIME != -1) {
            return TIME;
        }
        Calendar mCalendar = Calendar.getInstance();
        // 设置2000初始标准时间
        mCalendar.set(2000, 1, 0, 0, 0, 0);
        // Unlike getTime, this keeps the reference itself, truncated to seconds, rather than an
        // elapsed count.
        long l1 = mCalendar.getTimeInMillis();
        TIME = l1 / 1000;
        return TIME;
    }

    public static String getDoorLogTime(long time) {
        // Door log times are second offsets from the get2000Time reference, so an offset of 60
        // formats as one minute after that reference in local time.
        long mTime = time + CoreUtils.get2000Time();
        return CoreUtils.toTimeStr(mTime);
    }
}
