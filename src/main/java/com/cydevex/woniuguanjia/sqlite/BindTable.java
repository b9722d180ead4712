/*
 * Holds one binding record as a mutable bean: a Long id plus six string values and an int
 * bindState. Values are set through either constructor or the setters and read back through the
 * getters, with no checking or logic of its own.
 */
package com.cydevex.woniuguanjia.sqlite;

public class BindTable {

    /**
     * Boxed Long, so it stays null unless the second constructor or setId supplies it.
     */
    private Long id;
    private String mac;
    private String pdev_id;
    private String mKindex;
    private String secret;
    private String dkey;
    private int bindState;//是否已绑定
    private String owner;

    /**
     * Builds a record without an id, so getId returns null until setId is called; owner is the
     * last parameter here.
     */
    public BindTable(String mac, String pdev_id, String mKindex, String secret, String dkey, int bindState, String owner) {
        this.mac = mac;
        this.pdev_id = pdev_id;
        this.mKindex = mKindex;
        this.secret = secret;
        this.dkey = dkey;
        this.bindState = bindState;
        this.owner = owner;
    }

    /**
     * Parameter order differs from the other constructor: owner comes right after mac, so callers
     * switching constructors must reorder their string arguments.
     */
    public BindTable(Long id, String mac, String owner, String pdev_id, String mKindex, String secret, String dkey, int bindState) {
        this.id = id;
        this.mac = mac;
        this.owner = owner;
        this.pdev_id = pdev_id;
        this.mKindex = mKindex;
        this.secret = secret;
        this.dkey = dkey;
        this.bindState = bindState;
    }

    /**
     * Leaves every reference field null and bindState at 0.
     */
    public BindTable() {
    }

    public String getPdev_id() {
        return pdev_id;
    }

    public void setPdev_id(String pdev_id) {
        this.pdev_id = pdev_id;
    }

    public String getMKindex() {
        return mKindex;
    }

    public void setMKindex(String mKindex) {
        this.mKindex = mKindex;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getDkey() {
        return dkey;
    }

    public void setDkey(String dkey) {
        this.dkey = dkey;
    }

    public int getBindState() {
        return bindState;
    }

    public void setBindState(int bindState) {
        this.bindState = bindState;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }
}
