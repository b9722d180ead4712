/*
 * Empty subclass; all share-callback handling comes from the library's AbsWXCallbackActivity.
 */
package com.cydevex.woniu.wxapi;

import io.dcloud.share.mm.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {

}
