/*
 * Tracks network connectivity from CONNECTIVITY_ACTION broadcasts. create() supplies the callback
 * and filter() gives the matching IntentFilter for registration. onReceive queries the
 * ConnectivityManager and notifies the callback only when the result differs from the one this
 * receiver saw last. The last result is also kept in a static flag shared by every instance, which
 * isConnecting uses to skip the live query once a broadcast has reported no connection.
 */
package jake.yang.core.library.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import jake.yang.core.library.net.callback.CoreNetworkConnectStateCallback;

public class CoreNetworkReceiver extends BroadcastReceiver {

    private CoreNetworkConnectStateCallback mCallback;

    /**
     * Starts true, so isConnecting queries the system until a broadcast reports otherwise.
     */
    private static boolean sIsConnect = true;

    /**
     * -1 before any broadcast, 1 after a connected result and 2 after a disconnected one; the
     * initial -1 makes the first broadcast always notify.
     */
    private int mPreState = -1;

    public static CoreNetworkReceiver create(CoreNetworkConnectStateCallback callback) {
        return new CoreNetworkReceiver(callback);
    }

    private CoreNetworkReceiver(CoreNetworkConnectStateCallback callback) {
        super();
        this.mCallback = callback;
    }

    public static IntentFilter filter() {
        final IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        return mIntentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        sIsConnect = connectStateChanged(mConnectivityManager);
        int currentState = -1;
        // For broadcasts reporting connected, connected, then disconnected, the callback receives
        // true, nothing, then false.
        if (sIsConnect) {
            currentState = 1;
            if (mCallback != null) {
                if (mPreState != currentState) {
                    mCallback.connectStateChanged(true);
                }
            }
        } else {
            currentState = 2;
            if (mCallback != null) {
                if (mPreState != currentState) {
                    mCallback.connectStateChanged(false);
                }
            }
        }
        mPreState = currentState;
    }

    /**
     * Returns true when any checked network is connected; a null manager gives false.
     */
    private static boolean connectStateChanged(ConnectivityManager mConnectivityManager) {
        boolean isConnect = false;
        if (mConnectivityManager != null) {
            // From API 21 every network is checked; older versions look only at the Wi-Fi and
            // mobile types.
            if (Build.VERSION.SDK_INT >= 21) {
                final Network[] allNetworks = mConnectivityManager.getAllNetworks();
                for (Network mNetwork : allNetworks) {
                    final NetworkInfo mNetworkInfo = mConnectivityManager.getNetworkInfo(mNetwork);
                    if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
                        isConnect = true;
                        break;
                    }
                }
            } else {
                final NetworkInfo wifiInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                final NetworkInfo mobileInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                final boolean connected_WIFI = wifiInfo != null && wifiInfo.isConnected();
                final boolean connected_MOBILE = mobileInfo != null && mobileInfo.isConnected();
                if (connected_WIFI || connected_MOBILE) {
                    isConnect = true;
                }
            }
        }
        return isConnect;
    }

    public static boolean isConnecting(Context context) {
        final ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnect = false;
        // A false flag from the last broadcast returns false without asking the system.
        if (sIsConnect) {
            isConnect = connectStateChanged(mConnectivityManager);
        }
        return isConnect;
    }

}
