/*
 * Base presenter that holds its view only through a soft reference and registers itself with that
 * view when constructed. Subclasses read the view through getView, which returns null once destroy
 * has run. destroy calls the subclass's onDestroy hook first, then detaches itself from the view,
 * then drops the reference. From then on isDestroy reports true.
 */
package com.cydevex.woniuguanjia.bean.base;

import java.lang.ref.SoftReference;

public abstract class BasePresenter<View extends BaseContract.View> implements BaseContract.Presenter {
    private SoftReference<View> sr;

    public BasePresenter(View view) {
        setView(view);
    }

    protected void setView(View view) {
        sr = new SoftReference<>(view);
        // The view is read back straight after being stored, so the constructor needs a non-null
        // view.
        getView().setPresenter(this);
    }

    @Override
    public void start() {
        View tempView = getView();
        if (tempView != null) {
            tempView.showLoading();
        }
    }

    @Override
    public void destroy() {
        onDestroy();
        if (getView() != null) {
            getView().setPresenter(null);
        }
        sr.clear();
        sr = null;
    }

    public final View getView() {
        if (sr == null) {
            return null;
        }
        return sr.get();
    }

    @Override
    public boolean isDestroy() {
        // Also true while the view still exists but reports itself destroyed, so callbacks can use
        // this one check before touching the view.
        return getView() == null || getView().isDestroy();
    }

    public abstract void onDestroy();
}
