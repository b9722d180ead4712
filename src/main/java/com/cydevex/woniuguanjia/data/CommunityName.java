/*
 * Wraps a community name with a position index that stays -1 until a caller assigns one.
 */
package com.cydevex.woniuguanjia.data;

/**
 * 社区名称
 */

public class CommunityName {
    /**
     * 小区名称
     */
    public String mName;
    /**
     * 索引  默认为-1
     */
    public int mPosition = -1;


    public CommunityName(String value) {
        this.mName = value;
    }
}
