/*
 * Bean holding a city number and its name.
 */
package com.taldario.ddlife.entity;

/**
 * 一个开通的城市：城市号与城市名
 */
public class CityData {
	private int cityno;
	private String cityname;

	public int getCityno() {
		return cityno;
	}

	public void setCityno(int cityno) {
		this.cityno = cityno;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}
}
