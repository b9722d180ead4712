/*
 * Single-method listener that receives an int position and a boolean checked state.
 */
package com.cydevex.woniuguanjia.bluetooth.callback;

public interface SwitchClickCallback {
    void changed(int position, boolean isChecked);
}
