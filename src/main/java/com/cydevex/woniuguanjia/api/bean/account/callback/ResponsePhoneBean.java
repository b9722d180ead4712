package com.cydevex.woniuguanjia.api.bean.account.callback;

/**
 * Answer of the phone-number upload after login: {"code": 200, "ret": {"token": "..."}}.
 */
public class ResponsePhoneBean {

    private int code;
    private RetBean ret;

    public int getCode() {
        return code;
    }

    public RetBean getRet() {
        return ret;
    }

    public static class RetBean {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
