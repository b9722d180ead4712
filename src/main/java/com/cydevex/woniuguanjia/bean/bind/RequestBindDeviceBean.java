/*
 * Request envelope for binding a device. It carries a fixed service code by default, or one the
 * caller gives. The nested Body holds the fields sent with it: location, user, device identity,
 * key material and system details.
 */
package com.cydevex.woniuguanjia.bean.bind;

import com.cydevex.woniuguanjia.bean.RequestBeanBase;
import com.cydevex.woniuguanjia.bean.RequestBodyBaseBean;

public class RequestBindDeviceBean extends RequestBeanBase<RequestBindDeviceBean> {

    public RequestBindDeviceBean() {
        super("200024");
    }

    public RequestBindDeviceBean(String code) {
        super(code);
    }

    public static class Body extends RequestBodyBaseBean<Body> {

        /**
         * The location fields are package-private and not set by the constructor, so they stay
         * null unless code in this package assigns them.
         */
        String community_id;
        String building_id;
        String floor_id;
        String apartment_id;
        String latitude;
        String longitude;

        String user_id;
        String device_mac;
        String device_name;
        String aes_code;
        String system_version;
        String device_type;

        /**
         * Sets only the user and device fields; every location field is left unset.
         */
        public Body(String userId,
                    String deviceMac,
                    String deviceName,
                    String aesCode,
                    String systemVersion,
                    String deviceType) {
            this.user_id = userId;
            this.device_mac = deviceMac;
            this.device_name = deviceName;
            this.aes_code = aesCode;
            this.system_version = systemVersion;
            this.device_type = deviceType;
        }
    }
}
