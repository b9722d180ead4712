/*
 * Stand-in for io.dcloud.share.mm.AbsWXCallbackActivity of the DCloud (uni-app) host SDK (not on
 * Maven Central): the base of the WeChat share callback page. Here a plain Activity.
 */
package io.dcloud.share.mm;

import android.app.Activity;

public class AbsWXCallbackActivity extends Activity {
}
