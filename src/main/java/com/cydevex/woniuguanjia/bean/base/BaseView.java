/*
 * Base activity for screens driven by a presenter. onCreate runs the parent setup and then asks
 * the subclass for its presenter through initPresenter. Errors are shown as toasts, and network
 * results are passed on to onNetworkOver on the UI thread. The view counts as destroyed once back
 * is pressed or the platform reports it destroyed. When the activity is destroyed, its presenter
 * is destroyed too.
 */
package com.cydevex.woniuguanjia.bean.base;

import android.os.Bundle;
import android.util.Log;

import com.cydevex.woniuguanjia.CoreAccount;
import com.cydevex.woniuguanjia.activitys.base.BaseActivity;

import jake.yang.core.library.utils.toast.CoreToast;

public abstract class BaseView<Presenter extends BaseContract.Presenter> extends BaseActivity implements BaseContract.View<Presenter> {
    private Presenter mPresenter;
    private boolean mIsDestroy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("BaseView", "/////////////");
        // A BasePresenter registers itself through setPresenter in its constructor, so this
        // assignment stores that same presenter again.
        mPresenter = initPresenter();
    }

    public abstract Presenter initPresenter();

    @Override
    public void showError(String msg) {
        CoreToast.builder().show(msg);
    }

    @Override
    public void setPresenter(Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void onBackPressed() {
        // The flag is set before the parent handles back, so presenters checking isDestroy stop
        // calling into this view while it finishes.
        mIsDestroy = true;
        super.onBackPressed();
    }

    @Override
    public boolean isDestroy() {
        return isDes();
    }

    protected Presenter getPresenter() {
        return mPresenter;
    }

    protected boolean isDes() {
        return isDestroyed() || mIsDestroy;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the presenter clears its view reference and cancels whatever its onDestroy
        // hook cancels.
        if (getPresenter() != null) {
            getPresenter().destroy();
        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void networkOver(final boolean isOk) {
        // Network callbacks may arrive on other threads, so onNetworkOver is posted to the UI
        // thread.
        CoreAccount.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onNetworkOver(isOk);
            }
        });
    }

    public abstract void onNetworkOver(boolean isOk);
}
