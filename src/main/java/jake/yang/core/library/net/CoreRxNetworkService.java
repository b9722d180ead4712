/*
 * Declares a Retrofit service whose methods each take the target URL through @Url and return an
 * RxJava Observable, with the implementation generated by Retrofit. The get, delete and download
 * methods send their map as query parameters. The post and put methods send it as a form-encoded
 * body. The Raw variants send a RequestBody built by the caller, and upload sends one multipart
 * part. Most methods emit the response as a String, which needs an RxJava 2 call adapter and a
 * String-capable converter on the Retrofit instance. The download method emits the raw
 * ResponseBody, and @Streaming keeps it from being buffered in memory, so the subscriber reads and
 * closes it.
 */
package jake.yang.core.library.net;

import io.reactivex.Observable;

import java.util.WeakHashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Because the URL is a method parameter, a relative value is resolved against the Retrofit base
 * URL and an absolute one replaces it.
 */
public interface CoreRxNetworkService {

    /**
     * GET请求，@QueryMap 中的参数拼接到URL上
     */
    @GET
    Observable<String> get(
            @Url String url,
            @QueryMap WeakHashMap<String, Object> parameters
    );

    /**
     * 1.@FormUrlEncoded 将会自动将请求参数的类型调整为application/x-www-form-urlencoded
     * 2.@Field 和 @FieldMap 注解用于POST请求上，作为请求的参数
     * 3.@FieldMap 接收一个Map，它会把所有key-value组成参数对到请求中去
     */
    @POST
    @FormUrlEncoded
    Observable<String> post(
            @Url String url,
            @FieldMap WeakHashMap<String, Object> parameters
    );

    /**
     * 直接用raw参数
     */
    @POST
    Observable<String> postRaw(
            @Url String url,
            @Body RequestBody body
    );

    /**
     * PUT和POST用法一样
     */
    @PUT
    @FormUrlEncoded
    Observable<String> put(
            @Url String url,
            @FieldMap WeakHashMap<String, Object> parameters
    );

    /**
     * 直接用raw参数
     */
    @PUT
    Observable<String> putRaw(
            @Url String url,
            @Body RequestBody body
    );

    /**
     * DELETE请求，参数拼接到URL上
     */
    @DELETE
    Observable<String> delete(
            @Url String url,
            @QueryMap WeakHashMap<String, Object> parameters
    );

    /**
     * 流式下载
     */
    @Streaming
    @GET
    Observable<ResponseBody> download(
            @Url String url,
            @QueryMap WeakHashMap<String, Object> parameters
    );

    /**
     * Multipart方式用于提交表单上传文件
     * <p>
     * @Part MultipartBody.Part file
     * 用于表单上传某个文件
     */
    @Multipart
    @POST
    Observable<String> upload(
            @Url String url,
            @Part MultipartBody.Part file
    );
}
