package com.cydevex.woniuguanjia.sqlite;

import com.cydevex.woniuguanjia.api.bean.get.ResponseGetKeyBean;
import com.cydevex.woniuguanjia.utils.Account;
import com.cydevex.woniuguanjia.utils.CoreUtils;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * 本地钥匙表
 */
@Entity
public class KeyTable {

    @Id(autoincrement = true)
    private Long id;                                  //自增
    private int update_flag;                          //更新标记
    private String pdev_id;                           //设备Id
    private int kindex;                               //钥匙索引
    private String adev_id;                           //钥匙Id

    private String owner;                             //所有者
    private String status;                            //钥匙状态
    private long update_time;                         //更新时间
    private long timer;                               //有效时间

    public KeyTable(int flag, ResponseGetKeyBean.Key key) {
        this.update_flag = flag;
        this.pdev_id = Account.create().getBindDevice().getPdevId();
        this.adev_id = key.adev_id;

        this.kindex = key.kindex;
        this.adev_id = key.adev_id;
        this.owner = key.owner;
        this.status = key.status;

        this.update_time = CoreUtils.getTimeStamp(key.update_time);
        this.timer = key.expired_timestamps;
    }

    public void setKeyTable(KeyTable key) {
        this.update_flag = key.update_flag;
        this.pdev_id = key.pdev_id;

        this.kindex = key.kindex;
        this.adev_id = key.adev_id;
        this.owner = key.owner;
        this.status = key.status;

        this.update_time = key.update_time;
        this.timer = key.timer;
    }

    @Generated(hash = 1498717367)
    public KeyTable(int update_flag, String pdev_id, int kindex, String adev_id,
                    String owner, String status, long update_time, long timer) {
        this.update_flag = update_flag;
        this.pdev_id = pdev_id;
        this.kindex = kindex;
        this.adev_id = adev_id;
        this.owner = owner;
        this.status = status;
        this.update_time = update_time;
        this.timer = timer;
    }

    @Generated(hash = 1010860043)
    public KeyTable(Long id, int update_flag, String pdev_id, int kindex,
                    String adev_id, String owner, String status, long update_time, long timer) {
        this.id = id;
        this.update_flag = update_flag;
        this.pdev_id = pdev_id;
        this.kindex = kindex;
        this.adev_id = adev_id;
        this.owner = owner;
        this.status = status;
        this.update_time = update_time;
        this.timer = timer;
    }

    @Generated(hash = 2109733842)
    public KeyTable() {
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

    public long getTimer() {
        return timer;
    }

    public void setTimer(long timer) {
        this.timer = timer;
    }

    public void setKeyTable(int flag, String pdev_id, ResponseGetKeyBean.Key key) {
        this.pdev_id = pdev_id;

        this.kindex = key.kindex;
        this.adev_id = key.adev_id;
        this.owner = key.owner;

        this.update_flag = flag;
        this.status = key.status;
        this.timer = key.expired_timestamps;
        this.update_time = CoreUtils.getTimeStamp(key.update_time);
    }
}
