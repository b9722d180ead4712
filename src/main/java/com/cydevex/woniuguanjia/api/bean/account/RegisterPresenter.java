/*
 * Drives the registration screen. sendSms asks for a signup code. register posts the phone, the
 * SMS code and a password transformed by CoreUtils.getLocalPassword. On a successful reply,
 * response saves the account through Account.saveRegister and tells the view. Results reach the
 * view through networkOver, which does nothing once the presenter is destroyed or the view is
 * null. onDestroy cancels the requests tagged with this presenter.
 */
package com.cydevex.woniuguanjia.api.bean.account;

import android.text.TextUtils;

import com.cydevex.woniuguanjia.activitys.RegisterActivity;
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

public class RegisterPresenter extends BasePresenter<RegisterActivity> {

    /**
     * The plain password, kept so response can save it after the reply.
     */
    private String mPassword;

    public RegisterPresenter(RegisterActivity target) {
        super(target);
    }

    @Override
    public void onDestroy() {
        CoreOkHttpClient.cancelRequest(this);
    }

    private void showError(String msg){
        CoreToast.builder().show(msg);
    }



    //发送验证码
    public void sendSms(String phone){
        // The one-argument constructor picks TYPE_REGISTER, so sms_type becomes "signup".
        RequestSmsBean smsBean = new RequestSmsBean(phone);
        CoreLogger.e("获取注册验证码请求数据：" + smsBean.toJsonData(smsBean));
        CoreOkHttpClient.create()
                .setTag(this)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (isDestroy() || getView() == null)
                            return;
                        ResponseSmsBean responseBean = ResponseSmsBean.toBean(response,ResponseSmsBean.class);
                        // The server's error_string is shown as the message for any reply.
                        CoreToast.builder().show(responseBean.error_string);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        CoreToast.builder().show("发送验证码失败！");
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {

                    }
                })
                .rawTypeJson(smsBean.toJsonData(smsBean))
                .url(Constant.MSM_URL)
                .build()
                .post();
    }


    //检测手机号格式是否正确
    public boolean checkPhone(String phone){
        return CoreUtils.checkPhone(phone);
    }

    //检测密码是否合法
    public boolean checkPassword(String password){
        return CoreUtils.checkPassword(password);
    }

    /**
     *
     * @param phone         手机号
     * @param password      密码
     * @param smsCode       短信验证码
     */
    public void register(String phone, String password, String smsCode){

        mPassword = password;
        // The phone fills the first two constructor arguments, and only the password is
        // transformed before sending.
        RequestRegisterBean registerBean = new RequestRegisterBean(phone,phone,smsCode,CoreUtils.getLocalPassword(password));

        CoreLogger.e("注册请求服务器：" + Constant.REGISTER_URL);

        CoreOkHttpClient.create()
                .setTag(this)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // The destroyed check is made here, because response itself checks only
                        // for a null view.
                        if (isDestroy())
                            return;
                        response(response);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        if (isDestroy())
                            return;
                        CoreLogger.e("IFailure");
                        networkOver(false);
                    }
                })
                .url(Constant.REGISTER_URL)
                .rawTypeJson(registerBean.toJsonData(registerBean))
                .build()
                .post();


    }

    //注册响应数据
    private void response(String response){
        CoreLogger.e("注册时返回的结果：" + response);
        if (getView() == null)
            return;

        ResponseRegisterBean responseBean = ResponseRegisterBean.toBean(response,ResponseRegisterBean.class);
        // When the view's loginPage returns true for this error code, the reply is treated as
        // handled and nothing is saved.
        if (getView().loginPage(responseBean.error_code)){
            return;
        }
        if (responseBean.isSuccess()){
            // The token, phone, timestamp and nickname come from the reply, and the password comes
            // from mPassword.
            Account.create()
                    .saveRegister(responseBean.token,mPassword,responseBean.phone,responseBean.token_timestamps, responseBean.nickname);
            networkOver(true);
            getView().success();
        }else {
            networkOver(false);
            showError(responseBean.error_string);
        }
    }

    private void networkOver(boolean success) {
        if (isDestroy() || getView() == null)
            return;
        getView().networkOver(success);
    }


    //检测验证码格式
    public boolean checkSmsCode(String code){
        // Only null or "" fails; any other text is left for the server to judge.
        return !TextUtils.isEmpty(code);
    }

}
