/*
 * Single-method callback that takes no arguments and returns nothing.
 */
package com.cydevex.woniuguanjia.bluetooth.callback;

public interface IResponseCode {
    void requestCode();
}
