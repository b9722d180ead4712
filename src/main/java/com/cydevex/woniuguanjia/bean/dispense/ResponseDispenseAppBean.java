/*
 * Response bean for app key dispensing; Body gives the user index, create time and bind id as
 * strings.
 */
package com.cydevex.woniuguanjia.bean.dispense;

import com.cydevex.woniuguanjia.bean.ResponseBaseBean;

public class ResponseDispenseAppBean extends ResponseBaseBean {

    public static class Body {
        /**
         * user_index : 分发给的人得到全部keys后的第几位（0开始）
         * create_time : 服务器收到及处理请求的时间
         * bind_id : 第N次 分享给别人
         */

        public String user_index;
        public String create_time;
        public String bind_id;


    }
}
