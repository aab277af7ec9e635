/*
 * Holds a public, mutable static list of fully qualified activity class names, filled once when
 * the class loads.
 */
package com.taldario.ddlife.util;

import java.util.ArrayList;

public class lifeUtil {
	public static ArrayList<String> CanStartActivitys = new ArrayList<String>();
	static {
		CanStartActivitys.add("com.taldario.android.compatible.LogoActivity");
		CanStartActivitys.add("com.taldario.ddlife.activity.CouponDetailActivity");
	}
}
