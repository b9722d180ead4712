/*
 * Handles login. It posts the phone and a transformed password from CoreUtils.getLocalPassword to
 * the login endpoint. On success it stores the credentials in Account, the phone in preferences
 * and a UserTable row in a database chosen by phone. It then sends an MD5 of the phone to a
 * separate service, whose token goes into preferences. The plain password kept in mPassword is
 * what gets saved locally. UI updates go through networkOver or explicit isDestroy/getView checks.
 */
package com.cydevex.woniuguanjia.api.bean.account;

import android.text.TextUtils;
import android.util.Log;

import com.cydevex.woniuguanjia.activitys.LoginActivity;
import com.cydevex.woniuguanjia.api.bean.account.callback.ResponsePhoneBean;
import com.cydevex.woniuguanjia.bean.base.BasePresenter;
import com.cydevex.woniuguanjia.greendao.UserTableDao;
import com.cydevex.woniuguanjia.sqlite.UserTable;
import com.cydevex.woniuguanjia.sqlite.db.SQLiteDaoFactory;
import com.cydevex.woniuguanjia.utils.Account;
import com.cydevex.woniuguanjia.utils.Constant;
import com.cydevex.woniuguanjia.utils.CoreUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import jake.yang.core.library.net.callback.IError;
import jake.yang.core.library.net.callback.IFailure;
import jake.yang.core.library.net.callback.ISuccess;
import jake.yang.core.library.net.okhttp.CoreOkHttpClient;
import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.preferences.CoreSP;
import jake.yang.core.library.utils.toast.CoreToast;

public class LoginPresenter extends BasePresenter<LoginActivity > {

    /**
     * Holds the password as typed; the request gets the transformed form, and saveLogin and the
     * UserTable row get this one.
     */
    private String mPassword;

    public LoginPresenter(LoginActivity target) {
        super(target);
    }

    public void login(String phone,String pwd){

        mPassword = pwd;

        RequestLoginBean loginBean = new RequestLoginBean(phone,CoreUtils.getLocalPassword(pwd));

        CoreLogger.e("登录请求服务器：" + Constant.LOGIN_URL);

        CoreOkHttpClient.create()
                .rawTypeJson(loginBean.toJsonData(loginBean))
                .setTag(this)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // response is reached only while the presenter is alive; response then
                        // also checks the view.
                        if (!isDestroy())
                            response(response);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        if (isDestroy() || getView() == null)
                            return;
                        getView().showError("登录失败，服务器返回异常！");
                        networkOver(false);
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        if (isDestroy() || getView() == null)
                            return;
                        getView().showError("服务器异常，请稍后再试！");
                        networkOver(false);
                    }
                })
                .url(Constant.LOGIN_URL)
                .build()
                .post();
    }

    /**
     * One guarded path for telling the view that the request has finished, used by every outcome.
     */
    private void networkOver(boolean success) {
        if (isDestroy() || getView() == null)
            return;
        getView().networkOver(success);
    }

    private void response(String response){
        CoreLogger.e("登录服务器返回：" + response);

        ResponseLoginBean responseBean = ResponseLoginBean.toBean(response,ResponseLoginBean.class);

        // The isDestroy and view checks come first, so loginPage is only ever called on a live
        // view.
        if (isDestroy() || getView() == null || getView().loginPage(responseBean.error_code))
            return;

        if (responseBean.isSuccess()){
            Log.e("SmartLockModule",responseBean.phone);
            Log.e("SmartLockModule",String.valueOf(responseBean.token_timestamps));
            // The token and its timestamp come from the reply, and the password comes from
            // mPassword.
            Account.create().saveLogin(
                    responseBean.phone,mPassword,responseBean.token,responseBean.token_timestamps);

            //保存上次登陆账号
            CoreSP.create().put("user_signout",responseBean.phone);
            CoreLogger.e("test:aaaaaa:login=" + responseBean.phone);

            //保存数据到数据库
            saveToken(responseBean);
            CoreLogger.e("保存数据到数据库");

            //上传手机号
            uploadPhone(responseBean.phone);

            // networkOver(true) runs before success(), so the view ends its loading state before
            // acting on the login.
            networkOver(true);
            getView().success();
        }else {
            networkOver(false);
            CoreToast.builder().show(responseBean.error_string);
        }
    }

    //将登陆的用户令牌保存到数据库
    private void saveToken(ResponseLoginBean loginBean){
        // The DAO session is looked up by phone, and the row is then matched on the Phone column;
        // unique() gives at most one row.
        UserTableDao dao = SQLiteDaoFactory.create().getDaoSession(loginBean.phone).getUserTableDao();
        UserTable userTable = dao.queryBuilder().where(UserTableDao.Properties.Phone.eq(loginBean.phone)).unique();
        // An existing row is updated in place. Otherwise a new one is built from phone, token,
        // plain password, phone again and the token timestamp.
        if (userTable != null){
            userTable.setUserTable(loginBean,loginBean.phone,mPassword);
            dao.update(userTable);
        }else {
            dao.insertOrReplace(new UserTable(loginBean.phone, loginBean.token, mPassword, loginBean.phone, loginBean.token_timestamps));
        }

    }


    private void uploadPhone(String phone){
        // The raw number is never sent here; it is replaced by its lower-case MD5 hex digest.
        phone = CoreUtils.md5(phone).toLowerCase();
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("phone",phone);
        jsonObject.addProperty("account_type", "4");
        String json=jsonObject.toString();
        CoreOkHttpClient.create().rawTypeJson(json)
                .success(new ISuccess(){

                    @Override
                    public void onSuccess(String response) {
                        ResponsePhoneBean bean = new Gson().fromJson(response,ResponsePhoneBean.class);
                        // signToken is written only when the code is 200 and the token is
                        // non-empty; any other reply leaves the stored value as it was.
                        if (bean.getCode() == 200){
                            String token = bean.getRet().getToken();
                            if (!TextUtils.isEmpty(token)){
                                CoreSP.create().put("signToken", token);
                            }
                        }
                    }
                }).failure(new IFailure() {
            @Override
            public void onFailure() {
                // Failure and error callbacks only log, and skip even that once destroyed.
                if (isDestroy())
                    return;
                CoreLogger.e("上传手机号失败");
            }
        }).error(new IError() {
            @Override
            public void onError(int code, String msg) {
                if (isDestroy())
                    return;
                CoreLogger.e("上传手机号异常：" + code + " " + msg);
            }
        }).url("https://api.example/api/user/loginFromApp").build().post();
    }

    @Override
    public void onDestroy() {
        // Cancels requests tagged with this presenter.
        CoreOkHttpClient.cancelRequest(this);
    }



    //检测手机号格式是否正确
    public boolean checkPhone(String phone){
        return CoreUtils.checkPhone(phone);
    }

    //检测密码是否合法
    public boolean checkPassword(String password){
        return CoreUtils.checkPassword(password);
    }

}
