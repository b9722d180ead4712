/*
 * Timer task that logs each run, calls Account's responseCode, then turns the CoreTimer click
 * timer off.
 */
package com.cydevex.woniuguanjia.timer;

import com.cydevex.woniuguanjia.utils.Account;

import jake.yang.core.library.utils.log.CoreLogger;

public class ResponseCodeTimerRunnable implements Runnable {

    @Override
    public void run() {
        CoreLogger.e("responseCodeTimerRunnable run");
        Account.create().responseCode();
        // Reached only if responseCode returns without throwing.
        CoreTimer.create().setClickTimer(false);
    }
}
