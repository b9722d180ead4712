/*
 * Covers temporary authorization codes and the handover of admin rights, both for one lock and for
 * a community. The lock helper adds a device to sServer, binds a LockDevices door lock to it and
 * keeps the device in mDevice. The code, manage and transfer helpers and the assertions then read
 * that device, so lock must run first in each test that uses them. Pages are driven through manage
 * and transfer, or the server's HTTP API is called directly with post. restoreSeed undoes the
 * community handover test, the only test that sets mSeededAdmins.
 */
package com.cydevex.woniuguanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cydevex.woniuguanjia.activitys.DeviceManagementActivity;
import com.cydevex.woniuguanjia.activitys.LoginActivity;
import com.cydevex.woniuguanjia.activitys.MainActivity;
import com.cydevex.woniuguanjia.activitys.ManagerCommunityActivity;
import com.cydevex.woniuguanjia.activitys.MoveAdminActivity;
import com.cydevex.woniuguanjia.activitys.MoveAdminPasswordActivity;
import com.cydevex.woniuguanjia.activitys.MoveCommunitySuccessActivity;
import com.cydevex.woniuguanjia.activitys.MoveFailActivity;
import com.cydevex.woniuguanjia.activitys.MoveSuccessActivity;
import com.cydevex.woniuguanjia.activitys.code.AuthorizedCodeActivity;
import com.cydevex.woniuguanjia.activitys.code.GeneratedAuthorizedActivity;
import com.cydevex.woniuguanjia.activitys.code.LoginUseCodeActivity;
import com.cydevex.woniuguanjia.activitys.device.DeviceActivity;
import com.cydevex.woniuguanjia.greendao.MyDeviceDao;
import com.cydevex.woniuguanjia.sqlite.db.SQLiteDaoFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import lockdevice.DoorLock;
import lockdevice.LockDevices;
import lockservice.LockServer;

/** J35-J38: authorization codes and admin transfers (issue 9). */
public class CodeAndTransferTest extends JobTest {

    /**
     * Phone of the seeded community admin. restoreSeed hands the seeded doors and community 101
     * back to it.
     */
    private static final String COMMUNITY_ADMIN = "13800000001";

    /**
     * The device most recently added by lock. Its pdevId is used by code and by the transfer
     * assertions.
     */
    private LockServer.Device mDevice;
    /**
     * Admin list of community 101 saved before the community handover. It is null in every other
     * test, which turns restoreSeed into a no-op.
     */
    private List<String> mSeededAdmins;

    /** Hands the seeded community 101 and its doors back to the seeded admin (other tests log in as it). */
    @After
    public void restoreSeed() {
        if (mSeededAdmins == null) {
            return;
        }
        // The two seeded doors: key index 1 on each gets the admin's phone and nickname back, and
        // a door the server no longer has is skipped.
        for (String pdevId : new String[]{"AQIDBAUGBwg=", "CQoLDA0ODxA="}) {
            LockServer.Device door = sServer.device(pdevId);
            if (door != null) {
                door.keys.get(1).adevId = COMMUNITY_ADMIN;
                door.keys.get(1).owner = sServer.user(COMMUNITY_ADMIN).nickname;
            }
        }
        // Cleared and refilled in place with the saved admins, in their saved order.
        sServer.community(101).admins.clear();
        sServer.community(101).admins.addAll(mSeededAdmins);
    }

    @Test
    public void theAdminGeneratesACodeAndSharesIt() {
        loggedIn("13900050001", "abc12345");
        lock("13900050001", "A0:00:00:00:05:01");
        GeneratedAuthorizedActivity generated = manage(R.id.lltDeviceAuthorizedCode, GeneratedAuthorizedActivity.class);
        TextView code = generated.findViewById(R.id.tevCode);
        // The page fills in the code after a server reply, so the test polls until the field holds
        // eight digits.
        waitFor("code", () -> code.getText().toString().matches("\\d{8}"));
        click(generated, R.id.butConfirm);
        // Confirm starts a share chooser that wraps a send intent whose text contains the code.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(code.getText()));
    }

    @Test
    public void aCodeOpensTheLockOnceWithoutLogin() {
        // No loggedIn call here, because the code page is reached from the login page without a
        // stored login.
        DoorLock lock = lock("13900050002", "A0:00:00:00:05:02");
        // The code is created as the admin through the API, not through the page.
        String code = code("13900050002");
        AuthorizedCodeActivity entry = codePage();
        type(entry, R.id.edvCode, code);
        click(entry, R.id.butConfirm);
        LoginUseCodeActivity use = next(LoginUseCodeActivity.class);
        waitForText(use, "点击可以关锁");
        // Using the code opened the lock exactly once.
        assertEquals(1, lock.getOpenCount());
        // Taking the lock out of range ends the authorization, as the page text shows.
        lock.setInRange(false);
        waitForText(use, "授权已结束");
    }

