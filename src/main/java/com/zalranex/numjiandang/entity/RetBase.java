/*
 * Common server response envelope: status, info and a data string; callers treat status "1" as
 * success and parse data again as an object or array.
 */
package com.zalranex.numjiandang.entity;

public class RetBase {
    private String status;
    private String info;
    private String data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
