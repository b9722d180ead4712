/*
 * Checks the groundwork the pages rely on. CoreSP returns values in the type they were put in, and
 * Permission calls pass, setting and noPass in a fixed order. Constant.setBaseUrl rewrites every
 * public static String URL, and the SSL parameters trust only the asset certificate.
 * SQLiteDaoFactory opens one database per phone, and a server device keeps its raw base64 and hex
 * forms apart through the database. The URL test sets the base back to sServer's, and the database
 * tests sign the factory out before and after.
 */
package com.cydevex.woniuguanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import com.cydevex.woniuguanjia.api.bean.get.ResponseGetMyKeyDeviceBean;
import com.cydevex.woniuguanjia.data.BindDevice;
import com.cydevex.woniuguanjia.data.MyDevice;
import com.cydevex.woniuguanjia.greendao.MyDeviceDao;
import com.cydevex.woniuguanjia.greendao.UserTableDao;
import com.cydevex.woniuguanjia.interfaces.PermissionCallback;
import com.cydevex.woniuguanjia.permission.Permission;
import com.cydevex.woniuguanjia.sqlite.UserTable;
import com.cydevex.woniuguanjia.sqlite.db.SQLiteDaoFactory;
import com.cydevex.woniuguanjia.utils.Constant;
import com.cydevex.woniuguanjia.utils.KeyIndexConverter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import jake.yang.core.library.permission.core.Chain;
import jake.yang.core.library.permission.core.PermissionActivity;
import jake.yang.core.library.utils.preferences.CoreSP;
import jake.yang.core.library.utils.security.CoreSecurity;
import jake.yang.core.library.utils.security.SSLParams;
import lockservice.LockServer;

/** The rules of the core library, the settings and the database that the jobs rest on. */
public class RuleTest extends JobTest {

    @Test
    public void preferencesComeBackInTheTypeStored() {
        // A long, a boolean, a string and an int go in. value returns each as its own boxed type,
        // so 101 compares equal to an Integer and 1700000000L to a Long.
        CoreSP.create().put("token_timestamps", 1700000000L);
        CoreSP.create().put("check_permission", true);
        CoreSP.create().put("sp_phone", "13900070010");
        CoreSP.create().put("pager_community_id", 101);
        CoreSP sp = CoreSP.create();
        assertEquals(1700000000L, sp.value("token_timestamps"));
        assertEquals(Boolean.TRUE, sp.value("check_permission"));
        assertEquals("13900070010", sp.value("sp_phone"));
        assertEquals(101, sp.value("pager_community_id"));
    }

