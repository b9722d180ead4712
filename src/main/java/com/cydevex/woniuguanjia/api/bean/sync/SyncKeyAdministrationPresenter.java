/*
 * Presenter for the key management screen: it fetches a device's door and elevator key lists and
 * pushes enable and disable changes back to the server. request posts asynchronously and hands a
 * parsed ResponseSyncKeyCommunityBean to the view, or calls networkOver(false) on failure, error
 * or refusal. requestSync runs on the thread Core.runOnSyn uses, posts the enable list and then
 * the disable list with blocking calls, and only then returns to the UI thread to call
 * syncComplete. Requests are tagged with the presenter so onDestroy can cancel them, and every
 * view call first checks that the presenter is alive and the view is set.
 */
package com.cydevex.woniuguanjia.api.bean.sync;

import com.cydevex.woniuguanjia.CoreAccount;
import com.cydevex.woniuguanjia.activitys.SyncKeyAdministrationActivity;
import com.cydevex.woniuguanjia.api.bean.disable.RequestEnableAndDisableKeyBean;
import com.cydevex.woniuguanjia.api.bean.disable.ResponseEnableAndDisableKeyBean;
import com.cydevex.woniuguanjia.bean.base.BasePresenter;
import com.cydevex.woniuguanjia.utils.Account;
import com.cydevex.woniuguanjia.utils.Constant;

import jake.yang.core.library.app.Core;
import jake.yang.core.library.net.callback.IError;
import jake.yang.core.library.net.callback.IFailure;
import jake.yang.core.library.net.callback.ISuccess;
import jake.yang.core.library.net.okhttp.CoreOkHttpClient;
import jake.yang.core.library.utils.log.CoreLogger;

import java.util.ArrayList;

/**
 * @description:获取门禁密码列表
 */
public class SyncKeyAdministrationPresenter extends BasePresenter<SyncKeyAdministrationActivity> {
    public SyncKeyAdministrationPresenter(SyncKeyAdministrationActivity view) {
        super(view);
    }

    @Override
    public void onDestroy() {
        CoreOkHttpClient.cancelRequest(this);
    }

    public void request(String token, String pdevId) {
        CoreLogger.e("获取门禁/梯控钥匙列表请求数据：" + getSyncKeyData(token, pdevId));
        CoreOkHttpClient.create()
                .rawTypeJson(getSyncKeyData(token, pdevId))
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
                        if (!isDestroy() && getView() != null)
                            getView().networkOver(false);
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        // An error callback is treated like a transport failure; neither its code
                        // nor its message reaches the view.
                        if (!isDestroy() && getView() != null)
                            getView().networkOver(false);
                    }
                })
                .url(Constant.GET_STATE_KEY_LIST)
                .build()
                .post();
    }

    private void response(String response) {
        CoreLogger.e("获取门禁/梯控钥匙列表响应数据：" + response);
        if (!isDestroy() && getView() != null) {
            ResponseSyncKeyCommunityBean bean = ResponseSyncKeyCommunityBean.toBean(response, ResponseSyncKeyCommunityBean.class);
            // If loginPage handles the error code, nothing else is reported to the view.
            if (!getView().loginPage(bean.error_code)) {
                if (bean.isSuccess()) {
                    getView().response(bean);
                } else {
                    getView().networkOver(false);
                }
            }
        }
        // The response is logged a second time, after the view has been updated or skipped.
        CoreLogger.e("获取门禁/梯控钥匙列表响应数据：" + response);
    }

    private String getSyncKeyData(String token, String pdevId) {
        // Here the caller passes the token in, unlike requestSync, which reads it from Account.
        RequestSyncKeyCommunityBean bean = new RequestSyncKeyCommunityBean(token, pdevId);
        return bean.toJsonData(bean);
    }

    /**************************onkey导入梯控*开启停用同步密码**********************************************/
    public void requestSync(String pdev_id, ArrayList<Integer> enables, ArrayList<Integer> disables) {
        Core.runOnSyn(new Runnable() {
            @Override
            public void run() {
                // A null or empty list sends no request, so calling with both lists empty goes
                // straight to syncComplete.
                if (enables != null && enables.size() > 0) {
                    RequestEnableAndDisableKeyBean enableKeyBean = getSyncData(pdev_id, enables);
                    // postSync blocks, so the disable request starts only after the enable request
                    // has returned.
                    getSyncBodyData(enableKeyBean, Constant.ENABLE_KEY_URL);
                }
                if (disables != null && disables.size() > 0) {
                    RequestEnableAndDisableKeyBean disbleKeyBean = getSyncData(pdev_id, disables);
                    getSyncBodyData(disbleKeyBean, Constant.DISABLE_KEY_URL);
                }
                // syncComplete is posted whether or not either request succeeded; the replies are
                // checked only for a login error.
                CoreAccount.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroy() && getView() != null)
                            getView().syncComplete();
                    }
                });
            }
        });
    }

    private void getSyncBodyData(RequestEnableAndDisableKeyBean bean, String url) {
        final String body = bean.toJsonData(bean);
        // the request body carries the token, so it is not logged
        CoreLogger.e("请求服务器数据，不可用");
        CoreOkHttpClient.create().setTag(this)
                .rawTypeJson(body)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        CoreLogger.e("响应服务器数据，不可用==" + response);
                        if (!isDestroy() && getView() != null) {
                            ResponseEnableAndDisableKeyBean responseBean = ResponseEnableAndDisableKeyBean.toBean(response, ResponseEnableAndDisableKeyBean.class);
                            // The parsed reply is used only to let the view react to a login
                            // error; success or refusal is not passed on.
                            getView().loginPage(responseBean.error_code);
                        }
                    }
                })
                .url(url)
                .build()
                .postSync();
    }

    private RequestEnableAndDisableKeyBean getSyncData(String pdev_id, ArrayList<Integer> ids) {
        // Both lists use the same device id and a token read fresh from Account.
        return new RequestEnableAndDisableKeyBean(Account.create().getToken(), pdev_id, ids);
    }
}
