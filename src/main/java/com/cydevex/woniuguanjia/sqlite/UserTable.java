package com.cydevex.woniuguanjia.sqlite;

import com.cydevex.woniuguanjia.api.bean.account.ResponseLoginBean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * 账户表
 */
@Entity
public class UserTable {
    @Id
    public Long id;
    private String phone;                   //手机号码
    private String token;                   //token
    private String password;                //密码
    private String nickname;                //昵称
    private long timestamp;                 //时间戳

    public UserTable(Long id, String phone, String token, String password, String nickname, long timestamp) {
        this.id = id;
        this.phone = phone;
        this.token = token;
        this.password = password;
        this.nickname = nickname;
        this.timestamp = timestamp;
    }

    public UserTable(String phone, String token, String password, String nickname, long timestamp) {
        this.phone = phone;
        this.token = token;
        this.password = password;
        this.nickname = nickname;
        this.timestamp = timestamp;
    }

    @Generated(hash = 422671384)
    public UserTable() {
    }

    public void setUserTable(ResponseLoginBean bean, String nickname, String password) {
        this.phone = bean.phone;
        this.token = bean.token;
        this.password = password;
        this.nickname = nickname;
        this.timestamp = bean.token_timestamps;
    }

    public String getPhone() {
        return phone;
    }

    public String getToken() {
        return token;
    }

    public String getPassword() {
        return password;
    }

    public String getNickname() {
        return nickname;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
