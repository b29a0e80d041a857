/*
 * Plain data holder for a title, a url and an update_time string, each with a getter and a setter.
 */
package com.zalranex.numjiandang.entity;

public class DaoHang {
    private String title;
    private String url;
    private String update_time;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }
}
