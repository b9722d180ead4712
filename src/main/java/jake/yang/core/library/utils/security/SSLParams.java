/*
 * Plain mutable holder pairing an SSL socket factory with its X509 trust manager.
 */
package jake.yang.core.library.utils.security;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public class SSLParams {
  public SSLSocketFactory mSSLSocketFactory;
  public X509TrustManager mTrustManager;
}
