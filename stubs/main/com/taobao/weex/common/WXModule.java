/*
 * Stand-in for com.taobao.weex.common.WXModule of the Weex SDK (shipped with the io.dcloud host app,
 * not on Maven Central): the base class of the host's native modules. The host sets mWXSDKInstance
 * and forwards activity results to onActivityResult.
 */
package com.taobao.weex.common;

import android.content.Intent;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {

    public WXSDKInstance mWXSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
