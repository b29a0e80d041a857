/*
 * Record stored in the "FriendAsk" table through afinal's sqlite annotations, keyed by an int id
 * column. It holds the asking and asked user names, profile fields such as nickname, avatar, sex,
 * signature and birth date parts, a time string and a friend flag. sex, signature and the birth
 * fields are stored as strings, not numbers or dates.
 */
package com.zalranex.numjiandang.entity;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * Table name is fixed here; renaming the class does not rename the table.
 */
@Table(name = "FriendAsk")
public class FriendAsk {
    /**
     * Primary key column "id"; the int starts at 0 on a new instance until set by the storage
     * layer.
     */
    @Id(column = "id")
    private int id;
    private String username;
    private String friendName;
    private String nickName;
    private String avatar;
    private String sex;
    private String signature;
    private String birthyear;
    private String birthmonth;
    private String birthday;
    private String friengTime;
    /**
     * Defaults to false on a new instance.
     */
    private boolean friend;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFriendName() {
        return friendName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setBirthyear(String birthyear) {
        this.birthyear = birthyear;
    }

    public void setBirthmonth(String birthmonth) {
        this.birthmonth = birthmonth;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getFriengTime() {
        return friengTime;
    }

    public boolean isFriend() {
        return friend;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }
}
