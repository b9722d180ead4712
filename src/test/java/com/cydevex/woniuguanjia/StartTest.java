/*
 * Starts the app at FlashActivity and checks which page it leads to under three conditions: a
 * denied phone-state permission with no login, a stored login younger or older than 30 days, and
 * location turned off. Logins are stored through LoginSaveDate with a server-issued token and a
 * backdated timestamp in seconds.
 */
package com.cydevex.woniuguanjia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageManager;

import com.cydevex.woniuguanjia.activitys.FlashActivity;
import com.cydevex.woniuguanjia.activitys.LoginActivity;
import com.cydevex.woniuguanjia.activitys.MainActivity;
import com.cydevex.woniuguanjia.utils.LoginSaveDate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import jake.yang.core.library.permission.core.PermissionActivity;
import jake.yang.core.library.utils.preferences.CoreSP;

/** J1: the standalone start through App and FlashActivity, as the manifest joins them. */
public class StartTest extends JobTest {

    @Test
    public void withoutLoginADeniedPermissionStillLeadsToTheLoginPage() {
        // The permission is denied before the start, so FlashActivity hands over to the library's
        // permission page.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        start(FlashActivity.class);
        PermissionActivity asking = next(PermissionActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        // Every permission in the request is answered as denied, whatever the number requested.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);

        LoginActivity login = next(LoginActivity.class);
        assertTrue(texts(login).contains("登录"));
        // The refusal is recorded as a stored FALSE under check_permission.
        assertTrue(Boolean.FALSE.equals(CoreSP.create().value("check_permission")));
    }

    @Test
    public void aStoredLoginOpensTheMainPageFor30Days() {
        // 29 days leads to the main page and 31 days to the login page, so the 30-day limit lies
        // between them.
        stored("13900000101", 29);
        start(FlashActivity.class);
        next(MainActivity.class);
    }

    @Test
    public void aStoredLoginOlderThan30DaysOpensTheLoginPage() {
        stored("13900000102", 31);
        start(FlashActivity.class);
        next(LoginActivity.class);
    }

    /** A login of the given age, saved as the app saves it, with the server's seconds. */
    private void stored(String phone, int days) {
        String token = loggedIn(phone, "abc12345");
        // The age counts back from now in seconds: 29 days is 2,505,600 s before the current time.
        LoginSaveDate.saveLoginDate(token, phone, "abc12345", System.currentTimeMillis() / 1000 - days * 86400L);
    }

    @Test
    public void locationOffShowsTheSettingDialogWhoseNoClosesTheSplash() {
        // When location is off, the splash shows a setting dialog instead of moving on, and its No
        // button finishes the splash.
        setLocation(false);
        FlashActivity flash = start(FlashActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tevNo).performClick();
        assertTrue(flash.isFinishing());
    }
}
