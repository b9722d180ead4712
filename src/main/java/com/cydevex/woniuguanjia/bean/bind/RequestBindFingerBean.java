/*
 * Request envelope for binding a fingerprint to a device. It uses its own fixed service code
 * unless the caller gives another. Body holds the user id, the device's pdev id and vendor id, and
 * the fingerprint's name.
 */
package com.cydevex.woniuguanjia.bean.bind;

import com.cydevex.woniuguanjia.bean.RequestBeanBase;
import com.cydevex.woniuguanjia.bean.RequestBodyBaseBean;

public class RequestBindFingerBean extends RequestBeanBase<RequestBindFingerBean> {

    /**
     * The default code differs from the device-bind request's, which keeps the two requests apart
     * on the server.
     */
    public RequestBindFingerBean() {
        super("200033");
    }

    public RequestBindFingerBean(String code) {
        super(code);
    }

    public static class Body extends RequestBodyBaseBean<Body> {

        public String user_id;//用户的唯一标识
        public String bind_id;//设备的唯一标识 pdev_id
        public String device_id;//设备厂商的标识号
        public String fingerprint_name;//指纹名字

        public Body(String userId,
                    String bindId,
                    String deviceId,
                    String fingerprintName) {
            user_id = userId;
            bind_id = bindId;
            device_id = deviceId;
            fingerprint_name = fingerprintName;
        }
    }
}
