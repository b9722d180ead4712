/*
 * Two callbacks, one to hide and one to show a GIF indicator.
 */
package jake.yang.core.library.webview.intefaces;

public interface Callback {

  /**
   * 隐藏GIF
   */
  void setInvisible();

  /**
   * 显示GIF
   */
  void setVisible();
}
