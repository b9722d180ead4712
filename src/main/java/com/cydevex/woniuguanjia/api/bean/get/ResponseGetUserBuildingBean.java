package com.cydevex.woniuguanjia.api.bean.get;

import com.cydevex.woniuguanjia.api.bean.ResponseBase;

import java.util.ArrayList;

/**
 * Reply listing the user's devices together with their building, entrance, floor and door.
 */
public class ResponseGetUserBuildingBean  extends ResponseBase {
    /**
     * AuthorizationDevicePresenter passes this list to networkBuildingSuccess when isSuccess
     * holds.
     */
    public ArrayList<Pdev> pdev_list;

    public static class Pdev {
        public String pdev_id ;
        public String pdev_name ;
        public String pdev_category ;
        public int building_id ;
        public String building_name ;
        public String pdev_mac;
        public String entrance;
        public String floor;
        public String door;
    }
}
