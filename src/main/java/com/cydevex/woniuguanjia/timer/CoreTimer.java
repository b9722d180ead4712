/*
 * Singleton helper that schedules delayed UI updates on the shared Core handler for door-lock
 * operations. It also stores the open and close animation durations and a click flag. Each start
 * method stores a type code and message in one reused runnable, then posts it with postDelayed.
 * The matching stop method cancels it with removeCallbacks. When a runnable fires, it passes its
 * stored type and message to CoreAccount.updateUIMessage. Because each runnable is a single
 * instance, starting the same timer twice before it fires queues two posts, and both use the
 * latest message. One stop call removes every pending post of that runnable.
 */
package com.cydevex.woniuguanjia.timer;

import com.cydevex.woniuguanjia.utils.Account;

import jake.yang.core.library.app.Core;
import jake.yang.core.library.utils.log.CoreLogger;

/**
 * 定时器
 */
public class CoreTimer {
    public static final int DEFAULT_TIME = 6 * 1000;
    public static final int ENABLE_DISABLE_CODE = 1006;
    public static final int DEFAULT_INTERVAL_TIME = 5000;
    public static final int BLUETOOTH_TOUCH_OVER_TIME = 15000;
    public static final int DOOR_LOCK_TOUCH_OVER_TIME = 10000;
    private static final int RESPONSE_CODE_TIME = 2000;
    public static final int FINGER_TOUCH_OVER_TIME = 15000;

    public static final int CLOSE_DOOR_LOCK = 1000;
    public static final int OPEN_DOOR_LOCK = 1001;
    public static final int OPEN_DOOR_LOCK_ANIMATION = 1002;
    public static final int CLOSE_DOOR_LOCK_ANIMATION = 1003;
    public static final int CLICK_DELETE_CODE = 1004;
    public static final int FINGER_TOUCH_CODE = 1005;
    public static final int BLUETOOTH_TOUCH_CODE = 1007;//门锁授权规定时间内未开门
    public static final int DOOR_LOCK_TOUCH_CODE = 1008;//门碰锁规定时间内未开门
    public static final int SETTING_CODE = 1009;
    public static final int VOLUME_CODE = 1010;

    public static final int MEN_SHUAN_AUTO_CLOSE_CODE = 1011;//门栓自动闭锁

    public static final int MEN_SHUAN_STUDY_CODE = 1012;//门栓学习/取消学习

    public static final int MEN_SHUAN_INTERVAL_TIME = 10000; //门栓设备响应箭形门开关门命令时间
    public static final int MEN_SHUAN_OVER_TIME = 14000;//门栓连接操作超时时间

    private volatile boolean mIsHaveCloseDoorAnim;
    private int mOpenTimer = 1000;
    /**
     * Starts at 1300 ms. setOpenDoorLockTimer and setStopDoorLockTimer then recompute it as open
     * time + 500.
     */
    private int mCloseTimer = mOpenTimer + 300;

    public void setClickTimer(boolean clickTimer) {
        mIsClickTimer = clickTimer;
    }

    public boolean isClickTimer() {
        return mIsClickTimer;
    }

    /**
     * Holder idiom: the JVM creates the single CoreTimer the first time create() touches Holder.
     */
    private static class Holder {
        private static final CoreTimer HOLDER = new CoreTimer();
    }

    public static CoreTimer create() {
        return Holder.HOLDER;
    }

    private StartOpenDoorTimerRunnable mStartOpenDoorTimerRunnable = new StartOpenDoorTimerRunnable();
    private IntervalTimerRunnable mIntervalTimerRunnable = new IntervalTimerRunnable();
    private OverTimerRunnable mOverTimerRunnable = new OverTimerRunnable();
    private CloseDoorTimerRunnable mCloseDoorTimerRunnable = new CloseDoorTimerRunnable();
    private ResponseCodeTimerRunnable mResponseCodeTimerRunnable = new ResponseCodeTimerRunnable();
    private volatile boolean mIsClickTimer;

