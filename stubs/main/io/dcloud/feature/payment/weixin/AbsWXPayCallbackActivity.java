/*
 * Stand-in for io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity of the DCloud (uni-app)
 * host SDK (not on Maven Central): the base of the WeChat payment callback page. Here a plain
 * Activity.
 */
package io.dcloud.feature.payment.weixin;

import android.app.Activity;

public class AbsWXPayCallbackActivity extends Activity {
}
