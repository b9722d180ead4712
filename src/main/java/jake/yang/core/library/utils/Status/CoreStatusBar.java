package jake.yang.core.library.utils.Status;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import jake.yang.core.library.app.Core;

/**
 * jake.yang.core.library.utils.Status
 * <p/>
 * 状态栏颜色、状态栏高度和屏幕尺寸
 */
public final class CoreStatusBar {

    private CoreStatusBar() {
    }

    /**
     * Colours the status bar. From Lollipop the window draws the bar itself; on KitKat the bar is
     * made translucent and a coloured view of the bar's height is laid under it. isFitsSystemWindows
     * keeps the page layout (the first child of the content frame) below the status bar; views
     * added to the content frame later get no such padding.
     */
    public static void setStatusBarColor(Activity activity, int color, boolean isFitsSystemWindows) {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            View statusView = new View(activity);
            statusView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStateHeight()));
            statusView.setBackgroundColor(color);
            decorView.addView(statusView);
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            View root = content.getChildAt(0);
            root.setFitsSystemWindows(isFitsSystemWindows);
            ViewCompat.requestApplyInsets(root);
        }
    }

    /**
     * 状态栏高度（px），取不到时为 0
     */
    public static int getStateHeight() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * 屏幕宽度（px）
     */
    public static int getScreenWidth() {
        return Core.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度（px）
     */
    public static int getScreenHeight() {
        return Core.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
    }
}
