/*
 * Delayed timeout task. When run, it logs and passes its stored type code and message to
 * CoreAccount.updateUIMessage.
 */
package com.cydevex.woniuguanjia.timer;

import com.cydevex.woniuguanjia.CoreAccount;

import jake.yang.core.library.utils.log.CoreLogger;

public class OverTimerRunnable implements Runnable {

    /**
     * Applies only when run fires before setType is called.
     */
    private int mType = 76;
    private String mMessage;

    public void setType(int type, String message) {
        mType = type;
        mMessage = message;
    }

    @Override
    public void run() {
        CoreLogger.e("OverTimerRunnable定时已到");
        CoreAccount.updateUIMessage(mType, mMessage);
    }
}
