/*
 * Runs one OkHttp GET or POST described by values captured from CoreOkHttpClientBuilder, either
 * blocking the calling thread or enqueued on the shared client from CoreNetworkCreator. GET puts
 * the params into the URL query. POST sends the raw body when one was set, and otherwise sends the
 * params as a form. Every request gets the stored headers and, when set, a tag that cancelRequest
 * later matches against queued and running calls. Synchronous responses are routed by callBack to
 * the start, success, error, failure and end callbacks, while asynchronous ones go to
 * OkHttpRequestCallbacks.
 */
package jake.yang.core.library.net.okhttp;

import android.net.Uri;
import android.text.TextUtils;

import jake.yang.core.library.app.Core;
import jake.yang.core.library.net.CoreNetworkCreator;
import jake.yang.core.library.net.callback.IError;
import jake.yang.core.library.net.callback.IFailure;
import jake.yang.core.library.net.callback.IRequest;
import jake.yang.core.library.net.callback.ISuccess;

import java.io.File;
import java.io.IOException;
import java.util.WeakHashMap;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 说明：网络请求实体类
 */
public class CoreOkHttpClient {
	private WeakHashMap<String, String> PARAMS = new WeakHashMap<>();
	private String mUrl;

	private IRequest mIRequest;
	private ISuccess mISuccess;
	private IFailure mIFailure;
	private IError mIError;

	private RequestBody mBody;
	private File mFile;

	private String mDownloadDir;
	private String mExtension;
	private String mName;

	private String mTag;
	private WeakHashMap<String, String> mHeader = new WeakHashMap<>();

	CoreOkHttpClient(String url,
	                 WeakHashMap<String, String> params,
	                 String downloadDir,
	                 String extension,
	                 String name,
	                 IRequest iRequest,
	                 ISuccess iSuccess,
	                 IFailure iFailure,
	                 IError iError,
	                 RequestBody body,
	                 File file,
	                 String tag,
	                 WeakHashMap<String, String> header) {
		// Any exception from the config lookup leaves host null, so an empty url together with a
		// missing api_host gives a null mUrl.
		String host = null;
		try {
			host = Core.value("api_host");
		} catch (Exception e) {
		}
		// 未指定url时使用配置的api_host
		host = TextUtils.isEmpty(url) ? host : url;
		this.mUrl = host;
		PARAMS.putAll(params);

		this.mDownloadDir = downloadDir;
		this.mExtension = extension;
		this.mName = name;

		this.mIRequest = iRequest;

		this.mISuccess = iSuccess;
		this.mIFailure = iFailure;
		this.mIError = iError;

		this.mBody = body;
		this.mFile = file;

		this.mTag = tag;

		this.mHeader.putAll(header);
		// Empties the caller's map, which is the builder's HEADER, so headers do not carry over
		// into a later build from the same builder.
		header.clear();
	}


	public static CoreOkHttpClientBuilder create() {
		return new CoreOkHttpClientBuilder();
	}


	/**
	 * Replaces any headers already on BUILDER with every entry of header, and a null or empty map
	 * leaves BUILDER untouched; Headers.Builder.add keeps duplicate names rather than overwriting
	 * them.
	 */
	private void appendHeaders(Request.Builder BUILDER, WeakHashMap<String, String> header) {
		if (header != null && !header.isEmpty()) {
			Headers.Builder builder = new Headers.Builder();
			for (String key : header.keySet()) {
				builder = builder.add(key, header.get(key));
			}
			BUILDER.headers(builder.build());
		}
	}

	/**
	 * 同步get请求
	 */
	public final void getSync() {
		Request.Builder builder = new Request.Builder();
		appendHeaders(builder, mHeader);
		// 拼接请求参数
		String url = appendParams(mUrl, PARAMS);
		builder = builder.url(url);
		// 用于取消请求的标记
		if (!TextUtils.isEmpty(mTag)) {
			builder.tag(mTag);
		}
		// Blocks the calling thread until the response has been handled, so on Android it must not
		// be called from the main thread.
		requestSync(builder.build());
	}

