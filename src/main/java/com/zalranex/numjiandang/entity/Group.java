/*
 * Holds a group's id and group_name; Serializable so instances can travel in Intent extras or
 * Bundles.
 */
package com.zalranex.numjiandang.entity;

import java.io.Serializable;

public class Group implements Serializable {
    private String id;
    private String group_name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }
}
