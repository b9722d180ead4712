/*
 * Runs on application creation and wires up the shared services. It first builds the Bluetooth
 * core with app-wide scan and GATT callbacks, then hands it to Core.init together with the API
 * host, SSL parameters from a bundled certificate and a web-view cookie host. After that it starts
 * crash reporting and installs MultiDex. The Bluetooth core must exist before initCore, because
 * Core is configured with it.
 */
package com.cydevex.woniuguanjia;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.cydevex.woniuguanjia.bluetooth.callback.ApplicationCoreBluetoothGattCallback;
import com.cydevex.woniuguanjia.bluetooth.callback.ApplicationCoreLeScanCallback;
import com.cydevex.woniuguanjia.utils.Constant;
import com.tencent.bugly.crashreport.CrashReport;

import io.dcloud.weex.AppHookProxy;

import jake.yang.core.library.app.Core;
import jake.yang.core.library.bluetooth.CoreBluetooth;
import jake.yang.core.library.utils.security.CoreSecurity;
import jake.yang.core.library.utils.security.SSLParams;

public class JNSmartLockPluginProxy implements AppHookProxy {
    public Context jnscContext;

    @Override
    public void onCreate(Application application) {
      // Uses the application context so the stored reference does not hold onto any single
      // component.
      jnscContext = application.getApplicationContext();
        initCoreBluetooth();
        CrashReport.initCrashReport(jnscContext, "YOUR_BUGLY_APP_ID",false);
        MultiDex.install(jnscContext);
    }
    private void initCoreBluetooth() {
        CoreBluetooth coreBluetooth = CoreBluetooth
                .build(jnscContext)
                .setCoreLeScanCallback(new ApplicationCoreLeScanCallback())
                .setCoreBluetoothGattCallback(new ApplicationCoreBluetoothGattCallback())
                .builder();

        initCore(coreBluetooth);
    }

    private void initCore(CoreBluetooth bluetooth) {
        // Builds the SSL parameters from the named certificate file, which are then passed to Core
        // for HTTPS requests.
        SSLParams sslParams = CoreSecurity.getSslSocketFactory(jnscContext, "self-snap.crt");//https证书
        Core.init(jnscContext)
                .withApiHost(Constant.BASE_URL)
                .withCoreBluetooth(bluetooth)
                .withSSLParams(sslParams)
                .withWebViewCookieHost("http://www.lockhome.example")
                .configure();
    }

}
