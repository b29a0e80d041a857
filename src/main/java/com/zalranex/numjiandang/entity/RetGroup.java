/*
 * Holds one group as plain strings (id, pid and group) plus its list of RetUser members, each read
 * and written through an unchecked getter and setter.
 */
package com.zalranex.numjiandang.entity;

import java.util.List;

public class RetGroup {
    private String id;
    private String pid;
    private String group;
    private List<RetUser> user;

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

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public List<RetUser> getUser() {
        return user;
    }

    /**
     * The list is kept as passed in, not copied, so later changes to it show through getUser.
     */
    public void setUser(List<RetUser> user) {
        this.user = user;
    }
}
