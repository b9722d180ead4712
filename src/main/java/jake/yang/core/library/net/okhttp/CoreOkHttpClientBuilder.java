/*
 * Collects the URL, params, headers, body, tag, file and download settings and callbacks through
 * chained setters, then passes them to the CoreOkHttpClient constructor in build. Building clears
 * the params and headers so the builder can describe another request. The url, body, tag and
 * callbacks stay set for reuse.
 */
package jake.yang.core.library.net.okhttp;

import jake.yang.core.library.net.callback.IError;
import jake.yang.core.library.net.callback.IFailure;
import jake.yang.core.library.net.callback.IRequest;
import jake.yang.core.library.net.callback.ISuccess;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.WeakHashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 说明：参数建造类，用来build{@link CoreOkHttpClient}
 */

public class CoreOkHttpClientBuilder {

	/**
	 * 参数集合
	 */
	private WeakHashMap<String, String> PARAMS = new WeakHashMap<>();
	/**
	 * Holds the param keys strongly so their entries stay in PARAMS until build.
	 */
	private final HashSet<String> mParamKeys = new HashSet<>();
	/**
	 * Null or empty makes the client fall back to the api_host config value.
	 */
	private String mUrl = null;

	private String mTag;
	private IRequest mIRequest = null;

	private ISuccess mISuccess = null;
	private IFailure mIFailure = null;
	private IError mIError = null;
	private RequestBody mBody = null;
	private File mFile = null;

	private String mDownloadDir = null;
	private String mExtension = null;
	private String mName = null;

	/**
	 * Cleared by the CoreOkHttpClient constructor during build, not by this class.
	 */
	private final WeakHashMap<String, String> HEADER = new WeakHashMap<>();

	public final CoreOkHttpClientBuilder url(String url) {
		this.mUrl = url;
		return this;
	}

	public final CoreOkHttpClientBuilder addHeader(String key, String value) {
		// A repeated key replaces the earlier value.
		this.HEADER.put(key, value);
		return this;
	}

	public final CoreOkHttpClientBuilder addHeader(HashMap<String, String> value) {
		this.HEADER.putAll(value);
		return this;
	}

	/**
	 * 描述：请求参数Map结构
	 */
	public final CoreOkHttpClientBuilder params(WeakHashMap<String, String> parameters) {
		mParamKeys.addAll(parameters.keySet());
		// A key that is already present takes the new value.
		PARAMS.putAll(parameters);
		return this;
	}

	/**
	 * 描述：参数key-value形式（在okhttp请求中需要）
	 */
	public final CoreOkHttpClientBuilder params(String key, String value) {
		mParamKeys.add(key);
		PARAMS.put(key, value);
		return this;
	}

	/**
	 * 描述：用于取消请求的标记，取传入对象的类名
	 */
	public final CoreOkHttpClientBuilder setTag(Object obj) {
		// Objects of the same class share a tag, so one cancelRequest stops requests from all of
		// them; an anonymous class has an empty simple name, which leaves the request untagged.
		this.mTag = obj.getClass().getSimpleName();
		return this;
	}

	public final CoreOkHttpClientBuilder file(File file) {
		this.mFile = file;
		return this;
	}

	public final CoreOkHttpClientBuilder file(String file) {
		this.mFile = new File(file);
		return this;
	}

	public final CoreOkHttpClientBuilder name(String name) {
		this.mName = name;
		return this;
	}

	public final CoreOkHttpClientBuilder dir(String dir) {
		this.mDownloadDir = dir;
		return this;
	}

	public final CoreOkHttpClientBuilder extension(String extension) {
		this.mExtension = extension;
		return this;
	}

	/**
	 * 描述：传入json字符串
	 */
	public final CoreOkHttpClientBuilder rawTypeJson(String raw) {
		// Setting a body makes post and postSync send it instead of the params.
		this.mBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), raw);
		return this;
	}

	public final CoreOkHttpClientBuilder request(IRequest iRequest) {
		this.mIRequest = iRequest;
		return this;
	}

	public final CoreOkHttpClientBuilder success(ISuccess success) {
		this.mISuccess = success;
		return this;
	}

	public final CoreOkHttpClientBuilder failure(IFailure failure) {
		this.mIFailure = failure;
		return this;
	}

	public final CoreOkHttpClientBuilder error(IError error) {
		this.mIError = error;
		return this;
	}

	/**
	 * 描述：创建CoreOkHttpClient
	 */
	public final CoreOkHttpClient build() {
		CoreOkHttpClient client = new CoreOkHttpClient(mUrl, PARAMS,
				mDownloadDir, mExtension, mName, mIRequest,
				mISuccess, mIFailure, mIError, mBody, mFile, mTag, HEADER);
		// Runs only after the constructor has copied PARAMS into the client's own map, so the
		// client keeps its entries.
		PARAMS.clear();
		mParamKeys.clear();
		return client;
	}
}
