package jake.yang.core.library.utils.log;

import android.util.Log;

/**
 * jake.yang.core.library.utils.log
 * <p/>
 * 日志工具，所有日志都以 error 级别写入 android.util.Log
 */
public final class CoreLogger {

    /**
     * Tag used by e(String).
     */
    private static final String TAG = "CoreLogger";

    private CoreLogger() {
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
