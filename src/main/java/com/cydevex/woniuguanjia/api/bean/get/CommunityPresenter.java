/*
 * Drives the community screen's server calls: the community list, the buildings of one community,
 * and a check of a door lock name. Each public request builds a JSON body from the stored token,
 * posts it with CoreOkHttpClient and routes the reply to a private response method. Those methods
 * parse into a response bean and let loginPage claim the error code first. Only then do they pick
 * the success or failure view callback. Every path first checks isDestroy and getView, so replies
 * that arrive after the screen is torn down are dropped.
 */
package com.cydevex.woniuguanjia.api.bean.get;

import com.cydevex.woniuguanjia.CoreAccount;
import com.cydevex.woniuguanjia.activitys.CommunityActivity;
import com.cydevex.woniuguanjia.api.bean.check.RequestCheckDeviceNameBean;
import com.cydevex.woniuguanjia.api.bean.check.ResponseCheckDeviceNameBean;
import com.cydevex.woniuguanjia.bean.base.BasePresenter;
import com.cydevex.woniuguanjia.utils.Account;
import com.cydevex.woniuguanjia.utils.Constant;

import jake.yang.core.library.net.callback.IError;
import jake.yang.core.library.net.callback.IFailure;
import jake.yang.core.library.net.callback.ISuccess;
import jake.yang.core.library.net.okhttp.CoreOkHttpClient;
import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.toast.CoreToast;

public class CommunityPresenter extends BasePresenter<CommunityActivity> {

    public CommunityPresenter(CommunityActivity view) {
        super(view);
    }

    @Override
    public void onDestroy() {
        // Cancels pending requests tagged with this presenter through setTag, which
        // requestCommunity and request both set.
        CoreOkHttpClient.cancelRequest(this);
    }

    /**
     * Posts the token-only body to the community list URL; network failure and error both end in
     * networkOver(false), differing only in the toast text.
     */
    public void requestCommunity() {
        // getCommunityData runs here for the log and again for the body, so each call builds a
        // fresh bean and reads the token anew.
        CoreLogger.e("获取社区列表请求：" + getCommunityData());
        CoreOkHttpClient.create().success(new ISuccess() {
            @Override
            public void onSuccess(String data) {
                CoreLogger.e("获取社区列表响应：" + data);
                response(data);
            }
        }).failure(new IFailure() {
            @Override
            public void onFailure() {
                if (!isDestroy() && getView() != null) {
                    CoreToast.builder().show("请求网络失败！");
                    getView().networkOver(false);
                }
            }
        }).error(new IError() {
            @Override
            public void onError(int code, String msg) {
                if (!isDestroy() && getView() != null) {
                    CoreToast.builder().show("请求网络超时！");
                    getView().networkOver(false);
                }
            }
        }).rawTypeJson(getCommunityData())
                .setTag(this)
                .url(Constant.GET_COMMUNITY_LIST_URL)
                .build()
                .post();
    }

    /**
     * Parses the list reply; success hands community_list to the view on the UI thread, while
     * failure shows error_string and calls networkOver(false) on the callback's own thread.
     */
    private void response(String data) {
        if (!isDestroy() && getView() != null) {
            ResponseGetCommunityBean bean = ResponseGetCommunityBean.toBean(data, ResponseGetCommunityBean.class);
            if (!getView().loginPage(bean.error_code)) {
                if (bean.isSuccess()) {
                    // Only the success branch is moved to the UI thread; the view update inside
                    // reads the final bean captured by the Runnable.
                    CoreAccount.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getView().networkSuccess(bean.community_list);
                        }
                    });
                } else {
                    CoreToast.builder().show(bean.error_string);
                    getView().networkOver(false);
                }
            }
        }
    }

    /**
     * Wraps the current token in a RequestGetCommunityBean and serializes it to the JSON body.
     */
    private String getCommunityData() {
        RequestGetCommunityBean requestBean = new RequestGetCommunityBean(Account.create().getToken());
        return requestBean.toJsonData(requestBean);
    }


    /**
     * Posts the token and communityId to the building URL; a network failure shows a toast and
     * calls networkOver(false), the same end state as a failed community request.
     */
    public void requestBuilding(int communityId) {
        CoreLogger.e("请求楼栋数据：" + getBuildingData(communityId));
        CoreOkHttpClient.create().success(new ISuccess() {
            @Override
            public void onSuccess(String data) {
                CoreLogger.e("请求楼栋数据响应：" + data);
                responseBuilding(data);
            }
        }).failure(new IFailure() {
            @Override
            public void onFailure() {
                if (!isDestroy() && getView() != null) {
                    CoreToast.builder().show("请求网络失败！");
                    getView().networkOver(false);
                }
            }
        }).rawTypeJson(getBuildingData(communityId))
                .url(Constant.GET_COMMUNITY_BUILDING_URL)
                .build()
                .post();
    }

    /**
     * On success the view gets both virtual_building_id and building_list together; a server-side
     * failure shows error_string and calls networkOver(false).
     */
    private void responseBuilding(String data) {
        if (!isDestroy() && getView() != null) {
            ResponseBuildingBean bean = ResponseBuildingBean.toBean(data, ResponseBuildingBean.class);
            if (!getView().loginPage(bean.error_code)) {
                if (bean.isSuccess()) {
                    // The view call is queued inside two runOnUiThread wrappers, so it always ends
                    // up on the UI thread.
                    CoreAccount.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CoreAccount.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getView().networkBuildingSuccess(bean.virtual_building_id, bean.building_list);
                                }
                            });
                        }
                    });
                } else {
                    CoreToast.builder().show(bean.error_string);
                    getView().networkOver(false);
                }
            }
        }
    }

    /**
     * Serializes the token and the given community id into the building request body.
     */
    private String getBuildingData(int communityId) {
        RequestBuildingBean requestBuildingBean = new RequestBuildingBean(Account.create().getToken(), communityId);
        return requestBuildingBean.toJsonData(requestBuildingBean);
    }


    /**
     * Asks the server whether pdev_name is acceptable as a lock name; every outcome ends in
     * checkNameResult with true or false, unless loginPage takes the error code.
     */
    public void request(String pdev_name) {
        RequestCheckDeviceNameBean requestBean = new RequestCheckDeviceNameBean(Account.create().getToken(), pdev_name);
        CoreLogger.e("检测门锁名称数据：" + requestBean.toJsonData(requestBean));
        CoreOkHttpClient.create().setTag(this).rawTypeJson(requestBean.toJsonData(requestBean)).success(new ISuccess() {
            @Override
            public void onSuccess(String data) {
                // Because isDestroy is checked before this call, responseCheckName itself checks
                // only that the view is present.
                if (!isDestroy()) {
                    responseCheckName(data);
                }
            }
        }).failure(new IFailure() {
            @Override
            public void onFailure() {
                if (!isDestroy() && getView() != null) {
                    CoreToast.builder().show("请检查网络！");
                    getView().checkNameResult(false);
                }
            }
        }).url(Constant.CHECK_DEVICE_NAME_URL).build().post();
    }

    private void responseCheckName(String data) {
        CoreLogger.e("响应检测门锁名称：" + data);
        if (getView() != null) {
            ResponseCheckDeviceNameBean bean = ResponseCheckDeviceNameBean.toBean(data, ResponseCheckDeviceNameBean.class);
            if (!getView().loginPage(bean.error_code)) {
                if (bean.isSuccess()) {
                    getView().checkNameResult(true);
                } else {
                    CoreToast.builder().show(bean.error_string);
                    getView().checkNameResult(false);
                }
            }
        }
    }

}
