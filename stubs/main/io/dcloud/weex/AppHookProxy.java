/*
 * Stand-in for io.dcloud.weex.AppHookProxy of the DCloud (uni-app) host SDK (not on Maven
 * Central): the host calls onCreate of each plug-in's hook when its Application starts.
 */
package io.dcloud.weex;

import android.app.Application;

public interface AppHookProxy {
    void onCreate(Application application);
}
