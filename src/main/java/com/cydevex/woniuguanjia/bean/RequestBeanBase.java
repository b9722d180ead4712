/*
 * Base request envelope for the request beans. Field initialisers fill in device id, platform,
 * model, OS release, app version and ssid when each object is built. The subclass supplies a
 * protocol code, and converter() places an encrypted body string into the envelope before the
 * whole envelope is serialised to JSON with Gson.
 */
package com.cydevex.woniuguanjia.bean;

import android.os.Build;

import com.cydevex.woniuguanjia.utils.CoreUtils;

import jake.yang.core.library.utils.preferences.CoreSP;

/**
 * Description : 请求参数的bean基类
 */
@SuppressWarnings("WeakerAccess")
public class RequestBeanBase<M extends RequestBeanBase> extends RequestGsonBase<M> {

    /**
     * These initialisers run at construction, so each new request reads the serial number, OS
     * values, app version and stored ssid afresh.
     */
    private String device_id = CoreUtils.getPhoneSerialNumber();
    private String device_type = "Android";
    private String device_model = Build.MODEL;
    private String device_version = android.os.Build.VERSION.RELEASE;
    private String secret_key = "secret_key";
    private String client_version = CoreUtils.getAppVersion();
    /**
     * Uses the ssid saved in preferences when one exists and falls back to the phone serial number
     * otherwise. The stored value is read twice and cast to String.
     */
    private String ssid = CoreSP.create().value("ssid") != null ? (String) CoreSP.create().value("ssid") : CoreUtils.getPhoneSerialNumber();

    /**
     * Public and filled by converter(); it holds encrypted text as a plain string, not a nested
     * JSON object.
     */
    public String body;
    private String protocol;

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public String getDevice_model() {
        return device_model;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public String getDevice_version() {
        return device_version;
    }

    public void setDevice_version(String device_version) {
        this.device_version = device_version;
    }

    public String getSecret_key() {
        return secret_key;
    }

    public void setSecret_key(String secret_key) {
        this.secret_key = secret_key;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getClient_version() {
        return client_version;
    }

    public void setClient_version(String client_version) {
        this.client_version = client_version;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    /**
     * This is the only constructor, so every subclass must pass a protocol code to it.
     */
    public RequestBeanBase(String protocol) {
        this.protocol = protocol;
    }

    /**
     * Order matters: the body is encrypted and assigned first, then the envelope, including that
     * string, is serialised. The transient Gson field is left out of the JSON. baseRequest is
     * changed in place, and the method returns the JSON text.
     */
    public static <T extends RequestBodyBaseBean, M extends RequestBeanBase> String converter(T bodyBaseBean, M baseRequest) {
        baseRequest.body = bodyBaseBean.toSecurityData(bodyBaseBean);
        String request = baseRequest.toJsonData(baseRequest);
        return request;
    }

}
