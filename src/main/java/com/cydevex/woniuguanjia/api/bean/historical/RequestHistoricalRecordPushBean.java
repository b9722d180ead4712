/*
 * Request body for reporting one history record: the token plus the record's device, creator, time
 * and event text, with the event type, key index and operator type as numbers.
 */
package com.cydevex.woniuguanjia.api.bean.historical;

import com.cydevex.woniuguanjia.api.bean.RequestBase;

/**
 * 上报历史记录的实体类
 */
public class RequestHistoricalRecordPushBean extends RequestBase<RequestHistoricalRecordPushBean> {
    /**
     * token :
     */

    private String token;

    private String adev_id;
    private String create_by;
    private String createtime;
    private String event;
    private int event_type;
    private int kindex;
    private int operator_type;
    private String pdev_category;
    private String pdev_id;
    private String pdev_mac;
    private String pdev_name;
}