	/**
	 * 同步请求
	 */
	private void requestSync(Request request) {
		// On IOException the stack trace is printed, then the failure and onRequestEnd
		// callbacks run.
		try {
			if (mIRequest != null) {
				mIRequest.onRequestStart();
			}
			//  同步请求
			Response response = CoreNetworkCreator.okHttpClient()
					.newCall(request)
					.execute();
			if (response != null) {
				try {
					callBack(response);
				} finally {
					// Closing in finally releases the connection even when callBack throws.
					response.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (mIFailure != null) {
				mIFailure.onFailure();
			}
			if (mIRequest != null) {
				mIRequest.onRequestEnd();
			}
		}
	}

	/**
	 * 处理服务器返回的数据
	 */
	private void callBack(Response response) throws IOException {
		// isSuccessful means a 2xx code; a 2xx response with a null body skips onSuccess but still
		// reaches onRequestEnd.
		if (response.isSuccessful()) {
			if (mISuccess != null) {
				ResponseBody body = response.body();
				if(body != null){
					// string() reads the whole body into memory. An IOException here is reported
					// by the caller through onFailure and onRequestEnd.
					mISuccess.onSuccess(body.string());
				}
			}
		} else {
			if (mIError != null) {
				// For example, a 404 response reaches onError(404, message) and then onFailure.
				mIError.onError(response.code(), response.message());
			}
			if (mIFailure != null) {
				mIFailure.onFailure();
			}
		}
		if (mIRequest != null) {
			mIRequest.onRequestEnd();
		}
	}

	/**
	 * 普通异步get
	 */
	public final void get() {
		Request.Builder builder = new Request.Builder();
		appendHeaders(builder, mHeader);
		// 拼接请求参数
		String url = appendParams(mUrl, PARAMS);
		builder = builder.url(url);
		// 用于取消请求的标记
		if (!TextUtils.isEmpty(mTag)) {
			builder.tag(mTag);
		}
		Request request = builder.build();
		// 方法回调
		if (mIRequest != null) {
			// Start is signalled on the caller's thread before enqueue, and the later callbacks
			// are left to OkHttpRequestCallbacks.
			mIRequest.onRequestStart();
		}
		request(request);
	}

	/**
	 * 异步请求
	 */
	private void request(Request request) {
		CoreNetworkCreator.okHttpClient().newCall(request)
				.enqueue(new OkHttpRequestCallbacks(mIRequest, mISuccess, mIFailure, mIError));
	}

	/**
	 * 普通异步post请求
	 */
	public final void post() {
		// post signals start itself because request() does not, while postSync leaves it to
		// requestSync, so neither path signals it twice.
		if (mIRequest != null) {
			mIRequest.onRequestStart();
		}
		if (mBody != null) {
			// A body set through rawTypeJson takes precedence, and in that case the params are not
			// sent at all.
			jsonToServer(false);
		} else {
			formBody(false);
		}
	}

	/**
	 * 表单方式提交
	 */
	private void formBody(boolean isSync) {
		FormBody.Builder formBody_builder = new FormBody.Builder();
		// Params go into the form body, not the URL; with no params an empty form is still POSTed.
		for (String key : PARAMS.keySet()) {
			formBody_builder.add(key, PARAMS.get(key));
		}
		Request.Builder builder = new Request.Builder();
		appendHeaders(builder, mHeader);
		String url = mUrl;
		builder = builder.url(url);
		if (!TextUtils.isEmpty(mTag)) {
			builder.tag(mTag);
		}
		Request request = builder.post(formBody_builder.build()).build();
		if (!isSync) {
			request(request);
		} else {
			requestSync(request);
		}
	}

	/**
	 * body方式，提交mBody
	 */
	private void jsonToServer(boolean isSync) {
		Request.Builder builder = new Request.Builder();
		appendHeaders(builder, mHeader);
		String url = mUrl;
		builder = builder.url(url);
		if (!TextUtils.isEmpty(mTag)) {
			builder.tag(mTag);
		}
		Request request = builder.post(mBody).build();
		if (!isSync) {
			request(request);
		} else {
			requestSync(request);
		}
	}

	/**
	 * 同步post请求
	 */
	public final void postSync() {
		if (mBody != null) {
			jsonToServer(true);
		} else {
			formBody(true);
		}
	}

	/**
	 * 拼接请求参数
	 */
	private String appendParams(String url, WeakHashMap<String, String> params) {
		if (url != null && params != null && !params.isEmpty()) {
			// 如果以/结尾就去掉/
			if (url.endsWith("/")) {
				// Only the single final slash is removed, since the string is known to end with
				// it.
				url = url.substring(0, url.lastIndexOf("/"));
			}
			Uri.Builder builder = Uri.parse(url).buildUpon();
			for (String key : params.keySet()) {
				builder.appendQueryParameter(key, params.get(key));
			}
			url = builder.build().toString();
		}
		return url;
	}

	/**
	 * 调用来取消网络请求
	 */
	public static void cancelRequest(Object tag) {
		// tag must be non-null and must equal the stored tag, which the builder sets as the simple
		// class name String, so pass that String and not the tagged object. Queued calls are
		// checked before running ones, and every matching call is cancelled.
		for (Call call : CoreNetworkCreator.okHttpClient().dispatcher().queuedCalls()) {
			if (tag.equals(call.request().tag())) {
				call.cancel();
			}
		}
		for (Call call : CoreNetworkCreator.okHttpClient().dispatcher().runningCalls()) {
			if (tag.equals(call.request().tag())) {
				call.cancel();
			}
		}
	}
}
