/*
 * Common reply fields shared by server responses; isSuccess treats an error_code of zero as
 * success.
 */
package com.cydevex.woniuguanjia.api.bean;

public class ResponseBase extends ResponseGsonBaseBean {
    public int error_code;
    public String error_string;
    public String api_version;
    public String token;
    public long token_timestamps;

    public boolean isSuccess(){
        return error_code == 0;
    }

}
