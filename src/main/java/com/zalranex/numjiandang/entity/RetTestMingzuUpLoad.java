/*
 * Carries three string values, document_id, pid and anawer, with plain getters and setters. anawer
 * is set to null explicitly; the other two are null by default.
 */
package com.zalranex.numjiandang.entity;

public class RetTestMingzuUpLoad {

	private String document_id;
	private String pid;
	private String anawer = null;
	public String getDocument_id() {
		return document_id;
	}

	public void setDocument_id(String document_id) {
		this.document_id = document_id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getAnawer() {
		return anawer;
	}

	public void setAnawer(String anawer) {
		this.anawer = anawer;
	}

}
