/*
 * Holds a contact's work_unit, title and tel as strings, each readable and writable.
 */
package com.zalranex.numjiandang.entity;

public class RetContact {
    private String work_unit;
    private String title;
    private String tel;

    public String getWork_unit() {
        return work_unit;
    }

    public void setWork_unit(String work_unit) {
        this.work_unit = work_unit;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
