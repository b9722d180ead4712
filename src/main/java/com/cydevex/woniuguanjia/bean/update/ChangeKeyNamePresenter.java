/*
 * Manages the key list of the account's bound device for a KeyActivity screen: it loads keys from
 * the server, stores them in the local key table, and hands the view a flat display list grouped
 * by key type. It also sends single delete, fingerprint-delete and enable/disable requests, and
 * keeps two local pending tables (deletes and enable/disable changes) that a sync pass replays
 * against the server. A sync starts at requestKeyTemporaryKey, goes through handlerKey and
 * handlerTypeKey for the queued requests, then requestKeyList, response and handlerData refresh
 * the list. Callbacks check isDestroy and getView before touching the view, and view updates from
 * the single-key requests go through runOnUi.
 */
package com.cydevex.woniuguanjia.bean.update;

import android.text.TextUtils;

import com.cydevex.woniuguanjia.CoreAccount;
import com.cydevex.woniuguanjia.activitys.bind.KeyActivity;
import com.cydevex.woniuguanjia.api.bean.delete.RequestAdminDeleteKeyBean;
import com.cydevex.woniuguanjia.api.bean.delete.RequestDeleteFingerBean;
import com.cydevex.woniuguanjia.api.bean.delete.ResponseAdminDeleteKeyBean;
import com.cydevex.woniuguanjia.api.bean.delete.ResponseDeleteFingerBean;
import com.cydevex.woniuguanjia.api.bean.disable.RequestEnableAndDisableKeyBean;
import com.cydevex.woniuguanjia.api.bean.disable.ResponseEnableAndDisableKeyBean;
import com.cydevex.woniuguanjia.api.bean.get.RequestGetKeyBean;
import com.cydevex.woniuguanjia.api.bean.get.ResponseGetKeyBean;
import com.cydevex.woniuguanjia.bean.base.BasePresenter;
import com.cydevex.woniuguanjia.data.KeyDevice;
import com.cydevex.woniuguanjia.greendao.KeyDeleteTemporaryTableDao;
import com.cydevex.woniuguanjia.greendao.KeyEnableTemporaryTableDao;
import com.cydevex.woniuguanjia.greendao.KeyTableDao;
import com.cydevex.woniuguanjia.sqlite.KeyDeleteTemporaryTable;
import com.cydevex.woniuguanjia.sqlite.KeyEnableTemporaryTable;
import com.cydevex.woniuguanjia.sqlite.KeyTable;
import com.cydevex.woniuguanjia.sqlite.db.SQLiteDaoFactory;
import com.cydevex.woniuguanjia.utils.Account;
import com.cydevex.woniuguanjia.utils.Constant;
import com.cydevex.woniuguanjia.utils.CoreUtils;

import jake.yang.core.library.net.callback.IFailure;
import jake.yang.core.library.net.callback.ISuccess;
import jake.yang.core.library.net.okhttp.CoreOkHttpClient;
import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.toast.CoreToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The view type is KeyActivity. The callbacks here call its networkOver, loginPage, updateKeyList
 * and responseDeleteKey/responseChangeName/responseEnableSuccess methods.
 */
public class ChangeKeyNamePresenter extends BasePresenter<KeyActivity> {
    /**
     * 修改名称
     */
    private static final int CHANGE_NAME = 1;
    /**
     * 删除钥匙
     */
    private static final int DELETE_KEY = 2;
    /**
     * 启用钥匙
     */
    private static final int ENABLE = 3;


    public ChangeKeyNamePresenter(KeyActivity view) {
        // BasePresenter keeps the view, and getView and isDestroy used throughout come from it.
        super(view);
    }

    @Override
    public void onDestroy() {
        // Only requests built with setTag(this) carry this presenter as their tag: the list
        // fetches and the sync-pass requests. requestDeleteKey, requestEnableAndDisable and
        // requestDeleteFingerKey set no tag, so their callbacks rely on the isDestroy and getView
        // checks instead.
        CoreOkHttpClient.cancelRequest(this);
    }

