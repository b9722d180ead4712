/*
 * Sets up the app once per process, before any screen. It builds a CoreBluetooth helper with
 * app-wide LE scan and GATT callbacks, then hands it to the shared Core library along with the API
 * host, SSL parameters and a web view cookie host. Crash reporting is started after that.
 */
package com.cydevex.woniuguanjia.application;

import android.app.Application;

import com.cydevex.woniuguanjia.bluetooth.callback.ApplicationCoreBluetoothGattCallback;
import com.cydevex.woniuguanjia.bluetooth.callback.ApplicationCoreLeScanCallback;
import com.cydevex.woniuguanjia.utils.Constant;
import com.tencent.bugly.crashreport.CrashReport;

import jake.yang.core.library.app.Core;
import jake.yang.core.library.bluetooth.CoreBluetooth;
import jake.yang.core.library.utils.security.CoreSecurity;
import jake.yang.core.library.utils.security.SSLParams;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        initCoreBluetooth();
        // 初始化腾讯Bugly异常捕获
        CrashReport.initCrashReport(getApplicationContext(), "BUGLY_APP_ID_PLACEHOLDER", false);

    }

    private void initCoreBluetooth() {
        // The Bluetooth helper is built first because initCore needs the finished CoreBluetooth
        // instance as its argument.
        initCore(CoreBluetooth.build(App.this)
                .setCoreLeScanCallback(new ApplicationCoreLeScanCallback())
                .setCoreBluetoothGattCallback(new ApplicationCoreBluetoothGattCallback())
                .builder());
    }

    private void initCore(CoreBluetooth coreBluetooth) {
        // Reads the SSL parameters from the certificate file bundled under this name, and Core
        // receives them along with the API host.
        final SSLParams sslParams = CoreSecurity.getSslSocketFactory(App.this, "self-snap.crt");
        Core
                .init(App.this)
                .withApiHost(Constant.BASE_URL)
                .withCoreBluetooth(coreBluetooth)
                .withSSLParams(sslParams)
                .withWebViewCookieHost("http://www.cookiehost.example")
                .configure();

    }

    // 退出应用程序
    public void exitApp(){
        // This kills the current process by its own pid, so callers should not rely on anything
        // after exitApp running.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

}
