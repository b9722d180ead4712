/*
 * Sends the password-confirmed requests that hand over admin rights, either for the bound device
 * or for a community. Each request method posts a JSON body built by a private helper, and its
 * success callback parses the reply, lets the view handle login errors, then calls onNetworkOver
 * with a success flag and a message; network failures report a fixed message. Both paths check
 * that the presenter is alive and the view attached before touching it.
 */
package com.cydevex.woniuguanjia.bean.move;

import com.cydevex.woniuguanjia.activitys.MoveAdminPasswordActivity;
import com.cydevex.woniuguanjia.api.bean.move.RequestMoveAdminBean;
import com.cydevex.woniuguanjia.api.bean.move.RequestMoveCommunityBean;
import com.cydevex.woniuguanjia.api.bean.move.ResponseMoveAdminBean;
import com.cydevex.woniuguanjia.bean.base.BasePresenter;
import com.cydevex.woniuguanjia.utils.Account;
import com.cydevex.woniuguanjia.utils.Constant;
import com.cydevex.woniuguanjia.utils.CoreUtils;

import jake.yang.core.library.net.callback.IFailure;
import jake.yang.core.library.net.callback.ISuccess;
import jake.yang.core.library.net.okhttp.CoreOkHttpClient;
import jake.yang.core.library.utils.log.CoreLogger;

public class MoveAdminPasswordPresenter extends BasePresenter<MoveAdminPasswordActivity> {

    /**
     * MoveAdminPasswordPresenter构造方法
     *
     * @param moveAdminPasswordActivity 转移管理员密码页面
     */
    public MoveAdminPasswordPresenter(MoveAdminPasswordActivity moveAdminPasswordActivity) {
        super(moveAdminPasswordActivity);
    }

    @Override
    public void onDestroy() {
        CoreOkHttpClient.cancelRequest(MoveAdminPasswordPresenter.this);
    }

    /**
     * Delegates the rule to CoreUtils so the page can validate input before calling request or
     * requestCommunity.
     */
    public boolean checkPassword(String password) {
        return CoreUtils.checkPassword(password);
    }

    public void request(String password) {
        // The request body carries the token and password, so it is not logged
        CoreLogger.e("转移管理员权限请求");
        CoreOkHttpClient.create().rawTypeJson(getMoveAdminData(password)).success(new ISuccess() {
            @Override
            public void onSuccess(String response) {
                response(response);
            }
        }).failure(new IFailure() {
            @Override
            public void onFailure() {
                if (!isDestroy() && getView() != null) {
                    getView().onNetworkOver(false, "服务器连接失败！");
                }
            }
        }).url(Constant.MOVE_ADMIN_URL).build().post();
    }

    private String getMoveAdminData(String password) {
        // Reads the token and the bound device's pdev id from Account at call time, so both must
        // be set before request is called.
        RequestMoveAdminBean bean = new RequestMoveAdminBean(Account.create().getToken(), Account.create().getBindDevice().getPdevId(), password);
        return bean.toJsonData(bean);
    }

    private void response(String response) {
        CoreLogger.e("转移管理员权限响应：" + response);

        if (!isDestroy() && getView() != null) {
            ResponseMoveAdminBean bean = ResponseMoveAdminBean.toBean(response, ResponseMoveAdminBean.class);

            // A true result from loginPage ends handling here; otherwise a failed reply shows the
            // server's error_string.
            if (!getView().loginPage(bean.error_code)) {

                if (bean.isSuccess()) {
                    getView().onNetworkOver(true, "转移管理员权限成功！");
                } else {
                    getView().onNetworkOver(false, bean.error_string);
                }
            }
        }
    }

    /**
     * The deviceId argument is sent as the community id, after integer parsing in
     * getMoveCommunityAdminData.
     */
    public void requestCommunity(final String password, final String deviceId) {
        // The request body carries the password, so it is not logged
        CoreLogger.e("转移社区管理员权限请求");
        CoreOkHttpClient.create().rawTypeJson(getMoveCommunityAdminData(password, deviceId)).success(new ISuccess() {
            @Override
            public void onSuccess(String response) {
                responseCommunity(response);
            }
        }).failure(new IFailure() {
            @Override
            public void onFailure() {
                if (!isDestroy() && getView() != null) {
                    getView().onNetworkOver(false, "服务器连接失败！");
                }
            }
        }).url(Constant.MOVE_COMMUNITY_ADMIN_URL).build().post();
    }

    /**
     * Handles the reply the same way as response and shows the same success message.
     */
    private void responseCommunity(String response) {
        CoreLogger.e("转移社区管理员权限响应：" + response);

        if (!isDestroy() && getView() != null) {
            ResponseMoveAdminBean bean = ResponseMoveAdminBean.toBean(response, ResponseMoveAdminBean.class);

            if (!getView().loginPage(bean.error_code)) {

                if (bean.isSuccess()) {
                    getView().onNetworkOver(true, "转移管理员权限成功！");
                } else {
                    getView().onNetworkOver(false, bean.error_string);
                }
            }
        }
    }

    private String getMoveCommunityAdminData(final String password, String communityId) {
        // Integer.valueOf throws NumberFormatException for a value that is not a decimal integer,
        // before any request is sent; for example "12" becomes 12.
        RequestMoveCommunityBean bean = new RequestMoveCommunityBean(password, Integer.valueOf(communityId));
        return bean.toJsonData(bean);
    }
}
