/*
 * Holds app-wide settings in one static map behind a single shared instance. Setters store values
 * under CoreConfigKeys and return the instance for chaining, and configure() flips the ready flag
 * that value() checks before any read. Core.init seeds the application context and the main
 * Handler, then callers chain setters and finish with configure(); reads made before that throw.
 * Interceptors are also gathered in a static list, and the map stores that list as a whole.
 */
package jake.yang.core.library.app;

import android.app.Activity;
import android.util.ArrayMap;

import jake.yang.core.library.bluetooth.CoreBluetooth;
import jake.yang.core.library.utils.security.SSLParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import okhttp3.Interceptor;

public final class Configurator {

    /**
     * Seeds the ready flag with false, so value() throws until configure() runs; only Holder
     * creates an instance, so this runs once.
     */
    private Configurator() {
        CONFIGS.put(CoreConfigKeys.CONFIG_READY, false);
    }

    /**
     * Loaded on the first builder() call, which creates the single instance lazily; class
     * initialization makes that creation happen once even across threads.
     */
    private static class Holder {
        private static final Configurator CONFIGURATOR = new Configurator();
    }

    /**
     * Static, so every setter and reader shares one map; keys are compared by equals, and a null
     * value can be stored by put but is rejected by value().
     */
    private static final ArrayMap<Object, Object> CONFIGS = new ArrayMap<>();

    /**
     * Grows with each call to either interceptor setter and keeps duplicates; the map holds this
     * same list, so later additions show through it.
     */
    private static final ArrayList<Interceptor> INTERCEPTORS = new ArrayList<>();

    public static Configurator builder() {
        return Holder.CONFIGURATOR;
    }

    public final ArrayMap<Object, Object> Configs() {
        return CONFIGS;
    }

    public final Configurator withApiHost(String host) {
        checkNull(host);
        CONFIGS.put(CoreConfigKeys.API_HOST, host);
        return this;
    }

    /**
     * No null check here: a null timeout is stored, and a later value() on this key then throws.
     */
    public final Configurator withConnectNetWorkTimeout(Integer timeout) {
        CONFIGS.put(CoreConfigKeys.CONNECT_NETWORK_TIMEOUT, timeout);
        return this;
    }

    public final Configurator withSSLParams(SSLParams mSSLParams) {
        CONFIGS.put(CoreConfigKeys.SSL_PARAMS, mSSLParams);
        return this;
    }

    public final Configurator withWebViewCookieHost(String host) {
        checkNull(host);
        // Any host starting with http passes, which includes https; a slash is appended when the
        // host does not already end with one, and any other host throws.
        if (host.startsWith("https") || host.startsWith("http")) {
            if (!host.endsWith("/"))
                host += "/";
            CONFIGS.put(CoreConfigKeys.WEBVIEW_COOKIE_HOST, host);
            return this;
        }
        throw new RuntimeException("请以 https 或者 http 开头的域名！");
    }

    /**
     * After removal, value() on this key throws until it is set again.
     */
    public final void clear(Object key) {
        checkNull(key);
        CONFIGS.remove(key);
    }

    public final Configurator withWeChatAppId(String appId) {
        checkNull(appId);
        CONFIGS.put(CoreConfigKeys.WECHAT_APP_ID, appId);
        return this;
    }

    public final Configurator withWeChatAppSecret(String appSecret) {
        checkNull(appSecret);
        CONFIGS.put(CoreConfigKeys.WECHAT_APP_SECRET, appSecret);
        return this;
    }

    /**
     * The Activity is held through a WeakReference, so the static map does not keep it after it is
     * destroyed.
     */
    public final Configurator withWeChatContext(Activity activity) {
        checkNull(activity);
        CONFIGS.put(CoreConfigKeys.WECHAT_CONTEXT, new WeakReference<>(activity));
        return this;
    }

    /**
     * The window in milliseconds that BottomItemDelegate reads in onStart; zero or a negative
     * value turns the double-press exit off there.
     */
    public final Configurator withDoubleClickQuit(int millis) {
        CONFIGS.put(CoreConfigKeys.DOUBLE_CLICK_QUIT, millis);
        return this;
    }

    /**
     * Appends rather than replaces, so repeated calls add to the interceptors already gathered.
     */
    public final Configurator withApiInterceptors(ArrayList<Interceptor> mInterceptors) {
        checkNull(mInterceptors);
        INTERCEPTORS.addAll(mInterceptors);
        CONFIGS.put(CoreConfigKeys.INTERCEPTOR, INTERCEPTORS);
        return this;
    }

    public final Configurator withApiInterceptor(Interceptor interceptor) {
        checkNull(interceptor);
        INTERCEPTORS.add(interceptor);
        CONFIGS.put(CoreConfigKeys.INTERCEPTOR, INTERCEPTORS);
        return this;
    }

    public final Configurator withCoreBluetooth(CoreBluetooth mCoreBluetooth) {
        checkNull(mCoreBluetooth);
        CONFIGS.put(CoreConfigKeys.BLUETOOTH, mCoreBluetooth);
        return this;
    }

    private void checkReady() {
        // Unboxes the flag stored by the constructor or by configure().
        boolean isReady = (boolean) CONFIGS.get(CoreConfigKeys.CONFIG_READY);
        if (!isReady) {
            throw new RuntimeException("configuration is not ready,not call configure");
        }
    }

    private void checkNull(Object object) {
        if (object == null) {
            throw new RuntimeException("参数不能为null!");
        }
    }

    /**
     * Marks the map readable; call it after every setter that later reads depend on.
     */
    public final void configure() {
        CONFIGS.put(CoreConfigKeys.CONFIG_READY, true);
    }

    /**
     * Returns the stored value cast to the caller's type. Because the cast is unchecked, a wrong
     * type fails with ClassCastException where the result is assigned, for example when a String
     * entry is read into a Handler. Throws if the key is null, if configure() has not run, or if
     * no value is stored.
     */
    @SuppressWarnings("unchecked")
    public final <T> T value(Object key) {
        checkNull(key);
        checkReady();
        final Object value = CONFIGS.get(key);
        if (value == null) {
            throw new NullPointerException(key + " IS NULL");
        }
        return (T) CONFIGS.get(key);
    }
}
