package com.cydevex.woniuguanjia.api.bean.account;

import com.cydevex.woniuguanjia.api.bean.ResponseBase;

/**
 * 登录服务器返回数据的封装类
 */

public class ResponseLoginBean extends ResponseBase {

  //成功必给参数
  public String phone;


}
