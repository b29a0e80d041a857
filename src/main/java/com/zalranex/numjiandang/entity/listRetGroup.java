/*
 * Pairs a title string tit with a list of RetGroup. The one-argument constructor sets only groups,
 * and the no-argument one leaves both fields null.
 */
package com.zalranex.numjiandang.entity;

import java.util.List;

public class listRetGroup {
	public String tit;

	public String getTit() {
		return tit;
	}

	public void setTit(String tit) {
		this.tit = tit;
	}

	public listRetGroup(List<RetGroup> groups) {
		super();
		this.groups = groups;
	}

	public listRetGroup() {
		super();
	}

	public List<RetGroup> getGroups() {
		return groups;
	}

	public void setGroups(List<RetGroup> groups) {
		this.groups = groups;
	}

	/**
	 * Public, so code can read or replace the list directly as well as through getGroups and
	 * setGroups.
	 */
	public List<RetGroup> groups;

}
