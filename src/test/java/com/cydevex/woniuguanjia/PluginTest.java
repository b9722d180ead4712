/*
 * Starts the lock pages the way a host app does. The proxy's onCreate sets up the plugin, and a
 * SmartLockModule bound to a host page receives the account and server parameters. The page that
 * the module starts for result is then launched as MainActivity. The first test checks that bad
 * parameters only raise toasts, and that good ones repoint Constant, store the token in CoreSP,
 * open a per-phone database and load the user's device. The second test checks, through the
 * module's log lines, the results that the lock pages and a native page hand back to
 * onActivityResult, and that two host callback activities resolve by class name.
 */
package com.cydevex.woniuguanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.cydevex.woniu.wxapi.WXEntryActivity;
import com.cydevex.woniu.wxapi.WXPayEntryActivity;
import com.cydevex.woniuguanjia.activitys.MainActivity;
import com.cydevex.woniuguanjia.data.MyDevice;
import com.cydevex.woniuguanjia.greendao.UserTableDao;
import com.cydevex.woniuguanjia.sqlite.UserTable;
import com.cydevex.woniuguanjia.sqlite.db.SQLiteDaoFactory;
import com.cydevex.woniuguanjia.utils.Constant;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import jake.yang.core.library.utils.preferences.CoreSP;
import lockservice.LockServer;

/** J2-J4: the plug-in start as a host app does its part: the hook, the module, the returns. */
public class PluginTest extends JobTest {

    /** The host's part: its page, and the module the host gives that page as instance. */
    private SmartLockModule hostModule(Activity host) {
        // The module's instance wraps the host page, and the first test reads the page started for
        // result from that host's shadow.
        SmartLockModule module = new SmartLockModule();
        module.mWXSDKInstance = new WXSDKInstance(host);
        return module;
    }

    /**
     * The account string goes in as given, even when it is not JSON. The server key is left out
     * when null, so that call carries no server at all.
     */
    private static JSONObject param(String account, String server) {
        JSONObject param = new JSONObject();
        param.put("account", account);
        if (server != null) {
            param.put("server", server);
        }
        return param;
    }

    @Test
    public void theHostOpensTheLockPageWithTheLoginItHandsOver() {
        String phone = "13900070001";
        sServer.addUser(phone, "plug1234", "plug");
        String token = sServer.login(phone, "plug1234");
        LockServer.Device device = sServer.addDevice(phone, "插件门锁", "C0:FF:EE:07:00:01", "33");
        // a new host process: no device in memory, no account database open, no server known yet
        CoreAccount.clearDevice();
        SQLiteDaoFactory.create().signOut();
        // Sets a base URL other than sServer's, so the assert on GET_MY_KEY_DEVICE_URL below shows
        // that the module set the server it was handed.
        new Constant().setBaseUrl("http://127.0.0.1:9/");

        new JNSmartLockPluginProxy().onCreate(RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SmartLockModule module = hostModule(host);

        // Two rejected calls. The first has only a token and no server; the second has a server
        // but an account that is not JSON. Together they show two toasts and start no page.
        module.syncShowSmartLockAppWithParams(param("{\"token\":\"" + token + "\"}", null), null);
        module.syncShowSmartLockAppWithParams(param("not json",
                "{\"lock_service_server_base_url\":\"" + sServer.baseUrl() + "\"}"), null);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(host).getNextStartedActivityForResult());

        // Seconds since the epoch, stored under token_timestamps and read back as the same long.
        long now = System.currentTimeMillis() / 1000;
        module.syncShowSmartLockAppWithParams(param(
                "{\"token\":\"" + token + "\",\"phonenum\":\"" + phone + "\",\"token_timestamps\":" + now + "}",
                "{\"lock_service_server_base_url\":\"" + sServer.baseUrl() + "\"}"), null);
        // Constant joins its paths after a slash, so one is added when the base URL lacks it.
        String base = sServer.baseUrl().endsWith("/") ? sServer.baseUrl() : sServer.baseUrl() + "/";
        assertEquals(base + "api/key/mine", Constant.GET_MY_KEY_DEVICE_URL);
        assertEquals(token, CoreSP.create().value("sp_token"));
        assertEquals(now, CoreSP.create().value("token_timestamps"));
        // The phone is stored under user_signout, and the account database is named after it, as
        // the phone plus ".db".
        assertEquals(phone, CoreSP.create().value("user_signout"));
        UserTable user = SQLiteDaoFactory.create().getDaoSession(phone).getUserTableDao().queryBuilder()
                .where(UserTableDao.Properties.Phone.eq(phone)).unique();
        assertEquals(token, user.getToken());
        assertEquals(phone + ".db", SQLiteDaoFactory.create().getDbName());

        // The module starts the lock page for result with REQUEST_CODE. Launching MainActivity
        // with that intent loads the user's one device into memory and into the database.
        ShadowActivity.IntentForResult opened = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(SmartLockModule.REQUEST_CODE, opened.requestCode);
        start(MainActivity.class, opened.intent);
        waitFor("the user's devices", () -> CoreAccount.getDevices().size() == 1
                && SQLiteDaoFactory.create().getMyDeviceDao().queryBuilder().list().size() == 1);
        MyDevice mine = CoreAccount.getDevices().get(0);
        assertEquals("插件门锁", mine.mName);
        assertEquals(device.pdevId, mine.pdev_id);
    }

