/*
 * Download record persisted through the afinal ORM. @Table names its table, @Id marks the int key
 * column, and the three strings are its other fields.
 */
package com.zalranex.numjiandang.entity;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "RetMyDowmLoad")
public class RetMyDowmLoad {
    @Id(column = "id")
    private int id;
    private String username;
    private String fireName;
    private String fireSaveName;

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFireName() {
        return fireName;
    }

    public void setFireName(String fireName) {
        this.fireName = fireName;
    }

    public String getFireSaveName() {
        return fireSaveName;
    }

    public void setFireSaveName(String fireSaveName) {
        this.fireSaveName = fireSaveName;
    }
}
