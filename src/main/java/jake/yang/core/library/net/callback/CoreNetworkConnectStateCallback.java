/*
 * Callback contract reporting a connection state change as one boolean.
 */
package jake.yang.core.library.net.callback;

public interface CoreNetworkConnectStateCallback {
    void connectStateChanged(boolean isConnected);
}