    /**
     * 请求key列表获取最新（刷新）的的版本号
     */
    private void requestKeyList() {
        CoreLogger.e("获取钥匙列表请求：" + Account.create().getBindDevice().getPdevId());
        // This is the refresh step at the end of a sync pass. It is sent with postSync, like the
        // pending-operation requests in handlerTypeKey, while requestKeyTemporaryKey uses post.
        // handlerKey calls it after the three handlerTypeKey calls, so the list is requested after
        // the queued delete and enable/disable requests have been issued.
        CoreOkHttpClient.create()
                .setTag(this)
                .rawTypeJson(getKeyListData())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        response(response);
                    }
                }).failure(new IFailure() {
            @Override
            public void onFailure() {
                // On a network failure the view is told the load ended unsuccessfully. The guard
                // skips this once the presenter is destroyed or the view is gone.
                if (isDestroy() || getView() == null)
                    return;
                getView().networkOver(false);
            }
        }).url(Constant.GET_KEY_URL)
                .build()
                .postSync();

    }

    /**
     * 获取请求钥匙列表的参数
     *
     * @return string
     */
    private String getKeyListData() {
        // The body is the account token plus the bound device's pdev id. Both list requests send
        // this same body.
        RequestGetKeyBean bean = new RequestGetKeyBean(Account.create().getToken(), Account.create()
                .getBindDevice().getPdevId());
        return bean.toJsonData(bean);
    }

    private void response(String response) {
        CoreLogger.e("获取钥匙列表响应：" + response);
        // The guard comes before parsing, so a destroyed presenter does no JSON work for a late
        // response.
        if (isDestroy() || getView() == null)
            return;
        ResponseGetKeyBean bean = ResponseGetKeyBean.toBean(response, ResponseGetKeyBean.class);
        // When loginPage reports true for the error code, the view has taken over with the login
        // page, so nothing else happens.
        if (getView().loginPage(bean.error_code))
            return;
        // A successful response continues in handlerData on the UI thread. Any other result ends
        // the load with networkOver(false).
        if (bean.isSuccess()) {
            handlerData(bean);
        } else {
            getView().networkOver(false);
        }

    }

    /**
     * Builds the display list from locally stored KeyTable rows without any network call. Rows
     * with update_flag 1 go to the fingerprint group, 2 to the phone group, and every other value
     * to the group tagged 3. Groups are emitted phone, then 3, then fingerprint, the same order
     * handlerData uses. For example, flags [1, 2, 0, 2] give entries (2,count 2), two phone items,
     * (3,count 1), one item, (1,count 1), one item: seven entries in all.
     */
    public void requestDate(List<KeyTable> keyTables) {
        ArrayList<KeyDevice> phodList = new ArrayList<>();
        ArrayList<KeyDevice> btList = new ArrayList<>();
        ArrayList<KeyDevice> fingerList = new ArrayList<>();
        for (KeyTable table : keyTables) {
            if (table.getUpdate_flag() == 1) {
                fingerList.add(new KeyDevice(1, table));
            } else if (table.getUpdate_flag() == 2) {
                phodList.add(new KeyDevice(2, table));
            } else {
                btList.add(new KeyDevice(3, table));
            }
        }
        ArrayList<KeyDevice> keyDevices = new ArrayList<>();
        setShowData(keyDevices, phodList, 2);
        setShowData(keyDevices, btList, 3);
        setShowData(keyDevices, fingerList, 1);
        // Only getView is checked here, not isDestroy. If the view is gone the built list is
        // dropped.
        if (getView() != null) {
            getView().updateKeyList(keyDevices);
        }
    }

    /**
     * 处理请求到的key值
     *
     * @param bean ResponseGetKeyBean
     */
    private void handlerKey(ResponseGetKeyBean bean) {
        // Runs inside the success callback of requestKeyTemporaryKey. Pending rows are looked up
        // by the pdev_id in the response, not the account's, and both pending lists are loaded
        // once and passed unfiltered to all three type passes. Matching inside handlerTypeKey is
        // by adev_id, so a row only takes effect in the pass whose server list contains its key.
        ArrayList<ResponseGetKeyBean.Key> phone_dkey_list = bean.phone_dkey_list;
        ArrayList<ResponseGetKeyBean.Key> bt_dkey_list = bean.bt_dkey_list;
        ArrayList<ResponseGetKeyBean.Key> finger_dkey_list = bean.finger_dkey_list;
        List<KeyDeleteTemporaryTable> deleteTemporaryTableList = getKeyDeleteTemporaryFromSql(bean.pdev_id);
        List<KeyEnableTemporaryTable> enableTemporaryTableList = getKeyEnableTemporaryTableFromSql(bean.pdev_id);
        handlerTypeKey(2, bean.pdev_id, phone_dkey_list, deleteTemporaryTableList, enableTemporaryTableList);
        handlerTypeKey(3, bean.pdev_id, bt_dkey_list, deleteTemporaryTableList, enableTemporaryTableList);
        handlerTypeKey(1, bean.pdev_id, finger_dkey_list, deleteTemporaryTableList, enableTemporaryTableList);
        CoreLogger.e("==================");
        requestKeyList();
    }

    /**
     * Replays pending operations for one key type against the server's current list for that type.
     * A null or empty keyList sends nothing for this type. Delete rows go to the admin-delete
     * endpoint for types 2 and 3 and to the fingerprint-delete endpoint for type 1; other type
     * values send no delete. Enable/disable rows are split by their stored status into two
     * batches. None of these requests registers a failure callback, so on failure the pending rows
     * stay in the tables and are read again by the next sync.
     */
    private void handlerTypeKey(int type, String pdev_id, ArrayList<ResponseGetKeyBean.Key> keyList, List<KeyDeleteTemporaryTable> deleteTemporaryTableList,
                                List<KeyEnableTemporaryTable> enableTemporaryTableList) {
        // The matching below compares pending rows with this account device id, while the rows
        // themselves were selected by the response's pdev_id.
        String deviceId = Account.create().getBindDevice().getPdevId();
        CoreLogger.e("deviceId=" + deviceId);
        CoreLogger.e("pdevId=" + pdev_id);
        if (keyList != null && keyList.size() > 0) {

            //删除
            if (deleteTemporaryTableList != null && deleteTemporaryTableList.size() > 0) { //说明本地有缓存数据
                //找到需要删除的key
                ArrayList<Integer> deleteAdminList = new ArrayList<>();
                // Each pending row adds the kindex of the first server key with the same adev_id,
                // then breaks, so a row adds at most one index. For example, rows for A and B
                // against keys [A(kindex 4), C(kindex 7)] give [4], and B is left pending.
                for (KeyDeleteTemporaryTable table : deleteTemporaryTableList) {
                    for (ResponseGetKeyBean.Key key : keyList) {
                        if (key.adev_id.equals(table.getAdev_id()) && deviceId.equals(table.getPdev_id())) {
                            deleteAdminList.add(key.kindex);
                            break;
                        }
                    }
                }
                // Only a non-empty match list leads to a request. All matched indexes go in a
                // single batch request.
                if (deleteAdminList.size() > 0) {
                    if (type == 2 || type == 3) {
                        RequestAdminDeleteKeyBean bean = new RequestAdminDeleteKeyBean(Account.create().getToken(),
                                pdev_id, deleteAdminList);
                        CoreOkHttpClient.create()
                                .setTag(this)
                                .rawTypeJson(bean.toJsonData(bean))
                                .success(new ISuccess() {
                                    @Override
                                    public void onSuccess(String response) {
                                        CoreLogger.e(response);
                                        // On success the local pending rows are removed. The parse
                                        // happens after the guard, so a destroyed presenter leaves
                                        // the rows untouched.
                                        if (isDestroy() || getView() == null)
                                            return;
                                        ResponseAdminDeleteKeyBean responseKey = ResponseAdminDeleteKeyBean.toBean(response, ResponseAdminDeleteKeyBean.class);
                                        if (getView().loginPage(responseKey.error_code))
                                            return;
                                        // Success removes every pending delete row for this device
                                        // whose Update_flag equals the current type, not only the
                                        // rows matched into this batch.
                                        if (responseKey.isSuccess()) { //删除成功，就删除本地的缓存数据
                                            KeyDeleteTemporaryTableDao temporaryTableDao = SQLiteDaoFactory.create().getKeyDeleteTemporaryTableDao();
                                            List<KeyDeleteTemporaryTable> tableList;
                                            // type is 2 or 3 inside this branch, so the else arm
                                            // queries flag 3.
                                            if (type == 2) {
                                                tableList = temporaryTableDao.queryBuilder()
                                                        .where(KeyDeleteTemporaryTableDao.Properties.Pdev_id.eq(pdev_id),
                                                                KeyDeleteTemporaryTableDao.Properties.Update_flag.eq(2)).list();
                                            } else {
                                                tableList = temporaryTableDao.queryBuilder()
                                                        .where(KeyDeleteTemporaryTableDao.Properties.Pdev_id.eq(pdev_id),
                                                                KeyDeleteTemporaryTableDao.Properties.Update_flag.eq(3)).list();
                                            }
                                            if (tableList != null) {
                                                for (KeyDeleteTemporaryTable temporaryTable : tableList) {
                                                    temporaryTableDao.delete(temporaryTable);
                                                }
                                            }
                                        }
                                    }
                                }).url(Constant.DELETE_ADMIN_KEY_URL)
                                .build()
                                .postSync();
                    } else if (type == 1) {
                        // Fingerprint deletes use their own request bean and endpoint but the same
                        // batch of matched indexes.
                        RequestDeleteFingerBean bean = new RequestDeleteFingerBean(Account.create().getToken(),
                                pdev_id, deleteAdminList);
                        CoreOkHttpClient.create()
                                .setTag(this)
                                .rawTypeJson(bean.toJsonData(bean))
                                .success(new ISuccess() {
                                    @Override
                                    public void onSuccess(String response) {
                                        ResponseDeleteFingerBean responseKey = ResponseDeleteFingerBean.toBean(response, ResponseDeleteFingerBean.class);
                                        if (isDestroy() || getView() == null)
                                            return;
                                        if (getView().loginPage(responseKey.error_code))
                                            return;
                                        // On success every pending delete row for this device with
                                        // Update_flag 1 is removed.
                                        if (responseKey.isSuccess()) { //删除成功，就删除本地的缓存数据
                                            KeyDeleteTemporaryTableDao temporaryTableDao = SQLiteDaoFactory.create().getKeyDeleteTemporaryTableDao();
                                            List<KeyDeleteTemporaryTable> tableList = temporaryTableDao.queryBuilder()
                                                    .where(KeyDeleteTemporaryTableDao.Properties.Pdev_id.eq(pdev_id),
                                                            KeyDeleteTemporaryTableDao.Properties.Update_flag.eq(1)).list();
                                            if (tableList != null) {
                                                for (KeyDeleteTemporaryTable temporaryTable : tableList) {
                                                    temporaryTableDao.delete(temporaryTable);
                                                }
                                            }
                                        }
                                    }
                                }).url(Constant.DELETE_FINGER_URL)
                                .build()
                                .postSync();
                    }
                }
            }

            //启用禁用钥匙问题
            if (enableTemporaryTableList != null && enableTemporaryTableList.size() > 0) { //说明本地有缓存数据
                //找到需要启用/禁用的key
                ArrayList<Integer> enableAdminList = new ArrayList<>();
                ArrayList<Integer> disableAdminList = new ArrayList<>();
                // Each pending enable/disable row is compared with the server key of the same
                // adev_id, and its stored status picks the batch.
                for (KeyEnableTemporaryTable table : enableTemporaryTableList) {
                    for (ResponseGetKeyBean.Key key : keyList) {
                        if (key.adev_id.equals(table.getAdev_id()) && deviceId.equals(table.getPdev_id())) {
                            // CoreUtils.toTime may return null, and the check below treats null as
                            // not older. As an example, a parsed server time of 5,000,500 ms
                            // becomes 5,000 s. A row stamped 5,100 s is queued, while a row
                            // stamped 4,900 s is not.
                            Date date = CoreUtils.toTime(key.update_time);
                            // A pending row is queued only when the server's update_time parses
                            // and is older than the local change time (both in seconds). On that
                            // match the inner loop stops; a newer or unparsable server time keeps
                            // scanning, so the row stays pending for a later sync.
                            if (date != null && date.getTime() / 1000 < table.getUpdate_time()) { //说明网络请求数据比本地的数更老旧，需更新到网络
                                // The target list follows the status stored in the pending row.
                                if ("enabled".equals(table.getStatus()))
                                    enableAdminList.add(key.kindex);
                                else
                                    disableAdminList.add(key.kindex);
                                break;
                            }
                        }
                    }
                }
                // The enable batch goes to the enable endpoint. On success, every pending row for
                // this device with status "enabled" is deleted, whatever its type.
                if (enableAdminList.size() > 0) {
                    RequestEnableAndDisableKeyBean bean = new RequestEnableAndDisableKeyBean(Account.create().getToken(),
                            pdev_id, enableAdminList);
                    CoreOkHttpClient.create()
                            .setTag(this)
                            .rawTypeJson(bean.toJsonData(bean))
                            .success(new ISuccess() {
                                @Override
                                public void onSuccess(String response) {
                                    if (isDestroy() || getView() == null)
                                        return;
                                    ResponseEnableAndDisableKeyBean enableKeyBean = ResponseEnableAndDisableKeyBean.toBean(response, ResponseEnableAndDisableKeyBean.class);
                                    if (getView().loginPage(enableKeyBean.error_code))
                                        return;
                                    if (enableKeyBean.isSuccess()) { //操作成功，就删除本地的缓存数据
                                        KeyEnableTemporaryTableDao temporaryTableDao = SQLiteDaoFactory.create().getKeyEnableTemporaryTableDao();
                                        List<KeyEnableTemporaryTable> tableList = temporaryTableDao.queryBuilder()
                                                .where(KeyEnableTemporaryTableDao.Properties.Pdev_id.eq(pdev_id),
                                                        KeyEnableTemporaryTableDao.Properties.Status.eq("enabled")).list();
                                        if (tableList != null) {
                                            for (KeyEnableTemporaryTable temporaryTable : tableList) {
                                                temporaryTableDao.delete(temporaryTable);
                                            }
                                        }
                                    }
                                }
                            }).url(Constant.ENABLE_KEY_URL)
                            .build()
                            .postSync();
                }
                // The disable batch goes to the disable endpoint. On success, every pending row
                // for this device with status "disabled" is deleted.
                if (disableAdminList.size() > 0) {
                    RequestEnableAndDisableKeyBean bean = new RequestEnableAndDisableKeyBean(Account.create().getToken(),
                            pdev_id, disableAdminList);
                    CoreOkHttpClient.create()
                            .setTag(this)
                            .rawTypeJson(bean.toJsonData(bean))
                            .success(new ISuccess() {
                                @Override
                                public void onSuccess(String response) {
                                    if (isDestroy() || getView() == null)
                                        return;
                                    ResponseEnableAndDisableKeyBean enableKeyBean = ResponseEnableAndDisableKeyBean.toBean(response, ResponseEnableAndDisableKeyBean.class);
                                    if (getView().loginPage(enableKeyBean.error_code))
                                        return;
                                    if (enableKeyBean.isSuccess()) { //操作成功，就删除本地的缓存数据
                                        KeyEnableTemporaryTableDao temporaryTableDao = SQLiteDaoFactory.create().getKeyEnableTemporaryTableDao();
                                        List<KeyEnableTemporaryTable> tableList = temporaryTableDao.queryBuilder()
                                                .where(KeyEnableTemporaryTableDao.Properties.Pdev_id.eq(pdev_id),
                                                        KeyEnableTemporaryTableDao.Properties.Status.eq("disabled")).list();
                                        if (tableList != null) {
                                            for (KeyEnableTemporaryTable temporaryTable : tableList) {
                                                temporaryTableDao.delete(temporaryTable);
                                            }
                                        }
                                    }
                                }
                            }).url(Constant.DISABLE_KEY_URL)
                            .build()
                            .postSync();
                    // This refresh runs only when a disable batch was sent, in addition to the one
                    // handlerKey issues after all three types. A sync with disable work therefore
                    // requests the list more than once.
                    requestKeyList();
                }
            }
        }
    }

    /**
     * 请求key列表，将本地缓存的删除、启用/禁用操作同步到服务器
     */
    public void requestKeyTemporaryKey() {
        // Public entry point for a sync pass; it is sent asynchronously. A successful list
        // response continues in handlerKey, which replays pending operations and then refreshes. A
        // response that is not a success does nothing further, while a network failure ends the
        // load with networkOver(false).
        CoreOkHttpClient.create()
                .setTag(this)
                .rawTypeJson(getKeyListData())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (isDestroy() || getView() == null)
                            return;
                        ResponseGetKeyBean bean = ResponseGetKeyBean.toBean(response, ResponseGetKeyBean.class);
                        if (getView().loginPage(bean.error_code))
                            return;
                        if (bean.isSuccess()) {
                            handlerKey(bean);
                        }
                    }
                }).failure(new IFailure() {
            @Override
            public void onFailure() {
                if (isDestroy() || getView() == null)
                    return;
                getView().networkOver(false);
            }
        }).url(Constant.GET_KEY_URL)
                .build()
                .post();
    }

    private void handlerData(ResponseGetKeyBean bean) {
        // The work is posted to the UI thread because it updates the view. The database writes in
        // setData run there too. The guard is repeated inside the Runnable because the view can go
        // away before it runs.
        CoreAccount.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDestroy() || getView() == null)
                    return;
                ArrayList<KeyDevice> keyList = new ArrayList<>();
                KeyTableDao keyTableDao = SQLiteDaoFactory.create().getKeyTableDao();
                ArrayList<ResponseGetKeyBean.Key> phone_dkey_list = bean.phone_dkey_list;
                ArrayList<ResponseGetKeyBean.Key> bt_dkey_list = bean.bt_dkey_list;
                ArrayList<ResponseGetKeyBean.Key> finger_dkey_list = bean.finger_dkey_list;
                // The groups are written and listed in the order phone (2), then 3, then
                // fingerprint (1), matching requestDate, so the view gets the same layout online
                // and offline.
                setData(keyTableDao, keyList, phone_dkey_list, 2);
                setData(keyTableDao, keyList, bt_dkey_list, 3);
                setData(keyTableDao, keyList, finger_dkey_list, 1);
                getView().updateKeyList(keyList);
                // Each response list is emptied only after setData has stored its keys and the
                // view has been given the display list.
                if (phone_dkey_list != null) {
                    phone_dkey_list.clear();
                }
                if (bt_dkey_list != null) {
                    bt_dkey_list.clear();
                }
                if (finger_dkey_list != null) {
                    finger_dkey_list.clear();
                }
                keyList.clear();
            }
        });
    }

    /**
     * 设置数据进入数据库
     *
     * @param list keyList
     */
    private void setData(KeyTableDao keyTableDao, ArrayList<KeyDevice> keyDevices, ArrayList<ResponseGetKeyBean.Key> list, int index) {
        // A null or empty list adds nothing, not even a count entry. Otherwise a count entry for
        // the type comes first, then one entry per key. For three keys, four entries are appended.
        if (list != null && list.size() > 0) {
            keyDevices.add(new KeyDevice(index, list.size()));
            for (ResponseGetKeyBean.Key key : list) {
                // With no bound pdev id the database step is skipped, but the key still appears in
                // the display list.
                if (!TextUtils.isEmpty(Account.create().getBindDevice().getPdevId())) {
                    // This is an upsert keyed by (bound pdev id, adev_id): an existing row is
                    // updated with the new type and server data, otherwise a new row is saved.
                    // unique() expects at most one matching row.
                    KeyTable keyTable = keyTableDao.queryBuilder()
                            .where(KeyTableDao.Properties.Pdev_id.eq(Account.create().getBindDevice().getPdevId()),
                                    KeyTableDao.Properties.Adev_id.eq(key.adev_id)).unique();
                    if (keyTable != null) {
                        keyTable.setKeyTable(index, Account.create().getBindDevice().getPdevId(), key);
                        keyTableDao.update(keyTable);
                    } else {
                        keyTableDao.save(new KeyTable(index, key));
                    }
                }
                keyDevices.add(new KeyDevice(index, key));
            }
        }
    }

    /**
     * This is the offline counterpart of setData: the same count-then-items layout, built from
     * already wrapped KeyDevice items, with no database access.
     */
    private void setShowData(ArrayList<KeyDevice> keyDevices, ArrayList<KeyDevice> deviceList, int index) {
        if (deviceList != null && deviceList.size() > 0) {
            keyDevices.add(new KeyDevice(index, deviceList.size()));
            for (KeyDevice key : deviceList) {
                keyDevices.add(new KeyDevice(index, key));
            }
        }
    }

    /**
     * Handles the reply to requestEnableAndDisable on the callback thread. On success, the pending
     * enable row for this key and direction is removed and the view is told with ENABLE (3) and
     * true. On failure, the server's error_string is shown and the view gets false.
     */
    private void updateUi(KeyDevice keyDevice, boolean isEnable, String json) {
        CoreLogger.e("启用/禁用key响应： " + json);
        if (isDestroy() || getView() == null)
            return;
        ResponseEnableAndDisableKeyBean bean = ResponseEnableAndDisableKeyBean.toBean(json, ResponseEnableAndDisableKeyBean.class);
        if (getView().loginPage(bean.error_code)) //进入登录页面直接返回
            return;
        if (bean.isSuccess()) {
            removeEnableFromSql(keyDevice, isEnable);
            runOnUi(3, true);
        } else {
            CoreToast.builder().show(bean.error_string);
            runOnUi(3, false);
        }
    }

    /**
     * 删除key
     *
     * @param key KeyDevice
     */
    public void requestDeleteKey(final KeyDevice key) {
        // Deletes one key through the admin-delete endpoint for the bound device. The failure path
        // calls runOnUi without its own isDestroy check, because runOnUi checks inside its
        // Runnable.
        CoreLogger.e("删除key请求数据：" + key.kindex);
        CoreOkHttpClient.create()
                .rawTypeJson(getDeleteKeyData(key))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        responseDeleteKey(key, response);
                    }
                }).failure(new IFailure() {
            @Override
            public void onFailure() {
                runOnUi(DELETE_KEY, false);
            }
        }).url(Constant.DELETE_ADMIN_KEY_URL)
                .build()
                .post();
    }

    /**
     * 通知主线刷新ui
     *
     * @param type    修改类型
     * @param isEquip 是否操作成功
     */
    private void runOnUi(final int type, final boolean isEquip) {
        // Routes the result to the view method that matches the operation type. An unknown type
        // does nothing. The destroy check is inside the Runnable because the view can be gone by
        // the time the UI thread runs it.
        CoreAccount.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDestroy() || getView() == null)
                    return;
                if (type == DELETE_KEY) {
                    getView().responseDeleteKey(isEquip);
                } else if (type == CHANGE_NAME) {
                    getView().responseChangeName(isEquip);
                } else if (type == ENABLE) {
                    getView().responseEnableSuccess(isEquip);
                }
            }
        });
    }

    /**
     * On success, removeFromSql also clears any pending delete row queued for this key, so a sync
     * pass does not try to delete it again.
     */
    private void responseDeleteKey(KeyDevice key, String json) {
        CoreLogger.e("删除key响应：" + json);
        if (isDestroy() || getView() == null)
            return;
        ResponseAdminDeleteKeyBean bean = ResponseAdminDeleteKeyBean.toBean(json, ResponseAdminDeleteKeyBean.class);
        if (getView().loginPage(bean.error_code))
            return;
        if (bean.isSuccess()) {
            CoreLogger.e("删除key响应：成功");
            removeFromSql(key);
            runOnUi(DELETE_KEY, true);
        } else {
            CoreLogger.e("删除key响应：失败");
            CoreToast.builder().show(bean.error_string);
            runOnUi(DELETE_KEY, false);
        }
    }

    /**
     * 获取删除key参数
     *
     * @return String
     */
    private String getDeleteKeyData(KeyDevice key) {
        // The request carries exactly one index, this key's kindex, with the account token and the
        // bound pdev id.
        ArrayList<Integer> list = new ArrayList<>();
        list.add(key.kindex);
        RequestAdminDeleteKeyBean bean = new RequestAdminDeleteKeyBean(Account.create().getToken(),
                Account.create().getBindDevice().getPdevId(), list);
        return bean.toJsonData(bean);
    }

    /**
     * 请求禁用启用key
     *
     * @param key      KeyDevice
     * @param isEnable 是否是可用
     */
    public void requestEnableAndDisable(final KeyDevice key, final boolean isEnable) {
        // The request body ignores key and reads kindex_list from the bound device, so the caller
        // must fill that list before calling. key and isEnable are used only to pick the URL and,
        // after the response, to clear the matching pending row.
        CoreLogger.e("启用/禁用key请求数据：" + Account.create().getBindDevice().kindex_list);
        CoreOkHttpClient.create()
                .rawTypeJson(getEnableAndDisableData())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        updateUi(key, isEnable, response);
                    }
                }).failure(new IFailure() {
            @Override
            public void onFailure() {
                // Only isDestroy is checked here. runOnUi checks the view again on the UI thread.
                if (isDestroy())
                    return;
                runOnUi(ENABLE, false);
            }
        }).url(isEnable ? Constant.ENABLE_KEY_URL : Constant.DISABLE_KEY_URL)
                .build()
                .post();
    }

    /**
     * 获取启用/禁用key的请求数据
     *
     * @return String
     */
    private String getEnableAndDisableData() {
        // All indexes in the bound device's kindex_list are sent in one request, together with the
        // token and pdev id.
        RequestEnableAndDisableKeyBean bean = new RequestEnableAndDisableKeyBean(Account.create().getToken(),
                Account.create().getBindDevice().getPdevId(), Account.create().getBindDevice().kindex_list);
        return bean.toJsonData(bean);
    }

    /**
     * 删除指纹
     *
     * @param keyDevice KeyDevice
     */
    public void requestDeleteFingerKey(final KeyDevice keyDevice) {
        // Same flow as requestDeleteKey, but sent to the fingerprint-delete endpoint with a
        // RequestDeleteFingerBean body.
        CoreLogger.e("删除指纹请求数据：" + keyDevice.kindex);
        CoreOkHttpClient.create()
                .rawTypeJson(getDeleteFingerKeyData(keyDevice))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        responseFingerKey(keyDevice, response);
                    }
                }).failure(new IFailure() {
            @Override
            public void onFailure() {
                if (isDestroy())
                    return;
                runOnUi(DELETE_KEY, false);
            }
        }).url(Constant.DELETE_FINGER_URL)
                .build()
                .post();
    }

    /**
     * Success clears the pending delete row for this fingerprint and reports DELETE_KEY with true,
     * the same signal an admin-key delete sends. Failure shows the server's error_string and
     * reports false.
     */
    private void responseFingerKey(KeyDevice keyDevice, String json) {
        CoreLogger.e("响应删除指纹：" + json);
        if (isDestroy() || getView() == null)
            return;
        ResponseDeleteFingerBean deleteFingerBean = ResponseDeleteFingerBean.toBean(json, ResponseDeleteFingerBean.class);
        if (getView().loginPage(deleteFingerBean.error_code))
            return;
        if (deleteFingerBean.isSuccess()) {
            removeFingerFromSql(keyDevice);
            runOnUi(DELETE_KEY, true);
        } else {
            CoreToast.builder().show(deleteFingerBean.error_string);
            runOnUi(DELETE_KEY, false);
        }
    }

    /**
     * The body carries the single kindex of this fingerprint, with the account token and bound
     * pdev id.
     */
    private String getDeleteFingerKeyData(KeyDevice key) {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(key.kindex);
        RequestDeleteFingerBean deleteFingerBean = new RequestDeleteFingerBean(Account.create().getToken(),
                Account.create().getBindDevice().getPdevId(), list);
        return deleteFingerBean.toJsonData(deleteFingerBean);
    }

    /**
     * Returns every pending delete row for the device, across all types. Splitting by type happens
     * later through adev_id matching.
     */
    private List<KeyDeleteTemporaryTable> getKeyDeleteTemporaryFromSql(String pdevId) {
        KeyDeleteTemporaryTableDao temporaryTableDao = SQLiteDaoFactory.create().getKeyDeleteTemporaryTableDao();
        return temporaryTableDao.queryBuilder()
                .where(KeyDeleteTemporaryTableDao.Properties.Pdev_id.eq(pdevId))
                .list();
    }

    /**
     * Returns every pending enable/disable row for the device, of both statuses.
     */
    private List<KeyEnableTemporaryTable> getKeyEnableTemporaryTableFromSql(String pdevId) {
        KeyEnableTemporaryTableDao temporaryTableDao = SQLiteDaoFactory.create().getKeyEnableTemporaryTableDao();
        return temporaryTableDao.queryBuilder()
                .where(KeyEnableTemporaryTableDao.Properties.Pdev_id.eq(pdevId))
                .list();
    }

    /**
     * 保存删除的钥匙信息进入数据库
     *
     * @param keyDevice KeyDevice
     */
    public void saveDeleteToSql(KeyDevice keyDevice) {
        // Queues a delete to be sent later, keyed by (bound pdev id, update_flag, adev_id).
        // Queuing the same key twice rewrites its row with a fresh time instead of adding a
        // duplicate. update_flag is a string parsed with Integer.parseInt, so a non-numeric value
        // throws NumberFormatException. The stored time is in seconds, which is what the sync
        // comparison expects.
        if (keyDevice == null)
            return;
        KeyDeleteTemporaryTableDao temporaryTableDao = SQLiteDaoFactory.create().getKeyDeleteTemporaryTableDao();
        KeyDeleteTemporaryTable table = temporaryTableDao.queryBuilder()
                .where(KeyDeleteTemporaryTableDao.Properties.Pdev_id.eq(Account.create().getBindDevice().getPdevId()),
                        KeyDeleteTemporaryTableDao.Properties.Update_flag.eq(keyDevice.update_flag),
                        KeyDeleteTemporaryTableDao.Properties.Adev_id.eq(keyDevice.adev_id))
                .unique();
        if (table != null) {
            table.setDeleteKey(Account.create().getBindDevice().getPdevId(), keyDevice.owner,
                    Integer.parseInt(keyDevice.update_flag), keyDevice.kindex, keyDevice.adev_id,
                    keyDevice.expire_time, new Date().getTime() / 1000);
            temporaryTableDao.update(table);
        } else {
            temporaryTableDao.save(new KeyDeleteTemporaryTable(Account.create().getBindDevice().getPdevId(),
                    keyDevice.owner, Integer.parseInt(keyDevice.update_flag), keyDevice.kindex, keyDevice.adev_id,
                    keyDevice.expire_time, new Date().getTime() / 1000));
        }
    }

    /**
     * 保存启用/禁用钥匙信息进入数据库
     *
     * @param keyDevice KeyDevice
     * @param isEnable  是否可用
     */
    public void saveEnableToSql(KeyDevice keyDevice, boolean isEnable) {
        // Queues an enable or disable to be sent later. The lookup matches on the key's own status
        // field, while the row written gets the status derived from isEnable. A found row is
        // updated in place; otherwise a new row is filled with the same setter and saved.
        if (keyDevice == null)
            return;
        String status = isEnable ? "enabled" : "disabled";
        KeyEnableTemporaryTableDao itemDao = SQLiteDaoFactory.create().getKeyEnableTemporaryTableDao();
        KeyEnableTemporaryTable table = itemDao.queryBuilder()
                .where(KeyEnableTemporaryTableDao.Properties.Pdev_id.eq(Account.create().getBindDevice().getPdevId()),
                        KeyEnableTemporaryTableDao.Properties.Update_flag.eq(keyDevice.update_flag),
                        KeyEnableTemporaryTableDao.Properties.Adev_id.eq(keyDevice.adev_id),
                        KeyEnableTemporaryTableDao.Properties.Status.eq(keyDevice.status))
                .unique();
        if (table != null) {
            table.setEnableKey(Account.create().getBindDevice().getPdevId(), status, keyDevice.owner,
                    Integer.parseInt(keyDevice.update_flag), keyDevice.kindex, keyDevice.adev_id,
                    keyDevice.expire_time, new Date().getTime() / 1000);
            itemDao.update(table);
        } else {
            KeyEnableTemporaryTable enableTable = new KeyEnableTemporaryTable();
            enableTable.setEnableKey(Account.create().getBindDevice().getPdevId(), status, keyDevice.owner,
                    Integer.parseInt(keyDevice.update_flag), keyDevice.kindex, keyDevice.adev_id,
                    keyDevice.expire_time, new Date().getTime() / 1000);
            itemDao.save(enableTable);
        }
    }

    /**
     * 保存要删除的指纹信息进入数据库库
     *
     * @param keyDevice KeyDevice
     */
    public void saveDeleteFingerToSql(KeyDevice keyDevice) {
        // Fingerprint deletes share the pending delete table. They differ only by the update_flag
        // carried in keyDevice.
        saveDeleteToSql(keyDevice);
    }

    /**
     * Deletes the single pending delete row matching this key's bound pdev id, update_flag and
     * adev_id. If no such row exists, nothing changes.
     */
    private void removeFingerFromSql(KeyDevice key) {
        if (key == null)
            return;
        KeyDeleteTemporaryTableDao temporaryTableDao = SQLiteDaoFactory.create().getKeyDeleteTemporaryTableDao();
        KeyDeleteTemporaryTable table = temporaryTableDao.queryBuilder()
                .where(KeyDeleteTemporaryTableDao.Properties.Pdev_id.eq(Account.create().getBindDevice().getPdevId()),
                        KeyDeleteTemporaryTableDao.Properties.Update_flag.eq(key.update_flag),
                        KeyDeleteTemporaryTableDao.Properties.Adev_id.eq(key.adev_id))
                .unique();
        if (table != null) {
            temporaryTableDao.delete(table);
        }

    }

    /**
     * 从数据库移除已删除的钥匙信息
     *
     * @param keyDevice KeyDevice
     */
    private void removeFromSql(KeyDevice keyDevice) {
        // Admin-key and fingerprint deletes clear their pending rows through the same lookup; the
        // key's update_flag tells them apart.
        removeFingerFromSql(keyDevice);
    }

    /**
     * 从数据库移除已启用/禁用的key信息
     *
     * @param keyDevice KeyDevice
     * @param isEnable  是否已启用
     */
    private void removeEnableFromSql(KeyDevice keyDevice, boolean isEnable) {
        // The status is derived from isEnable, so only the row queued for this direction is
        // removed. A pending row for the opposite direction stays.
        if (keyDevice == null)
            return;
        String status = isEnable ? "enabled" : "disabled";
        KeyEnableTemporaryTableDao itemDao = SQLiteDaoFactory.create().getKeyEnableTemporaryTableDao();
        KeyEnableTemporaryTable table = itemDao.queryBuilder()
                .where(KeyEnableTemporaryTableDao.Properties.Pdev_id.eq(Account.create().getBindDevice().getPdevId()),
                        KeyEnableTemporaryTableDao.Properties.Update_flag.eq(keyDevice.update_flag),
                        KeyEnableTemporaryTableDao.Properties.Adev_id.eq(keyDevice.adev_id),
                        KeyEnableTemporaryTableDao.Properties.Status.eq(status))
                .unique();
        if (table != null) {
            itemDao.delete(table);
        }

    }
}
