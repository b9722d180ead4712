/*
 * Request holding only a token, assigned once by the constructor and passed as its own RequestBase
 * type argument.
 */
package com.cydevex.woniuguanjia.api.bean.login;

import com.cydevex.woniuguanjia.api.bean.RequestBase;

public class RequestSignOutBean extends RequestBase<RequestSignOutBean>{

    private String token;

    public RequestSignOutBean(String token){
        this.token = token;
    }
}
