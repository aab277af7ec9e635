/*
 * Static helpers that turn coordinates or place identifiers into a two-element double array by
 * calling server URLs held in string resources. getRealXY sends lng and lat and returns the array
 * from a JSON response mapped to RealXY. getLatLngByPoi queries by pid when one is given, and
 * otherwise delegates to getLatLng, which funnels into getLatLng2 with px/py and a city id chosen
 * from preferences. The two latlng paths subtract the same fixed offset from the returned x and y.
 * Null comes back when a request gives no body, when px or py is null in getLatLng2, or when
 * parsing throws JSONException.
 */
package com.taldario.framework.map;

import android.content.SharedPreferences;
import android.util.Log;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.Preferences;
import com.taldario.ddlife.entity.RealXY;
import com.taldario.framework.activity.BaseActivity;
import com.taldario.framework.net.JsonHelper;
import com.taldario.framework.net.NetUtil;

import java.net.ConnectException;

import org.codehaus.jackson.type.TypeReference;
import org.json.JSONException;
import org.json.JSONObject;

public class MapUtil {

	public static int TYPE_ONLY_GOOGLE = 1;

	public static int TYPE_GOOGLE_TALDARIO = 2;

	public static int TYPE_GOOGLE_POI = 3;

	/**
	 * 获得地址的真实经纬度
	 * 
	 * @param activity
	 * @param lng
	 * @param lat
	 * @throws Exception
	 */
	public static double[] getRealXY(BaseActivity activity, double lng,
			double lat) throws Exception {
		// The endpoint comes from the realxy resource; longitude is sent as x and latitude as y.
		String xy = activity.getResources().getString(R.string.realxy);
		String urlstr = xy + "?x=" + lng + "&y=" + lat;
		String json = NetUtil.getSourceByGET(activity, urlstr);
		JsonHelper<RealXY> jsonHelper = new JsonHelper<RealXY>();
		TypeReference<RealXY> tr = new TypeReference<RealXY>() {
		};
		// The array is returned as the server sends it, with no offset applied, unlike the latlng
		// paths.
		RealXY realXY = jsonHelper.fromJsonByJskonType(json, tr);
		double[] result = realXY.getResult();
		return result;
	}

	/**
	 * 从POI点获得经纬度
	 * 
	 * @param activity
	 * @param cityname
	 * @param address
	 * @param mapID
	 * @param pid
	 * @throws ConnectException
	 */
	public static double[] getLatLngByPoi(BaseActivity activity,
			String cityname, String address, String mapID, String pid,
			String style, boolean isLocal) throws ConnectException {
		double[] latLng = null;
		// In the pid path this array only supplies x=0 and y=0 to the request.
		double[] glatLng = { 0, 0 };

		activity.getSharedPreferences("taldario_life", 0);

		try {

			// pid不为空
			if (null != pid && !"".equals(pid)) {
				String latlngurl = activity
						.getResources()
						.getString(
								com.taldario.android.compatible.R.string.latlng);
				StringBuilder sb = new StringBuilder();
				sb.append(latlngurl);
				sb.append("?pid=" + pid);
				sb.append("&x=").append(glatLng[0]);
				sb.append("&y=").append(glatLng[1]);
				sb.append("&g_mapid=" + mapID);
				String json = NetUtil.getSourceByGET(activity, sb.toString());
				JSONObject jsonObject = null;
				// No body means no coordinates; null goes back before any parsing.
				if (json == null) {
					return null;
				}
				jsonObject = new JSONObject(json);
				JSONObject jsonObject2 = jsonObject.getJSONObject("result");
				// Both axes lose the same constant; for example, a returned x of 120.5 becomes
				// 120.378846.
				double x = jsonObject2.getDouble("x") - 0.121154;
				double y = jsonObject2.getDouble("y") - 0.121154;
				latLng = new double[2];
				latLng[0] = x;
				// The array is ordered as the server's x then y.
				latLng[1] = y;
			}
			// pid为空
			else {
				// Address is passed in the px position, with null for both py and address.
				glatLng = getLatLng(activity, cityname, address, null, null,
						isLocal);
				latLng = glatLng;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return latLng;
	}

	/**
	 * 获得经纬度
	 * 
	 * @param activity
	 * @param cityname
	 * @param px
	 * @param py
	 * @param isLocal
	 *            是否本地
	 * @throws ConnectException
	 */
	public static double[] getLatLng(BaseActivity activity, String cityname,
			String px, String py, boolean isLocal) throws ConnectException {
		// The empty address makes isNumber false, so a non-local lookup uses the currentcityid
		// preference.
		return getLatLng2(activity, cityname, px, py, isLocal, "");
	}

	/**
	 * 获得经纬度
	 * 
	 * @param activity
	 * @param cityname
	 * @param px
	 * @param py
	 * @param address
	 * @param isLocal
	 *            是否本地
	 * @throws ConnectException
	 */
	public static double[] getLatLng(BaseActivity activity, String cityname,
			String px, String py, String address, boolean isLocal)
			throws ConnectException {
		return getLatLng2(activity, cityname, px, py, isLocal, address);
	}

	/**
	 * 获得经纬度
	 * 
	 * @param activity
	 * @param cityname
	 * @param px
	 * @param py
	 * @param address
	 * @param isLocal
	 *            是否本地
	 * @throws ConnectException
	 */
	public static double[] getLatLng2(BaseActivity activity, String cityname,
			String px, String py, boolean isLocal, String address)
			throws ConnectException {
		double[] latLng = null;
		SharedPreferences userPrefs = activity.getSharedPreferences(
				"taldario_life", 0);
		int currentCityID = 0;

		// City id: localcityid when local; otherwise Preferences.MYCITYID when address parses as
		// an int (for example "1024"), else currentcityid. The address value itself is never sent.
		if (isLocal) {
			currentCityID = userPrefs.getInt("localcityid", 21);
		} else {
			if (isNumber(address)) {
				currentCityID = Integer.valueOf(Preferences.MYCITYID);
			} else {
				currentCityID = userPrefs.getInt("currentcityid", 21);
			}
		}

		// Without both px and py no request is made and null is returned.
		if (px != null && py != null)
		{
			String latlngurl = activity.getResources().getString(
					com.taldario.android.compatible.R.string.latlng);
			StringBuilder sb = new StringBuilder();
			sb.append(latlngurl);
			sb.append("?px=" + px);
			sb.append("&py=" + py);
			// This path always sends cmd=1 with zero x and y; the server works from px/py and the
			// city id.
			sb.append("&cmd=1&x=0");
			sb.append("&y=0");
			sb.append("&g_mapid=" + currentCityID);
			Log.w("解密坐标", sb.toString());
			String json = NetUtil.getSourceByGET(activity, sb.toString());
			if (json == null) {
				return null;
			}
			Log.w("解密坐标返回", json);
			try {
				JSONObject jsonObject = new JSONObject(json);
				JSONObject jsonObject2 = jsonObject.getJSONObject("result");
				double x = jsonObject2.getDouble("x") - 0.121154;
				double y = jsonObject2.getDouble("y") - 0.121154;
				latLng = new double[2];
				latLng[0] = x;
				latLng[1] = y;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return latLng;
	}

	/**
	 * 判断字符串是不是整数
	 */
	public static boolean isNumber(String dd) {
		// Anything Integer.valueOf rejects gives false, such as null, "", "3.5" or values beyond
		// int range; "-7" gives true.
		boolean isInt = true;
		try {
			Integer.valueOf(dd).intValue();
		} catch (NumberFormatException e) {
			e.printStackTrace();
			isInt = false;
		}
		return isInt;
	}
}
