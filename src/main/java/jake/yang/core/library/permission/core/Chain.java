/*
 * Wraps a context and hands it to CorePermissionUtils.goToMenu when open() runs.
 */
package jake.yang.core.library.permission.core;

import android.content.Context;

import jake.yang.core.library.permission.utils.CorePermissionUtils;

public class Chain {
  private boolean mIsOpen;
  private Context mContext;

  public void open() {
    CorePermissionUtils.goToMenu(mContext);
  }

  /**
   * Package-private, so only this package creates instances.
   */
  Chain(Context context) {
    mContext = context.getApplicationContext();
  }
}
