/*
 * Drives the password-reset screen. It checks the input, asks the server for a reset SMS code, and
 * posts the phone, code and new password to the reset endpoint. request keeps the phone and
 * password in fields so that response can save them through Account once the server reports
 * success. Every view-touching callback first checks isDestroy and getView, and results reach the
 * view as networkOver(true) or networkOver(false). onDestroy cancels the requests tagged with this
 * presenter.
 */
package com.cydevex.woniuguanjia.api.bean.account;

import android.text.TextUtils;

import com.cydevex.woniuguanjia.activitys.change.password.ForgetPasswordActivity;
import com.cydevex.woniuguanjia.bean.base.BasePresenter;
import com.cydevex.woniuguanjia.utils.Account;
import com.cydevex.woniuguanjia.utils.Constant;
import com.cydevex.woniuguanjia.utils.CoreUtils;

import jake.yang.core.library.net.callback.IError;
import jake.yang.core.library.net.callback.IFailure;
import jake.yang.core.library.net.callback.ISuccess;
import jake.yang.core.library.net.okhttp.CoreOkHttpClient;
import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.toast.CoreToast;

public class ForgetPresenter extends BasePresenter<ForgetPasswordActivity> {

    /**
     * Set by request and read later by response when the reply arrives, so a second request before
     * the first reply replaces them.
     */
    private String mPhone;
    private String mPassword;

    public ForgetPresenter(ForgetPasswordActivity target) {
        super(target);
    }

    @Override
    public void onDestroy() {
        // Cancels the requests that request and sendSmsCode tagged with setTag(this).
        CoreOkHttpClient.cancelRequest(this);
    }


    public void request(String phone, String smsCode, String password) {
        mPhone = phone;
        mPassword = password;

        RequestFindPasswordBean requestBean = new RequestFindPasswordBean(phone, smsCode, password);

        CoreLogger.e("找回密码请求服务器：" + Constant.FIND_PASSWORD_URL);

        CoreOkHttpClient.create()
                .setTag(this)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        response(response);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // The screen may be gone by the time the callback runs, so nothing is
                        // shown then.
                        if (isDestroy() || getView() == null)
                            return;
                        CoreToast.builder().show("服务器错误！");
                        getView().networkOver(false);
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        if (isDestroy() || getView() == null)
                            return;
                        getView().networkOver(false);
                        CoreLogger.e("msg：" + msg);
                    }
                })
                .rawTypeJson(requestBean.toJsonData(requestBean))
                .url(Constant.FIND_PASSWORD_URL)
                .build()
                .post();
    }


    private void response(String responseJson) {
        CoreLogger.e("找回密码服务器返回数据：" + responseJson);

        // Exits before parsing, so a late reply after the screen closes changes nothing.
        if (isDestroy() || getView() == null)
            return;

        ResponseFindPasswordBean responseBean = ResponseFindPasswordBean.toBean(responseJson,ResponseFindPasswordBean.class);
        // When the view's loginPage returns true for this error code, nothing more is done, and
        // neither Account nor networkOver is touched.
        if (getView().loginPage(responseBean.error_code)){
            return;
        }
        if (responseBean.isSuccess()){
            // Only a successful reply stores the new password for the phone that was sent.
            Account.create().setPassword(mPassword,mPhone);
            getView().networkOver(true);
        }else {
            CoreToast.builder().show(responseBean.error_string);
            getView().networkOver(false);
        }
    }



    //检测手机号格式是否正确
    public boolean checkPhone(String phone){
        return CoreUtils.checkPhone(phone);
    }

    //检测密码是否合法
    public boolean checkPassword(String password){
        return CoreUtils.checkPassword(password);
    }

    //检测验证码格式
    public boolean checkSmsCode(String code){
        // Only null or "" is rejected. Any other string, such as "abc", passes, and the server
        // decides if it is valid.
        return !TextUtils.isEmpty(code);
    }


    //获取验证码
    public void sendSmsCode(String phone){
        // TYPE_FIND_PASSWORD makes the request carry sms_type "reset_password".
        RequestSmsBean requestBean = new RequestSmsBean(phone,RequestSmsBean.TYPE_FIND_PASSWORD);

        CoreLogger.e("找回密码请求数据：" + requestBean.toJsonData(requestBean));

        CoreOkHttpClient.create()
                .setTag(this)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        CoreLogger.e("找回密码响应数据：" + response);

                        if (isDestroy() || getView() == null)
                            return;

                        ResponseSmsBean responseBean = ResponseSmsBean.toBean(response, ResponseSmsBean.class);
                        // The server's error_string is shown whatever the result, so it also
                        // carries the success message.
                        CoreToast.builder().show(responseBean.error_string);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        if (isDestroy() || getView() == null)
                            return;
                        CoreToast.builder().show("获取验证码失败！");
                    }
                })
                .rawTypeJson(requestBean.toJsonData(requestBean))
                .url(Constant.MSM_URL)
                .build()
                .post();
    }
}
