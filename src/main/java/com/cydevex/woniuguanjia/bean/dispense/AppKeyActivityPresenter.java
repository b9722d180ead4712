/*
 * Sends a request to distribute an app key for the bound device to a phone number, and reports the
 * outcome to AppKeyActivity. request() stores the owner name on Account's bound device and builds
 * a RequestDispatchKeyBean from the account token, the device's pdevId and the user's input. It
 * then posts the bean as JSON: success goes to response(), and network failure tells the view the
 * connection failed. response() parses the reply and lets the view intercept the error code first.
 * On success it stores the returned key on the bound device before calling networkOver.
 */
package com.cydevex.woniuguanjia.bean.dispense;

import com.cydevex.woniuguanjia.activitys.bind.app.AppKeyActivity;
import com.cydevex.woniuguanjia.api.bean.dispatch.RequestDispatchKeyBean;
import com.cydevex.woniuguanjia.api.bean.dispatch.ResponseDispatchKeyBean;
import com.cydevex.woniuguanjia.bean.base.BasePresenter;
import com.cydevex.woniuguanjia.greendao.KeyTableDao;
import com.cydevex.woniuguanjia.sqlite.KeyTable;
import com.cydevex.woniuguanjia.sqlite.db.SQLiteDaoFactory;
import com.cydevex.woniuguanjia.utils.Account;
import com.cydevex.woniuguanjia.utils.Constant;
import com.cydevex.woniuguanjia.utils.CoreUtils;

import jake.yang.core.library.net.callback.IFailure;
import jake.yang.core.library.net.callback.ISuccess;
import jake.yang.core.library.net.okhttp.CoreOkHttpClient;
import jake.yang.core.library.utils.log.CoreLogger;

//分发app钥匙
public class AppKeyActivityPresenter extends BasePresenter<AppKeyActivity> {


    public AppKeyActivityPresenter(AppKeyActivity view) {
        super(view);
    }

    @Override
    public void onDestroy() {

    }

    /**
     * 验证手机号码是否合法
     */
    public boolean checkPhone(String phone) {
        return CoreUtils.checkPhone(phone);
    }

    /**
     * 验证名称是否合法
     */
    public boolean checkName(String name) {
        return CoreUtils.checkName(name);
    }


    //分发密匙
    public void request(String phoneNumber, String name, int expiryDate) {
        // The name is written to the bound device before the request is sent, so it stays set even
        // when the request later fails.
        Account.create().getBindDevice().setBindAppKeyOwnerName(name);

        // getDispatchKeyData runs twice, once for this log and once for the body, and each call
        // reads the token and pdevId from Account again.
        CoreLogger.e("分发app钥匙请求数据：" + getDispatchKeyData(phoneNumber, name, expiryDate));
        CoreOkHttpClient.create()
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String data) {
                        response(data);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // The view may already be released when the failure arrives, so it is
                        // checked before use.
                        if (getView() != null) {
                            getView().networkOver(false, "网络连接失败，请检查网络！");
                        }
                    }
                })
                .url(Constant.DISPATCH_KEY_URL)
                .rawTypeJson(getDispatchKeyData(phoneNumber, name, expiryDate))
                .build()
                .post();

    }


    private String getDispatchKeyData(String phoneNumber, String name, int expiryDate) {
        // The literal "phone" is passed right after the phone number, and expiryDate goes in
        // unchanged as an int.
        RequestDispatchKeyBean requestDispatchKeyBean = new RequestDispatchKeyBean(Account.create().getToken(), Account.create().getBindDevice().getPdevId(), phoneNumber, "phone", name, expiryDate);
        return requestDispatchKeyBean.toJsonData(requestDispatchKeyBean);
    }

    private void response(String data) {
        CoreLogger.e("分发app钥匙响应数据：" + data);
        // Nothing is parsed once the presenter is destroyed or the view is gone, so no result
        // reaches a closed screen.
        if (isDestroy() || getView() == null) return;
        ResponseDispatchKeyBean responseDispatchKeyBean = ResponseDispatchKeyBean.toBean(data, ResponseDispatchKeyBean.class);

        // When loginPage returns true for this error code, the reply is dropped and networkOver is
        // not called.
        if (getView().loginPage(responseDispatchKeyBean.error_code)) {
            return;
        }
        if (responseDispatchKeyBean.isSuccess()) {
            // Only a successful reply is stored on the bound device, and it is stored before the
            // view is told.
            Account.create().getBindDevice().setBindAppKey(responseDispatchKeyBean);

            getView().networkOver(true, responseDispatchKeyBean.error_string);

        } else {
            getView().networkOver(false, responseDispatchKeyBean.error_string);
        }
    }

    //存入数据库
    private void saveDatabase(final KeyTable keyTable) {
        KeyTableDao keyTableDao = SQLiteDaoFactory.create().getKeyTableDao();
        KeyTable key = keyTableDao.queryBuilder().where(KeyTableDao.Properties.Pdev_id.eq(Account.create().getBindDevice().getPdevId()), KeyTableDao.Properties.Update_flag.eq(2), KeyTableDao.Properties.Kindex.eq(Account.create().getBindDevice().keyIndex())).unique();
        if (key == null) {
            keyTableDao.insertOrReplace(keyTable);
        } else {
            key.setKeyTable(keyTable);
            keyTableDao.update(key);
        }
    }

}
