/*
 * Stand-in for com.taobao.weex.WXSDKInstance of the Weex SDK (shipped with the io.dcloud host app,
 * not on Maven Central). Only what SmartLockModule uses: the Context of the host page.
 */
package com.taobao.weex;

import android.content.Context;

public class WXSDKInstance {

    private Context mContext;

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
