/*
 * Common response fields parsed from JSON with Gson, plus helpers that decrypt the body with
 * DESede and classify the result code.
 */
package com.cydevex.woniuguanjia.bean;

import com.cydevex.woniuguanjia.utils.CoreUtils;
import com.google.gson.Gson;

public class ResponseBaseBean {

    public String protocol;
    public String rs_code,rs_str;
    public String ssid;
    public String server_time;
    public String body;
    public String bodyMap;
    public String secret_key;

    public static <T> T toBean(String body, Class<T> responseBaseBeanClass){
        return new Gson().fromJson(body,responseBaseBeanClass);
    }


    public String toDecrypt(){
        return CoreUtils.decrypt(true,body,"REPLACE_WITH_DESEDE_KEY!","DESede");
    }

    /**
     * Only the exact code REQ10000 counts as success; a null rs_code gives false.
     */
    public boolean isSuccess(){
        return "REQ10000".equals(rs_code);
    }

    /**
     * Either of two user codes means a login is required.
     */
    public boolean isLogin(){
        return "USR10101".equals(rs_code) || "USR10102".equals(rs_code);
    }

}
