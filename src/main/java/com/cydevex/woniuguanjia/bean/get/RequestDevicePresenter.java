/*
 * Fetches the user's device key list from the server and turns it into the list DeviceActivity
 * shows. request() posts a token-only JSON body tagged with this presenter, so onDestroy can
 * cancel it. Network failure, an error callback and an unsuccessful reply all end in runOnUi(),
 * which gives DeviceActivity a null list. On success, runOnUi(bean) runs on the UI thread and
 * rebuilds the cached device table and CoreAccount's device list from the reply. Locks are listed
 * one by one, and unit doors are grouped under one entry per community.
 */
package com.cydevex.woniuguanjia.bean.get;

import android.util.ArrayMap;

import com.cydevex.woniuguanjia.CoreAccount;
import com.cydevex.woniuguanjia.activitys.device.DeviceActivity;
import com.cydevex.woniuguanjia.api.bean.get.RequestGetMyKeyDeviceBean;
import com.cydevex.woniuguanjia.api.bean.get.ResponseGetMyKeyDeviceBean;
import com.cydevex.woniuguanjia.bean.base.BasePresenter;
import com.cydevex.woniuguanjia.bean.base.BaseViewToolbarAndDialog;
import com.cydevex.woniuguanjia.data.MyDevice;
import com.cydevex.woniuguanjia.sqlite.db.SQLiteDaoFactory;
import com.cydevex.woniuguanjia.utils.Account;
import com.cydevex.woniuguanjia.utils.Constant;

