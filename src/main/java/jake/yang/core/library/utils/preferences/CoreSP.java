package jake.yang.core.library.utils.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import jake.yang.core.library.app.Core;

/**
 * jake.yang.core.library.utils.preferences
 * <p/>
 * SharedPreferences 封装。put 按值的类型保存，value 取回时仍是保存时的类型
 * (Boolean, String, Integer, Long)，没有保存过的 key 返回 null。
 */
public final class CoreSP {

    private static final String SP_NAME = "core_sp";

    private final SharedPreferences mPreferences;

    /**
     * Every instance reads and writes the same preferences file of the application context, so a
     * new CoreSP sees what an earlier one stored.
     */
    private CoreSP() {
        mPreferences = Core.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static CoreSP create() {
        return new CoreSP();
    }

    /**
     * A null value removes the key. Values other than Boolean, Integer and Long are stored as their
     * String.valueOf text.
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public Object value(String key) {
        return mPreferences.getAll().get(key);
    }

    public void clear() {
        mPreferences.edit().clear().apply();
    }
}
