/*
 * Listener told of keyboard visibility with a height, and of navigation bar visibility.
 */
package jake.yang.core.library.utils.keyboard;

/**
 * <p>
 * 键盘状态打开关闭监听
 */
public interface KeyboardStateCallback {
  void keyboardState(boolean isVisible, int infoHight);

  void navigationBarState(boolean isVisible);
}
