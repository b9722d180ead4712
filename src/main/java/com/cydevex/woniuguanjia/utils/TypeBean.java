package com.cydevex.woniuguanjia.utils;

/**
 * One option of the bottom wheel picker (Util.alertBottomWheelOption): the wheel shows the name,
 * the id is data of the caller (a server id, or just a number).
 */
public class TypeBean {

    private int mId;
    private String mName;
    private String mAddress;

    public TypeBean(int id, String name) {
        mId = id;
        mName = name;
    }

    /**
     * A community option keeps its address as well.
     */
    public TypeBean(int id, String name, String address) {
        this(id, name);
        mAddress = address;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
