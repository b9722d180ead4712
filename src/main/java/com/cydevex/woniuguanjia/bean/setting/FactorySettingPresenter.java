/*
 * Drives the factory-reset screen. It sends the reset request for the currently bound device,
 * probes the server with a token-only check request, and validates passwords through CoreUtils.
 * Each network call is posted as raw JSON through CoreOkHttpClient. Its callbacks reduce the
 * outcome to one boolean, which goes to the view through networkOver or checkResult. Every
 * callback first checks isDestroy and getView so nothing reaches a view that has gone, and
 * onDestroy hands this presenter to cancelRequest.
 */
package com.cydevex.woniuguanjia.bean.setting;

import com.cydevex.woniuguanjia.CoreAccount;
import com.cydevex.woniuguanjia.activitys.setting.FactorySettingActivity;
import com.cydevex.woniuguanjia.api.bean.check.RequestCheckNetworkBean;
import com.cydevex.woniuguanjia.api.bean.reset.RequestResetDeviceBean;
import com.cydevex.woniuguanjia.api.bean.reset.ResponseResetDeviceBean;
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

public class FactorySettingPresenter extends BasePresenter<FactorySettingActivity> {
    public FactorySettingPresenter(FactorySettingActivity view) {
        super(view);
    }

    /**
     * Passes this presenter to cancelRequest when the screen is destroyed; callbacks that still
     * arrive are stopped by their own isDestroy checks.
     */
    @Override
    public void onDestroy() {
        CoreOkHttpClient.cancelRequest(this);
    }

    /**
     * Builds the reset body from the stored token and the bound device's pdevId, logs it and posts
     * it. A reply goes to response, while a transport failure shows a toast and reports false.
     */
    public void request() {
        RequestResetDeviceBean requestBean = new RequestResetDeviceBean(Account.create().getToken()
                , Account.create().getBindDevice().getPdevId());
        CoreLogger.e("恢复出厂设置请求数据：" + requestBean.toJsonData(requestBean));
        CoreOkHttpClient.create()
                .rawTypeJson(requestBean.toJsonData(requestBean))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        response(response);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // Checked here and again inside the runnable, because the view can be
                        // destroyed between posting the runnable and its run on the UI thread.
                        if (isDestroy() || getView() == null) {
                            return;
                        }
                        CoreAccount.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isDestroy() || getView() == null) {
                                    return;
                                }
                                CoreToast.builder().show("请求网络失败！");
                                getView().networkOver(false);
                            }
                        });
                    }
                })
                .url(Constant.RESET_DEVICE_URL)
                .build()
                .post();
    }

    /**
     * Parses the reply and ends in one of three ways. When loginPage accepts the error code
     * nothing more happens. A successful reply reports true. Any other reply shows its
     * error_string and reports false.
     */
    private void response(String response) {
        CoreLogger.e("恢复出厂设置响应：" + response);
        if (isDestroy() || getView() == null) {
            return;
        }
        ResponseResetDeviceBean responseBean = ResponseResetDeviceBean.toBean(response, ResponseResetDeviceBean.class);
        if (!getView().loginPage(responseBean.error_code)) {
            if (responseBean.isSuccess()) {
                getView().networkOver(true);
            } else {
                CoreToast.builder().show(responseBean.error_string);
                getView().networkOver(false);
            }
        }
    }

    /**
     * Delegates to CoreUtils.checkPassword; no network call is made.
     */
    public boolean checkPassword(String password) {
        return CoreUtils.checkPassword(password);
    }

    /**
     * The reply body is never read. Any onSuccess counts as reachable, while onError with any code
     * and onFailure both count as not reachable.
     */
    public void checkNetwork() {
        RequestCheckNetworkBean requestBean = new RequestCheckNetworkBean(Account.create().getToken());
        CoreOkHttpClient.create()
                .rawTypeJson(requestBean.toJsonData(requestBean))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        CoreLogger.e("onSuccess");
                        checkResult(true);
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        CoreLogger.e("onError");
                        checkResult(false);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        CoreLogger.e("IFailure");
                        checkResult(false);
                    }
                })
                .url(Constant.CHECK_NETWORK)
                .build()
                .post();
    }

    /**
     * All three checkNetwork callbacks funnel here. The result is posted to the UI thread and
     * dropped if the presenter has been destroyed by the time it runs.
     */
    private void checkResult(boolean isSuccess) {
        CoreAccount.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDestroy() || getView() == null) {
                    return;
                }
                getView().checkResult(isSuccess);
            }
        });
    }
}
