/*
 * Shows short toasts through one shared instance that reuses a single Toast, so a new message
 * replaces the text on screen rather than queuing another toast. Calls from other threads are
 * posted through Core's handler before the Toast is touched.
 */
package jake.yang.core.library.utils.toast;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import jake.yang.core.library.app.Core;

/**
 * jake.yang.core.library.utils.toast
 * <p/>
 * 封装 ToastUtil
 */

public class CoreToast {
    private Toast toast;// 复用同一个 Toast，防止累计
    private Handler handler;

    /**
     * The holder class loads, and builds the single instance, only when builder() is first called.
     */
    private static class ToastHolder {
        private static final CoreToast TOAST = new CoreToast();
    }

    private CoreToast() {
    }

    public static CoreToast builder() {
        return ToastHolder.TOAST;
    }

    private void show(CharSequence message) {
        // Compares threads instead of loopers; on any other thread the work is deferred through
        // Core.getHandler().
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            create(message);
        } else {
            Core.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    create(message);
                }
            });
        }
    }

    public <T> void show(T tips) {
        // String.valueOf turns any value into text; a null value shows as "null".
        show(String.valueOf(tips));
    }

    public void show(String format, Object... args) {
        show(String.format(format, args));
    }

    private void create(CharSequence message) {
        if (toast == null) {
            toast = Toast.makeText(Core.getApplicationContext(), message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
        }
        toast.show();
    }

    /**
     * Clearing the field makes the next show create a fresh Toast rather than reuse the cancelled
     * one.
     */
    public void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
