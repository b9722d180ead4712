/*
 * Builder that collects an Activity and a KeyboardStateCallback and passes both to a new
 * CoreKeyboardState in build(). Neither value is checked, so unset ones reach the constructor as
 * null.
 */
package jake.yang.core.library.utils.keyboard;

import android.app.Activity;

/**
 * jake.yang.core.library.utils.keyboard
 * <p/>
 * 键盘显示隐藏的监听 <p/>
 * 初始化器
 */
public class CoreKeyboardHolder {
    private Activity mActivity;
    private KeyboardStateCallback mCallback;

    /**
     * Package-private, so instances come only from code in this package.
     */
    CoreKeyboardHolder() {
    }

    /**
     * 设置 Activity
     */
    public CoreKeyboardHolder setActivity(Activity activity) {
        mActivity = activity;
        return this;
    }

    /**
     * 设置监听回调
     */
    public CoreKeyboardHolder setKeyboardStateCallback(KeyboardStateCallback callback) {
        mCallback = callback;
        return this;
    }

    public CoreKeyboardState build() {
        return new CoreKeyboardState(mActivity, mCallback);
    }
}
