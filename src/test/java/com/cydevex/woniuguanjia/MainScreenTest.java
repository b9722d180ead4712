/*
 * Exercises the main screen with a lock bound to the logged-in user. It covers finding and
 * verifying the lock; the texts for a disabled key, for no lock in range and for an expired key;
 * opening and closing the door; teaching a latch; picking another lock or a community door from
 * the device list; and reconnecting from the management banner. myLock logs in and binds a lock,
 * and verified starts the main page and waits for either the open or the close prompt. pageOver
 * leaves the main page paused and stopped under a list page, so that restarting and resuming it
 * later makes it connect to the lock just chosen. texts flattens a view tree into one string that
 * the waits and asserts search.
 */
package com.cydevex.woniuguanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cydevex.woniuguanjia.activitys.CommunityListActivity;
import com.cydevex.woniuguanjia.activitys.DeviceManagementActivity;
import com.cydevex.woniuguanjia.activitys.MainActivity;
import com.cydevex.woniuguanjia.activitys.device.DeviceActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import lockdevice.DoorLock;
import lockdevice.LockDevices;
import lockservice.LockServer;

/** J10-J16: the main screen with a lock bound to the logged-in user, through the stand-in lock. */
public class MainScreenTest extends JobTest {

    /**
     * Server device of the latest myLock call; a second call in the same test replaces it.
     */
    private LockServer.Device mDevice;

    /** A user of this test with a lock of the category bound to them, in range. */
    private DoorLock myLock(String phone, String name, String mac, String category) {
        // Logs in before adding the device, so the device belongs to the phone the app uses.
        loggedIn(phone, "abc12345");
        mDevice = sServer.addDevice(phone, name, mac, category);
        // The category string is read as hex, so "34" gives 0x34 to the lock.
        return LockDevices.addLock(mac, Integer.parseInt(category, 16), 1)
                .bind(mDevice.pdevId, mDevice.dkey, mDevice.secret);
    }

    private MainActivity verified() {
        MainActivity main = start(MainActivity.class);
        // Either prompt counts, because whether the door is open decides which one is shown.
        waitFor("verified", () -> texts(main).contains("点击可以开锁") || texts(main).contains("点击可以关锁"));
        return main;
    }

    @Test
    public void findsAndVerifiesMyLock() {
        DoorLock lock = myLock("13900020001", "前门", "A0:00:00:00:02:01", "33");
        MainActivity main = verified();
        assertTrue(texts(main).contains("点击可以开锁"));
        assertTrue(lock.isConnected());
    }

    @Test
    public void aLockThatAnswers06ShowsUnauthorized() {
        DoorLock lock = myLock("13900020002", "前门", "A0:00:00:00:02:02", "33");
        // With key index 1 disabled on the lock, the page is expected to show "手机未授权" instead of a
        // verified prompt.
        lock.setKeyDisabled(1, true);
        MainActivity main = start(MainActivity.class);
        waitForText(main, "手机未授权");
    }

    @Test
    public void noLockInRangeOffersASearchAgain() {
        DoorLock lock = myLock("13900020003", "前门", "A0:00:00:00:02:03", "33");
        // Out of range, the scan finds nothing and the page offers a new search.
        lock.setInRange(false);
        MainActivity main = start(MainActivity.class);
        waitForText(main, "未搜索到设备，点击可重新搜索！");
    }

    @Test
    public void opensTheDoorAndUploadsTheRecord() {
        DoorLock lock = myLock("13900020004", "前门", "A0:00:00:00:02:04", "33");
        MainActivity main = verified();
        // The search icon acts as the open button, and one tap sends exactly one open to the lock.
        click(main, R.id.imvSearch);
        waitForText(main, "正在开锁...");
        assertEquals(1, lock.getOpenCount());
        // Half a second later the opening text is still shown; the close prompt appears only after
        // that.
        idle(Duration.ofMillis(500));
        assertTrue(texts(main).contains("正在开锁..."));
        waitForText(main, "点击可以关锁");
        // The record upload is polled on the server. The first record's operator_id must be the
        // logged-in phone.
        waitFor("record upload", () -> !sServer.records(mDevice.pdevId).isEmpty());
        assertEquals("13900020004", sServer.records(mDevice.pdevId).get(0).get("operator_id").getAsString());
    }

    @Test
    public void closesAnOpenDoor() {
        DoorLock lock = myLock("13900020005", "后门", "A0:00:00:00:02:05", "34");
        // The door starts open, so verification shows the close prompt, and a tap closes the door.
        lock.setDoorOpen(true);
        MainActivity main = verified();
        assertTrue(texts(main).contains("点击可以关锁"));
        click(main, R.id.imvSearch);
        waitForText(main, "正在关锁...");
        waitForText(main, "点击可以开锁");
        assertFalse(lock.isDoorOpen());
    }

