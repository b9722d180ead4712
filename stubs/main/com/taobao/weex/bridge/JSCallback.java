/*
 * Stand-in for com.taobao.weex.bridge.JSCallback of the Weex SDK (shipped with the io.dcloud host
 * app, not on Maven Central). SmartLockModule only takes it as a parameter and never calls it.
 */
package com.taobao.weex.bridge;

public interface JSCallback {
}
