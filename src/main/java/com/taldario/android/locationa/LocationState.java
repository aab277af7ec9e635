/*
 * Integer status codes: 1 locating, 2 success, -1 failure.
 */
package com.taldario.android.locationa;

/**
 * 数据定位状态
 */
public class LocationState{
	public static final int LOCATING=1;
	public static final int LOCATION_SUCCESS=2;
	public static final int LOCATION_FAILURE=-1;
}
