/*
 * Request body for pulling one device's history records: a token, a device id, and start and end
 * times, all kept as strings.
 */
package com.cydevex.woniuguanjia.api.bean.historical;

import com.cydevex.woniuguanjia.api.bean.RequestBase;

/**
 * 请求历史记录的实体类
 */
public class RequestHistoricalRecordPullBean extends RequestBase<RequestHistoricalRecordPullBean> {
    /**
     * token :
     * pdev_id :
     * starttime :
     * endttime :
     */

    private String token;
    private String pdev_id;
    private String starttime;
    private String endttime;

}
