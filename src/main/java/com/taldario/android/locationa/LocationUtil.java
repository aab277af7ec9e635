/*
 * Coordinate helpers: parse a latitude/longitude pair from text, reverse geocode a pair into a
 * MyLocation through the Google Maps geocoding service, and estimate the distance between two
 * points.
 */
package com.taldario.android.locationa;

import java.util.HashMap;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

public class LocationUtil {
	/**
	 * 从字符串中解析经纬度，返回 {经度, 纬度}，找不到时返回null
	 * 
	 * @param strGPS
	 * @return
	 */
	public double[] getLatLng(String strGPS) {
		double[] latlng = null;
		int nStart = strGPS.indexOf("latitude");
		int nEnd = strGPS.indexOf("longitude");
		if (nStart != -1 && nEnd != -1) {
			// Assumes text like "latitude":31.2,"longitude":121.5, where 10 skips the key plus two
			// characters and 2 drops two before longitude, giving "31.2". The 11 then gives
			// "121.5" up to the next comma, which must exist.
			String sLat = strGPS.substring(nStart + 10, nEnd - 2);
			nStart = nEnd;
			nEnd = strGPS.indexOf(",", nStart);
			String sLon = strGPS.substring(nStart + 11, nEnd);
			latlng = new double[2];
			latlng[0] = Double.valueOf(sLon).doubleValue();
			latlng[1] = Double.valueOf(sLat).doubleValue();
		}
		return latlng; 
	}
	
	/**
	 * 返回 谷歌地址
	 * @param latitude
	 * @param longitude
	 * @return
	 */
	public static MyLocation geocodeAddr(String latitude,String longitude){
		MyLocation locAddr = null;
		String url ="http://maps.google.com/maps/api/geocode/json?latlng=%s,%s&sensor=true&language=zh_CN";
		url = String.format(url, latitude,longitude);
		try {
			new HttpRequestProxy();
			String sJson = HttpRequestProxy.doPost(url, new HashMap<String,String>(),"UTF-8");
			if(sJson!=null){
				//替换\r\n ;
				sJson=sJson.replaceAll("\r\n", "");
			}
			ObjectMapper mp = new ObjectMapper();
			// Unknown JSON fields are ignored, so only properties declared by
			// GoogleMapAPILocationHolder are bound.
			mp.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,false);
			GoogleMapAPILocationHolder holder =mp.readValue(sJson, GoogleMapAPILocationHolder.class);
			locAddr = holder.extractMyLocation();
		} catch (Exception e) {
			// Any request or parsing failure is printed and null is returned.
			e.printStackTrace();
		}
		return locAddr;
	}
	/**
	 * 获取真实距离
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @return
	 */
	public static double getDistance(double x1, double y1, double x2, double y2) {
		double jl_wd = 111712.69150641056;
		double jl_jd = 102834.74258026089;
		// Scales each difference by its own constant and takes the hypotenuse: x differing by
		// 0.001 with equal y gives about 111.71.
		double a = Math.abs((x1 - x2) * jl_wd);
		double b = Math.abs((y1 - y2) * jl_jd);
		return Math.sqrt(a * a + b * b);

	}
	
	
}
