/*
 * Asks for Bluetooth, location, storage and phone-state permissions by handing this object to
 * CorePermission, which answers through the annotated methods. The result is stored under the
 * CoreSP key "check_permission" and passed to an optional PermissionCallback.
 * setPermissionCallback belongs before request, and destroy releases the object afterwards.
 */
package com.cydevex.woniuguanjia.permission;

import com.cydevex.woniuguanjia.interfaces.PermissionCallback;

import jake.yang.core.library.permission.annotation.RequestPermission;
import jake.yang.core.library.permission.annotation.RequestPermissionAutoOpenSetting;
import jake.yang.core.library.permission.annotation.RequestPermissionDenied;
import jake.yang.core.library.permission.annotation.RequestPermissionNoPassed;
import jake.yang.core.library.permission.core.Chain;
import jake.yang.core.library.permission.core.CorePermission;
import jake.yang.core.library.utils.preferences.CoreSP;

import java.util.List;

public class Permission {

    private PermissionCallback mPermissionCallback;

    public void setPermissionCallback(PermissionCallback callback) {
        mPermissionCallback = callback;
    }

    public void request() {
        CorePermission.requestPermission(this);
    }

    /**
     * The annotation carries the permission list, and this method handles the granted outcome by
     * storing true and notifying the callback.
     */
    @RequestPermission(
            {
                    "android.permission.BLUETOOTH",
                    "android.permission.BLUETOOTH_ADMIN",
                    "android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_PHONE_STATE",
            }
    )
    public void pass() {
        CoreSP.create().put("check_permission", true);
        if (null != mPermissionCallback)
            mPermissionCallback.pass();
    }

    /**
     * Left empty, so a denial changes neither the stored flag nor the callback.
     */
    @RequestPermissionDenied
    public void denied(List<String> denied) {

    }

    @RequestPermissionNoPassed
    public void noPass(List<String> denied) {
        // Stores false so later reads of check_permission see the refusal.
        CoreSP.create().put("check_permission", false);

        if (null != mPermissionCallback)
            mPermissionCallback.noPass();
    }

    @RequestPermissionAutoOpenSetting
    public void autoOpenSetting(Chain chain) {
        // The Chain goes to the callback unchanged.
        if (null != mPermissionCallback)
            mPermissionCallback.autoOpenSetting(chain);
    }

    public void destroy() {
        CorePermission.destroyPermission(this);
    }
}
