package com.cydevex.woniuguanjia.api.bean.check;

import com.cydevex.woniuguanjia.api.bean.ResponseBase;

/**
 *  响应客户
 */

public class ResponseCheckDeviceNameBean extends ResponseBase {

}
