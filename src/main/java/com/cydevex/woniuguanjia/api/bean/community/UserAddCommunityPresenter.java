/*
 * Backs the admin screen that adds a resident to a community, with two independent server calls
 * sharing this presenter as their cancel tag. requestBuilding fetches a community's buildings and
 * passes building_list to the view. requestAddUser posts the resident's details, and its reply
 * leads to either the success page or the fail page. Every view change after a reply is guarded by
 * isDestroy and getView checks.
 */
package com.cydevex.woniuguanjia.api.bean.community;

import com.cydevex.woniuguanjia.CoreAccount;
import com.cydevex.woniuguanjia.activitys.UserAddCommunityActivity;
import com.cydevex.woniuguanjia.api.bean.get.RequestBuildingBean;
import com.cydevex.woniuguanjia.api.bean.get.ResponseBuildingBean;
import com.cydevex.woniuguanjia.bean.base.BasePresenter;
import com.cydevex.woniuguanjia.utils.Account;
import com.cydevex.woniuguanjia.utils.Constant;

import jake.yang.core.library.net.callback.IFailure;
import jake.yang.core.library.net.callback.ISuccess;
import jake.yang.core.library.net.okhttp.CoreOkHttpClient;
import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.toast.CoreToast;

/**
 * 管理员添加社区用户
 */
public class UserAddCommunityPresenter extends BasePresenter<UserAddCommunityActivity> {
    public UserAddCommunityPresenter(UserAddCommunityActivity userAddCommunityActivity) {
        super(userAddCommunityActivity);
    }

    @Override
    public void onDestroy() {
        // Both the building request and the add-user request are tagged with this presenter, so
        // this cancels whichever is still pending.
        CoreOkHttpClient.cancelRequest(this);
    }

    /**
     * 请求楼栋
     */
    public void requestBuilding(int communityId) {
        CoreOkHttpClient.create().setTag(this)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        CoreLogger.e("请求楼栋数据响应：" + response);
                        responseBuilding(response);
                    }
                }).failure(new IFailure() {
            @Override
            public void onFailure() {
                // A network failure after teardown is dropped, and otherwise the user sees a
                // generic toast and loading ends with false.
                if (isDestroy()) return;
                if (getView() == null) return;
                CoreToast.builder().show("请求网络失败！");
                getView().networkOver(false);
            }
        }).rawTypeJson(getBuildingData(communityId))
                .url(Constant.GET_COMMUNITY_BUILDING_URL)
                .build().post();
    }

    private void responseBuilding(String data) {
        if (isDestroy()) return;
        if (getView() == null) return;
        final ResponseBuildingBean bean = ResponseBuildingBean.toBean(data, ResponseBuildingBean.class);
        // A true result from loginPage means the login flow has taken over, so the reply is
        // ignored.
        if (getView().loginPage(bean.error_code)) return;
        if (bean.isSuccess()) {

            // The building list is delivered to the view through runOnUiThread, since this code
            // may run on the network callback thread.
            CoreAccount.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    CoreAccount.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getView().networkBuildingSuccess(bean.building_list);
                        }
                    });
                }
            });

        } else {
            // On a server error, the server's message is shown and the view is told the load
            // failed.
            CoreToast.builder().show(bean.error_string);
            getView().networkOver(false);

        }
    }

    private String getBuildingData(int communityId) {
        // The body holds the current token and the chosen community id.
        RequestBuildingBean bean = new RequestBuildingBean(Account.create().getToken(), communityId);
        return bean.toJsonData(bean);
    }


    /**
     * Sends the new resident's details. Every outcome ends on either the success page or the fail
     * page, unless loginPage intercepts it.
     */
    public void requestAddUser(String userName, String communityName, String phone
            , int buildingId, String unit, String door, String identityNo) {
        CoreOkHttpClient.create().setTag(this)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        response(response);
                    }
                }).failure(new IFailure() {
            @Override
            public void onFailure() {
                // A network failure opens the same fail page as a server error, but with a fixed
                // message.
                error("添加失败，请重试！");
            }
        }).rawTypeJson(getAddUserCommunityData(userName, communityName,
                phone, buildingId, unit, door, identityNo))
                .url(Constant.ADMIN_ADD_USER_COMMUNITY)
                .build()
                .post();
    }

    private void response(String data) {
        // The reply is logged before the destroy check, so it is recorded even when it is then
        // discarded.
        CoreLogger.e("请求管理员添加社区住户响应数据：" + data);
        if (isDestroy()) return;
        if (getView() == null) return;
        final ResponseUserAddCommunityBean bean = ResponseUserAddCommunityBean.toBean(data, ResponseUserAddCommunityBean.class);
        if (getView().loginPage(bean.error_code)) return;
        if (bean.isSuccess()) {
            enterSuccessPager();
        } else {
            // A server rejection shows error_string both as a toast and on the fail page.
            CoreToast.builder().show(bean.error_string);
            error(bean.error_string);
        }
    }

    /**
     * The destroy and view checks are repeated inside the posted Runnable, because the presenter
     * can be destroyed between posting and running.
     */
    private void error(final String error) {
        CoreAccount.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDestroy()) return;
                if (getView() == null) return;
                getView().enterFailPager(error);
            }
        });
    }

    /**
     * This is posted to the main thread and re-checked there for the same reason as error.
     */
    private void enterSuccessPager() {
        CoreAccount.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDestroy()) return;
                if (getView() == null) return;
                getView().enterSuccessPager();
            }
        });
    }

    private String getAddUserCommunityData(String userName, String communityName, String phone
            , int buildingId, String unit, String door, String identityNo) {
        // The bean takes communityName before userName, the reverse of this method's order, so the
        // arguments are reordered here.
        RequestUserAddCommunityBean bean = new RequestUserAddCommunityBean(Account.create().getToken(), communityName, userName, phone, buildingId, unit, door, identityNo);
        return bean.toJsonData(bean);
    }
}