    public void setIsHaveCloseDoorAnim(boolean isHaveCloseDoorAnim) {
        mIsHaveCloseDoorAnim = isHaveCloseDoorAnim;
    }

    /**
     * Reads the bound device category from Account on every call, which can load it from the
     * database the first time. Category "34" returns the flag set by setIsHaveCloseDoorAnim.
     * Categories "33" and "35" always return true. Any other value, including null, returns false.
     */
    public boolean isHaveCloseDoorAnim() {
        if ("34".equals(Account.create().getBindDevice().mCategory)) {//如果是按钮
            return mIsHaveCloseDoorAnim;
        } else if ("33".equals(Account.create().getBindDevice().mCategory)) {//门锁
            return true;
        } else if ("35".equals(Account.create().getBindDevice().mCategory)) {//箭形门
            return true;
        }
        return false;
    }

    /**
     * Also derives the close time, e.g. 1000 gives mCloseTimer 1500.
     */
    public void setOpenDoorLockTimer(int openTimer) {
        mOpenTimer = openTimer;
        //关锁动画比开锁动画慢0.5秒
        setStopDoorLockTimer(openTimer);
    }

    public int getOpenTimer() {
        return mOpenTimer;
    }

    public int getCloseTimer() {
        return mCloseTimer;
    }

    public void setStopDoorLockTimer(int openTimer) {
        //关锁动画比开锁动画慢0.5秒
        mCloseTimer = openTimer + 500;
        CoreLogger.e("关锁时间：" + mCloseTimer);
    }

    /**
     * After intervaltime ms on the Core handler, StartOpenDoorTimerRunnable sends type and message
     * to CoreAccount.updateUIMessage.
     */
    public void startOpenDoorTime(int type, String message, int intervaltime) {
        mStartOpenDoorTimerRunnable.setType(type, message);
        Core.getHandler().postDelayed(mStartOpenDoorTimerRunnable, intervaltime);
    }

    public void stopOpenDoorTime() {
        Core.getHandler().removeCallbacks(mStartOpenDoorTimerRunnable);
    }

    public void startCloseDoorTimer(int type, String message, int intervaltime) {
        mCloseDoorTimerRunnable.setType(type, message);
        Core.getHandler().postDelayed(mCloseDoorTimerRunnable, intervaltime);
    }

    /**
     * Cancels only the close-door runnable posted by startCloseDoorTimer.
     */
    public void stopCloseOpenDoorTime() {
        Core.getHandler().removeCallbacks(mCloseDoorTimerRunnable);
    }

    public void startOverTimer(int type, String message, int intervaltime) {
        CoreLogger.e("startOverTimer");
        mOverTimerRunnable.setType(type, message);
        Core.getHandler().postDelayed(mOverTimerRunnable, intervaltime);
    }

    public void stopOverTimer() {
        CoreLogger.e("stopOverTimer");
        Core.getHandler().removeCallbacks(mOverTimerRunnable);
    }

    /**
     * When this fires, Account's show state is set to 2 before the UI message is sent.
     */
    public void startIntervalTimer(int type, String message, int intervaltime) {
        CoreLogger.e("startIntervalTimer");
        mIntervalTimerRunnable.setType(type, message);
        Core.getHandler().postDelayed(mIntervalTimerRunnable, intervaltime);
    }

    /**
     * Fires after the fixed 2000 ms RESPONSE_CODE_TIME. It does not set the click flag; callers
     * use setClickTimer for that.
     */
    public void startResponseCodeTimer() {
        CoreLogger.e("startResponseCodeTimer");
        Core.getHandler().postDelayed(mResponseCodeTimerRunnable, RESPONSE_CODE_TIME);
    }

    public void stopResponseCodeTimer() {
        // Clears the click flag even if no response timer is pending.
        setClickTimer(false);
        CoreLogger.e("stopResponseCodeTimer");
        Core.getHandler().removeCallbacks(mResponseCodeTimerRunnable);
    }

    public void stopIntervalTimer() {
        CoreLogger.e("stopIntervalTimer");
        Core.getHandler().removeCallbacks(mIntervalTimerRunnable);

    }
}
