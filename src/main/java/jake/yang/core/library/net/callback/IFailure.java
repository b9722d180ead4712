/*
 * No-argument callback; OkHttpRequestCallbacks calls it when the request throws IOException.
 */
package jake.yang.core.library.net.callback;

public interface IFailure {
    void onFailure();
}
