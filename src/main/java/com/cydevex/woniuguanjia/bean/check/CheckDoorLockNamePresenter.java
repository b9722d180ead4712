/*
 * Checks a proposed door lock name locally and then asks the server whether it is acceptable,
 * reporting the result to a toolbar view. request builds a JSON body from the account token and
 * the name, then posts it tagged with this presenter so that onDestroy can cancel it by that tag.
 * The reply is passed to response. The success and failure callbacks both check isDestroy before
 * touching the view. Unless loginPage claims the error code, each path ends in networkOver with
 * true or false.
 */
package com.cydevex.woniuguanjia.bean.check;

import com.cydevex.woniuguanjia.api.bean.check.RequestCheckDeviceNameBean;
import com.cydevex.woniuguanjia.api.bean.check.ResponseCheckDeviceNameBean;
import com.cydevex.woniuguanjia.bean.base.BasePresenter;
import com.cydevex.woniuguanjia.bean.base.BaseViewToolbar;
import com.cydevex.woniuguanjia.utils.Account;
import com.cydevex.woniuguanjia.utils.Constant;
import com.cydevex.woniuguanjia.utils.CoreUtils;

import jake.yang.core.library.net.callback.IFailure;
import jake.yang.core.library.net.callback.ISuccess;
import jake.yang.core.library.net.okhttp.CoreOkHttpClient;
import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.toast.CoreToast;

public class CheckDoorLockNamePresenter extends BasePresenter<BaseViewToolbar> {

    public CheckDoorLockNamePresenter(BaseViewToolbar baseView) {
        super(baseView);
    }

    @Override
    public void onDestroy() {
        // Cancels by the tag that request sets on its call, so the door lock name request is tied
        // to this presenter's lifetime.
        CoreOkHttpClient.cancelRequest(this);
    }

    /**
     * This is a local check only and sends nothing, so a caller can reject a bad name before
     * calling request.
     */
    public boolean checkName(String name) {
        return CoreUtils.checkName(name);
    }

    public void request(String name) {

        // The token is read from the account when the request is sent, not when the presenter is
        // built.
        RequestCheckDeviceNameBean body = new RequestCheckDeviceNameBean(Account.create().getToken(), name);

        CoreLogger.e("检测门锁名称数据：" + body.toJsonData(body));

        CoreOkHttpClient.create()
                .setTag(this)
                .rawTypeJson(body.toJsonData(body))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // The reply can arrive after the screen is gone; returning here keeps
                        // response from touching a destroyed view.
                        if (isDestroy()) return;
                        response(response);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        if (isDestroy()) return;
                        if (getView() != null) {
                            CoreToast.builder().show("请检查网络！");
                            getView().networkOver(false);
                        }
                    }
                })
                .url(Constant.CHECK_DEVICE_NAME_URL)
                .build()
                .post();
    }

    private void response(String json) {
        CoreLogger.e("响应检测门锁名称：" + json);
        if (getView() == null) return;

        ResponseCheckDeviceNameBean toObj = ResponseCheckDeviceNameBean.toBean(json, ResponseCheckDeviceNameBean.class);
        // loginPage gets the error code first; when it returns true, neither the toast nor
        // networkOver runs for this reply.
        if (!getView().loginPage(toObj.error_code)) {
            if (toObj.isSuccess()) {
                getView().networkOver(true);
            } else {
                CoreToast.builder().show(toObj.error_string);
                getView().networkOver(false);
            }
        }


    }
}
