/*
 * Request holding a token, a device id and a new admin phone number, each set once by the
 * constructor.
 */
package com.cydevex.woniuguanjia.api.bean.move;

import com.cydevex.woniuguanjia.api.bean.RequestBase;

public class RequestMoveAdminBean extends RequestBase<RequestMoveAdminBean> {

    private String token;           // 请求用户的token。
    private String pdev_id; // 设备id号。
    private String new_admin_phone; // 新管理员登录名，手机号。

    /**
     * All three parameters are Strings, so arguments passed in the wrong order still compile.
     */
    public RequestMoveAdminBean(String token,String pdev_id,String new_admin_phone){
        this.token = token;
        this.pdev_id = pdev_id;
        this.new_admin_phone = new_admin_phone;
    }
}
