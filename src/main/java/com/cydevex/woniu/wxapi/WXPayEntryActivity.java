/*
 * Empty subclass; all payment-callback handling comes from the library's AbsWXPayCallbackActivity.
 */
package com.cydevex.woniu.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {

}
