/*
 * Fetches the user's key devices from the server and rebuilds the local device store from the
 * reply. requestDeviceList posts the token, response parses the reply and lets the view handle
 * login errors, and runOnUi replaces the database rows and the CoreAccount device lists on the UI
 * thread before telling the view the outcome through networkOver. The request is tagged with this
 * presenter so onDestroy can cancel it.
 */
package com.cydevex.woniuguanjia.bean.main;

import android.util.ArrayMap;

import com.cydevex.woniuguanjia.CoreAccount;
import com.cydevex.woniuguanjia.activitys.MainActivity;
import com.cydevex.woniuguanjia.api.bean.get.RequestGetMyKeyDeviceBean;
import com.cydevex.woniuguanjia.api.bean.get.ResponseGetMyKeyDeviceBean;
import com.cydevex.woniuguanjia.bean.base.BasePresenter;
import com.cydevex.woniuguanjia.data.MyDevice;
import com.cydevex.woniuguanjia.sqlite.db.SQLiteDaoFactory;
import com.cydevex.woniuguanjia.utils.Account;
import com.cydevex.woniuguanjia.utils.Constant;

import jake.yang.core.library.net.callback.IFailure;
import jake.yang.core.library.net.callback.ISuccess;
import jake.yang.core.library.net.okhttp.CoreOkHttpClient;
import jake.yang.core.library.utils.log.CoreLogger;

import java.util.ArrayList;

public class VerificationPresenter extends BasePresenter<MainActivity> {

    public VerificationPresenter(MainActivity view) {
        super(view);
    }

    @Override
    public void onDestroy() {
        // Cancels requests tagged with this presenter; requestDeviceList sets that tag, so its
        // call is dropped when the view goes away.
        CoreOkHttpClient.cancelRequest(VerificationPresenter.this);
    }

    public void requestDeviceList() {
        RequestGetMyKeyDeviceBean bean = new RequestGetMyKeyDeviceBean(Account.create().getToken());
        // The request body carries the login token, so it is not logged
        CoreLogger.e("请求设备列表");

        CoreOkHttpClient.create().setTag(VerificationPresenter.this).rawTypeJson(bean.toJsonData(bean)).success(new ISuccess() {
            @Override
            public void onSuccess(String response) {
                response(response);
            }
        }).failure(new IFailure() {
            @Override
            public void onFailure() {
                // A failure reaches the view only while the presenter is alive and the view is
                // still attached.
                if (!isDestroy() && getView() != null) {
                    getView().networkOver(false);
                }
            }
        }).url(Constant.GET_MY_KEY_DEVICE_URL).build().post();
    }

    private void response(String response) {
        CoreLogger.e("获取设备列表响应：" + response);
        if (!isDestroy() && getView() != null) {
            ResponseGetMyKeyDeviceBean bean = ResponseGetMyKeyDeviceBean.toBean(response, ResponseGetMyKeyDeviceBean.class);

            // When loginPage returns true for this error code, no networkOver call follows.
            if (!getView().loginPage(bean.error_code)) {
                if (bean.isSuccess()) {
                    runOnUi(bean);
                } else {
                    getView().networkOver(false);
                }
            }

        }
    }

    /**
     * Rebuilds the device store on the UI thread. Example: items with categories 33, 31 and 32,
     * the last two with community_name A, give one saved MyDevice plus the map {A: [two items]};
     * an item in any other category is skipped.
     */
    private void runOnUi(final ResponseGetMyKeyDeviceBean bean) {
        CoreAccount.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty or null list reports false and leaves the stored devices untouched,
                // because clearing only happens inside this branch.
                if (bean.dkey_list != null && bean.dkey_list.size() > 0) {
                    ArrayMap<String, ArrayList<MyDevice.MyItem>> map = new ArrayMap<>();
                    // Old rows and in-memory devices are cleared first so the loop below rebuilds
                    // them from scratch and nothing stale or duplicated remains.
                    SQLiteDaoFactory.create().getMyDeviceDao().deleteAll();
                    CoreAccount.getDevices().clear();

                    for (ResponseGetMyKeyDeviceBean.DeviceBean item : bean.dkey_list) {

                        // Categories 33/35/34 are stored as own devices, 31/32 are grouped by community
                        if ("33".equals(item.pdev_category)
                                || "35".equals(item.pdev_category)
                                || "34".equals(item.pdev_category)) {

                            SQLiteDaoFactory.create().getMyDeviceDao().save(new MyDevice(item));
                            CoreAccount.addDevice(item);

                        } else if ("31".equals(item.pdev_category)
                                || "32".equals(item.pdev_category)) {
                            ArrayList<MyDevice.MyItem> list = map.get(item.community_name);

                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            list.add(new MyDevice.MyItem(item));
                            // Putting the list back is needed when it was just created; for an
                            // existing list it stores the same list again.
                            map.put(item.community_name, list);
                        }
                    }
                    // Community devices are handed over in one batch, only after every item has
                    // been sorted.
                    CoreAccount.addMenJinDevice(map, true);

                    if (getView() != null) {
                        getView().networkOver(true);
                    }
                } else {
                    if (getView() != null) {
                        getView().networkOver(false);
                    }
                }
            }
        });
    }

}