    @Test
    public void aUsedCodeIsRefusedAndAnEmptyOneIsNotSent() {
        lock("13900050003", "A0:00:00:00:05:03");
        String code = code("13900050003");
        // The code is spent first through the API, and error_code 0 in the reply marks a
        // successful use.
        assertTrue(useCode(code).contains("\"error_code\":0"));
        AuthorizedCodeActivity entry = codePage();
        // Confirm with an empty field shows its toast at once, so the toast is read without
        // waiting.
        click(entry, R.id.butConfirm);
        assertEquals("授权码不能为空！", ShadowToast.getTextOfLatestToast());
        type(entry, R.id.edvCode, code);
        click(entry, R.id.butConfirm);
        waitForToast("授权码已使用");
        // Neither refused code started a page.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theAdminHandsTheLockToAnotherUserAfterAnUnknownPhoneFailed() {
        loggedIn("13900050004", "abc12345");
        lock("13900050004", "A0:00:00:00:05:04");
        sServer.addUser("13900050005", "abc12345", "新管理员");
        MoveAdminActivity move = manage(R.id.lltDeviceMoveAdmin, MoveAdminActivity.class);
        // No user has this phone on the server, so the transfer ends on MoveFailActivity.
        MoveFailActivity fail = transfer(move, "13900050099", MoveFailActivity.class);
        waitForText(fail, "该用户未注册");
        // The fail page's restart button opens a new MoveAdminActivity.
        click(fail, R.id.butAddRestart);
        move = next(MoveAdminActivity.class);
        MoveSuccessActivity success = transfer(move, "13900050005", MoveSuccessActivity.class);
        // Key index 1 of the device now belongs to the new admin's phone.
        assertEquals("13900050005", sServer.device(mDevice.pdevId).keys.get(1).adevId);
        click(success, R.id.butComplete);
        waitFor("page closed", success::isFinishing);
        // Once the handover is complete, the old admin's local MyDevice row for the device is
        // gone.
        assertEquals(0, SQLiteDaoFactory.create().getMyDeviceDao().queryBuilder()
                .where(MyDeviceDao.Properties.Pdev_id.eq(mDevice.pdevId)).count());
    }

    @Test
    public void theCommunityAdminHandsACommunityOver() {
        sServer.addUser("13900050006", "abc12345", "新物业");
        // The admins are saved before any change, which also switches restoreSeed on.
        mSeededAdmins = new ArrayList<>(sServer.community(101).admins);
        loggedIn(COMMUNITY_ADMIN, "admin123");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tevToolbarText);
        DeviceActivity devices = next(DeviceActivity.class);
        click(devices, R.id.tevManager);
        ManagerCommunityActivity manager = next(ManagerCommunityActivity.class);
        ListView list = manager.findViewById(R.id.livManagerCommunity);
        waitFor("communities", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Clicking the first row opens a dialog whose move-admin item leads to MoveAdminActivity.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tevMoveAdmin).performClick();
        transfer(next(MoveAdminActivity.class), "13900050006", MoveCommunitySuccessActivity.class);
        // The handover leaves the new phone as the community's only admin.
        assertEquals(1, sServer.community(101).admins.size());
        assertTrue(sServer.community(101).admins.contains("13900050006"));
        assertFalse(sServer.community(101).admins.contains(COMMUNITY_ADMIN));
    }

    /** A user of this test with a door lock bound to them, in range. */
    private DoorLock lock(String phone, String mac) {
        // The user is added only when the phone is unknown, so a user already created by loggedIn
        // keeps its password.
        if (sServer.user(phone) == null) {
            sServer.addUser(phone, "abc12345", phone);
        }
        // bind gives the lock the server device's pdevId, dkey and secret, so the app's view of
        // the device and the lock agree.
        mDevice = sServer.addDevice(phone, "前门", mac, "33");
        return LockDevices.addLock(mac, LockDevices.CATEGORY_DOOR_LOCK, 1)
                .bind(mDevice.pdevId, mDevice.dkey, mDevice.secret);
    }

    /** The main page verifies the lock, then its right icon opens the management page, whose item opens page. */
    private <T extends android.app.Activity> T manage(int item, Class<T> page) {
        // Waits for the main page's ready text before tapping the toolbar's right icon.
        MainActivity main = start(MainActivity.class);
        waitForText(main, "点击可以开锁");
        click(main, R.id.imvToolbarRight);
        DeviceManagementActivity manage = next(DeviceManagementActivity.class);
        click(manage, item);
        return next(page);
    }

    /**
     * Types the target phone, confirms with abc12345 on the password page, and returns the result
     * page the caller names. Any other page makes next time out.
     */
    private <T extends android.app.Activity> T transfer(MoveAdminActivity move, String phone, Class<T> result) {
        type(move, R.id.edtMoveAdminPhone, phone);
        click(move, R.id.butMoveAdmin);
        MoveAdminPasswordActivity password = next(MoveAdminPasswordActivity.class);
        type(password, R.id.edtMovePassword, "abc12345");
        click(password, R.id.butMoveConfirm);
        return next(result);
    }

    /** The login page's code link, without a stored login. */
    private AuthorizedCodeActivity codePage() {
        // The page is started directly, not through the splash page, so no stored login takes
        // part.
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.butOpen);
        return next(AuthorizedCodeActivity.class);
    }

    private String code(String admin) {
        // Logs the admin in again to get a token, then asks for a code that is valid for 1800
        // seconds and usable once.
        String reply = post("api/code/create", "{\"token\":\"" + sServer.login(admin, "abc12345")
                + "\",\"pdev_id\":\"" + mDevice.pdevId + "\",\"expired_secs\":1800,\"once_done\":1}");
        // The regex keeps only the digits of temp_code. A reply without temp_code comes back
        // unchanged.
        return reply.replaceAll(".*\"temp_code\":\"(\\d+)\".*", "$1");
    }

    private String useCode(String code) {
        return post("api/code/use", "{\"temp_code\":\"" + code + "\"}");
    }

    /**
     * Sends a JSON body as a POST to the server's base URL plus path and returns the whole reply
     * body as a string.
     */
    private static String post(String path, String json) {
        try {
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection)
                    new java.net.URL(sServer.baseUrl() + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (java.io.OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            try (java.util.Scanner in = new java.util.Scanner(connection.getInputStream(), "UTF-8")) {
                // The \A delimiter makes next() return the whole stream as a single token.
                return in.useDelimiter("\\A").next();
            }
        } catch (java.io.IOException e) {
            // IO failures, including HTTP error statuses that getInputStream reports, fail the
            // test as an AssertionError.
            throw new AssertionError(e);
        }
    }
}
