package com.cydevex.woniuguanjia.api.bean.get;

import com.cydevex.woniuguanjia.api.bean.ResponseBase;

import java.util.ArrayList;

/**
 * Reply listing the devices in a community, each with its name, category, owner, MAC, community
 * and firmware fields.
 */
public class ResponseGetCommunityDeviceBean extends ResponseBase {
    public ArrayList<CommunityDevice> pdev_list;

    public static class CommunityDevice {


        /**
         * Device ids are kept as strings here, unlike the integer ids used for communities and
         * buildings.
         */
        public String id;
        public String name;
        public String category;
        public String owner;
        public String create_time;
        public String mac;
        public String community;
        public String firmware;
    }
}
