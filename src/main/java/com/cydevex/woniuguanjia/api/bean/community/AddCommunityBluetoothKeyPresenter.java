/*
 * Drives the screen that adds a community Bluetooth key by asking the server for the user's
 * buildings in a community. requestBuilding first stores the nickname on the account's bound
 * device, then posts a JSON body built by getBuildingData. The reply goes through
 * responseBuilding, which checks for a forced login before choosing userHas or userNoHas on the
 * view. Every request is tagged with this presenter so that onDestroy can cancel it.
 */
package com.cydevex.woniuguanjia.api.bean.community;

import com.cydevex.woniuguanjia.CoreAccount;
import com.cydevex.woniuguanjia.activitys.AddCommunityBluetoothKeyActivity;
import com.cydevex.woniuguanjia.api.bean.get.RequestGetUserBuildingBean;
import com.cydevex.woniuguanjia.api.bean.get.ResponseGetUserBuildingBean;
import com.cydevex.woniuguanjia.bean.base.BasePresenter;
import com.cydevex.woniuguanjia.utils.Account;
import com.cydevex.woniuguanjia.utils.Constant;

import jake.yang.core.library.net.callback.IFailure;
import jake.yang.core.library.net.callback.ISuccess;
import jake.yang.core.library.net.okhttp.CoreOkHttpClient;
import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.toast.CoreToast;

/**
 * 添加社区蓝牙钥匙
 */
public class AddCommunityBluetoothKeyPresenter extends BasePresenter<AddCommunityBluetoothKeyActivity> {

    public AddCommunityBluetoothKeyPresenter(AddCommunityBluetoothKeyActivity addCommunityBluetoothKeyActivity) {
        super(addCommunityBluetoothKeyActivity);
    }

    @Override
    public void onDestroy() {
        // This cancels pending requests tagged with this presenter, so no reply is processed for a
        // view that has gone.
        CoreOkHttpClient.cancelRequest(this);
    }

    /**
     * 请求用户的楼栋信息
     *
     * @param communityId 社区id
     * @param nickname    设备昵称
     */
    public void requestBuilding(int communityId, String nickname) {
        // The nickname is saved on the bound-device record before the request is sent, so it stays
        // set even if the request fails.
        Account.create().getBindDevice().setNickname(nickname);
        // setTag(this) links the call to the cancelRequest(this) in onDestroy.
        CoreOkHttpClient.create()
                .setTag(this)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        CoreLogger.e("响应获取用户楼栋数据：" + response);
                        responseBuilding(response);
                    }
                }).failure(new IFailure() {
            @Override
            public void onFailure() {
                // A failure can arrive after teardown, and these checks stop the toast and view
                // call when the presenter is destroyed or detached.
                if (isDestroy()) return;
                if (getView() == null) return;
                CoreToast.builder().show("请求网络失败！");
                getView().networkOver(false);
            }
        }).rawTypeJson(getBuildingData(communityId, nickname))
                .url(Constant.GET_USER_BUILDING_URL)
                .build().post();
    }

    private void responseBuilding(final String response) {
        if (isDestroy()) return;
        if (getView() == null) return;
        final ResponseGetUserBuildingBean bean = ResponseGetUserBuildingBean.toBean(response, ResponseGetUserBuildingBean.class);
        // loginPage sees the error code first, and when it returns true nothing else is done with
        // the reply, whether it succeeded or not.
        if (getView().loginPage(bean.error_code)) return;
        if (bean.isSuccess()) {
            // The network callback may not be on the main thread, so view calls are posted with
            // CoreAccount.runOnUiThread.
            CoreAccount.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The view receives the raw response string rather than the parsed bean and
                    // must parse it again itself.
                    getView().userHas(response);
                }
            });
        } else {
            CoreAccount.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The view gets only the server error code, not error_string.
                    getView().userNoHas(bean.error_code);
                }
            });
        }
    }

    private String getBuildingData(int communityId, String nickname) {
        // The token is read from Account at call time, so the request uses whatever login is
        // current when requestBuilding runs.
        RequestGetUserBuildingBean bean = new RequestGetUserBuildingBean(Account.create().getToken(),communityId, nickname);
        return bean.toJsonData(bean);
    }
}
