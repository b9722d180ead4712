/*
 * Carries one key-enable record as a mutable bean: a Long id, pdev_id, kindex, adev_id, owner,
 * status, an int update_flag and two long time values. Values arrive through the full constructor,
 * the batch setter setEnableKey, or per-field setters, and leave through the getters; nothing is
 * checked or derived. Unlike BindTable, kindex is held as an int rather than a String.
 */
package com.cydevex.woniuguanjia.sqlite;

public class KeyEnableTemporaryTable {
    /**
     * Boxed Long, so it is null unless the full constructor or setId supplies it.
     */
    private Long id;
    private int update_flag;
    private String pdev_id;
    private int kindex;
    private String adev_id;
    private String owner;
    private String status;
    /**
     * Primitive longs read as 0 when never set, not null, so an unset time cannot be told apart
     * from a stored 0.
     */
    private long update_time;
    private long expired_timestamps;


    /**
     * Sets every field, including id; expired_timestamps is the last argument, after update_time.
     */
    public KeyEnableTemporaryTable(Long id, int update_flag, String pdev_id, int kindex, String adev_id,
                         String owner, String status, long update_time, long expired_timestamps) {
        this.id = id;
        this.update_flag = update_flag;
        this.pdev_id = pdev_id;
        this.kindex = kindex;
        this.adev_id = adev_id;
        this.owner = owner;
        this.status = status;
        this.update_time = update_time;
        this.expired_timestamps = expired_timestamps;

    }

    /**
     * Leaves id and the strings null and every numeric field 0.
     */
    public KeyEnableTemporaryTable() {

    }

    /**
     * Overwrites every field except id, so a reused object keeps its id. Its order differs from
     * the constructor: status comes second, and expired_timestamps precedes update_time, so
     * swapping those two long arguments still compiles.
     */
    public void setEnableKey(String pdev_id, String status, String owner, int update_flag, int kindex, String adev_id,
                       long expired_timestamps, long update_time) {
        this.pdev_id = pdev_id;
        this.kindex = kindex;
        this.adev_id = adev_id;
        this.owner = owner;
        this.update_flag = update_flag;
        this.expired_timestamps = expired_timestamps;
        this.update_time = update_time;
        this.status = status;
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getUpdate_flag() {
        return update_flag;
    }

    public void setUpdate_flag(int update_flag) {
        this.update_flag = update_flag;
    }

    public String getPdev_id() {
        return pdev_id;
    }

    public void setPdev_id(String pdev_id) {
        this.pdev_id = pdev_id;
    }

    public int getKindex() {
        return kindex;
    }

    public void setKindex(int kindex) {
        this.kindex = kindex;
    }

    public String getAdev_id() {
        return adev_id;
    }

    public void setAdev_id(String adev_id) {
        this.adev_id = adev_id;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public long getExpired_timestamps() {
        return expired_timestamps;
    }

    public void setExpired_timestamps(long expired_timestamps) {
        this.expired_timestamps = expired_timestamps;
    }
}
