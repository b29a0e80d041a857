/*
 * Pairs the string fields errcode and msgtype with a single RetWeather held in text. Each has a
 * plain getter and setter, and all three start null.
 */
package com.zalranex.numjiandang.entity;

public class RetWeatherBase {
	private String errcode;
	private String msgtype;
	private RetWeather text;
	public String getErrcode() {
		return errcode;
	}
	public void setErrcode(String errcode) {
		this.errcode = errcode;
	}
	public String getMsgtype() {
		return msgtype;
	}
	public void setMsgtype(String msgtype) {
		this.msgtype = msgtype;
	}
	
	public RetWeather getText() {
		return text;
	}
	public void setText(RetWeather text) {
		this.text = text;
	}
	
	

}
