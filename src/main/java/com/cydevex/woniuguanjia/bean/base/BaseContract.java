/*
 * Contract between an activity acting as view and its presenter: the view shows loading, errors
 * and network results, holds its presenter, and reports whether it is destroyed.
 */
package com.cydevex.woniuguanjia.bean.base;

public interface BaseContract {
    interface View<T extends Presenter> {
        void showLoading();

        void showError(String msg);

        void networkOver(boolean isOk);

        void setPresenter(T presenter);

        boolean isDestroy();
    }

    interface Presenter {
        void start();

        void destroy();

        boolean isDestroy();
    }
}
