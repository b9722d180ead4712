package com.cydevex.woniuguanjia.api.bean.community;

import com.cydevex.woniuguanjia.api.bean.ResponseBase;

/**
 *  响应客户
 */

public class ResponseUserAddCommunityBean extends ResponseBase {

}
