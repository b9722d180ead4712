/*
 * Builds operation records and posts them as JSON to the history endpoint. Both public sendLog
 * overloads end in getRawTypeJson. It turns category and event into an event code and description,
 * picks phone or hardware as creator from the operator type, and wraps it all in a
 * RequestLogSendBean filled from Account's bound device. network then posts it.
 */
package com.cydevex.woniuguanjia.log;

import com.cydevex.woniuguanjia.utils.Account;
import com.cydevex.woniuguanjia.utils.Constant;
import com.cydevex.woniuguanjia.utils.CoreUtils;

import jake.yang.core.library.net.callback.ISuccess;
import jake.yang.core.library.net.okhttp.CoreOkHttpClient;
import jake.yang.core.library.utils.log.CoreLogger;

public class DeviceLog {

    public static void sendLog(int event_type, int status, String operator_id, String operator_name) {
        CoreLogger.e("记录时间operatorType=" + event_type);
        CoreLogger.e("记录时间operatorFlag=" + operator_id);
        CoreLogger.e("记录时间event=" + status);
        // Only status 1 is reported, always as category 0, event 1, so event code 1 and "开锁成功".
        // Any other status only logs. For event_type 4 the id goes through parseInt, so "007" is
        // sent as "7", and a non-numeric id throws NumberFormatException.
        if (status == 1) {
            sendLog(0, 1, event_type, event_type == 4 ? String.valueOf(Integer.parseInt(operator_id)) : operator_id, operator_name);
        }
    }

    /**
     * 上报操作记录
     */
    private static void sendLog(int category, int event, int type, String operator_id, String operator_name) {
        CoreLogger.e("sendLog category=" + category + ", event=" + event + ", type=" + type);
        network(getRawTypeJson(category, event, type, operator_id, operator_name));
    }

    public static void sendLog(int category, int event) {
        // Type is 1 for an admin and 6 otherwise, and both give creator "phone". The phone number
        // is the operator id, and the current time string goes in as operator_name.
        CoreLogger.e("sendLog category=" + category + ", event=" + event + ", type=" + (Account.create().getBindDevice().mIsAdmin ? 1 : 6));
        network(getRawTypeJson(category, event, Account.create().getBindDevice().mIsAdmin ? 1 : 6, Account.create().getPhone(), CoreUtils.toTimeStr()));
    }

    private static void network(String rawTypeJson) {
        // Only the success response is logged, and nothing else uses the result.
        CoreOkHttpClient
                .create()
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        CoreLogger.e("请求记录返回结果=" + response);
                    }
                })
                .rawTypeJson(rawTypeJson)
                .url(Constant.HISTORICAL_RECORDS_PUSH)
                .build()
                .post();
    }

    private static String getRawTypeJson(int category, int event, int type, String operator_id, String operator_name) {
        // Arguments are positional: operator_id becomes the bean's create_id and operator_name
        // becomes its createtime.
        RequestLogSendBean bean = new RequestLogSendBean(getOperatorType(type), getEventType(category, event), getEventTypeDesc(category, event), operator_id, getCreateName(type), operator_name);
        return bean.toJsonData(bean);
    }

    /**
     * 类型 2~5 由硬件创建，其余由手机创建
     */
    private static String getCreateName(int type) {
        String createName = "phone";
        switch (type) {
            case 2:
            case 3:
            case 4:
            case 5:
                createName = "hardware";
                break;
        }
        return createName;
    }

    /**
     * 开锁失败返回 8，其余返回 1
     */
    private static int getEventType(int category, int event) {
        int event_type = 1;
        if (category == 0) {
            if (event == 1) {
            } else if (event == 0) {
                event_type = 8;
            }
        }
        return event_type;
    }

    /**
     * 事件描述：1 开锁成功  0 开锁失败
     */
    private static String getEventTypeDesc(int category, int event) {
        String event_type_desc = "";
        // Any category other than 0 gives an empty description.
        if (category == 0) {
            if (event == 1) {
                event_type_desc = "开锁成功";
            } else if (event == 0) {
                event_type_desc = "开锁失败";
            }
        }
        return event_type_desc;
    }

    private static int getOperatorType(int operatorType) {
        // Returns the type unchanged.
        return operatorType;
    }
}
