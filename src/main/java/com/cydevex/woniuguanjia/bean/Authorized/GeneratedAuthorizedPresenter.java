/*
 * Asks the server for a temporary authorization code for the account's bound device and hands it
 * to the screen. request() builds a JSON body from the stored token, the bound device id and two
 * fixed numbers, posts it, and routes the reply to response(). There the reply is parsed and the
 * view's login handling is checked first. On success the view gets networkOver and the code;
 * otherwise it gets failure plus the server's error text. onDestroy cancels this presenter's
 * requests, and each callback checks the view first.
 */
package com.cydevex.woniuguanjia.bean.Authorized;

import com.cydevex.woniuguanjia.activitys.code.GeneratedAuthorizedActivity;
import com.cydevex.woniuguanjia.api.bean.get.RequestAuthorizationCodeBean;
import com.cydevex.woniuguanjia.api.bean.get.ResponseAuthorizationCodeBean;
import com.cydevex.woniuguanjia.bean.base.BasePresenter;
import com.cydevex.woniuguanjia.utils.Account;
import com.cydevex.woniuguanjia.utils.Constant;

import jake.yang.core.library.net.callback.IFailure;
import jake.yang.core.library.net.callback.ISuccess;
import jake.yang.core.library.net.okhttp.CoreOkHttpClient;
import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.toast.CoreToast;

public class GeneratedAuthorizedPresenter extends BasePresenter<GeneratedAuthorizedActivity> {

    public GeneratedAuthorizedPresenter(GeneratedAuthorizedActivity view) {
        super(view);
    }

    @Override
    public void onDestroy() {
        CoreOkHttpClient.cancelRequest(this);
    }

    public void request(){
        CoreLogger.e("获取临时授权码请求");
        CoreOkHttpClient.create()
                .rawTypeJson(getAuthorizationCodeData())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        response(response);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        if (isDestroy() || getView() == null)
                            return;
                        // A network failure here only tells the view the request is over; unlike
                        // the use-code screen, it shows no toast.
                        getView().networkOver(false);
                    }
                })
                .url(Constant.GET_AUTHORIZATION_CODE_URL)
                .build()
                .post();
    }

    private String getAuthorizationCodeData(){
        // The token and bound device id are read each time a request is built, so they must
        // already be stored on the account when request() is called.
        RequestAuthorizationCodeBean body = new RequestAuthorizationCodeBean(
                Account.create().getToken(),
                Account.create().getBindDevice().getPdevId(),
                1800,
                1
        );
        return body.toJsonData(body);
    }

    private void response(String response){
        CoreLogger.e("获取临时授权码响应");
        if (isDestroy() || getView() == null){
            return;
        }
        ResponseAuthorizationCodeBean responseAuthorizationCodeBean = ResponseAuthorizationCodeBean.toBean(response, ResponseAuthorizationCodeBean.class);
        if (getView().loginPage(responseAuthorizationCodeBean.error_code)){
            return;
        }
        // On success the view is told the request is over before it receives temp_code.
        if (responseAuthorizationCodeBean.isSuccess()) {
            getView().networkOver(true);
            getView().verCode(responseAuthorizationCodeBean.temp_code);
        } else {
            getView().networkOver(false);
            CoreToast.builder().show(responseAuthorizationCodeBean.error_string);
        }
    }
}
