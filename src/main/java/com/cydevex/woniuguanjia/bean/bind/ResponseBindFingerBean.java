/*
 * Response to a fingerprint bind. Body gives the fingerprint's index, its creation time and the
 * device it is bound to, all as strings.
 */
package com.cydevex.woniuguanjia.bean.bind;

import com.cydevex.woniuguanjia.bean.ResponseBaseBean;

public class ResponseBindFingerBean extends ResponseBaseBean {

    public static class Body {
        public String user_index;//指纹的 id index
        public String create_time;//该指纹创建时间
        public String bind_id;//该指纹绑定的同级设备的唯一标识
    }
}
