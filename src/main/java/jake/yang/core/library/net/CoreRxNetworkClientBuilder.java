/*
 * Fluent builder with the same request settings as CoreNetworkClientBuilder, but no callback
 * fields. It holds the URL, parameters, a raw JSON body, a file, the download directory, extension
 * and name, and the dialog style. Each setter overwrites the last value and returns the builder
 * for chaining.
 */
package jake.yang.core.library.net;

import jake.yang.core.library.ui.CoreDialogStyle;

import java.io.File;
import java.util.WeakHashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class CoreRxNetworkClientBuilder {

    /**
     * Weakly keyed: an entry can be dropped once its key string has no other strong reference.
     */
    private WeakHashMap<String, Object> PARAMS = new WeakHashMap<>();

    private String mUrl = null;
    private RequestBody mBody = null;
    private File mFile = null;
    private CoreDialogStyle mCoreDialogStyle = null;
    private String mDownloadDir = null;
    private String mExtension = null;
    private String mName = null;


    public final CoreRxNetworkClientBuilder url(String url) {
        this.mUrl = url;
        return this;
    }

    /**
     * Merges into the existing parameters; a key that is already present takes the incoming value.
     */
    public final CoreRxNetworkClientBuilder params(WeakHashMap<String, Object> params) {
        this.PARAMS.putAll(params);
        return this;
    }

    public final CoreRxNetworkClientBuilder params(String key, Object value) {
        this.PARAMS.put(key, value);
        return this;
    }

    public final CoreRxNetworkClientBuilder file(File file) {
        this.mFile = file;
        return this;
    }

    /**
     * Wraps the path without checking that the file exists.
     */
    public final CoreRxNetworkClientBuilder file(String filePath) {
        this.mFile = new File(filePath);
        return this;
    }

    public final CoreRxNetworkClientBuilder name(String name) {
        this.mName = name;
        return this;
    }

    public final CoreRxNetworkClientBuilder dir(String dir) {
        this.mDownloadDir = dir;
        return this;
    }

    public final CoreRxNetworkClientBuilder extension(String extension) {
        this.mExtension = extension;
        return this;
    }

    /**
     * Sets a JSON body in UTF-8, replacing any earlier body.
     */
    public final CoreRxNetworkClientBuilder rawTypeJson(String strRaw) {
        this.mBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), strRaw);
        return this;
    }

    public final CoreRxNetworkClientBuilder dialog(CoreDialogStyle CoreDialogStyle) {
        this.mCoreDialogStyle = CoreDialogStyle;
        return this;
    }

    /**
     * Shorthand for the DEFAULT dialog style.
     */
    public final CoreRxNetworkClientBuilder dialog() {
        this.mCoreDialogStyle = CoreDialogStyle.DEFAULT;
        return this;
    }

    public final CoreRxNetworkClient build() {
        return null;
    }


}
