/*
 * Presenter for the screen where a user enters an authorization code. It rejects an empty code
 * with a toast, posts the code as JSON to the use-authorization-code endpoint, and parses the
 * reply. On success it stores the returned device id, key, secret and category on the account's
 * bound device. The view learns the outcome through networkOver(true or false), unless its login
 * handling takes the error code first. Each callback checks isDestroy() and the view before
 * touching it, and onDestroy cancels this presenter's pending requests.
 */
package com.cydevex.woniuguanjia.bean.Authorized;

import android.text.TextUtils;

import com.cydevex.woniuguanjia.activitys.code.AuthorizedCodeActivity;
import com.cydevex.woniuguanjia.api.bean.code.RequestUseAuthorizationCodeBean;
import com.cydevex.woniuguanjia.api.bean.code.ResponseUseAuthorizationCodeBean;
import com.cydevex.woniuguanjia.bean.base.BasePresenter;
import com.cydevex.woniuguanjia.utils.Account;
import com.cydevex.woniuguanjia.utils.Constant;

import jake.yang.core.library.net.callback.IFailure;
import jake.yang.core.library.net.callback.ISuccess;
import jake.yang.core.library.net.okhttp.CoreOkHttpClient;
import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.toast.CoreToast;

public class AuthorizedPresenter extends BasePresenter<AuthorizedCodeActivity> {


    public AuthorizedPresenter(AuthorizedCodeActivity view) {
        super(view);
    }

    @Override
    public void onDestroy() {
        CoreOkHttpClient.cancelRequest(this);
    }

    /**
     * Null and empty input both fail here, since TextUtils.isEmpty covers both cases, but a code
     * of only spaces passes. request() does no such check itself, so callers should run this
     * first.
     */
    public boolean checkCode(String code){
        if (TextUtils.isEmpty(code)){
            CoreToast.builder().show("授权码不能为空！");
            return false;
        }
        return true;
    }

    public void request(String code){
        CoreLogger.e("使用授权码请求数据");
        CoreOkHttpClient.create()
                .rawTypeJson(getUserAuthorizationCodeData(code))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        response(response);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // The request can finish after the screen is gone, so the view is checked
                        // before networkOver or the toast is used.
                        if (isDestroy() || getView() == null)
                            return;
                        getView().networkOver(false);
                        CoreToast.builder().show("连接失败，请检查网络！");
                    }
                })
                .url(Constant.USE_AUTHORIZATION_CODE_URL)
                .build()
                .post();
    }

    private void response(String response) {
        CoreLogger.e("使用授权码响应数据");
        // A reply that arrives after onDestroy is dropped before it is parsed.
        if (isDestroy() || getView() == null){
            return;
        }
        ResponseUseAuthorizationCodeBean useAuthorizationCodeBean = ResponseUseAuthorizationCodeBean.toBean(response, ResponseUseAuthorizationCodeBean.class);
        // A true result from loginPage ends handling here, so neither networkOver nor the error
        // toast runs.
        if (getView().loginPage(useAuthorizationCodeBean.error_code)){
            return;
        }
        if (useAuthorizationCodeBean.isSuccess()){
            // Only a successful reply updates the bound device. It is stored before
            // networkOver(true), so the view can already read the new values when it reacts.
            Account
                    .create()
                    .getBindDevice()
                    .setUseAuthorizationCode(
                            useAuthorizationCodeBean.pdev_id,
                            useAuthorizationCodeBean.dkey,
                            useAuthorizationCodeBean.secret,
                            useAuthorizationCodeBean.pdev_category
                    );
            getView().networkOver(true);
        }else {
            CoreToast.builder().show(useAuthorizationCodeBean.error_string);
            getView().networkOver(false);
        }
    }

    /**
     * Wraps the raw code in the request bean and serializes it with Gson; the code is sent exactly
     * as given, not trimmed.
     */
    private String getUserAuthorizationCodeData(String code){
        RequestUseAuthorizationCodeBean body = new RequestUseAuthorizationCodeBean(code);
        return body.toJsonData(body);
    }



}
