/*
 * Fluent builder that gathers what one request needs: the URL, parameters, a raw JSON body, an
 * upload file, the download directory, extension and name, lifecycle callbacks and the loading
 * dialog style. build() hands them all to a new CoreNetworkClient. Each setter overwrites the
 * previous value, so the last call wins, and anything never set reaches the client as null.
 */
package jake.yang.core.library.net;

import jake.yang.core.library.net.callback.IError;
import jake.yang.core.library.net.callback.IFailure;
import jake.yang.core.library.net.callback.IRequest;
import jake.yang.core.library.net.callback.ISuccess;
import jake.yang.core.library.ui.CoreDialogStyle;

import java.io.File;
import java.util.WeakHashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class CoreNetworkClientBuilder {

    /**
     * Keys are held weakly, so an entry can vanish once its key string has no other strong
     * reference.
     */
    private WeakHashMap<String, Object> PARAMS = new WeakHashMap<>();

    private String mUrl = null;
    private IRequest mIRequest = null;
    private ISuccess mISuccess = null;
    private IFailure mIFailure = null;
    private IError mIError = null;
    private RequestBody mBody = null;
    private File mFile = null;
    private CoreDialogStyle mCoreDialogStyle = null;
    private String mDownloadDir = null;
    private String mExtension = null;
    private String mName = null;


    public final CoreNetworkClientBuilder url(String url) {
        this.mUrl = url;
        return this;
    }

    /**
     * Merges into the existing parameters; a key that is already present takes the new value.
     */
    public final CoreNetworkClientBuilder params(WeakHashMap<String, Object> params) {
        this.PARAMS.putAll(params);
        return this;
    }

    public final CoreNetworkClientBuilder params(String key, Object value) {
        this.PARAMS.put(key, value);
        return this;
    }

    public final CoreNetworkClientBuilder file(File file) {
        this.mFile = file;
        return this;
    }

    /**
     * Only wraps the path; the file is not checked to exist here.
     */
    public final CoreNetworkClientBuilder file(String filePath) {
        this.mFile = new File(filePath);
        return this;
    }

    public final CoreNetworkClientBuilder name(String name) {
        this.mName = name;
        return this;
    }

    public final CoreNetworkClientBuilder dir(String dir) {
        this.mDownloadDir = dir;
        return this;
    }

    public final CoreNetworkClientBuilder extension(String extension) {
        this.mExtension = extension;
        return this;
    }

    /**
     * Sets a JSON body in UTF-8, replacing any earlier body.
     */
    public final CoreNetworkClientBuilder rawTypeJson(String strRaw) {
        this.mBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), strRaw);
        return this;
    }

    public final CoreNetworkClientBuilder request(IRequest IRequest) {
        this.mIRequest = IRequest;
        return this;
    }

    public final CoreNetworkClientBuilder success(ISuccess ISuccess) {
        this.mISuccess = ISuccess;
        return this;
    }

    public final CoreNetworkClientBuilder failure(IFailure IFailure) {
        this.mIFailure = IFailure;
        return this;
    }

    public final CoreNetworkClientBuilder error(IError IError) {
        this.mIError = IError;
        return this;
    }

    public final CoreNetworkClientBuilder dialog(CoreDialogStyle CoreDialogStyle) {
        this.mCoreDialogStyle = CoreDialogStyle;
        return this;
    }

    /**
     * Picks CoreDialogStyle.DEFAULT, the same as calling dialog(CoreDialogStyle.DEFAULT).
     */
    public final CoreNetworkClientBuilder dialog() {
        this.mCoreDialogStyle = CoreDialogStyle.DEFAULT;
        return this;
    }

    public final CoreNetworkClient build() {
        final CoreNetworkClient client = new CoreNetworkClient(mUrl, PARAMS, mDownloadDir, mExtension, mName, mIRequest, mISuccess, mIFailure, mIError, mBody, mFile, mCoreDialogStyle);
        // Clears the parameters so a reused builder's next request starts without them; every
        // other field, such as the URL and the callbacks, carries over.
        PARAMS.clear();
        return client;
    }


}