    @Test
    public void aLatchNotStudiedIsTaught() {
        DoorLock lock = myLock("13900020006", "门闩", "A0:00:00:00:02:06", "34");
        // An unstudied latch makes the main page show a dialog after verifying. The dialog's OK
        // button starts the study that the wait polls for.
        lock.setStudied(false);
        verified();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tevOk).performClick();
        waitFor("study", lock::isStudied);
    }

    @Test
    public void anExpiredKeyOnALatchNotStudiedIsNotTaught() {
        DoorLock lock = myLock("13900020010", "门闩", "A0:00:00:00:02:10", "34");
        lock.setStudied(false);
        // Adds a key for a second user that expired 60 seconds ago, in seconds since the epoch.
        // That user logs in, sees "权限已过期", and no dialog is shown, so an expired key is not
        // offered the study.
        sServer.addPhoneKey(mDevice.pdevId, "13900020011", "小周", 0).expiredTimestamps = System.currentTimeMillis() / 1000 - 60;
        loggedIn("13900020011", "abc12345");
        MainActivity main = start(MainActivity.class);
        waitForText(main, "权限已过期");
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void picksALockInTheDeviceList() {
        // Two locks for one user. After the second myLock call, mDevice holds the second device.
        DoorLock first = myLock("13900020007", "前门", "A0:00:00:00:02:07", "33");
        DoorLock second = myLock("13900020007", "后门", "A0:00:00:00:02:08", "33");
        MainActivity main = verified();
        // The toolbar title opens the device list over the main page.
        DeviceActivity list = pageOver(main, R.id.tevToolbarText, DeviceActivity.class);
        waitFor("rows", () -> texts(list).contains("前门") && texts(list).contains("后门"));
        // Picking a row closes the list. After the main page is restarted and resumed by hand, the
        // second lock must be connected and the first must not.
        clickRow(list, R.id.expandableListView, "后门");
        waitFor("list closed", list::isFinishing);
        controllerOf(main).restart().resume();
        waitFor("second lock", () -> second.isConnected() && !first.isConnected());
        waitForText(main, "点击可以开锁");
    }

    @Test
    public void picksACommunityDoor() {
        // resident of 蜗牛花园 1号楼 1单元 by the community admin
        String admin = sServer.login("13800000001", "admin123");
        post("api/community/resident/add", "{\"token\":\"" + admin + "\",\"building_id\":1001,\"phone\":\"13900020009\","
                + "\"nickname\":\"r\",\"entrance\":\"1\",\"floor\":\"2\",\"door\":\"02\"}");
        loggedIn("13900020009", "abc12345");
        // Two devices the server already holds, looked up by pdevId. Each gets a lock of category
        // 0x31, and only the door picked below may end up connected.
        LockServer.Device east = sServer.device("CQoLDA0ODxA=");
        DoorLock gate = LockDevices.addLock(east.mac, 0x31, 1).bind(east.pdevId, east.dkey, east.secret);
        LockServer.Device door = sServer.device("AQIDBAUGBwg=");
        DoorLock lock = LockDevices.addLock(door.mac, 0x31, 1).bind(door.pdevId, door.dkey, door.secret);
        MainActivity main = verified();
        DeviceActivity list = pageOver(main, R.id.tevToolbarText, DeviceActivity.class);
        waitFor("rows", () -> texts(list).contains("蜗牛花园"));
        // The community row opens a second list of its doors. Picking the door by name closes both
        // lists.
        clickRow(list, R.id.expandableListView, "蜗牛花园");
        CommunityListActivity doors = next(CommunityListActivity.class);
        waitForText(doors, "1号楼");
        assertTrue(texts(doors).contains("1 单元"));
        clickRow(doors, R.id.livRight, door.name);
        waitFor("lists closed", () -> doors.isFinishing() && list.isFinishing());
        controllerOf(main).restart().resume();
        waitFor("door", () -> lock.isConnected() && !gate.isConnected());
        waitForText(main, "点击可以开锁");
    }

    @Test
    public void theBannerShowsWhenTheLockDropsAndATapReconnects() {
        DoorLock lock = myLock("13900020010", "前门", "A0:00:00:00:02:10", "33");
        MainActivity main = verified();
        // Management opens over the stopped main page. Taking the lock out of range makes
        // management show the disconnect banner.
        DeviceManagementActivity manage = pageOver(main, R.id.imvToolbarRight, DeviceManagementActivity.class);
        lock.setInRange(false);
        waitForText(manage, "与设备的连接已断开，是否需要重新连接？");
        lock.setInRange(true);
        // Back in range, the banner's OK button reconnects the lock, and the banner view then goes
        // to GONE.
        click(manage, R.id.btnOk);
        waitFor("reconnected", lock::isConnected);
        waitFor("banner gone", () -> manage.findViewById(R.id.topView).getVisibility() == View.GONE);
    }

    /** Taps a toolbar view of the main page; the main page stays stopped behind the page it opens. */
    private <T extends Activity> T pageOver(MainActivity main, int viewId, Class<T> cls) {
        // The main page is paused and stopped by hand after the new page starts, so a later
        // restart and resume run its return path.
        click(main, viewId);
        T page = next(cls);
        controllerOf(main).pause().stop();
        return page;
    }

    private static void clickRow(Activity activity, int listId, String text) {
        AdapterView<?> list = activity.findViewById(listId);
        // Only rows laid out as children are searched. The adapter position adds the first visible
        // position, so child 2 with first visible 5 clicks position 7. If no row contains the
        // text, an AssertionError lists the page's texts.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(text)) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(activity));
    }

    private static String texts(View view) {
        // Works depth first: a TextView's own text, then each child's text followed by a newline.
        // Buttons and EditTexts are TextViews, so their text counts too.
        StringBuilder builder = new StringBuilder();
        if (view instanceof TextView) {
            builder.append(((TextView) view).getText());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                builder.append(texts(group.getChildAt(i))).append('\n');
            }
        }
        return builder.toString();
    }

    private static void post(String path, String json) {
        try {
            // Sends a UTF-8 JSON body to a path under the server's base URL. An IOException or any
            // response code but 200 fails the test with an AssertionError.
            HttpURLConnection connection = (HttpURLConnection) new URL(sServer.baseUrl() + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // The try block closes the stream before getResponseCode, which completes the request
            // and reads the status.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            assertEquals(200, connection.getResponseCode());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
