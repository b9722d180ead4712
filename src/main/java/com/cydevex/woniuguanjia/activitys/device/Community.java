/*
 * Plain mutable holder for a community's name, its id and a dkey string, all public fields.
 */
package com.cydevex.woniuguanjia.activitys.device;

/**
 * 小区类
 */
public class Community {

    public String communityName;
    public String communityId;
    public String dkey;

    /**
     * Stores the arguments unchanged, with no null or format checks.
     */
    public Community(String communityName, String communityId, String dkey) {
        this.communityName = communityName;
        this.communityId = communityId;
        this.dkey = dkey;
    }

}
