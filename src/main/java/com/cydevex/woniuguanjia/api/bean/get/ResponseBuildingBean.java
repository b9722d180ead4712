package com.cydevex.woniuguanjia.api.bean.get;

import com.cydevex.woniuguanjia.api.bean.ResponseBase;

import java.util.ArrayList;

/**
 * Building list for one community, parsed by CommunityPresenter.responseBuilding.
 */
public class ResponseBuildingBean extends ResponseBase {


    public int community_id;
    public String community_name;
    /**
     * Passed to the view together with building_list in one networkBuildingSuccess call.
     */
    public int virtual_building_id;
    public ArrayList<BuildingInfo> building_list;

    /**
     * One building, with the entrance, floor and door labels it offers, all as strings.
     */
    public static class BuildingInfo {

        public int id;
        public String name;
        public String category;
        public ArrayList<String> entrances;
        public ArrayList<String> floors;
        public ArrayList<String> doors;
    }

    /**
     * Grouped units, floors and doors labels, all as string lists.
     */
    public static class ExtraDataBean {

        public ArrayList<String> units;
        public ArrayList<String> floors;
        public ArrayList<String> doors;
    }
}
