package com.cydevex.woniuguanjia.sqlite;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

/**
 * 设备版本表，每个mac一条
 */
@Entity
public class VersionTable {

    @Id(autoincrement = true)
    private Long id;                                //自增
    @Unique
    private String mac;                             //设备mac地址
    private String hd;                              //硬件版本，设备名":"后面的部分
    private String lk;                              //插件版本，设备名":"前面的部分
    private String ver;                             //子版本，"Ver" + 固件号 + ".0"

    public VersionTable(Long id, String mac, String hd, String lk, String ver) {
        this.id = id;
        this.mac = mac;
        this.hd = hd;
        this.lk = lk;
        this.ver = ver;
    }

    public VersionTable() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getHd() {
        return hd;
    }

    public void setHd(String hd) {
        this.hd = hd;
    }

    public String getLk() {
        return lk;
    }

    public void setLk(String lk) {
        this.lk = lk;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    /**
     * The firmware string of the device: its name "lk:hd" and ver, joined by colons, e.g.
     * "1.0:2.0:Ver3.0". Account.setVersion() stores it and the bind request sends it as
     * pdev_firmware. It holds no comma: DeviceInfoActivity shows "--" for a firmware with a comma
     * and this table's versions otherwise.
     */
    @Override
    public String toString() {
        return lk + ":" + hd + ":" + ver;
    }
}
