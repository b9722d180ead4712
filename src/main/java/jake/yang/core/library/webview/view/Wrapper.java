/*
 * Fluent builder over a CoreWebView: each configuration method forwards one setting to the web
 * view and returns the same Wrapper so calls chain, and builder() ends the chain by wrapping that
 * web view in a CoreWebViewTool.
 */
package jake.yang.core.library.webview.view;

import android.view.View;

import jake.yang.core.library.webview.intefaces.IClientCallback;

/**
 * <p>
 * 封装Wrapper类与CoreWebViewTool
 */
public class Wrapper {

  private final CoreWebView mWebView;

  /**
   * Package-private; rejects a null web view at construction, so every later call sees the one
   * non-null instance held in the final field.
   */
  Wrapper (CoreWebView webView) {
    super();
    if (webView == null) throw new RuntimeException("CustomWebView is null");
    this.mWebView = webView;
  }

  public Wrapper addJSInterface(Object jsInterface) {
    checkException();
    mWebView.addJSInterface(jsInterface);
    return this;
  }

  public Wrapper progressColor(int colorId) {
    checkException();
    mWebView.addProgressColor(colorId);
    return this;
  }

  public Wrapper addIClientCallback(IClientCallback iClientCallback) {
    checkException();
    mWebView.addIClientCallback(iClientCallback);
    return this;
  }

  /**
   * 添加定制的加载view.
   */
  public Wrapper addLoaderView(View view) {
    checkException();
    mWebView.addLoaderView(view);
    return this;
  }

  /**
   * 判断是否显示默认的加载进度条
   */
  public Wrapper addIsShowDefaultProgress(boolean isShow) {
    checkException();
    mWebView.addIsShowDefaultProgress(isShow);
    return this;
  }

  public CoreWebViewTool builder() {
    checkException();
    return new CoreWebViewTool(mWebView);
  }

  /**
   * Repeats the null check before each forwarded call.
   */
  private void checkException() {
    if (mWebView == null) throw new RuntimeException("CustomWebView is null");
  }
}
