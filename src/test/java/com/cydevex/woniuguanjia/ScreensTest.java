/*
 * Drives screens that are started directly by intent, after each test logs in its own phone number
 * through the inherited JobTest helpers. The steps click views, confirm dialogs, set a number
 * picker or send synthetic drags. The outcomes are read from the next started activity or intent,
 * from toasts and page text, from stored preferences and Account, and from the loopback server
 * itself. The local helpers fill in what JobTest lacks: assertView checks a browser intent, pull
 * sends a drag, find walks a view tree, and post calls the server with raw JSON.
 */
package com.cydevex.woniuguanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.cydevex.woniuguanjia.activitys.AboutSnailActivity;
import com.cydevex.woniuguanjia.activitys.BuyKeyActivity;
import com.cydevex.woniuguanjia.activitys.CommunityAdminMoveActivity;
import com.cydevex.woniuguanjia.activitys.CommunityListActivity;
import com.cydevex.woniuguanjia.activitys.DeviceManagementActivity;
import com.cydevex.woniuguanjia.activitys.LoginActivity;
import com.cydevex.woniuguanjia.activitys.MoveAdminPasswordActivity;
import com.cydevex.woniuguanjia.activitys.MyActivity;
import com.cydevex.woniuguanjia.activitys.MyinfoDeviceActivity;
import com.cydevex.woniuguanjia.activitys.NearbyActivity;
import com.cydevex.woniuguanjia.activitys.bind.community.BindingCommunityDeviceActivity;
import com.cydevex.woniuguanjia.activitys.code.AuthorizedCodeActivity;
import com.cydevex.woniuguanjia.utils.Account;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

import jake.yang.core.library.utils.preferences.CoreSP;

import lockdevice.KeyFob;
import lockdevice.LockDevices;
import lockservice.LockServer;

/** J8, J27, J44-J47: screens of another version that nothing opens here, started by intent as a host may start them. */
public class ScreensTest extends JobTest {

    @Test
    public void signOutDropsTheTokenAndOpensTheLoginPage() {
        // The token is kept so that, after sign-out, a direct server call made with it can be
        // checked for the rejection code 330.
        String token = loggedIn("13900080001", "abc12345");
        MyActivity my = start(MyActivity.class);
        // The page shows the number with its middle four digits masked, so 13900080001 appears as
        // 139****0001.
        assertTrue(texts(my).contains("139****0001"));
        assertEquals("1.0", ((TextView) my.findViewById(R.id.tevVersion)).getText().toString());
        click(my, R.id.tevSignOut);
        // Signing out only asks for confirmation; clicking the OK view of the latest dialog is
        // what carries it through.
        ShadowDialog.getLatestDialog().findViewById(R.id.tevSignOutOk).performClick();
        next(LoginActivity.class);
        // After sign-out the user_signout preference no longer holds a value.
        assertNull(CoreSP.create().value("user_signout"));
        assertTrue(post("api/key/mine", "{\"token\":\"" + token + "\"}").contains("\"error_code\":330"));
    }

    @Test
    public void theOtherItemsOfTheMyPage() {
        loggedIn("13900080002", "abc12345");
        MyActivity my = start(MyActivity.class);
        click(my, R.id.tevAboutSnail);
        // Both pages finish as soon as they have handed a URL to a browser intent; assertView
        // takes the next started intent from the application, so each check must follow the click
        // that caused it.
        assertTrue(next(AboutSnailActivity.class).isFinishing());
        assertView("http://www.vendor-home.example");
        click(my, R.id.tevBuyKey);
        assertTrue(next(BuyKeyActivity.class).isFinishing());
        assertView("http://shop.vendor-store.example/store.html");

        click(my, R.id.tevContactUs);
        ShadowDialog.getLatestDialog().findViewById(R.id.tevOk).performClick();
        // The contact dialog's OK starts a dial intent with the service number filled in but does
        // not place the call.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        click(my, R.id.tevUseContent);
        // This item opens no page; it only shows the not-yet-available toast.
        waitForToast("暂时未开通，敬请关注！");
        click(my, R.id.tevPasswordOpen);
        next(AuthorizedCodeActivity.class);
    }

    @Test
    public void switchesAKeyFobToAutoMode() {
        loggedIn("13900080003", "abc12345");
        KeyFob fob = LockDevices.addFob("B8:00:00:00:08:03", 1);
        NearbyActivity nearby = start(NearbyActivity.class);
        // The label puts a full-width colon before the MAC, so waiting for that text proves the
        // scan listed this fob.
        waitForText(nearby, "：B8:00:00:00:08:03");
        click(nearby, R.id.tevInductionMode);
        Dialog picker = ShadowDialog.getLatestDialog();
        View root = picker.getWindow().getDecorView();
        // Picking index 1 of the dialog's only number picker selects the second mode; the fob then
        // reports mode 0x02, and the page labels it 自动模式.
        find(root, NumberPicker.class, null).setValue(1);
        // The dialog's confirm button is found by its text, because it is searched for in the
        // dialog's decor view rather than looked up by id.
        find(root, TextView.class, "确定").performClick();
        waitForToast("设置成功！");
        assertEquals(0x02, fob.getMode());
        assertTrue(texts(nearby).contains("自动模式"));
    }

