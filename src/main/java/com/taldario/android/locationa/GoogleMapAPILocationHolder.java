/*
 * Binds a geocode JSON reply and converts its first result into a MyLocation. Only the fields that
 * are read are mapped here.
 */
package com.taldario.android.locationa;

import java.util.List;

/**
 * 地理编码接口（geocode/json）的回复
 */
public class GoogleMapAPILocationHolder {
	public List<Result> results;

	public static class Result {
		public String formatted_address;
		public List<AddressComponent> address_components;
		public Geometry geometry;
	}

	public static class AddressComponent {
		public String long_name;
		public List<String> types;
	}

	public static class Geometry {
		public LatLng location;
	}

	public static class LatLng {
		public double lat;
		public double lng;
	}

	/**
	 * 取第一条结果：坐标、完整地址及省、市、区、街道、门牌；无结果时返回null
	 */
	public MyLocation extractMyLocation() {
		if (results == null || results.isEmpty()) {
			return null;
		}
		Result result = results.get(0);
		MyLocation location = new MyLocation();
		location.setRealAddress(result.formatted_address);
		// The geocoded point is used for both the plain and the real coordinates; without geometry
		// all four stay 0.0.
		if (result.geometry != null && result.geometry.location != null) {
			location.setLatitude(result.geometry.location.lat);
			location.setLongitude(result.geometry.location.lng);
			location.setRealLatitude(result.geometry.location.lat);
			location.setRealLongitude(result.geometry.location.lng);
		}
		if (result.address_components != null) {
			// A component that carries several types is assigned to the first matching branch, and
			// a later component of the same type overwrites an earlier one.
			for (AddressComponent component : result.address_components) {
				if (component.types == null) {
					continue;
				}
				if (component.types.contains("administrative_area_level_1")) {
					location.setProvince(component.long_name);
				} else if (component.types.contains("locality")) {
					location.setCity(component.long_name);
				} else if (component.types.contains("sublocality")) {
					location.setDistrict(component.long_name);
				} else if (component.types.contains("route")) {
					location.setStreet(component.long_name);
				} else if (component.types.contains("street_number")) {
					location.setStreetNo(component.long_name);
				}
			}
		}
		// The result is stamped with the time it was extracted, not with any time taken from the
		// reply.
		location.setGenerateTime(System.currentTimeMillis());
		return location;
	}
}
