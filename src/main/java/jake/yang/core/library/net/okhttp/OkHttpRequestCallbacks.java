/*
 * Routes an OkHttp result to optional listeners, skipping any that are null: an IOException goes
 * to IFailure, a non-2xx status to IError with its code and message, and 2xx body text to
 * ISuccess. IRequest.onRequestEnd runs after the outcome listener in both paths.
 */
package jake.yang.core.library.net.okhttp;

import android.os.Handler;
import android.support.annotation.NonNull;

import jake.yang.core.library.app.Core;
import jake.yang.core.library.net.callback.IError;
import jake.yang.core.library.net.callback.IFailure;
import jake.yang.core.library.net.callback.IRequest;
import jake.yang.core.library.net.callback.ISuccess;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpRequestCallbacks implements Callback {

    private final IRequest mIRequest;
    private final ISuccess mISuccess;
    private final IFailure mIFailure;
    private final IError mIError;

    private static final Handler HANDLER = Core.getHandler();

    public OkHttpRequestCallbacks(IRequest request, ISuccess success,
                                  IFailure failure, IError error) {
        this.mIRequest = request;
        this.mISuccess = success;
        this.mIFailure = failure;
        this.mIError = error;
    }

    @Override
    public void onFailure(@NonNull final Call call, @NonNull IOException e) {
        if (mIFailure != null) {
            mIFailure.onFailure();
        }
        if (mIRequest != null) {
            mIRequest.onRequestEnd();
        }
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        // isSuccessful covers statuses 200–299; a 404, for example, goes to IError with code 404.
        if (response.isSuccessful()) {
            if (call.isExecuted()) {
                if (mISuccess != null) {
                    final ResponseBody body = response.body();
                    // With a null body ISuccess is not called, though onRequestEnd still runs.
                    if (body != null)
                        mISuccess.onSuccess(body.string());
                }
            }
        } else {
            if (mIError != null)
                mIError.onError(response.code(), response.message());
        }
        // Closing frees the connection even when the body was never read, as on the error path.
        response.close();
        if (mIRequest != null)
            mIRequest.onRequestEnd();
    }
}
