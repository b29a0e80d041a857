/*
 * Serializable message record with the same fields, defaults and setter behaviour as
 * MessagePrivateContactproson, mapped by afinal to its own SQLite table
 * MessagePrivateContactproson2 with msg_id as the primary key in column MSG_ID. Only
 * setMsg_content changes its input; every other setter stores the value as given. A new instance
 * starts unread, with an empty avatar string, isSend 1, time shown and single chat.
 */
package com.zalranex.numjiandang.entity;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "MessagePrivateContactproson2")
public class MessagePrivateContactproson2 implements Serializable{
	private String member_id;
	private String member_username;
	private String msg_content;
	private String msg_type;
	private String msg_time;
	private String msg_title;
	private String msg_request;
	private String msg_view;
	private String nickName;
	private String from_id;
	private String ava = "";//头像图片
	private boolean isRead = false;//是否已读
	private int isSend = 1;//发送状态
	private boolean timeIsView = true;//是否显示时间
	private boolean MultiChat = false;//默认为false,表示单聊 
	/**
	 * uid starts as null rather than an empty string, so readers must check it before use.
	 */
	private String uid = null;
	private int myzhibu = 1;
	/**
	 * afinal treats this int as the row key; it reads 0 until it is set.
	 */
	@Id(column = "MSG_ID")
	private int msg_id;

	



	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getMember_username() {
		return member_username;
	}

	public void setMember_username(String member_username) {
		this.member_username = member_username;
	}

	public String getMsg_content() {
		return msg_content;
	}

	/**
	 * Text longer than 21 characters keeps its first 20 plus "...": a 30-character string is
	 * stored as 23 characters, and one of exactly 21 is kept whole. Null passes through unchanged.
	 */
	public void setMsg_content(String msg_content) {
		if(msg_content!=null){
			if(msg_content.length() >21){
				this.msg_content = msg_content.substring(0, 20)+"...";
			}else{
				this.msg_content = msg_content;
			}
		}else{
			this.msg_content = msg_content;
		}
		
		
	}

	public String getMsg_type() {
		return msg_type;
	}

	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
	}

	public String getMsg_time() {
		return msg_time;
	}

	public void setMsg_time(String msg_time) {
		this.msg_time = msg_time;
	}

	public String getMsg_title() {
		return msg_title;
	}

	public void setMsg_title(String msg_title) {
		this.msg_title = msg_title;
	}

	public String getMsg_request() {
		return msg_request;
	}

	public void setMsg_request(String msg_request) {
		this.msg_request = msg_request;
	}

	public String getMsg_view() {
		return msg_view;
	}

	public void setMsg_view(String msg_view) {
		this.msg_view = msg_view;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getFrom_id() {
		return from_id;
	}

	public void setFrom_id(String from_id) {
		this.from_id = from_id;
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

	public String getAva() {
		return ava;
	}

	public void setAva(String ava) {
		this.ava = ava;
	}

	public boolean isMultiChat() {
		return MultiChat;
	}

	/**
	 * The parameter name differs from the field only in case, so no this is needed for the
	 * assignment.
	 */
	public void setMultiChat(boolean multiChat) {
		MultiChat = multiChat;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	

	public int getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(int msg_id) {
		this.msg_id = msg_id;
	}

	public int getMyzhibu() {
		return myzhibu;
	}

	public void setMyzhibu(int myzhibu) {
		this.myzhibu = myzhibu;
	}

	
}
