/*
 * Thin wrapper around a CoreWebView that forwards loading, JavaScript calls, navigation and
 * lifecycle events. Once onDestroy releases the view, every later call does nothing.
 */
package jake.yang.core.library.webview.view;

import android.text.TextUtils;

public class CoreWebViewTool {
    private CoreWebView mWebView;
    private StringBuilder mBuilder;

    /**
     * Package-private, so outside code obtains instances only through Builder.
     */
    CoreWebViewTool(CoreWebView webView) {
        mWebView = webView;
        mBuilder = new StringBuilder();
    }

    public static Wrapper Builder(CoreWebView webView) {
        return new Wrapper(webView);
    }

    public CoreWebViewTool toUrl(String url) {
        if (mWebView != null && !TextUtils.isEmpty(url)) {
            mWebView.toUrl(url);
        }
        return this;
    }

    public CoreWebViewTool toJS(String eval, Object... args) {
        if (mWebView != null) {
            mWebView.toJS(eval, args);
        }
        return this;
    }

    /**
     * The inner onDestroy already removes the child views; the reference is then dropped so later
     * calls skip the view.
     */
    public void onDestroy() {
        if (mWebView != null) {
            mWebView.onDestroy();
            mWebView.removeAllViews();
            mWebView = null;
        }
    }

    public boolean isGoBack() {
        // Returns false once the view has been released.
        return mWebView != null && mWebView.isGoBack();
    }

    public boolean goBack() {
        if (mWebView != null) {
            return mWebView.goBack();
        }
        return true;
    }

    public void onPause() {
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    public void onResume() {
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

}
