/*
 * Single-method listener that passes one boolean value to its implementer.
 */
package com.cydevex.woniuguanjia.bluetooth.callback;

public interface IChangeValue {
    void changeValue(boolean value);
}
