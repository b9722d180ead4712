package com.cydevex.woniuguanjia.sqlite;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * 本地钥匙删除临时表
 */
@Entity
public class KeyDeleteTemporaryTable {

    @Id(autoincrement = true)
    private Long id;                                //自增
    private int update_flag;                        //更新标记
    private String pdev_id;                         //设备Id
    private int kindex;                             //钥匙索引
    private String adev_id;                         //钥匙Id

    private String owner;                           //所有者
    private long update_time;                       //更新时间
    private long expired_timestamps;                //有效时间

    @Generated(hash = 1600597203)
    public KeyDeleteTemporaryTable(String pdev_id,
            String owner, int update_flag,
            int kindex, String adev_id, long expired_timestamps, long update_time) {
        this.pdev_id = pdev_id;
        this.kindex = kindex;
        this.adev_id = adev_id;
        this.owner = owner;
        this.update_flag = update_flag;
        this.expired_timestamps = expired_timestamps;
        this.update_time = update_time;
    }

    @Generated(hash = 1983317312)
    public KeyDeleteTemporaryTable(Long id, int update_flag, String pdev_id,
                                   int kindex, String adev_id, String owner, long update_time,
                                   long expired_timestamps) {
        this.id = id;
        this.update_flag = update_flag;
        this.pdev_id = pdev_id;
        this.kindex = kindex;
        this.adev_id = adev_id;
        this.owner = owner;
        this.update_time = update_time;
        this.expired_timestamps = expired_timestamps;
    }

    @Generated(hash = 1866243690)
    public KeyDeleteTemporaryTable() {
    }

    public void setKeyTemporaryTable(KeyDeleteTemporaryTable temporaryTable) {
        this.pdev_id = temporaryTable.pdev_id;
        this.kindex = temporaryTable.kindex;
        this.adev_id = temporaryTable.adev_id;
        this.owner = temporaryTable.owner;
        this.update_flag = temporaryTable.update_flag;
        this.expired_timestamps = temporaryTable.expired_timestamps;
        this.update_time = temporaryTable.update_time;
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

    public void setDeleteKey(String pdev_id, String owner, int update_flag, int kindex, String adev_id, long expired_timestamps, long update_time) {
        this.pdev_id = pdev_id;
        this.kindex = kindex;
        this.adev_id = adev_id;
        this.owner = owner;
        this.update_flag = update_flag;
        this.expired_timestamps = expired_timestamps;
        this.update_time = update_time;
    }
}
