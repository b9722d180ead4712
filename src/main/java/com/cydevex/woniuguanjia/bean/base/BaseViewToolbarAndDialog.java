package com.cydevex.woniuguanjia.bean.base;

import android.os.Bundle;

import com.cydevex.woniuguanjia.CoreAccount;
import com.cydevex.woniuguanjia.activitys.base.ToolbarAndDialogActivity;

import jake.yang.core.library.utils.toast.CoreToast;

/**
 * Toolbar-and-dialog activity that pairs with a presenter: the presenter is created before the
 * parent onCreate, errors are shown as toasts, and both networkOver forms post their results to
 * the matching onNetworkOver on the UI thread. Pressing back marks the view destroyed for
 * presenters that check isDestroy. The one-argument result hook is required. The hook that also
 * carries a message is optional and does nothing by default.
 */
public abstract class BaseViewToolbarAndDialog<Presenter extends BaseContract.Presenter> extends ToolbarAndDialogActivity implements BaseContract.View<Presenter> {
    private Presenter mPresenter;
    private boolean mIsDestroy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Because it comes before the parent onCreate, initPresenter cannot depend on anything
        // that setup creates.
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
        // Set first, so presenter callbacks that arrive while the activity finishes see isDestroy
        // as true.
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
        CoreAccount.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onNetworkOver(isOk);
            }
        });
    }

    /**
     * The message is passed through as given; nothing here shows it, so only an override of the
     * two-argument onNetworkOver uses it.
     */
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
}
