/*
 * Loads the community list for the community management screen. requestCommunity posts the current
 * token, built by getCommunityData, and hands the reply to response. After the destroy and login
 * checks, response passes community_list to the view on a success, or shows the server's
 * error_string and ends loading on a failure. Requests carry this presenter as their tag so
 * onDestroy can cancel them.
 */
package com.cydevex.woniuguanjia.api.bean.community;

import com.cydevex.woniuguanjia.CoreAccount;
import com.cydevex.woniuguanjia.activitys.ManagerCommunityActivity;
import com.cydevex.woniuguanjia.api.bean.get.RequestGetCommunityBean;
import com.cydevex.woniuguanjia.api.bean.get.ResponseGetCommunityBean;
import com.cydevex.woniuguanjia.bean.base.BasePresenter;
import com.cydevex.woniuguanjia.utils.Account;
import com.cydevex.woniuguanjia.utils.Constant;

import jake.yang.core.library.net.callback.IFailure;
import jake.yang.core.library.net.callback.ISuccess;
import jake.yang.core.library.net.okhttp.CoreOkHttpClient;
import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.toast.CoreToast;

/**
 * 管理小区
 */
public class ManagerCommunityPresenter extends BasePresenter<ManagerCommunityActivity> {
    public ManagerCommunityPresenter(ManagerCommunityActivity managerCommunityActivity) {
        super(managerCommunityActivity);
    }

    @Override
    public void onDestroy() {
        // This cancels any community request still in flight, since each one is tagged with this
        // presenter.
        CoreOkHttpClient.cancelRequest(this);
    }

    public void requestCommunity() {
        // The tag is set later in the chain but before build(), so cancellation in onDestroy still
        // applies.
        CoreOkHttpClient.create()
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        CoreLogger.e("获取社区列表响应：" + response);
                        response(response);
                    }
                }).failure(new IFailure() {
            @Override
            public void onFailure() {
                if (isDestroy()) return;
                if (getView() == null) return;
                CoreToast.builder().show("请求网络失败！");
                getView().networkOver(false);
            }
        }).rawTypeJson(getCommunityData())
                .setTag(this)
                .url(Constant.GET_COMMUNITY_LIST_URL)
                .build()
                .post();
    }

    private void response(String data) {
        // A reply can come in after the presenter is destroyed or the view detached, and these
        // guards drop it in that case.
        if (isDestroy()) return;
        if (getView() == null) return;
        final ResponseGetCommunityBean bean = ResponseGetCommunityBean.toBean(data, ResponseGetCommunityBean.class);
        // When loginPage returns true for the error code, the reply is not processed any further.
        if (getView().loginPage(bean.error_code)) return;
        if (bean.isSuccess()) {
            CoreAccount.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // community_list is handed over as parsed, with no null or empty check here.
                    getView().networkSuccess(bean.community_list);
                }
            });
        } else {
            // On a server-reported failure, the user sees the server's own message, and
            // networkOver(false) tells the view the load ended unsuccessfully.
            CoreToast.builder().show(bean.error_string);
            getView().networkOver(false);
        }
    }

    private String getCommunityData() {
        // Only the login token is sent, so the list the server returns depends on the account.
        RequestGetCommunityBean bean = new RequestGetCommunityBean(Account.create().getToken());
        return bean.toJsonData(bean);
    }
}
