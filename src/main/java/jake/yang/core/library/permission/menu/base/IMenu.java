/*
 * Single-method contract returning an Intent for a context and menu request code.
 */
package jake.yang.core.library.permission.menu.base;

import android.content.Context;
import android.content.Intent;

/**
 * <p>
 * 通过品牌获取菜单列表，跳转到通知栏授权界面
 */
public interface IMenu {

    Intent getMenuIntent(Context context, int menuRequestCode);

}
