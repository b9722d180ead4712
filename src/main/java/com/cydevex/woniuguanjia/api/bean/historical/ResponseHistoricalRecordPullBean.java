package com.cydevex.woniuguanjia.api.bean.historical;

import com.cydevex.woniuguanjia.api.bean.ResponseBase;

import java.util.List;

/**
 * Server reply to a history pull. Each entry of log_list is one HistoricalRecord.
 */
public class ResponseHistoricalRecordPullBean extends ResponseBase {

    private List<HistoricalRecord> log_list;

    /**
     * Public fields with no logic. Their meaning and allowed codes are in the field list below.
     */
    public static class HistoricalRecord {

        /**
         * adev_id :
         * create_by :
         * createtime : //历史记录创建时间
         * pdev_id :
         * pdev_category : //产品类别/门禁or门口机
         * pdev_name :
         * pdev_mac :
         * event_type :
         *      1码表盗模开门
         *      2胁迫码开门
         *      3合法码开门
         *      4手机app开门
         *      5蓝牙app开门
         *      6调模开门
         *      7按键开门
         *      8楼宇对讲
         *      9门禁卡开门
         *      10门禁卡不匹配
         *      11加班开门
         *      12健康状态异常开门
         * event : //状态	P1代表码表开门时的通讯类型， P3代表事件时间
         * kindex : //键索引（非0，是必传项）
         * operator_type : //操作人类型 0亲情密码1门禁卡2密码3管理员4管理员pin码	填键手机号
         */
        public String adev_id;
        public String create_by;
        public String createtime;
        public String pdev_id;
        public String pdev_category;
        public String pdev_name;
        public String pdev_mac;
        /**
         * Only codes 1 to 12 are documented. Treat any other value as unknown rather than as one
         * of these.
         */
        public int event_type;
        public String event;
        /**
         * kindex is documented as never 0, so a 0 here means the value was absent.
         */
        public int kindex;
        public int operator_type;
    }

}
