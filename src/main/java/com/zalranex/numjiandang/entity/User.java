/*
 * Profile bean of seven strings: avatar, nickName, sex, signature and a birth date split over
 * three fields, each stored and returned as given.
 */
package com.zalranex.numjiandang.entity;

public class User {
    private String avatar;
    private String nickName;
    private String sex;
    private String signature;
    /**
     * Year, month and day are separate strings with no parsing or range check, so a month such as
     * "13" is accepted, and nothing here combines them into a date.
     */
    private String birthyear;
    private String birthmonth;
    private String birthday;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSex() {
        return sex;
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

    public String getBirthyear() {
        return birthyear;
    }

    public void setBirthyear(String birthyear) {
        this.birthyear = birthyear;
    }

    public String getBirthmonth() {
        return birthmonth;
    }

    public void setBirthmonth(String birthmonth) {
        this.birthmonth = birthmonth;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
