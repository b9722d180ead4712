/*
 * Callback for the outcome of a permission request: granted, not granted, or a settings prompt
 * carrying a Chain.
 */
package com.cydevex.woniuguanjia.interfaces;

import jake.yang.core.library.permission.core.Chain;

public interface PermissionCallback {

    /**
     * 通过
     */
    void pass();

    /**
     * 没有通过
     */
    void noPass();

    /**
     * 自动打开设置
     */
    void autoOpenSetting(Chain chain);

}
