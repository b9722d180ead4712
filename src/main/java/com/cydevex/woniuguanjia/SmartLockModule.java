/*
 * Weex module that lets script code open the native smart-lock UI. The script call passes account
 * and server settings as JSON strings. The module applies the API base URL, saves the login data,
 * and starts MainActivity for a result. When a result comes back carrying a "respond" extra it is
 * logged, and every other result is passed on to the base class.
 */
package com.cydevex.woniuguanjia;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.cydevex.woniuguanjia.activitys.MainActivity;
import com.cydevex.woniuguanjia.utils.Constant;
import com.cydevex.woniuguanjia.utils.LoginSaveDate;
import com.google.gson.JsonObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import jake.yang.core.library.utils.toast.CoreToast;

public class SmartLockModule extends WXModule {

    /**
     * Used both as the request code here and as the result code that TestnativePageActivity sets.
     */
    public static int REQUEST_CODE = 1000;
    String TAG = "SmartLockModule";
    public static String SERVER_URL = "";

    /**
     * Runs on the UI thread. param needs "account" and "server" as JSON strings. server needs
     * lock_service_server_base_url, and account needs token, phonenum and token_timestamps. A
     * missing field or bad JSON ends in the catch, which toasts the exception message.
     */
    @JSMethod(uiThread = true)
    public void syncShowSmartLockAppWithParams(JSONObject param, JSCallback callback) {
        // param carries the account token, so it is not logged
        Log.e(TAG, "syncShowSmartLockAppWithParams");
        try {
            String account = param.getString("account");
            String server = param.getString("server");
            JSONObject accountObject = JSONObject.parseObject(account);
            JSONObject serverObject = JSONObject.parseObject(server);
            String baseurl = serverObject.getString("lock_service_server_base_url");
            Constant constant = new Constant();
            constant.setBaseUrl(baseurl);
            String token = accountObject.getString("token");
            String phone = accountObject.getString("phonenum");
            long token_timestamps = accountObject.getLong("token_timestamps");
            // The returned JSON carries "result" and "message". Any result other than "SUCCESS"
            // toasts the message instead of opening the page.
            JsonObject resultJson = LoginSaveDate.saveLoginDate(token, phone, "123123", token_timestamps);
            if (resultJson.get("result").getAsString().equals("SUCCESS")) {
                // The Weex context must be an Activity; otherwise the cast throws and the error is
                // toasted by the catch below.
                Intent intent = new Intent(mWXSDKInstance.getContext(), MainActivity.class);
                ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE);
            } else {
                CoreToast.builder().show(resultJson.get("message").getAsString());
            }
        } catch (Exception e) {
            Log.e(TAG, "失败" + e.getMessage());
            CoreToast.builder().show(e.getMessage());
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_CODE results carrying a "respond" extra are handled here. resultCode is not
        // checked, and all other results go to the base class.
        if (requestCode == REQUEST_CODE && data != null && data.hasExtra("respond")) {
            Log.e(TAG, "原生页面返回----" + data.getStringExtra("respond"));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
