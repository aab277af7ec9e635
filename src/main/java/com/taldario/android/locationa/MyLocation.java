/*
 * Holds one location result: raw and real coordinates, address parts, and the source device and
 * task. Doubles default to 0.0 and strings to null until set.
 */
package com.taldario.android.locationa;

/**
 * 一次定位的结果：定位坐标、真实（纠偏后）坐标与地址
 */
public class MyLocation {
	/**
	 * Coordinates as the device reported them.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Corrected coordinates; they equal the raw ones when the source is already corrected, as in
	 * the three-argument constructor.
	 */
	private double realLatitude;
	private double realLongitude;
	/**
	 * Identifies the request this result answers, so that listeners can match it.
	 */
	private int taskId;
	private String deviceName;
	private String realAddress;
	private String city;
	private String province;
	private String district;
	private String street;
	private String streetNo;
	/**
	 * Milliseconds since the epoch; it stays 0 until setGenerateTime is called unless the
	 * three-argument constructor was used.
	 */
	private long generateTime;

	/**
	 * Used by code that fills fields one by one, such as the geocode extraction; generateTime
	 * stays 0 here.
	 */
	public MyLocation() {
	}

	/**
	 * 定位坐标已是真实坐标时使用，真实经纬度取同样的值
	 * 
	 * @param latitude
	 * @param longitude
	 * @param realAddress
	 */
	public MyLocation(double latitude, double longitude, String realAddress) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.realLatitude = latitude;
		this.realLongitude = longitude;
		this.realAddress = realAddress;
		this.generateTime = System.currentTimeMillis();
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getRealLatitude() {
		return realLatitude;
	}

	public void setRealLatitude(double realLatitude) {
		this.realLatitude = realLatitude;
	}

	public double getRealLongitude() {
		return realLongitude;
	}

	public void setRealLongitude(double realLongitude) {
		this.realLongitude = realLongitude;
	}

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getRealAddress() {
		return realAddress;
	}

	public void setRealAddress(String realAddress) {
		this.realAddress = realAddress;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getStreetNo() {
		return streetNo;
	}

	public void setStreetNo(String streetNo) {
		this.streetNo = streetNo;
	}

	public void setGenerateTime(long generateTime) {
		this.generateTime = generateTime;
	}
}
