/*
 * Holds process-wide state shared by the filter menus: the city that each cached list was built
 * for, the cached pick-list structures, which menu was last tapped, and the text and url that the
 * food and coupon menus last returned. Every field is public and static, so any class can read or
 * reset it.
 */
package com.taldario.ddlife.dateconfig;

import android.util.SparseArray;

import java.util.Map;

public class ShaixuanData {
	public static String cityno = "";// 全城美食的城市
	public static String nearcityno = "";// 周边美食的
	public static String localcityno = "";// 当前所在城市
	public static SparseArray<Object> dataAreaArray = null;// 美食当前城市分区
	public static Map dataLifeArray = null;// 生活当前城市分区
	public static SparseArray<Object> neardataLifeArray = null;// 周边美食城市分区
	public static SparseArray<Object> localdataCouponArray = null;// 代金券当前城市分区
	public static Map localdataAreaArray = null;// poi分区
	/**
	 * Starts at 1, which selects a menu before any tap.
	 */
	public static int isHere = 1;// 标记点击的菜单
	public static String disTv1 = "";// 美食上次返回的text
	public static String disTv2 = "";// 美食上次返回的text
	public static String disTv3 = "";// 美食上次返回的text
	public static String disUrl = "";// 美食上次返回的url
	public static String CouponTv1 = "";// 代金券事件上次返回的text
	public static String CouponTv2 = "";// 代金券类型上次返回的text
	public static String CouponTv3 = "";// 代金券上次返回的text

	public static String CouponUrl = "";// 代金券上次返回的url
}
