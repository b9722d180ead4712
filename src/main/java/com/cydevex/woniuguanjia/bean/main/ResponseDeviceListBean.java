/*
 * Response shape for a device list: a Body carrying two lists of device records, one kind with
 * community fields and one without, all values held as strings.
 */
package com.cydevex.woniuguanjia.bean.main;

import com.cydevex.woniuguanjia.bean.ResponseBaseBean;

import java.util.ArrayList;

public class ResponseDeviceListBean extends ResponseBaseBean {

    /**
     * Same string fields as MensuoInfo plus community_id and community_name; these fields are
     * package-private, so only code in this package can read them directly.
     */
    public static class CommunityInfo {
        String aes_code;
        String bind_id;
        String community_id;
        String community_name;
        String create_time;
        String device_id;
        String device_mac;
        String device_name;
        String device_secret_key;
        String device_type;
        String device_uuid;
        String expire_time;
        String system_version;
        String user_index;
        String user_privilege;
        String user_type;

    }

    public static class MensuoInfo {
        public String aes_code;
        public String bind_id;
        public String create_time;
        public String device_id;
        public String device_mac;
        public String device_name;
        public String device_secret_key;
        public String device_type;
        public String device_uuid;
        public String expire_time;
        public String system_version;
        public String user_index;
        public String user_privilege;
        public String user_type;

    }

    /**
     * Both lists start empty rather than null, so code walking a Body whose lists were never
     * filled sees zero entries.
     */
    public static class Body {
        public ArrayList<MensuoInfo> mensuo_info = new ArrayList<>();
        public ArrayList<CommunityInfo> community_info = new ArrayList<>();
    }

}
