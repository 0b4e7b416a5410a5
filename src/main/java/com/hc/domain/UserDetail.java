package com.hc.domain;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 用户详细信息 as the server returns it (getUserDetail), cached in the local database by uid.
 * Read with Jackson, so every property has a setter.
 */
@Table(name = "UserDetail")
public class UserDetail implements Serializable {

    @Column(name = "uid", isId = true, autoGen = false)
    private String uid; // 用户编号
    @Column(name = "nickName")
    private String nickName; // 昵称
    @Column(name = "phoneNum")
    private String phoneNum; // 手机号
    @Column(name = "headPortrait")
    private String headPortrait; // 头像URL
    @Column(name = "userType")
    private String userType; // 用户类型

    public UserDetail() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }

    public void setHeadPortrait(String headPortrait) {
        this.headPortrait = headPortrait;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
