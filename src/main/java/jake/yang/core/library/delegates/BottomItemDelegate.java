/*
 * Activity base that turns two back presses within a configured window into finish(). onStart
 * reads the window from the Core configuration. When this object is registered as a view's key
 * listener, onKey shows a toast on the first press and finishes on a second press made in time.
 */
package jake.yang.core.library.delegates;

import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import jake.yang.core.library.app.Core;
import jake.yang.core.library.app.CoreConfigKeys;
import jake.yang.core.library.utils.toast.CoreToast;

/**
 * 底部导航页面基类,按返回键时给出双击退出提示
 */
public class BottomItemDelegate extends FragmentActivity implements View.OnKeyListener {

    /**
     * Starts at 0, so the first press always falls outside the window and shows the toast.
     */
    private long mExitTime = 0;

    private int mExit = 0;

    @Override
    protected void onStart() {
        super.onStart();
        // Throws if DOUBLE_CLICK_QUIT was never set or configure() has not run.
        mExit = (int) Core.value(CoreConfigKeys.DOUBLE_CLICK_QUIT);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // A window of 0 or less leaves back presses unhandled by returning false.
        if (mExit > 0) {
            // Only key-down counts, so a single press is not seen twice through its key-up.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                long currentTime = System.currentTimeMillis();
                // With a 2000 window, presses 1500 apart show the toast once; the second press
                // resets the time and finishes the page.
                if ((currentTime - mExitTime) > mExit) {
                    CoreToast.builder().show("双击退出应用!");
                    mExitTime = currentTime;
                } else {
                    mExitTime = 0;
                    finish();
                }
                return true;
            }
        }
        return false;
    }
}
