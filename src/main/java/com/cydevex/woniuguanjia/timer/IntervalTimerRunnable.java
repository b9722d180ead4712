/*
 * Delayed task for the interval timer. When it fires, it sets Account's show state to 2, then
 * sends the stored type and message to CoreAccount.updateUIMessage.
 */
package com.cydevex.woniuguanjia.timer;

import com.cydevex.woniuguanjia.CoreAccount;
import com.cydevex.woniuguanjia.utils.Account;

import jake.yang.core.library.utils.log.CoreLogger;

public class IntervalTimerRunnable implements Runnable {
    private int mType = 76;
    private String mMessage;

    public void setType(int type, String message) {
        mType = type;
        mMessage = message;
    }

    @Override
    public void run() {
        CoreLogger.e("IntervalTimerRunnable定时已到");
        // Marks show state 2 before the UI message goes out.
        Account.create().setShowState(2);
        CoreAccount.updateUIMessage(mType, mMessage);
    }
}
