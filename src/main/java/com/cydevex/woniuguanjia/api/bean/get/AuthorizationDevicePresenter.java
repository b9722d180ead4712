/*
 * Turns a building-list JSON string supplied by the caller into a ResponseGetUserBuildingBean and
 * reports it to the authorization-device screen. No network call is made here: requestBuilding
 * logs the string and passes it straight to responseBuilding, so parsing runs on the caller's
 * thread.
 */
package com.cydevex.woniuguanjia.api.bean.get;

import com.cydevex.woniuguanjia.activitys.AuthorizationDeviceActivity;
import com.cydevex.woniuguanjia.bean.base.BasePresenter;

import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.toast.CoreToast;

public class AuthorizationDevicePresenter extends BasePresenter<AuthorizationDeviceActivity> {

    public AuthorizationDevicePresenter(AuthorizationDeviceActivity view) {
        super(view);
    }

    /**
     * Left empty because this presenter starts no tagged requests that would need cancelling.
     */
    @Override
    public void onDestroy() {

    }

    public void requestBuilding(String data) {
        CoreLogger.e("请求获取用户楼栋数据：" + data);
        responseBuilding(data);
    }

    private void responseBuilding(String data) {
        CoreLogger.e("qqqqqqq=" + data);
        // Skips parsing once the presenter is destroyed or the view is gone, so no callback
        // reaches a dead screen.
        if (!isDestroy() && getView() != null) {
            ResponseGetUserBuildingBean bean = ResponseGetUserBuildingBean.toBean(data, ResponseGetUserBuildingBean.class);
            // When loginPage returns true for the error code, neither the success nor the failure
            // callback runs.
            if (!getView().loginPage(bean.error_code)) {
                if (bean.isSuccess()) {
                    getView().networkBuildingSuccess(bean.pdev_list);
                } else {
                    CoreToast.builder().show(bean.error_string);
                    getView().networkBuildingFail();
                }
            }
        }
    }
}
