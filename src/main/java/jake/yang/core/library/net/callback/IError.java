/*
 * Receives a numeric code and message; OkHttpRequestCallbacks passes HTTP status.
 */
package jake.yang.core.library.net.callback;

public interface IError {
    void onError(int code, String msg);
}
