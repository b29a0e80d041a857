/*
 * Item passed between screens as the "RETDANGXUN" Intent extra, hence Serializable. It carries id,
 * title, description, update_time, content, download, savename, filename, three boolean flags and
 * a sysTit string. ActivityListContentCommentBase uses id and savename; ActivityWebViewBase uses
 * title and content.
 */
package com.zalranex.numjiandang.entity;

import java.io.Serializable;

public class RetDangxun implements Serializable {
    private String id;
    private String title;
    private String description;
    private String update_time;
    /**
     * ActivityWebViewBase passes this through MyHttpClient.url to get the page address.
     */
    private String content;
    private String download;
    /**
     * Used for the image file-ending check and appended to the image download path in the comment
     * detail screen; a null value there makes the check throw.
     */
    private String savename;
    private String filename;
    /**
     * The three flags default to false on a new instance until set.
     */
    private boolean ismeeting;
    private boolean zhengqiu;
    private boolean news;
    /**
     * Only a setter exists, so no code shown reads it back.
     */
    private String sysTit;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public String getSavename() {
        return savename;
    }

    public void setSavename(String savename) {
        this.savename = savename;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public boolean isIsmeeting() {
        return ismeeting;
    }

    public void setIsmeeting(boolean ismeeting) {
        this.ismeeting = ismeeting;
    }

    public boolean isZhengqiu() {
        return zhengqiu;
    }

    public void setZhengqiu(boolean zhengqiu) {
        this.zhengqiu = zhengqiu;
    }

    public boolean isNews() {
        return news;
    }

    public void setNews(boolean news) {
        this.news = news;
    }

    public void setSysTit(String sysTit) {
        this.sysTit = sysTit;
    }
}
