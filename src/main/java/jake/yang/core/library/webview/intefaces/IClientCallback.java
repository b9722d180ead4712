/*
 * Callbacks a host supplies to follow a web page's loading: errors, title, progress, start and
 * finish, each loaded resource, download starts and URL overrides. Every method is abstract, so an
 * implementer must write all nine.
 */
package jake.yang.core.library.webview.intefaces;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

/**
 * jake.yang.core.library.webview.intefaces
 * <p/>
 * 添加对WebView的监听
 */
public interface IClientCallback {
    void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error);

    void onReceivedTitle(WebView view, String title);

    void onProgressChanged(WebView view, int progress);

    void onPageFinished(WebView view, String url);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onLoadResource(WebView view, String url);

    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);

    /**
     * Two overloads give the URL either as a plain String or inside a WebResourceRequest; both
     * must be implemented.
     */
    boolean shouldOverrideUrlLoading(WebView view, String url);

    boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request);

}
