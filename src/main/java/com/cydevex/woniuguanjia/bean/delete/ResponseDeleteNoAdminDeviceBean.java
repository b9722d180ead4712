package com.cydevex.woniuguanjia.bean.delete;

import com.cydevex.woniuguanjia.bean.ResponseBaseBean;

/**
 * <pre>
 * 非管理员删除设备响应ResponseBaseBean
 * <pre/>
 */

public class ResponseDeleteNoAdminDeviceBean extends ResponseBaseBean {
}
