/*
 * Base for request beans: each instance records OS type, API level, OS release, device code, an
 * empty token and the app version when constructed.
 */
package com.cydevex.woniuguanjia.api.bean;

import android.os.Build;

import com.cydevex.woniuguanjia.utils.CoreUtils;

public class RequestBase<T extends RequestBase> extends RequestGsonBaseBean<T> {
    private String device_ostype = "android";

    private int android_apilevel = Build.VERSION.SDK_INT;

    private String device_osversion = Build.VERSION.RELEASE;

    //设备出厂代码
    private String device_mfc = Build.DEVICE;

    private String apns_token = "";

    private String api_version = CoreUtils.getAppVersion();

}
