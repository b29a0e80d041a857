/*
 * One comment as parsed from the comment_list response: author username and nickname, content,
 * create_time and an ava string.
 */
package com.zalranex.numjiandang.entity;

public class RetComment {
    private String username;
    private String nickname;
    private String content;
    private String create_time;
    /**
     * Kept as the raw string from the response; no formatting is applied here.
     */
    private String ava;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getAva() {
        return ava;
    }

    public void setAva(String ava) {
        this.ava = ava;
    }
}
