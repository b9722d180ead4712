/*
 * FrameLayout that holds a WebViews child and, optionally, a loader view stacked above it. Setup
 * calls chain and pass settings to the child; toUrl and toJS load pages or JavaScript calls. It
 * acts as the child's Callback, so the child shows and hides the loader through setVisible and
 * setInvisible. After onDestroy the child is null: the setup, navigation and onDestroy methods
 * then throw, while toUrl, toJS, onPause and onResume do nothing.
 */
package jake.yang.core.library.webview.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import jake.yang.core.library.webview.intefaces.Callback;
import jake.yang.core.library.webview.intefaces.IClientCallback;

/**
 * jake.yang.core.library.webview.view
 * <p/>
 * 对原 WebView 的又一步封装
 */
public class CoreWebView extends FrameLayout implements Callback {
    /**
     * Null only after onDestroy; checkException relies on that.
     */
    private WebViews mWebView;
    /**
     * Reused by every toJS call and cleared at its start, so calls must not overlap.
     */
    private StringBuilder mBuilder;
    private View mLoaderView;

    public CoreWebView(Context context) {
        this(context, null);
    }

    public CoreWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoreWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The web view is added first, so a loader view added later is drawn on top of it.
     */
    private void init() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mBuilder = new StringBuilder();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView = new WebViews(getContext());
        mWebView.setLayoutParams(params);
        addView(mWebView);
    }

    /**
     * 添加 JS 调用 native 的实例
     */
    public CoreWebView addJSInterface(Object object) {
        // With no tag the bridge is named after the object's simple class name, so an instance of
        // a class Bridge is reachable from JavaScript as Bridge.
        return addJSInterface(object, null);
    }

    public CoreWebView addProgressColor(int color) {
        checkException();
        mWebView.setProgressColor(color);
        return this;
    }

    private CoreWebView addJSInterface(Object object, String tag) {
        checkException();
        if (object == null) {
            throw new RuntimeException("addJSInterface 参数不能为null");
        }
        if (TextUtils.isEmpty(tag)) {
            mWebView.addJavascriptInterface(object, object.getClass().getSimpleName());
        } else {
            mWebView.addJavascriptInterface(object, tag);
        }
        return this;
    }

    /**
     * 添加监听
     */
    public CoreWebView addIClientCallback(IClientCallback iClientCallback) {
        checkException();
        mWebView.setIClientCallback(iClientCallback);
        return this;
    }

    /**
     * 页面加载完成前的动画 View
     */
    public CoreWebView addLoaderView(View loaderView) {
        checkException();
        if (loaderView != null) {
            mLoaderView = loaderView;
            loaderView.setVisibility(INVISIBLE);
            addLoader(loaderView);
            mWebView.setLoaderView(this);
        }
        return this;
    }

    void addLoader(View loaderView) {
        addView(loaderView);
    }

    /**
     * 是否显示默认进度条
     */
    public CoreWebView addIsShowDefaultProgress(boolean isShowProgress) {
        checkException();
        mWebView.isShowProgress(isShowProgress);
        return this;
    }

    private void checkException() {
        if (mWebView == null) {
            throw new RuntimeException("CustomWebView is null");
        }
    }

    /**
     * 加载指定的链接
     *
     * @param url 链接
     */
    public void toUrl(String url) {
        // Empty or null URLs and calls after onDestroy are ignored without an error.
        if (mWebView != null && !TextUtils.isEmpty(url)) {
            mWebView.toUrl(url);
        }
    }

    /**
     * js 调用加载
     *
     * @param eval js 方法名
     * @param args 参数
     */
    public CoreWebView toJS(String eval, Object... args) {
        // Builds a call such as toJS("f", 1, "a") giving javascript:f(1,'a'). Strings are wrapped
        // in single quotes with quotes, backslashes and line breaks escaped; values of other
        // types, including null, are dropped.
        if (mWebView == null || mBuilder == null || TextUtils.isEmpty(eval)) {
            return this;
        }
        // Clears whatever the previous call left in the shared builder.
        mBuilder.setLength(0);
        mBuilder.append("javascript:").append(eval);
        if (args == null || args.length == 0) {
            mBuilder.append("()");
            mWebView.loadUrl(mBuilder.toString());
            return this;
        }
        mBuilder.append("(");
        for (Object param : args) {
            if (param instanceof Integer || param instanceof Boolean || param instanceof Long || param instanceof Float || param instanceof Double) {
                mBuilder.append(param).append(",");
            } else if (param instanceof String) {
                String text = ((String) param).replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r")
                        .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
                mBuilder.append("'").append(text).append("'").append(",");
            }
        }
        // Removes the comma after the last kept argument. If every argument was dropped, as with
        // toJS("f", new Object[]{null}), the text ends in "(" and becomes javascript:f().
        if (mBuilder.charAt(mBuilder.length() - 1) == ',') {
            mBuilder.deleteCharAt(mBuilder.length() - 1);
        }
        mBuilder.append(")");
        mWebView.loadUrl(mBuilder.toString());
        return this;
    }

    public void onDestroy() {
        // A second call throws, since the first one sets the child to null.
        checkException();
        // The child is detached before it is destroyed and released.
        removeAllViews();
        mWebView.onDestroy();
        mWebView = null;
        if (mBuilder != null) {
            mBuilder.setLength(0);
            mBuilder = null;
        }
    }

    public boolean isGoBack() {
        checkException();
        return mWebView.isGoBack();
    }

    public boolean canGoBack() {
        checkException();
        return mWebView.canGoBack();
    }

    public boolean goBack() {
        checkException();
        // Returns false, doing nothing, when the history has no earlier page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    public void onPause() {
        if (mWebView != null) {
            mWebView.onPause();
            mWebView.pauseTimers();
        }
    }

    public void onResume() {
        if (mWebView != null) {
            mWebView.onResume();
            mWebView.resumeTimers();
        }
    }

    @Override
    public void setInvisible() {
        if (mLoaderView != null) {
            mLoaderView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void setVisible() {
        if (mLoaderView != null) {
            mLoaderView.setVisibility(VISIBLE);
        }
    }

}
