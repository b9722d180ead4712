package com.cydevex.woniuguanjia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.cydevex.woniuguanjia.JNSmartLockPluginProxy;
import com.cydevex.woniuguanjia.JobTest;
import com.cydevex.woniuguanjia.SmartLockModule;
import com.cydevex.woniuguanjia.activitys.MainActivity;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The plug-in start (README), the host's part and no more: the hook at the host's start, then its
 * page calls the module with the account and server JSON of a login the server replacement issued.
 * Prints the screen that opens.
 * Run: mvn -B -q test -Dtest=StartPlugin -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartPlugin extends JobTest {

    @Test
    public void start() {
        String phone = "13900090001";
        sServer.addUser(phone, "host1234", "host");
        String token = sServer.login(phone, "host1234");

        new JNSmartLockPluginProxy().onCreate(RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SmartLockModule module = new SmartLockModule();
        module.mWXSDKInstance = new WXSDKInstance(host);
        JSONObject account = new JSONObject();
        account.put("token", token);
        account.put("phonenum", phone);
        account.put("token_timestamps", System.currentTimeMillis() / 1000);
        JSONObject server = new JSONObject();
        server.put("lock_service_server_base_url", sServer.baseUrl());
        JSONObject param = new JSONObject();
        param.put("account", account.toJSONString());
        param.put("server", server.toJSONString());
        module.syncShowSmartLockAppWithParams(param, null);

        MainActivity main = start(MainActivity.class, shadowOf(host).getNextStartedActivityForResult().intent);
        idle(java.time.Duration.ofSeconds(3));
        System.out.println("== " + main.getClass().getName() + " opened for the host");
        System.out.print(texts(main));
    }
}
