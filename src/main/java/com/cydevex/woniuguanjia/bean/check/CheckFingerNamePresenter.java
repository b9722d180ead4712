/*
 * Asks the server to bind a new fingerprint key to the currently bound device, then records the
 * result on the account and in a local temporary key table. requestFingerIndex posts a body built
 * from the account token, the bound device's pdev id and its key name. On success, response stores
 * the reply on the bound device, inserts or updates a KeyDeleteTemporaryTable row, and then calls
 * networkOver(true). The destroy check runs inside response for replies and inside the failure
 * callback for errors.
 */
package com.cydevex.woniuguanjia.bean.check;

import com.cydevex.woniuguanjia.activitys.bind.finger.FingerKeyActivity;
import com.cydevex.woniuguanjia.api.bean.dispatch.RequestDispatchFingerBean;
import com.cydevex.woniuguanjia.api.bean.dispatch.ResponseDispatchFingerBean;
import com.cydevex.woniuguanjia.bean.base.BasePresenter;
import com.cydevex.woniuguanjia.greendao.KeyDeleteTemporaryTableDao;
import com.cydevex.woniuguanjia.sqlite.KeyDeleteTemporaryTable;
import com.cydevex.woniuguanjia.sqlite.db.SQLiteDaoFactory;
import com.cydevex.woniuguanjia.utils.Account;
import com.cydevex.woniuguanjia.utils.Constant;
import com.cydevex.woniuguanjia.utils.CoreUtils;

import jake.yang.core.library.net.callback.IFailure;
import jake.yang.core.library.net.callback.ISuccess;
import jake.yang.core.library.net.okhttp.CoreOkHttpClient;
import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.toast.CoreToast;

import java.util.Date;

public class CheckFingerNamePresenter extends BasePresenter<FingerKeyActivity> {

    public CheckFingerNamePresenter(FingerKeyActivity activity) {
        super(activity);
    }

    @Override
    public void onDestroy() {
        CoreOkHttpClient.cancelRequest(this);
    }

    public boolean checkName(String name) {
        return CoreUtils.checkName(name);
    }

    public void requestFingerIndex() {
        CoreOkHttpClient.create()
                .rawTypeJson(getFingerIndexData())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // No destroy check here, because response checks isDestroy and the view
                        // itself before using either.
                        response(response);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        if (isDestroy()) return;
                        if (getView() != null) {
                            getView().networkOver(false);
                        }
                    }
                })
                .url(Constant.ADD_FINGER_URL)
                .build()
                .post();
        }

    private void response(String json) {
        CoreLogger.e("绑定指纹响应数据：" + json);
        if (isDestroy() || getView() == null) return;
        ResponseDispatchFingerBean bean = ResponseDispatchFingerBean.toBean(json, ResponseDispatchFingerBean.class);
        if (!getView().loginPage(bean.error_code)) {
            if (bean.isSuccess()) {
                //绑定指纹返回
                Account.create().getBindDevice().setBindFingerKey(bean);

                saveBindFingerToTemporarySql(bean);

                getView().networkOver(true);
            } else {
                CoreToast.builder().show(bean.error_string);
                getView().networkOver(false);
            }


        }
    }

    private void saveBindFingerToTemporarySql(ResponseDispatchFingerBean bean) {
        // The row takes pdev_id, adev_id and kindex from the reply, plus literal 1 and 0L values
        // and the current time in whole seconds; for example 12345678 ms becomes 12345.
        KeyDeleteTemporaryTable keyTable = new KeyDeleteTemporaryTable(
                bean.pdev_id,
                bean.adev_id,
                1,
                bean.kindex,
                bean.adev_id,
                0L,
                new Date().getTime() / 1000);

        KeyDeleteTemporaryTableDao keyDeleteTemporaryTableDao = SQLiteDaoFactory.create().getKeyDeleteTemporaryTableDao();
        // The lookup matches the pdev id and adev id held on the account's bound device, not the
        // reply's ids, with Update_flag 1. greenDAO's unique() returns null on no match and throws
        // if more than one row matches.
        KeyDeleteTemporaryTable unique = keyDeleteTemporaryTableDao
                .queryBuilder()
                .where(KeyDeleteTemporaryTableDao.Properties.Pdev_id.eq(Account.create().getBindDevice().getPdevId())
                        , KeyDeleteTemporaryTableDao.Properties.Update_flag.eq(1)
                        , KeyDeleteTemporaryTableDao.Properties.Adev_id.eq(Account.create().getBindDevice().key_adev_id()))
                .unique();
        // With no match the new row is inserted. Otherwise the found row is given the new row
        // through setKeyTemporaryTable and written back with update, so its existing identity is
        // kept.
        if (unique == null) {
            keyDeleteTemporaryTableDao.save(keyTable);
        }else {
            unique.setKeyTemporaryTable(keyTable);
            keyDeleteTemporaryTableDao.update(unique);
        }
    }

    /**
     * Reads the account on every call, so the key name must already be stored on the bound device
     * before requestFingerIndex runs.
     */
    private String getFingerIndexData() {
        Account account = Account.create();
        RequestDispatchFingerBean body = new RequestDispatchFingerBean(
                account.getToken(),
                account.getBindDevice().getPdevId(),
                account.getBindDevice().keyName());

        return body.toJsonData(body);
    }
}
