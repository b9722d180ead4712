/*
 * Builds TLS trust from certificates in the app's assets: getSslSocketFactory parses them into an
 * in-memory KeyStore, derives an X509TrustManager from that store, and returns a socket factory
 * from an SSLContext using that manager, paired with the manager in an SSLParams, or null on any
 * failure.
 */
package jake.yang.core.library.utils.security;

import android.content.Context;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import jake.yang.core.library.utils.log.CoreLogger;

/**
 * jake.yang.core.library.utils.security
 * <p/>
 * https 证书：只信任 assets 里的证书
 */
public final class CoreSecurity {

    private CoreSecurity() {
    }

    /**
     * Reads the X.509 certificate(s) (PEM or DER) of the asset certFileName into a KeyStore and
     * builds a TLS socket factory whose trust manager trusts only them. Returns null when the
     * asset cannot be read or parsed; Core then keeps OkHttp's default trust.
     */
    public static SSLParams getSslSocketFactory(Context context, String certFileName) {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(certFileName);
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream creates an empty keystore; without this load,
            // setCertificateEntry throws KeyStoreException.
            keyStore.load(null, null);
            int index = 0;
            for (Certificate certificate : certificateFactory.generateCertificates(inputStream)) {
                // Each certificate in the asset gets its own alias (certificate0, certificate1 and
                // so on), so every certificate in a bundle is trusted; an asset with no
                // certificates leaves the store empty.
                keyStore.setCertificateEntry("certificate" + index++, certificate);
            }
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            X509TrustManager trustManager = null;
            // The first X509TrustManager is used, so the SSLParams pairs the factory with the same
            // manager that checks its peers.
            for (TrustManager manager : trustManagers) {
                if (manager instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) manager;
                    break;
                }
            }
            if (trustManager == null) {
                CoreLogger.e("CoreSecurity: no X509TrustManager in " + Arrays.toString(trustManagers));
                return null;
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Passing no key managers means no client certificate is offered; a null SecureRandom
            // selects the default source.
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            SSLParams params = new SSLParams();
            params.mSSLSocketFactory = sslContext.getSocketFactory();
            params.mTrustManager = trustManager;
            return params;
        } catch (Exception e) {
            CoreLogger.e("CoreSecurity: " + certFileName + " " + e);
            return null;
        } finally {
            // The stream is closed on every path, including the early null return; a failure while
            // closing is ignored.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
