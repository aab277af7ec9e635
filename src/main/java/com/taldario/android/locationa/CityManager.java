/*
 * Looks up cities in the saved city list, either the one nearest a coordinate or the one whose
 * name begins a given string. Both lookups walk the map built by getCityList, which is empty when
 * nothing is saved or the saved data has no city_list map. With an empty map the nearest-city
 * lookup returns null and the name lookup returns -1.
 */
package com.taldario.android.locationa;

import android.content.Context;

import com.taldario.ddlife.Preferences;
import com.taldario.ddlife.dateconfig.DateConfigure;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.framework.util.DdUtil;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * 在已保存的城市列表中按坐标或名称查城市。<br>
 * 城市列表是 city_config 接口的回复，DateConfigure.getCityListConfig 把它存在 "city_data" 中：
 * infoMap.city_list 以城市号为键，每个城市有 cityname 和城市中心的 x（经度）、y（纬度）。
 */
public class CityManager {

	/**
	 * 离坐标最近的城市
	 * 
	 * @return {城市号, 城市名}；城市列表没有坐标时返回null
	 */
	public static String[] getCityByCoord(Context context, double lat, double lng) {
		String[] city = null;
		// Starts at the largest double, so the first city that parses always becomes the first
		// candidate.
		double min = Double.MAX_VALUE;
		for (Map.Entry<String, Map> entry : getCityList(context).entrySet()) {
			Map c = entry.getValue();
			try {
				// A missing x becomes the string "null", and parseDouble throws on it, so that
				// city is skipped by the catch below.
				double x = Double.parseDouble(String.valueOf(c.get("x")));
				double y = Double.parseDouble(String.valueOf(c.get("y")));
				// The caller's latitude and longitude are paired with the city's y and x, in that
				// order.
				double distance = LocationUtil.getDistance(lat, lng, y, x);
				// Strictly smaller, so on a tie the city met first in map order is kept.
				if (distance < min) {
					min = distance;
					city = new String[] { entry.getKey(), String.valueOf(c.get("cityname")) };
				}
			} catch (NumberFormatException e) {
				// 没有坐标的城市不参与比较
			}
		}
		return city;
	}

	/**
	 * 名称（或以城市名开头的地址）对应的城市号，没有时返回-1
	 */
	public static Integer getCityNo(String name, Context context) {
		if (name != null) {
			for (Map.Entry<String, Map> entry : getCityList(context).entrySet()) {
				Object cityname = entry.getValue().get("cityname");
				// Prefix match in map order: "北京市海淀区" matches a city named "北京", and the first
				// city that matches wins.
				if (cityname != null && name.startsWith(cityname.toString())) {
					// The map key is the city number as a string, parsed here into an Integer.
					return Integer.valueOf(entry.getKey());
				}
			}
		}
		return -1;
	}

	private static Map<String, Map> getCityList(Context context) {
		// The saved preference is parsed as a generic reply; city_list is read only when it is a
		// Map.
		CommonBeanResult<HashMap> rs = DateConfigure.getJsonHelp(
				DdUtil.readPreferences(context, Preferences.CITY_DATAVER),
				new TypeReference<CommonBeanResult<HashMap>>() {
				});
		if (rs != null && rs.getInfoMap() != null && rs.getInfoMap().get("city_list") instanceof Map) {
			return (Map<String, Map>) rs.getInfoMap().get("city_list");
		}
		return new HashMap<String, Map>();
	}
}