import jake.yang.core.library.net.callback.IError;
import jake.yang.core.library.net.callback.IFailure;
import jake.yang.core.library.net.callback.ISuccess;
import jake.yang.core.library.net.okhttp.CoreOkHttpClient;
import jake.yang.core.library.utils.log.CoreLogger;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class RequestDevicePresenter extends BasePresenter<BaseViewToolbarAndDialog> {
    public RequestDevicePresenter(BaseViewToolbarAndDialog view) {
        super(view);
    }

    @Override
    public void onDestroy() {
        // Cancels whatever request was started with this presenter as its tag in request().
        CoreOkHttpClient.cancelRequest(RequestDevicePresenter.this);
    }

    public void request() {
        RequestGetMyKeyDeviceBean getMyKeyDeviceBean = new RequestGetMyKeyDeviceBean(Account.create().getToken());
        CoreLogger.e("请求设备列表：" + getMyKeyDeviceBean.toJsonData(getMyKeyDeviceBean));
        // The tag set here is the key onDestroy uses for cancelling.
        CoreOkHttpClient.create().setTag(RequestDevicePresenter.this)
                .rawTypeJson(getMyKeyDeviceBean.toJsonData(getMyKeyDeviceBean))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String data) {
                        response(data);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        runOnUi();
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        runOnUi();
                    }
                })
                .url(Constant.GET_MY_KEY_DEVICE_URL).build().post();

    }

    private void response(String data) {
        CoreLogger.e("获取设备列表响应：" + data);
        // The reply is dropped unparsed once the presenter is destroyed or the view is gone.
        if (isDestroy() || getView() == null) return;

        ResponseGetMyKeyDeviceBean getMyKeyDeviceBean = ResponseGetMyKeyDeviceBean.toBean(data, ResponseGetMyKeyDeviceBean.class);

        // A true result from loginPage ends handling, so the view gets neither data nor a null
        // list.
        if (getView().loginPage(getMyKeyDeviceBean.error_code)) {
            return;
        }

        if (getMyKeyDeviceBean.isSuccess()) {
            runOnUi(getMyKeyDeviceBean);
        } else {
            runOnUi();
        }
    }

    private void runOnUi() {
        CoreAccount.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only a DeviceActivity view is told; any other view, or a null one, gets nothing,
                // and unlike the success path there is no isDestroy check.
                if (getView() instanceof DeviceActivity) {
                    ((DeviceActivity) getView()).loadDataSuccess(null);
                }
            }
        });
    }

    private void runOnUi(final ResponseGetMyKeyDeviceBean getMyKeyDeviceBean) {
        CoreAccount.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On a missing or empty list the view gets null and returns early, so the cached
                // table and CoreAccount devices from before are kept.
                if (getMyKeyDeviceBean.dkey_list == null || getMyKeyDeviceBean.dkey_list.size() <= 0) {
                    if (!isDestroy() && getView() != null && getView() instanceof DeviceActivity) {
                        ((DeviceActivity) getView()).loadDataSuccess(null);
                    }
                    return;
                }

                ArrayMap<String, ArrayList<MyDevice.MyItem>> mIItems = new ArrayMap<>();
                ArrayList<MyDevice> mItems = new ArrayList<>();

                //缓存设备
                SQLiteDaoFactory.create().getMyDeviceDao().deleteAll();
                // Together with deleteAll above, this makes the cache hold only devices from this
                // reply.
                CoreAccount.getDevices().clear();
                for (ResponseGetMyKeyDeviceBean.DeviceBean deviceBean : getMyKeyDeviceBean.dkey_list) {
                    // Categories 33, 34 and 35 are each saved to the table, added to CoreAccount
                    // and listed, with separate MyDevice objects built from the same bean.
                    if ("33".equals(deviceBean.pdev_category) || "35".equals(deviceBean.pdev_category) || "34".equals(deviceBean.pdev_category)) {//门锁和猫眼门锁
                        SQLiteDaoFactory.create().getMyDeviceDao().save(new MyDevice(deviceBean));
                        CoreAccount.addDevice(deviceBean);
                        mItems.add(new MyDevice(deviceBean));
                    } else if ("31".equals(deviceBean.pdev_category) || "32".equals(deviceBean.pdev_category)) {//单元门
                        // Categories 31 and 32 are grouped by community_name, and the first item
                        // of a community creates its list. For example, two 31 entries in "A" and
                        // one 32 entry in "B" give A with two items and B with one. Any other
                        // category is skipped.
                        ArrayList<MyDevice.MyItem> myItems = mIItems.get(deviceBean.community_name);
                        myItems = myItems == null ? new ArrayList<MyDevice.MyItem>() : myItems;
                        myItems.add(new MyDevice.MyItem(deviceBean));
                        mIItems.put(deviceBean.community_name, myItems);
                    }
                }

                // The community entries are appended after all lock entries, so locks come first
                // in mItems.
                addDevice(mIItems, mItems);
                // CoreAccount receives the grouped map while it still holds its items.
                CoreAccount.addMenJinDevice(mIItems, true);

                if (!isDestroy() && getView() != null && getView() instanceof DeviceActivity) {
                    ((DeviceActivity) getView()).saveCommunityData(mIItems);
                    // saveCommunityData gets the full map first; clearMap then empties the map and
                    // its lists before the list is passed to loadDataSuccess.
                    clearMap(mIItems);
                    ((DeviceActivity) getView()).loadDataSuccess(mItems);
                }
            }
        });
    }

    /**
     * Empties each community's item list and then the map itself; an empty map is left untouched.
     */
    private void clearMap(ArrayMap<String, ArrayList<MyDevice.MyItem>> mIItems) {
        if (mIItems.size() > 0) {
            Set<Map.Entry<String, ArrayList<MyDevice.MyItem>>> entries = mIItems.entrySet();
            for (Map.Entry<String, ArrayList<MyDevice.MyItem>> entry : entries) {
                entry.getValue().clear();
            }
            entries.clear();
            mIItems.clear();
        }
    }

    /**
     * Appends one MyDevice per community, built from its name and list, to mItems. It then clears
     * and nulls the nested mItems list of each item in that community.
     */
    public void addDevice(ArrayMap<String, ArrayList<MyDevice.MyItem>> mIItems, ArrayList<MyDevice> mItems) {
        if (mIItems.size() > 0) {
            for (Map.Entry<String, ArrayList<MyDevice.MyItem>> entry : mIItems.entrySet()) {
                mItems.add(new MyDevice(entry.getKey(), entry.getValue()));
                ArrayList<MyDevice.MyItem> myItems = entry.getValue();
                if (myItems != null) {
                    for (MyDevice.MyItem myItem : myItems) {
                        if (myItem.mItems != null) {
                            myItem.mItems.clear();
                            myItem.mItems = null;
                        }
                    }
                }
            }
        }
    }

}
