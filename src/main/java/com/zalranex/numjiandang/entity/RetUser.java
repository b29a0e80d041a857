/*
 * Plain bean for one user row: eight strings, among them uid, nickname, ava, tel and a distance
 * kept as text, plus a boolean choose flag. Accessors store and return values unchanged, with no
 * parsing or validation.
 */
package com.zalranex.numjiandang.entity;

public class RetUser {
    private String uid;
    private String username;
    private String nickname;
    private String ava;
    private String signature;
    private String sex;
    private String tel;
    /**
     * Distance is held as a String, so a caller that sorts or compares by it has to parse it
     * first; no numeric form is kept here.
     */
    private String distance;
    /**
     * Starts false and, as a primitive, can never be null; the isChoose getter name lets bean
     * tools read it as property choose.
     */
    private boolean choose;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAva() {
        return ava;
    }

    public void setAva(String ava) {
        this.ava = ava;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
