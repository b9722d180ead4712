/*
 * Presenter for BluetoothKeyActivity that only hands the view to BasePresenter; its onDestroy does
 * nothing and it sends no requests.
 */
package com.cydevex.woniuguanjia.bean.dispense;

import com.cydevex.woniuguanjia.activitys.bind.bluetooth.BluetoothKeyActivity;
import com.cydevex.woniuguanjia.bean.base.BasePresenter;

//蓝牙钥匙
public class BluetoothKeyPresenter extends BasePresenter<BluetoothKeyActivity> {
    public BluetoothKeyPresenter(BluetoothKeyActivity view) {
        super(view);
    }

    @Override
    public void onDestroy() {

    }
}
