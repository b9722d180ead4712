/*
 * Deletes the current user's key from the bound device for a user who is not an admin, after an
 * optional local password check. requestDeleteDevice posts the token, the bound device's pdev id
 * and the account phone to the delete-key URL. response parses the reply. Unless loginPage takes
 * the error code, the view gets networkOver with a success flag and a message to show. A network
 * failure reports false with a fixed message.
 */
package com.cydevex.woniuguanjia.bean.delete;

import com.cydevex.woniuguanjia.activitys.delete.DeleteDeviceNoAdminActivity;
import com.cydevex.woniuguanjia.api.bean.delete.RequestAppDeleteKeyBean;
import com.cydevex.woniuguanjia.api.bean.delete.ResponseAppDeleteKeyBean;
import com.cydevex.woniuguanjia.bean.base.BasePresenter;
import com.cydevex.woniuguanjia.utils.Account;
import com.cydevex.woniuguanjia.utils.Constant;
import com.cydevex.woniuguanjia.utils.CoreUtils;

import jake.yang.core.library.net.callback.IFailure;
import jake.yang.core.library.net.callback.ISuccess;
import jake.yang.core.library.net.okhttp.CoreOkHttpClient;
import jake.yang.core.library.utils.log.CoreLogger;

public class DeleteDeviceNoAdminPresenter extends BasePresenter<DeleteDeviceNoAdminActivity> {

    public DeleteDeviceNoAdminPresenter(DeleteDeviceNoAdminActivity activity) {
        super(activity);
    }

    @Override
    public void onDestroy() {
        CoreOkHttpClient.cancelRequest(this);
    }

    public boolean checkPassword(String inputPassword) {
        return CoreUtils.checkPassword(inputPassword);
    }

    public void requestDeleteDevice() {
        // getDeleteDeviceData is called twice, once for the log and once for the body, so the JSON
        // is built twice from the account state at each moment.
        CoreLogger.e("非管理员删除设备请求数据：" + getDeleteDeviceData());
        CoreOkHttpClient.create()
                .rawTypeJson(getDeleteDeviceData())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        response(response);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // The error reaches the view only while the presenter is alive and the
                        // view is still attached.
                        if (isDestroy()) return;
                        if (getView() != null) {
                            getView().networkOver(false, "请求网络失败");
                        }
                    }
                })
                .url(Constant.DELETE_USER_KEY_URL)
                .build()
                .post();
    }

    /**
     * Each field comes from a fresh Account.create() call: the token, the bound device's pdev id
     * and the phone number.
     */
    private String getDeleteDeviceData() {
        RequestAppDeleteKeyBean body = new RequestAppDeleteKeyBean(
                Account.create().getToken(),
                Account.create().getBindDevice().getPdevId(),
                Account.create().getPhone());

        return body.toJsonData(body);
    }

    private void response(String json) {
        CoreLogger.e("非管理员删除设备响应：" + json);
        // Unlike the failure path, the destroy check sits here rather than in the success
        // callback, so every reply is logged first.
        if (isDestroy() || getView() == null) return;
        ResponseAppDeleteKeyBean bean = ResponseAppDeleteKeyBean.toBean(json, ResponseAppDeleteKeyBean.class);
        if (!getView().loginPage(bean.error_code)) {
            if (bean.isSuccess()) {
                // On success the view receives a fixed thank-you message. On a server error it
                // receives the server's error_string.
                getView().networkOver(true, "感谢您的使用");
            } else {
                getView().networkOver(false, bean.error_string);
            }
        }
    }
}
