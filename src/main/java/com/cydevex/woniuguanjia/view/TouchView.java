/*
 * Long-press gate around a RelativeLayout. While a callback is set, each ACTION_DOWN starts a
 * 4-second java.util.Timer and ACTION_UP or ACTION_CANCEL cancels it. If the timer fires first,
 * the callback runs on the timer's thread. Until then, dispatchTouchEvent withholds events from
 * the children; afterwards mFlag turns off the timer logic and events reach the children.
 */
package com.cydevex.woniuguanjia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

public class TouchView extends RelativeLayout {
    private OnLongPressCallback mCallback;
    private Timer mTimer;
    private CTimerTask mTimerTask;
    private volatile boolean mFlag;
    private volatile boolean mIsTouch;

    public TouchView(Context context) {
        super(context);
    }

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init() {
        // Cancels any earlier task and timer first, because a cancelled Timer can't schedule again
        // and a leftover one would still fire.
        if (mTimerTask != null)
            mTimerTask.cancel();
        if (mTimer != null)
            mTimer.cancel();
        mTimer = new Timer();
        mTimerTask = new CTimerTask();
        mTimer.schedule(mTimerTask, 4000, 4000);
    }


    public class CTimerTask extends TimerTask {
        @Override
        public void run() {
            // Cancelling inside run makes the periodic 4000 ms schedule fire only once.
            mTimerTask.cancel();
            mTimer.cancel();
            mFlag = true;
            mIsTouch = true;
            if (mCallback != null)
                mCallback.callback();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        if (!mFlag) {
            if (mCallback != null) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        init();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mTimerTask.cancel();
                        mTimer.cancel();
                        break;
                }
            }
        }

        // While mIsTouch is false, super is never called and true is returned. Once it is set,
        // this returns whatever super.dispatchTouchEvent returns.
        return !(mIsTouch && !super.dispatchTouchEvent(event));
    }

    public interface OnLongPressCallback {
        void callback();
    }

    public void setOnLongPressCallback(OnLongPressCallback callback) {
        this.mCallback = callback;
    }

}
