/*
 * Opens a settings screen for permissions. Below Android M, if the package's launch intent
 * resolves, it starts that screen itself and returns null; otherwise it returns a general settings
 * intent for the caller to start.
 */
package jake.yang.core.library.permission.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import jake.yang.core.library.permission.menu.base.IMenu;

/**
 * jake.yang.core.library.permission.menu
 * <p/>
 * VIVO权限页
 */
public class VIVO implements IMenu {
    @Override
    public Intent getMenuIntent(Context context, int requestCode) {
        // The result is null when that package is not installed, which sends control to the
        // general settings path below.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");
        // 获取带Activity返回的结果
        if (intent != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // A requestCode of -1 means no result is wanted; a plain Context cannot receive one
            // either.
            if (context instanceof Activity && requestCode != -1) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
            return null;
        }
        intent = new Intent();
        if (!(context instanceof Activity) && requestCode == -1) {
            // 非 Activity 的 Context 需要新的任务栈
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setAction(Settings.ACTION_SETTINGS);
        return intent;
    }
}
