/*
 * Signs the user out by posting the token to the exit endpoint and reporting the result to
 * MyActivity through networkOver. The reply goes through response, which parses it and lets the
 * view handle login errors before reporting success or failure.
 */
package com.cydevex.woniuguanjia.bean.my;

import com.cydevex.woniuguanjia.activitys.MyActivity;
import com.cydevex.woniuguanjia.api.bean.login.RequestSignOutBean;
import com.cydevex.woniuguanjia.api.bean.login.ResponseSignOutBean;
import com.cydevex.woniuguanjia.bean.base.BasePresenter;
import com.cydevex.woniuguanjia.utils.Account;
import com.cydevex.woniuguanjia.utils.Constant;

import jake.yang.core.library.net.callback.IFailure;
import jake.yang.core.library.net.callback.ISuccess;
import jake.yang.core.library.net.okhttp.CoreOkHttpClient;

public class MyPresenter extends BasePresenter<MyActivity> {

    public MyPresenter(MyActivity myActivity) {
        super(myActivity);
    }

    @Override
    public void onDestroy() {
    }

    public void signOut() {
        RequestSignOutBean bean = new RequestSignOutBean(Account.create().getToken());
        // The presenter is used as the request tag, the same way VerificationPresenter tags its
        // device list request.
        CoreOkHttpClient.create().setTag(MyPresenter.this).success(new ISuccess() {
            @Override
            public void onSuccess(String response) {
                response(response);
            }
        }).failure(new IFailure() {
            @Override
            public void onFailure() {
                if (getView() != null) {
                    getView().networkOver(false);
                }
            }
        }).rawTypeJson(bean.toJsonData(bean))
                .url(Constant.EXIT_APP_URL)
                .build()
                .post();
    }

    private void response(String response) {
        // Nothing is reported once the presenter is destroyed or the view is gone.
        if (!isDestroy() && getView() != null) {
            ResponseSignOutBean bean = ResponseSignOutBean.toBean(response, ResponseSignOutBean.class);

            if (!getView().loginPage(bean.error_code)) {

                // isSuccess alone decides the flag; no error text is passed to the view, unlike
                // the admin transfer replies.
                if (bean.isSuccess()) {
                    getView().networkOver(true);
                } else {
                    getView().networkOver(false);
                }
            }
        }
    }
}
