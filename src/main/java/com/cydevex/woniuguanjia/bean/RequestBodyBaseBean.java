/*
 * Base for request bodies: it serialises a body to JSON with Gson, then encrypts that text with
 * DESede through CoreUtils.
 */
package com.cydevex.woniuguanjia.bean;

import com.cydevex.woniuguanjia.utils.CoreUtils;
import com.google.gson.Gson;

/**
 * Description : 请求参数body的bean基类
 */

public abstract class RequestBodyBaseBean<T extends RequestBodyBaseBean> {

    /**
     * Transient, so Gson leaves it out of the serialised body.
     */
    private transient Gson mGson = new Gson();

    /**
     * 获取加密过的body
     * @param body 请求body
     * @return 加密后的body
     */
    public String toSecurityData(T body){
        String data =  mGson.toJson(body);
        return CoreUtils.encrypt(data,"REPLACE_WITH_DESEDE_KEY!","DESede");
    }

}