    @Test
    public void permissionPassesWhenAllAreGrantedAndNotWhenOneIsDenied() {
        final List<String> calls = new ArrayList<>();
        Permission permission = new Permission();
        permission.setPermissionCallback(new PermissionCallback() {
            public void pass() {
                calls.add("pass");
            }

            public void noPass() {
                calls.add("noPass");
            }

            public void autoOpenSetting(Chain chain) {
                calls.add("setting");
            }
        });
        // With every permission granted, request calls pass at once and stores check_permission as
        // true.
        permission.request();
        assertEquals(Arrays.asList("pass"), calls);
        assertEquals(Boolean.TRUE, CoreSP.create().value("check_permission"));

        // Denying one permission makes the next request start PermissionActivity, which asks for
        // that permission only.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        permission.request();
        PermissionActivity asking = next(PermissionActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE), Arrays.asList(request.requestedPermissions));
        // Answering denied adds the setting and noPass calls after the earlier pass, and
        // check_permission turns false.
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // no rationale left to show: never ask again, so the settings chain comes first
        assertEquals(Arrays.asList("pass", "setting", "noPass"), calls);
        assertEquals(Boolean.FALSE, CoreSP.create().value("check_permission"));
        permission.destroy();
    }

    @Test
    public void setBaseUrlRepointsEveryUrl() throws Exception {
        // A base with a path and no trailing slash still gets exactly one slash before each API
        // path.
        new Constant().setBaseUrl("http://127.0.0.1:8/lock");
        assertEquals("http://127.0.0.1:8/lock/api/user/login", Constant.LOGIN_URL);
        // Reflection over the public fields checks that every static String of Constant starts
        // with the new base. A field that setBaseUrl leaves unchanged fails under its own name.
        for (Field field : Constant.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                assertTrue(field.getName(), ((String) field.get(null)).startsWith("http://127.0.0.1:8/lock/"));
            }
        }
        // Puts the base back to sServer's, so later tests reach the server.
        new Constant().setBaseUrl(sServer.baseUrl());
    }

    @Test
    public void theSslParametersTrustTheAssetCertificateOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SSLParams params = CoreSecurity.getSslSocketFactory(app, "self-snap.crt");
        assertNotNull(params.mSSLSocketFactory);
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        X509Certificate asset = (X509Certificate) factory.generateCertificate(app.getAssets().open("self-snap.crt"));
        // The asset's own certificate passes the trust manager without an exception.
        params.mTrustManager.checkServerTrusted(new X509Certificate[]{asset}, "RSA");
        X509Certificate other = (X509Certificate) factory.generateCertificate(
                getClass().getResourceAsStream("/other-localhost.crt"));
        try {
            params.mTrustManager.checkServerTrusted(new X509Certificate[]{other}, "RSA");
            fail("a certificate other than the asset's was trusted");
        } catch (CertificateException expected) {
            // only self-snap.crt is trusted
        }
    }

    @Test
    public void eachAccountHasItsOwnDatabase() {
        SQLiteDaoFactory factory = SQLiteDaoFactory.create();
        // Signs out first, so the factory holds no session left open by an earlier test.
        factory.signOut();
        // Opening a session for a phone switches the database name to that phone plus ".db". The
        // row inserted here is absent under the second phone, so the two databases are separate.
        factory.getDaoSession("13900070011").getUserTableDao()
                .insertOrReplace(new UserTable("13900070011", "token", "pw", "13900070011", 1L));
        assertEquals("13900070011.db", factory.getDbName());
        factory.signOut();
        assertEquals(0, factory.getDaoSession("13900070012").getUserTableDao().count());
        assertEquals("13900070012.db", factory.getDbName());
        factory.signOut();
        // Back on the first phone, the earlier row is found again, so signOut closes a database
        // without deleting it.
        assertEquals(1, factory.getDaoSession("13900070011").getUserTableDao().queryBuilder()
                .where(UserTableDao.Properties.Phone.eq("13900070011")).count());
        factory.signOut();
    }

    @Test
    public void aServerDeviceKeepsHexIdsAndRawBase64ApartThroughTheDatabase() {
        // Starts with no open database, then logs in, so the DAO below writes to this phone's
        // database.
        SQLiteDaoFactory.create().signOut();
        loggedIn("13900070013", "rule1234");
        LockServer.Device device = sServer.addDevice("13900070013", "规则门锁", "C0:FF:EE:07:00:13", "33");
        ResponseGetMyKeyDeviceBean.DeviceBean bean = new ResponseGetMyKeyDeviceBean.DeviceBean();
        bean.pdev_id = device.pdevId;
        bean.dkey = device.dkey;
        bean.secret = device.secret;
        bean.pdev_name = device.name;
        bean.mac = device.mac;
        bean.pdev_category = device.category;
        bean.kindex = 1;
        MyDeviceDao dao = SQLiteDaoFactory.create().getMyDeviceDao();
        // A MyDevice built from the bean keeps pdev_id, dkey and secret as given and adds their
        // hex forms in mPdevId, mDkey and mSecret.
        dao.save(new MyDevice(bean));

        MyDevice stored = SQLiteDaoFactory.create().getMyDeviceDao().queryBuilder().unique();
        assertEquals(device.pdevId, stored.pdev_id);
        assertEquals(hex(device.pdevId), stored.mPdevId);
        assertEquals(device.dkey, stored.dkey);
        assertEquals(hex(device.dkey), stored.mDkey);
        assertEquals(device.secret, stored.secret);
        assertEquals(hex(device.secret), stored.mSecret);

        BindDevice bind = new BindDevice();
        bind.setMyDevice(stored);
        // BindDevice splits the hex dkey: the first 28 hex digits (14 bytes) go to mAes14 and the
        // rest to mAes2. A 16 byte key, for example, gives 32 digits, split 28 and 4.
        assertEquals(hex(device.dkey).substring(0, 28), bind.mAes14);
        assertEquals(hex(device.dkey).substring(28), bind.mAes2);
        assertEquals(device.pdevId, bind.pdev_id);
        assertEquals(hex(device.pdevId), bind.mPdevId);
        // Both flags are true for this device, whose key index is 1 and category "33".
        assertTrue(bind.mIsAdmin && bind.mIsDoorLock);

        // BindDevice's kindex_list through KeyIndexConverter and the KINDEX_LIST column
        bind.setBindAppKey(1, 3, 12);
        BindDevice read = SQLiteDaoFactory.create().getBindDeviceDao().queryBuilder().unique();
        assertEquals(Arrays.asList(1, 3, 12), read.kindex_list);
        assertEquals(device.pdevId, read.pdev_id);
        KeyIndexConverter converter = new KeyIndexConverter();
        // An empty list converts to an empty column string, and the empty string converts back to
        // an empty list.
        assertEquals("", converter.convertToDatabaseValue(new ArrayList<Integer>()));
        assertTrue(converter.convertToEntityProperty("").isEmpty());
        SQLiteDaoFactory.create().signOut();
    }

    private static String hex(String base64) {
        StringBuilder builder = new StringBuilder();
        // The MIME decoder skips characters outside the base64 alphabet, such as line breaks. Each
        // byte is written as two upper-case hex digits, so the bytes 0x0A and 0xFF become "0AFF".
        for (byte b : Base64.getMimeDecoder().decode(base64)) {
            builder.append(String.format("%02X", b));
        }
        return builder.toString();
    }
}
