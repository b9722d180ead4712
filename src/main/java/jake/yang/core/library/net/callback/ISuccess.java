/*
 * Receives a response as one string, the full body text here.
 */
package jake.yang.core.library.net.callback;

public interface ISuccess {
    void onSuccess(String response);
}
