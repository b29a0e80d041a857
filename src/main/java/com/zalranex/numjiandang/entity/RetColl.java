/*
 * Holds a document_id, a title and an addtime string, each with a getter and a setter.
 */
package com.zalranex.numjiandang.entity;

public class RetColl {
    private String document_id;
    private String title;
    private String addtime;

    public String getDocument_id() {
        return document_id;
    }

    public void setDocument_id(String document_id) {
        this.document_id = document_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }
}
