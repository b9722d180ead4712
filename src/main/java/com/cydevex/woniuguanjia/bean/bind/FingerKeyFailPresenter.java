/*
 * Once binding a fingerprint has failed, asks the server to delete the key slot recorded for the
 * bound device. requestSync posts a JSON body with the token, the device's pdev id and a
 * one-element key index list, tagged with this presenter so onDestroy can cancel it. The reply is
 * parsed. If the view's loginPage returns false for its error code, success or failure goes to the
 * view's networkOver, and on failure the server's error text is also toasted. Both callbacks
 * return early when the view is gone or marked destroyed.
 */
package com.cydevex.woniuguanjia.bean.bind;

import com.cydevex.woniuguanjia.api.bean.delete.RequestAdminDeleteKeyBean;
import com.cydevex.woniuguanjia.api.bean.delete.ResponseAdminDeleteKeyBean;
import com.cydevex.woniuguanjia.bean.base.BasePresenter;
import com.cydevex.woniuguanjia.bean.base.BaseViewToolbar;
import com.cydevex.woniuguanjia.utils.Account;
import com.cydevex.woniuguanjia.utils.Constant;

import jake.yang.core.library.net.callback.IFailure;
import jake.yang.core.library.net.callback.ISuccess;
import jake.yang.core.library.net.okhttp.CoreOkHttpClient;
import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.toast.CoreToast;

import java.util.ArrayList;

public class FingerKeyFailPresenter extends BasePresenter<BaseViewToolbar> {
    public FingerKeyFailPresenter(BaseViewToolbar view) {
        super(view);
    }

    @Override
    public void onDestroy() {
        // Cancels by the tag that requestSync sets on its request.
        CoreOkHttpClient.cancelRequest(this);
    }

    public void requestSync() {
        // The body is built twice here, once for this log line and once for the request itself.
        CoreLogger.e("绑定指纹失败，删除指纹数据：" + getDeleteKeyData());
        CoreOkHttpClient.create()
                .setTag(this)
                .rawTypeJson(getDeleteKeyData())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        response(response);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // isDestroy already returns true for a null view; the later null check
                        // reads the soft reference again before using it.
                        if (isDestroy()) {
                            return;
                        }
                        if (getView() != null) {
                            CoreToast.builder().show("添加失败，网络请求失败！");
                            getView().networkOver(false);
                        }
                    }
                })
                .url(Constant.DELETE_ADMIN_KEY_URL)
                .build()
                .post();
    }

    private String getDeleteKeyData() {
        ArrayList<Integer> keyIndexList = new ArrayList<>();
        // Only the bound device's current key index is listed, so each call asks to delete exactly
        // one slot.
        keyIndexList.add(Account.create().getBindDevice().keyIndex());
        RequestAdminDeleteKeyBean request = new RequestAdminDeleteKeyBean(Account.create().getToken(), Account.create().getBindDevice().getPdevId(), keyIndexList);
        return request.toJsonData(request);
    }

    private void response(String response) {
        CoreLogger.e("绑定指纹失败，删除指纹响应：" + response);
        if (isDestroy()) {
            return;
        }
        if (getView() == null) {
            return;
        }
        ResponseAdminDeleteKeyBean bean = ResponseAdminDeleteKeyBean.toBean(response, ResponseAdminDeleteKeyBean.class);
        // If loginPage returns true for this error code, neither networkOver call is made and the
        // view is left to that handling.
        boolean noLoginPage = getView().loginPage(bean.error_code);
        if (!noLoginPage) {
            if (bean.isSuccess()) {
                CoreLogger.e("删除key响应：成功");
                getView().networkOver(true);
            } else {
                CoreLogger.e("删除key响应：失败");
                // The toast uses the server's own error text, unlike the fixed message shown when
                // the request fails outright.
                CoreToast.builder().show(bean.error_string);
                getView().networkOver(false);
            }
        }
    }
}
