/*
 * Static entry point over the shared Configurator. init stores the application context and a
 * main-looper Handler and returns the configurator for chaining. The getters read through
 * Configurator.value, so they need configure() to have run. Background work runs on one
 * single-thread executor that destroy() shuts down and runOnSyn recreates on demand.
 */
package jake.yang.core.library.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Core {

    private static ExecutorService EXECUTOR_SERVICE = Executors.newSingleThreadExecutor();

    public static Configurator init(Context context) {
        // Stores the application context rather than the context passed in, so an Activity given
        // here is not held.
        Configurator.builder().Configs().put(CoreConfigKeys.APPLICATION_CONTEXT, context.getApplicationContext());
        Configurator.builder().Configs().put(CoreConfigKeys.HANDLER, new Handler(Looper.getMainLooper()));
        return getConfigurator();
    }

    public static Configurator getConfigurator() {
        return Configurator.builder();
    }

    public static <T> T value(Object key) {
        return getConfigurator().value(key);
    }

    public static Context getApplicationContext() {
        return value(CoreConfigKeys.APPLICATION_CONTEXT);
    }

    public static Handler getHandler() {
        return value(CoreConfigKeys.HANDLER);
    }

    public static void clear(Object key) {
        getConfigurator().clear(key);
    }

    /**
     * Tasks run one at a time, in submission order, on a single worker thread.
     */
    public static void runOnSyn(Runnable runnable) {
        if (EXECUTOR_SERVICE == null) {
            EXECUTOR_SERVICE = Executors.newSingleThreadExecutor();
        }
        EXECUTOR_SERVICE.execute(runnable);
    }

    public static void destroy() {
        if (EXECUTOR_SERVICE != null && !EXECUTOR_SERVICE.isShutdown()) {
            EXECUTOR_SERVICE.shutdown();
            // shutdownNow interrupts the running task and drops queued ones; the field is then
            // nulled so the next runOnSyn builds a fresh executor.
            EXECUTOR_SERVICE.shutdownNow();
            EXECUTOR_SERVICE = null;
        }
    }

}
