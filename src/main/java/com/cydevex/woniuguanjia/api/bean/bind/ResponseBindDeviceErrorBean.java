package com.cydevex.woniuguanjia.api.bean.bind;

import com.cydevex.woniuguanjia.api.bean.ResponseBase;

/**
 *  响应客户
 */

public class ResponseBindDeviceErrorBean extends ResponseBase {

}
