/*
 * Delayed open-door task that logs, then forwards its most recently set type code and message to
 * CoreAccount.updateUIMessage.
 */
package com.cydevex.woniuguanjia.timer;

import com.cydevex.woniuguanjia.CoreAccount;

import jake.yang.core.library.utils.log.CoreLogger;

public class StartOpenDoorTimerRunnable implements Runnable {

    /**
     * Kept until setType overwrites it.
     */
    private int mType = 76;
    private String mMessage;

    public void setType(int type, String message) {
        mType = type;
        mMessage = message;
    }

    @Override
    public void run() {
        CoreLogger.e("StartOpenDoorTimerRunnable定时已到");
        CoreAccount.updateUIMessage(mType, mMessage);
    }
}
