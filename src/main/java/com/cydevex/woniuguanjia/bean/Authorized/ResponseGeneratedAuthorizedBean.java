/*
 * Response bean that adds a nested body type, holding one temporary code string, to the base
 * response.
 */
package com.cydevex.woniuguanjia.bean.Authorized;

import com.cydevex.woniuguanjia.bean.ResponseBaseBean;

/**
 * 生成授权响应报文Bean
 */

public class ResponseGeneratedAuthorizedBean extends ResponseBaseBean {

    /**
     * Static, so a body can be created without an outer bean instance.
     */
    static class Body{
        String temporary_authorization_code; /*该设备产生的临时授权码*/
    }
}
