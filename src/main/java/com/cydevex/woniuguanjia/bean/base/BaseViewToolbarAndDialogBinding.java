package com.cydevex.woniuguanjia.bean.base;

import android.os.Bundle;

import com.cydevex.woniuguanjia.CoreAccount;
import com.cydevex.woniuguanjia.activitys.base.BaseBindingActivity;

import jake.yang.core.library.utils.toast.CoreToast;

/**
 * Data-binding activity base that follows the same presenter pairing as the other view bases.
 * initPresenter runs before the parent onCreate, errors are toasted, and both networkOver forms
 * hand their results to onNetworkOver on the UI thread. A back press marks the view destroyed. It
 * also offers empty hooks for a message-carrying result and for overtTime, which subclasses may
 * override.
 */
public abstract class BaseViewToolbarAndDialogBinding<Presenter extends BaseContract.Presenter>
        extends BaseBindingActivity
        implements BaseContract.View<Presenter> {
    private Presenter mPresenter;
    private boolean mIsDestroy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Creating the presenter before super.onCreate means initPresenter must not rely on
        // bindings or views from the parent setup.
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
        // Set before the parent handles back so that presenters see the view as destroyed right
        // away.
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
        // Posting to the UI thread lets presenters call this from network callback threads.
        CoreAccount.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onNetworkOver(isOk);
            }
        });
    }

    public void networkOver(final boolean isOk, final String msg) {
        CoreAccount.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onNetworkOver(isOk, msg);
            }
        });
    }

    public abstract void onNetworkOver(boolean isOk);

    public void onNetworkOver(boolean isOk, String msg) {

    }

    /**
     * An empty hook; nothing shown here calls it, so subclasses override it and trigger it
     * themselves.
     */
    public void overtTime() {

    }
}
