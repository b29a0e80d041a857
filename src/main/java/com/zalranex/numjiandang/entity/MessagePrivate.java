/*
 * Private message record stored in the "MessagePrivate" table through afinal's sqlite annotations
 * with an int id key. It keeps sender and member ids, member username, nickname, type, content,
 * time and request as strings, plus an int isSend and two booleans.
 */
package com.zalranex.numjiandang.entity;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * Table name is fixed here and not taken from later class renames.
 */
@Table(name = "MessagePrivate")
public class MessagePrivate {
    /**
     * Primary key column "id"; 0 on a fresh instance until the storage layer assigns it.
     */
    @Id(column = "id")
    private int id;
    private String from_id;
    private String member_id;
    private String member_username;
    private String nickName;
    private String msg_type;
    private String msg_content;
    private String msg_time;
    private String msg_request;
    /**
     * Defaults apply to each new instance: isSend starts at 1, timeIsView at true and isRead at
     * false until a setter changes them.
     */
    private int isSend = 1;
    private boolean timeIsView = true;
    private boolean isRead = false;

    public String getFrom_id() {
        return from_id;
    }

    public void setFrom_id(String from_id) {
        this.from_id = from_id;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public void setMember_username(String member_username) {
        this.member_username = member_username;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }

    public String getMsg_content() {
        return msg_content;
    }

    public void setMsg_content(String msg_content) {
        this.msg_content = msg_content;
    }

    public String getMsg_time() {
        return msg_time;
    }

    public void setMsg_time(String msg_time) {
        this.msg_time = msg_time;
    }

    public String getMsg_request() {
        return msg_request;
    }

    public void setMsg_request(String msg_request) {
        this.msg_request = msg_request;
    }

    public int getIsSend() {
        return isSend;
    }

    public void setIsSend(int isSend) {
        this.isSend = isSend;
    }

    public boolean isTimeIsView() {
        return timeIsView;
    }

    public void setTimeIsView(boolean timeIsView) {
        this.timeIsView = timeIsView;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }
}
