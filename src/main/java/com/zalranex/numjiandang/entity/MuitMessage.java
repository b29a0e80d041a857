/*
 * Holds one message as five strings: time, content, type, sender nickname and uid.
 */
package com.zalranex.numjiandang.entity;

public class MuitMessage {
    private String time;
    private String content;
    private String type;
    private String fromNick;
    private String uid;

    /**
     * Leaves all fields null, so reflection-based creation can build an instance before setters
     * fill it.
     */
    public MuitMessage() {
    }

    /**
     * All five parameters are Strings, so passing them in another order compiles but stores wrong
     * values; the order is time, content, type, fromNick, uid.
     */
    public MuitMessage(String time, String content, String type, String fromNick, String uid) {
        this.time = time;
        this.content = content;
        this.type = type;
        this.fromNick = fromNick;
        this.uid = uid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFromNick() {
        return fromNick;
    }

    public void setFromNick(String fromNick) {
        this.fromNick = fromNick;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
