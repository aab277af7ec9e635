/*
 * Helpers for a null-or-empty test, whole-year age from a birthday, and metres shown as m or km.
 */
package com.taldario.framework.util;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

/**
 * 字符串工具
 */
public class StrUtil {

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 由生日算出周岁,如 "25"
	 */
	public static String getDateTOAge(Date birthday) {
		Calendar now = Calendar.getInstance();
		Calendar birth = Calendar.getInstance();
		birth.setTime(birthday);
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		// One year less when this year's birthday is still ahead: born 20 May, checked 10 May
		// gives one less.
		if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
				&& now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return String.valueOf(age);
	}

	/**
	 * 距离(米)显示: 1000米以内为 "520m",以上为 "1.5km"
	 */
	public static String getDistance(String metres) {
		int distances;
		try {
			distances = (int) Double.parseDouble(metres);
		} catch (Exception e) {
			// Text that is not a number is returned unchanged.
			return metres;
		}
		double temp = 0;
		String s = "";
		if (distances <= 1000) {
			s = distances + "m";
		} else {
			// Scale 3 reads the metres as kilometres: 1549 becomes 1.549, rounded half up to 1.5.
			BigDecimal bd = BigDecimal.valueOf(distances, 3);
			bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
			temp = bd.doubleValue();
			s = temp + "km";
		}
		return s;
	}
}
