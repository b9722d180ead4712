/*
 * Request beans share one static Gson; toJsonData serializes the bean it is given, not this, so
 * the argument's own and inherited fields become JSON.
 */
package com.cydevex.woniuguanjia.api.bean;

import com.google.gson.Gson;

/**
 * 请求报文基类
 */

public class RequestGsonBaseBean<M extends RequestGsonBaseBean> {
    /**
     * 创建一个Gson对象
     */
    private static final transient Gson mGson = new Gson();

    /**
     * 将该类转换成json字符串
     *
     * @return 最终需要发送给后台的json字符串
     */
    public String toJsonData(M bean) {
        return mGson.toJson(bean);
    }
}
