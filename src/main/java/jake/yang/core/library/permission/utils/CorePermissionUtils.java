package jake.yang.core.library.permission.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import jake.yang.core.library.permission.menu.VIVO;
import jake.yang.core.library.permission.menu.base.IMenu;

/**
 * jake.yang.core.library.permission.utils
 * <p/>
 * 跳转到权限设置页面
 */
public final class CorePermissionUtils {

    private CorePermissionUtils() {
    }

    /**
     * Opens the brand's permission page when there is an IMenu for Build.MANUFACTURER, otherwise
     * the app's details page in the system settings. The request code -1 tells the menu that no
     * result is wanted.
     */
    public static void goToMenu(Context context) {
        IMenu menu = getMenu(Build.MANUFACTURER);
        Intent intent = menu != null ? menu.getMenuIntent(context, -1) : getAppDetailsIntent(context);
        // A menu that started its page itself returns null.
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    private static IMenu getMenu(String manufacturer) {
        if ("vivo".equalsIgnoreCase(manufacturer)) {
            return new VIVO();
        }
        return null;
    }

    private static Intent getAppDetailsIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // 非 Activity 的 Context 需要新的任务栈
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
