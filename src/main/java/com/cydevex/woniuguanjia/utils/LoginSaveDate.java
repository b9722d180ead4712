/*
 * Stores a handed-over login in three places, in order: the Account object, the CoreSP entry for
 * the last signed-in phone, and the USER_TABLE row in that phone's database. Any exception becomes
 * a FAIL result, and steps that already ran are not undone.
 */
package com.cydevex.woniuguanjia.utils;

import com.cydevex.woniuguanjia.greendao.UserTableDao;
import com.cydevex.woniuguanjia.sqlite.UserTable;
import com.cydevex.woniuguanjia.sqlite.db.SQLiteDaoFactory;
import com.google.gson.JsonObject;

import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.preferences.CoreSP;

/**
 * Saves a login the host app hands over (SmartLockModule) as LoginPresenter saves a successful
 * login, without asking the server.
 */
public class LoginSaveDate {

    /**
     * Returns {"result": "SUCCESS"} when the login is saved, otherwise {"result": "FAIL",
     * "message": ...}.
     */
    public static JsonObject saveLoginDate(String token, String phone, String password, long tokenTimestamps) {
        JsonObject result = new JsonObject();
        try {
            Account.create().saveLogin(phone, password, token, tokenTimestamps);

            //保存上次登陆账号
            CoreSP.create().put("user_signout", phone);

            //保存数据到数据库
            saveToken(token, phone, password, tokenTimestamps);
            CoreLogger.e("保存数据到数据库");

            result.addProperty("result", "SUCCESS");
        } catch (Exception e) {
            CoreLogger.e("保存登录信息失败：" + e);
            result.addProperty("result", "FAIL");
            result.addProperty("message", "保存登录信息失败！");
        }
        return result;
    }

    //将登陆的用户令牌保存到数据库
    private static void saveToken(String token, String phone, String password, long tokenTimestamps) {
        // The DAO comes from the session chosen by phone, so the lookup and write happen in that
        // account's database.
        UserTableDao dao = SQLiteDaoFactory.create().getDaoSession(phone).getUserTableDao();
        // unique() returns null when no row matches and throws if more than one row has this
        // phone.
        UserTable userTable = dao.queryBuilder().where(UserTableDao.Properties.Phone.eq(phone)).unique();
        if (userTable != null) {
            userTable.setPhone(phone);
            userTable.setToken(token);
            userTable.setPassword(password);
            // Nickname is set to the phone number here and in the insert below.
            userTable.setNickname(phone);
            userTable.setTimestamp(tokenTimestamps);
            dao.update(userTable);
        } else {
            dao.insertOrReplace(new UserTable(phone, token, password, phone, tokenTimestamps));
        }
    }
}
