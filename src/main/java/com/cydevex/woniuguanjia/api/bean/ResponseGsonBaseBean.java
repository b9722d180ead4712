package com.cydevex.woniuguanjia.api.bean;

import com.google.gson.Gson;

/**
 * 请求报文解析基类
 */

public class ResponseGsonBaseBean {
    /**
     * 将响应报文的json字符串转换对应的Bean(此处是网络请求的基本类型，比如登录的时候就是LoginResponseBean)
     *
     * @param data   服务器返回的json数据
     * @param tClass 目标类
     * @param <T>    目标类型
     * @return 目标类对象
     */
    public static <T> T toBean(String data, Class<T> tClass) {
        final Gson gson = new Gson();
        return gson.fromJson(data, tClass);
    }
}
