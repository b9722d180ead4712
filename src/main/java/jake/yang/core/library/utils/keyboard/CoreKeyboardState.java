package jake.yang.core.library.utils.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * jake.yang.core.library.utils.keyboard
 * <p/>
 * 键盘显示隐藏的监听。
 * <p/>
 * The keyboard counts as shown when the visible part of the window is shorter than the root view
 * by more than a quarter of the root view's height; a smaller gap is the navigation bar.
 */
public class CoreKeyboardState implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * One tracker per Activity; onDestroyKeyBoard removes it.
     */
    private static final Map<Activity, CoreKeyboardState> STATES = new WeakHashMap<>();

    private final View mRootView;
    private final KeyboardStateCallback mCallback;
    private boolean mIsKeyboardVisible;
    private boolean mIsNavigationBarVisible;

    CoreKeyboardState(Activity activity, KeyboardStateCallback callback) {
        mRootView = activity.getWindow().getDecorView();
        mCallback = callback;
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        CoreKeyboardState old = STATES.put(activity, this);
        if (old != null) {
            old.release();
        }
    }

    @Override
    public void onGlobalLayout() {
        int gap = bottomGap(mRootView);
        boolean keyboardVisible = isKeyboardGap(mRootView, gap);
        boolean navigationBarVisible = !keyboardVisible && gap > 0;
        if (keyboardVisible != mIsKeyboardVisible) {
            mIsKeyboardVisible = keyboardVisible;
            if (mCallback != null) {
                mCallback.keyboardState(keyboardVisible, keyboardVisible ? gap : 0);
            }
        }
        if (navigationBarVisible != mIsNavigationBarVisible) {
            mIsNavigationBarVisible = navigationBarVisible;
            if (mCallback != null) {
                mCallback.navigationBarState(navigationBarVisible);
            }
        }
    }

    private void release() {
        mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    /**
     * 键盘是否显示
     */
    public static boolean isShowKeyBoard(Activity activity) {
        View rootView = activity.getWindow().getDecorView();
        return isKeyboardGap(rootView, bottomGap(rootView));
    }

    /**
     * 隐藏键盘
     */
    public static void hiddenKeyBoard(Activity activity) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Stops tracking the Activity's keyboard; call it from onDestroy.
     */
    public static void onDestroyKeyBoard(Activity activity) {
        CoreKeyboardState state = STATES.remove(activity);
        if (state != null) {
            state.release();
        }
    }

    /**
     * Height of the root view that the window does not show (covered by keyboard or navigation
     * bar).
     */
    private static int bottomGap(View rootView) {
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        int gap = rootView.getHeight() - rect.bottom;
        return gap > 0 ? gap : 0;
    }

    private static boolean isKeyboardGap(View rootView, int gap) {
        return rootView.getHeight() > 0 && gap > rootView.getHeight() / 4;
    }
}
