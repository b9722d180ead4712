/*
 * Builds the Retrofit service lazily from the Configurator, with each holder class initializing on
 * first use. getNetworkService() creates the OkHttp client, then Retrofit with the configured API
 * host as its base URL and a plain-string converter, then the service. Every configuration read
 * goes through Core.value, so configure() and the needed setters must have run before the first
 * call, and later configuration changes are not picked up.
 */
package jake.yang.core.library.net;

import jake.yang.core.library.app.Core;
import jake.yang.core.library.app.CoreConfigKeys;
import jake.yang.core.library.utils.security.SSLParams;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public final class CoreNetworkCreator {

    private static final class RetrofitHolder {

        /**
         * Read once, when the holder loads; a missing host makes the static initializer throw,
         * which surfaces as ExceptionInInitializerError on first use.
         */
        private static final String BASE_URL = Core.value(CoreConfigKeys.API_HOST);

        private static final Retrofit RETROFIT_CLIENT = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(OKHttpHolder.OK_HTTP_CLIENT)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

    }

    private static final class OKHttpHolder {

        /**
         * Connect timeout in seconds, defaulting to 6.
         */
        private static int TIME_OUT = 6;

        private static final OkHttpClient.Builder BUILDER = new OkHttpClient.Builder();

        private static ArrayList<Interceptor> INTERCEPTORS = null;

        static {

            try {
                INTERCEPTORS = (ArrayList<Interceptor>) Core.value(CoreConfigKeys.INTERCEPTOR);
                TIME_OUT = (Core.value(CoreConfigKeys.CONNECT_NETWORK_TIMEOUT) == null ? 6 : (int) Core.value(CoreConfigKeys.CONNECT_NETWORK_TIMEOUT));
            } catch (Exception e) {
                INTERCEPTORS = null;
            }
        }

        /**
         * Declared after the static block, so it is built only once the interceptors and timeout
         * above are loaded, because static initializers run in source order.
         */
        private static final OkHttpClient OK_HTTP_CLIENT = addInterceptor().connectTimeout(TIME_OUT, TimeUnit.SECONDS).build();

        private static OkHttpClient.Builder addInterceptor() {
            if (INTERCEPTORS != null) {
                for (Interceptor interceptor : INTERCEPTORS) {
                    BUILDER.addInterceptor(interceptor);
                }
            }
            sslSocketFactory();
            return BUILDER;
        }

        private static void sslSocketFactory() {
            // A missing SSL_PARAMS makes Core.value throw; the empty catch then leaves OkHttp's
            // default socket factory in place.
            try {
                SSLParams mSSLParams = Core.value(CoreConfigKeys.SSL_PARAMS);
                if (mSSLParams != null) {
                    BUILDER.sslSocketFactory(mSSLParams.mSSLSocketFactory, mSSLParams.mTrustManager);
                }
            } catch (Exception e) {
            }
        }
    }

    private static final class NetworkServiceHolder {

        private static final CoreNetworkService SERVICE_HOLDER = RetrofitHolder.RETROFIT_CLIENT.create(CoreNetworkService.class);

    }

    public static CoreNetworkService getNetworkService() {
        return NetworkServiceHolder.SERVICE_HOLDER;
    }

    public static OkHttpClient okHttpClient() {
        return OKHttpHolder.OK_HTTP_CLIENT;
    }


}
