/*
 * Plain bean of seven strings: id, pid, content and four fields named aa to dd. Each value is kept
 * and returned exactly as set, null included, with nothing here parsing, checking or converting
 * it.
 */
package com.zalranex.numjiandang.entity;

public class RetMinZhuPingCe {
    private String id;
    private String pid;
    private String content;
    /**
     * aa through dd share one pattern: a private String with a plain getter and setter, defaulting
     * to null.
     */
    private String aa;
    private String bb;
    private String cc;
    private String dd;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAa() {
        return aa;
    }

    public void setAa(String aa) {
        this.aa = aa;
    }

    public String getBb() {
        return bb;
    }

    public void setBb(String bb) {
        this.bb = bb;
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public String getDd() {
        return dd;
    }

    public void setDd(String dd) {
        this.dd = dd;
    }
}
