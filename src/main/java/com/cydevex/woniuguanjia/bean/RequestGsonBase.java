/*
 * Gives request beans toJsonData, which serialises the passed bean with a per-instance, transient
 * Gson.
 */
package com.cydevex.woniuguanjia.bean;

import com.google.gson.Gson;

/**
 * Description : 请求参数的bean基类
 */
@SuppressWarnings("WeakerAccess")
public class RequestGsonBase<M extends RequestGsonBase> {

    private transient Gson mGson = new Gson();

    public String toJsonData(M baseRequest){
        return mGson.toJson(baseRequest);
    }

}
