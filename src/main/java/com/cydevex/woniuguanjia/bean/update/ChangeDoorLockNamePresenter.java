/*
 * Renames the bound door lock. checkName validates the new name, and request posts a JSON body
 * built from the stored token, the bound device's pdevId and the name. A reply is parsed and
 * either stops after loginPage accepts the error code or ends in networkOver with true or false. A
 * transport failure reports false. Callbacks skip the view once the presenter is destroyed, and
 * onDestroy hands this presenter to cancelRequest.
 */
package com.cydevex.woniuguanjia.bean.update;

import com.cydevex.woniuguanjia.api.bean.change.RequestChangeDoorLockName;
import com.cydevex.woniuguanjia.api.bean.change.ResponseChangeDoorLockName;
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

public class ChangeDoorLockNamePresenter extends BasePresenter<BaseViewToolbar> {
    public ChangeDoorLockNamePresenter(BaseViewToolbar view) {
        super(view);
    }

    @Override
    public void onDestroy() {
        CoreOkHttpClient.cancelRequest(this);
    }

    public boolean checkName(String name) {
        return CoreUtils.checkName(name);
    }

    /**
     * The JSON body is built twice, once for the log and once for the request; both builds read
     * the same Account values.
     */
    public void request(String name) {
        CoreLogger.e("请求数据修改门锁名称：" + getChangeNameData(name));
        CoreOkHttpClient.create()
                .rawTypeJson(getChangeNameData(name))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        response(response);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // Unlike the reply path, this failure path shows no toast. It calls
                        // networkOver(false) here without posting to the UI thread.
                        if (isDestroy() || getView() == null) {
                            return;
                        }
                        getView().networkOver(false);
                    }
                })
                .url(Constant.CHANGE_DEVICE_NAME_URL)
                .build()
                .post();
    }

    private String getChangeNameData(String name) {
        RequestChangeDoorLockName requestBean = new RequestChangeDoorLockName(Account.create().getToken()
                , Account.create().getBindDevice().getPdevId(), name);
        return requestBean.toJsonData(requestBean);
    }

    /**
     * When loginPage returns true, handling ends there. Otherwise success reports true, and
     * failure shows error_string and reports false.
     */
    private void response(String response) {
        CoreLogger.e("请求数据修改门锁名称响应：" + response);
        if (isDestroy() || getView() == null) {
            return;
        }
        ResponseChangeDoorLockName responseBean = ResponseChangeDoorLockName.toBean(response, ResponseChangeDoorLockName.class);
        if (!getView().loginPage(responseBean.error_code)) {
            if (responseBean.isSuccess()) {
                getView().networkOver(true);
            } else {
                CoreToast.builder().show(responseBean.error_string);
                getView().networkOver(false);
            }
        }
    }
}