    @Test
    public void theLockPagesReturnToTheHost() {
        loggedIn("13900070002", "plug1234");
        // Here the module only receives results through onActivityResult; none of these pages is
        // started through it.
        SmartLockModule module = hostModule(Robolectric.buildActivity(Activity.class).setup().get());

        MainActivity main = start(MainActivity.class);
        // The left toolbar icon finishes the page with result code 1000. Handed to the module,
        // that code logs "原生页面返回----退出".
        click(main, R.id.imvToolbarLeft);
        waitFor("the left icon's finish", main::isFinishing);
        assertEquals(1000, shadowOf(main).getResultCode());
        module.onActivityResult(SmartLockModule.REQUEST_CODE, 1000, shadowOf(main).getResultIntent());
        assertEquals("原生页面返回----退出", ShadowLog.getLogsForTag("SmartLockModule").get(0).msg);

        main = start(MainActivity.class);
        // Back press sets result code 0 with a JSON result extra. Handed to the module, it adds no
        // log line, so the count stays at one.
        main.onBackPressed();
        assertEquals(0, shadowOf(main).getResultCode());
        Intent back = shadowOf(main).getResultIntent();
        assertEquals("退出", JSONObject.parseObject(back.getStringExtra("result")).getString("result"));
        module.onActivityResult(SmartLockModule.REQUEST_CODE, 0, back);
        assertEquals(1, ShadowLog.getLogsForTag("SmartLockModule").size());

        TestnativePageActivity nativePage = start(TestnativePageActivity.class);
        // The first child inside the native page's content root is clicked, which finishes the
        // page. The result it set makes the module log a second line ending in that page's text.
        ViewGroup content = nativePage.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
        assertTrue(nativePage.isFinishing());
        module.onActivityResult(SmartLockModule.REQUEST_CODE, shadowOf(nativePage).getResultCode(),
                shadowOf(nativePage).getResultIntent());
        assertEquals("原生页面返回----我是原生页面", ShadowLog.getLogsForTag("SmartLockModule").get(1).msg);

        // J4: the host's share and payment callbacks, by their full names in the manifest
        for (Class<? extends Activity> cls : new Class[]{WXEntryActivity.class, WXPayEntryActivity.class}) {
            // Each callback activity must resolve from the manifest by its class name and then
            // start with a window.
            Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), cls.getName());
            assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
            assertTrue(start(cls, intent).getWindow() != null);
        }
    }
}