    @Test
    public void theHistoryRefreshesOnAPullDownAndLoadsMoreOnAPullUp() {
        loggedIn("13900080004", "abc12345");
        HistoricalRecordActivity history = start(HistoricalRecordActivity.class);
        View layout = history.findViewById(R.id.refreshLayout);
        View list = history.findViewById(R.id.listView);
        // Both the refresh and the load-more keep the list moved by 40 dp, matching the layout's
        // HOLD_DP; at density 1 that is 40 px.
        float hold = 40 * history.getResources().getDisplayMetrics().density;
        // A 300 px downward drag exceeds the layout's 60 dp trigger at the usual test densities,
        // so releasing starts a refresh.
        pull(layout, 50, 350);
        assertEquals(hold, list.getTranslationY(), 0.1f);       // refreshing until finishRefresh(2000)
        // 2100 ms is just past the 2000 ms delay, so the posted runnable that moves the list back
        // has run.
        idle(Duration.ofMillis(2100));
        assertEquals(0f, list.getTranslationY(), 0.1f);
        // The same distance dragged upwards starts a load-more, which holds the list by minus the
        // hold distance.
        pull(layout, 350, 50);
        assertEquals(-hold, list.getTranslationY(), 0.1f);      // loading until finishLoadMore(2000)
        idle(Duration.ofMillis(2100));
        assertEquals(0f, list.getTranslationY(), 0.1f);
    }

    @Test
    public void myDevicesListsTheLocksAndReturnsItsResult() {
        loggedIn("13900080005", "abc12345");
        // An admin token adds this user as a resident of building 1002, so the device list gains a
        // community group (蜗牛花园) beside the user's own device.
        post("api/community/resident/add", "{\"token\":\"" + sServer.login("13800000001", "admin123") + "\",\"building_id\":1002,"
                + "\"phone\":\"13900080005\",\"nickname\":\"r\",\"entrance\":\"1\",\"floor\":\"3\",\"door\":\"01\"}");
        LockServer.Device d = sServer.addDevice("13900080005", "书房", "B8:00:00:00:08:05", "33");
        MyinfoDeviceActivity devices = start(MyinfoDeviceActivity.class);
        waitForText(devices, "书房");
        // The user's own device group is listed before the community group.
        assertTrue(texts(devices).indexOf("书房") < texts(devices).indexOf("蜗牛花园"));
        ExpandableListView list = devices.findViewById(R.id.expandableListView);
        // Row 1 is the community: clicking it opens the community list with the community's name
        // in the PAGE_MESSAGE extra.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        assertEquals("蜗牛花园", next(CommunityListActivity.class).getIntent().getStringExtra(MyinfoDeviceActivity.PAGE_MESSAGE));
        // Row 0 is the device: clicking it opens device management and stores its MAC as the
        // account's bound device.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        next(DeviceManagementActivity.class);
        assertEquals(d.mac, Account.create().getBindDevice().mBindMac);
        // Going back sets RESULT_CANCELED with a JSON result string, so the page reports an exit
        // to the caller rather than a success.
        devices.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(devices).getResultCode());
        assertEquals("{\"result\":\"退出\"}", shadowOf(devices).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void theCommunityBindingAndAdminMovePagesOpen() {
        loggedIn("13900080006", "abc12345");
        BindingCommunityDeviceActivity binding = start(BindingCommunityDeviceActivity.class);
        assertTrue(texts(binding).contains("绑定设备"));
        CommunityAdminMoveActivity move = start(CommunityAdminMoveActivity.class);
        type(move, R.id.edtMoveAdminPhone, "13900080007");
        click(move, R.id.butMoveAdmin);
        // The typed phone reaches the password page inside the admin_pass bundle, under
        // other_phone.
        MoveAdminPasswordActivity password = next(MoveAdminPasswordActivity.class);
        assertEquals("13900080007", password.getIntent().getBundleExtra("admin_pass").getString("other_phone"));
    }

    /**
     * Consumes the next intent started from the application and checks that it is a browser view
     * of the given URL; if no intent was started, getAction fails on null.
     */
    private static void assertView(String url) {
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
    }

    /** A finger drag on the view from y0 to y1 (px), in four moves. */
    private static void pull(View view, float y0, float y1) {
        // Every event shares this down time, and event times advance 20 ms per move, so the drag
        // lasts 100 ms.
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= 4; i++) {
            // Moves to each quarter of the way: from 50 to 350 the moves land at 125, 200, 275 and
            // 350.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x, y1, 0));
    }

    /**
     * Depth-first search that tests each view before its children and returns the first match. A
     * null text accepts any view of the class; a non-null text requires the class to be a TextView
     * type, because the view is cast before its text is compared. Returns null when nothing
     * matches.
     */
    private static <T extends View> T find(View view, Class<T> cls, String text) {
        if (cls.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Sends one POST with the JSON body to the server replacement and returns the whole reply. Any
     * IOException fails the test as an AssertionError; HttpURLConnection throws one from
     * getInputStream when the status is 400 or higher.
     */
    private static String post(String path, String json) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(sServer.baseUrl() + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                // The \A delimiter makes the entire stream a single token; an empty body makes
                // next throw NoSuchElementException.
                return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
