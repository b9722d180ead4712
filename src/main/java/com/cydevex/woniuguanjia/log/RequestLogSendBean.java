/*
 * Request body for one operation record. The constructor copies the token and bound-device details
 * from Account and takes the event fields from its arguments, and DeviceLog serialises it through
 * toJsonData.
 */
package com.cydevex.woniuguanjia.log;

import com.cydevex.woniuguanjia.api.bean.RequestBase;
import com.cydevex.woniuguanjia.utils.Account;

public class RequestLogSendBean extends RequestBase<RequestLogSendBean> {

    public String token;
    public String pdev_id;
    public String pdev_name;
    public String pdev_category;
    public String adev_id;
    public String operator_id;
    public int kindex;
    public String pdev_mac;
    public int operator_type;
    public String event_desc;//'事件描述',
    public int event_type;
    public String create_by;
    public String createtime;

    public RequestLogSendBean(int operatorType, int event_type, String event_type_desc, String create_id, String create_by, String createtime) {

        Account account = Account.create();
        token = account.getToken();
        pdev_id = account.getBindDevice().pdev_id;
        pdev_name = account.getBindDevice().mBindName;
        pdev_category = account.getBindDevice().mCategory;
        // adev_id is always sent as an empty string.
        adev_id = "";

        operator_id = create_id;
        // 取件码开锁时以操作人ID作为 kindex
        kindex = (operatorType == 4 ? Integer.parseInt(create_id) : account.getBindDevice().mKindex);
        pdev_mac = account.getBindDevice().mBindMac;

        this.operator_type = operatorType;
        this.event_desc = event_type_desc;
        this.event_type = event_type;
        this.create_by = create_by;
        this.createtime = createtime;
    }

}
