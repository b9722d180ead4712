/*
 * Presenter that asks the server to delete the bound device's key after a Bluetooth key bind
 * fails, then tells the activity through networkOver whether the deletion worked. requestSync
 * builds the body from Account and posts it, and the reply goes to response. response parses it,
 * lets the view catch a login error first, and otherwise reports success or shows the server's
 * error text. Each callback checks that the presenter is not destroyed and that the view is still
 * set before touching it.
 */
package com.cydevex.woniuguanjia.api.bean.sync;

import com.cydevex.woniuguanjia.activitys.bind.bluetooth.BindBluetoothKeyFailActivity;
import com.cydevex.woniuguanjia.api.bean.delete.RequestAdminDeleteKeyBean;
import com.cydevex.woniuguanjia.api.bean.delete.ResponseAdminDeleteKeyBean;
import com.cydevex.woniuguanjia.bean.base.BasePresenter;
import com.cydevex.woniuguanjia.utils.Account;
import com.cydevex.woniuguanjia.utils.Constant;

import jake.yang.core.library.net.callback.IFailure;
import jake.yang.core.library.net.callback.ISuccess;
import jake.yang.core.library.net.okhttp.CoreOkHttpClient;
import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.toast.CoreToast;

import java.util.ArrayList;

/**
 * @description:绑定蓝牙密码失败删除蓝牙密码
 */

public class BindBluetoothKeyFailPresenter extends BasePresenter<BindBluetoothKeyFailActivity> {

    public BindBluetoothKeyFailPresenter(BindBluetoothKeyFailActivity view) {
        super(view);
    }

    @Override
    public void onDestroy() {
        CoreOkHttpClient.cancelRequest(this);
    }

    public void requestSync() {
        // the request body carries the token, so it is not logged
        CoreLogger.e("删除key请求数据");
        CoreOkHttpClient.create()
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
                        if (!isDestroy() && getView() != null) {
                            // A network failure is reported the same way as a server refusal, with
                            // false.
                            getView().networkOver(false);
                        }
                    }
                })
                .url(Constant.DELETE_ADMIN_KEY_URL)
                .build()
                .post();
    }

    private void response(String response) {
        CoreLogger.e("删除key响应：" + response);
        if (!isDestroy() && getView() != null) {
            ResponseAdminDeleteKeyBean bean = ResponseAdminDeleteKeyBean.toBean(response, ResponseAdminDeleteKeyBean.class);
            // When loginPage returns true for the error code, the view has taken over, so neither
            // success nor failure is reported.
            if (!getView().loginPage(bean.error_code)) {
                if (bean.isSuccess()) {
                    CoreLogger.e("删除key响应：成功");
                    getView().networkOver(true);
                } else {
                    CoreLogger.e("删除key响应：失败");
                    CoreToast.builder().show(bean.error_string);
                    getView().networkOver(false);
                }
            }
        }
    }

    private String getDeleteKeyData() {
        ArrayList<Integer> deleteList = new ArrayList<>();
        // The list holds just one index: the key of the device currently bound in Account.
        deleteList.add(Account.create().getBindDevice().keyIndex());

        RequestAdminDeleteKeyBean bean = new RequestAdminDeleteKeyBean(Account.create().getToken(), Account.create().getBindDevice().getPdevId(), deleteList);
        return bean.toJsonData(bean);
    }
}
