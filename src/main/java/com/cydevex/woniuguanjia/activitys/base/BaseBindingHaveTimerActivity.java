/*
 * Adds a 25-second bind timeout to the binding screen. The activity posts itself as a Runnable on
 * Core's handler in onCreate and again on every search click. If the timeout fires while the timer
 * is not stopped and the activity is alive, any scan is stopped and the subclass's fail page
 * opens. Ending a scan sets mIsFinish and stops the timer. Back and the toolbar left icon close
 * the page only once mIsFinish is set; before that they show a wait toast.
 */
package com.cydevex.woniuguanjia.activitys.base;

import android.os.Bundle;

import jake.yang.core.library.app.Core;
import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.toast.CoreToast;

/**
 * 带超时定时器的绑定页面，超时后进入失败页面
 */
public abstract class BaseBindingHaveTimerActivity extends BaseBindingActivity implements Runnable {

    /**
     * True once the page may be left: set by endScanStopTimer and stopFlag, cleared by a search
     * click.
     */
    private boolean mIsFinish;
    /**
     * Set by stopTimer and cleared on a search click; run ignores a firing while it is true.
     */
    private boolean mIsStop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTimer();
    }

    @Override
    public void endScanStopTimer() {
        super.endScanStopTimer();
        CoreLogger.e("uuuuuuuuuuuuu","uuuuuuu");
        mIsFinish = true;
        stopTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
    }

    @Override
    public void clickToolbarLeft() {
        updateData();
    }

    private void updateData() {
        if(mIsFinish) {
            finish();
        }else {
            CoreToast.builder().show("正在绑定，请稍后..");
        }
    }

    @Override
    public void clickSearch() {
        super.clickSearch();
        this.mIsFinish = false;
        this.mIsStop = false ;
        startTimer();
    }



    @Override
    public void onBackPressed() {
       updateData();
    }

    /**
     * 超时进入失败页面
     */
    public void overtTime(){
        // A null fail page disables the timeout action entirely.
        if(overtTimeEnterFailPager() != null){
            if (isScanning()) {
                stopBluetoothScanLe();
            }
            startPage(overtTimeEnterFailPager());
        }
    }

    public abstract Class<? extends BaseActivity> overtTimeEnterFailPager();

    /**
     * 开启定时器
     */
    public void startTimer() {
        // Removing first keeps at most one pending timeout, so a restart moves the deadline to 25
        // s from now. It does not clear mIsStop; clickSearch clears it before calling.
        Core.getHandler().removeCallbacks(this);
        Core.getHandler().postDelayed(this, 25000);
    }
    /**
     * 停止定时器
     */
    public void stopTimer() {
        mIsStop =true;
        CoreLogger.e("停止定时器");
        Core.getHandler().removeCallbacks(this);
    }

    @Override
    public void run() {
        CoreLogger.e("==============绑定定时器结束==============");
        CoreLogger.e("mIsStop="+mIsStop);
        CoreLogger.e("isDestroyed="+isDestroyed());
        // Skips a firing that follows stopTimer or comes after the activity is destroyed.
        if(!mIsStop && !isDestroyed()) {
            CoreLogger.e( "进入失败页面");
            overtTime();
        }
    }

    /**
     * Lets a subclass allow leaving the page without stopping the timer.
     */
    public void stopFlag() {
        this.mIsFinish = true;
    }
}
