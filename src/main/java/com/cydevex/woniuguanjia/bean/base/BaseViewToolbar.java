/*
 * Toolbar-based activity that pairs with a presenter in the same way as BaseView, but it creates
 * the presenter before the parent activity setup runs. It has a second networkOver channel that
 * carries a code string to a two-argument onNetworkOver, which does nothing unless overridden.
 * Back presses mark the view as destroyed so presenters stop calling into it. This class itself
 * does not destroy the presenter.
 */
package com.cydevex.woniuguanjia.bean.base;

import android.os.Bundle;

import com.cydevex.woniuguanjia.CoreAccount;
import com.cydevex.woniuguanjia.activitys.base.ToolbarActivity;

import jake.yang.core.library.utils.toast.CoreToast;

public abstract class BaseViewToolbar<Presenter extends BaseContract.Presenter> extends ToolbarActivity implements BaseContract.View<Presenter> {
    private Presenter mPresenter;
    private boolean mIsDestroy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before the parent onCreate, so initPresenter must not use anything that the parent
        // setup creates.
        mPresenter = initPresenter();
        super.onCreate(savedInstanceState);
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
        // Marking the view destroyed before the parent handles back makes the presenter's
        // isDestroy checks skip this view.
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
    public void showLoading() {

    }

    @Override
    public void networkOver(final boolean isOk) {
        // The post to the UI thread lets presenters report results from any thread.
        CoreAccount.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onNetworkOver(isOk);
            }
        });
    }

    /**
     * The code is passed through unchanged; subclasses override the two-argument onNetworkOver to
     * receive it.
     */
    public void networkOver(final boolean isOk, final String code) {
        CoreAccount.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onNetworkOver(isOk, code);
            }
        });
    }

    public abstract void onNetworkOver(boolean isOk);

    public void onNetworkOver(boolean isOk, String code) {

    }
}
