/*
 * Wraps one weatherinfo object in a field of the same name, with a plain getter and setter.
 */
package com.zalranex.numjiandang.entity;

public class Weather {
	private weatherinfo weatherinfo;

	public weatherinfo getWeatherinfo() {
		return weatherinfo;
	}

	public void setWeatherinfo(weatherinfo weatherinfo) {
		this.weatherinfo = weatherinfo;
	}
	
}
