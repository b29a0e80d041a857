/*
 * Bean carrying a single text field, content, through its getter and setter.
 */
package com.zalranex.numjiandang.entity;

public class RetWeather {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
