package com.taldario.ddlife.dateconfig;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseArray;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.Preferences;
import com.taldario.ddlife.activity.FirstChangeCityActivty;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.framework.activity.BaseActivity;
import com.taldario.framework.application.DDApplication;
import com.taldario.framework.net.JsonHelper;
import com.taldario.framework.net.NetUtil;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

public class DateConfigure {

	static DateConfigure dc;

	/**
	 * The key carries the app version, so each app version reads and writes its own cached config.
	 * For city "21" the key is "defaultjson_" + appversion + "21".
	 */
	public final static String DEFAULT_JSON = "defaultjson_"+DdUtil.appversion;

	public static String json = "";
	static String djson;
	static String djsonCity;
	public static CommonBeanResult<HashMap> rs = null;
	public static DDApplication ddApplication;

	static SparseArray<String> defalutCityDate=new SparseArray();

	static SparseArray<String> defalutCityListDate=new SparseArray();

	/**
	 * The instance and the application are captured only on the first call. Later calls return the
	 * same instance.
	 */
	public static DateConfigure init(Activity mthis) {

		if (dc == null) {
			dc = new DateConfigure();
			ddApplication = (DDApplication) mthis.getApplication();
		}
		return dc;

	}

	public static HashMap<String, Object> getBusLineCfg(Activity mthis, String mapid) {
		// 对JSON解析
		CommonBeanResult<HashMap> rs = (CommonBeanResult<HashMap>) getJsonHelp(getDefaultJson(mapid, mthis), new TypeReference<CommonBeanResult<HashMap>>() {
		});
		HashMap<String, Object> busConf = (HashMap<String, Object>) ((HashMap<String, Object>) rs.getInfoMap().get("conf_data")).get("bus_line_search_conf");
		return busConf;
	}
	
	protected static String getDefaultJsonCitylist(Activity mthis){
		// The city list fallback always uses the built-in entry for id 21, whatever the current
		// city is.
		int currentMapId = Integer.parseInt("21");
		
		if(mthis!=null){
			djsonCity = DdUtil.readPreferences(ddApplication, "city_data");
			if (djsonCity == null||"".equals(djsonCity)) {
				djsonCity = defalutCityListDate.get(currentMapId);
			} 
		}else{
			djsonCity = defalutCityListDate.get(currentMapId);
		}
		

		return djsonCity;
		
	}

	public static String getDefaultJson(String mapid, Activity mthis) {
		if(mthis!=null){
			// Before init has run there is no application object, so the preferences are read
			// through the activity instead.
			if(ddApplication==null){
				djson = DdUtil.readPreferences(mthis, DEFAULT_JSON+mapid);
			}else{
				djson = DdUtil.readPreferences(ddApplication, DEFAULT_JSON+mapid);
			}
			 Log.v("DEFAULT_JSON+mapid",DEFAULT_JSON+mapid);
			 
			// A stored value that is null or empty falls back to the built-in entry for this map
			// id. The map id must then be numeric, or Integer.parseInt throws
			// NumberFormatException.
			if (djson == null||"".equals(djson)) {
				djson = defalutCityDate.get(Integer.parseInt(mapid));
			}
		}
		else{
			djson = defalutCityDate.get(Integer.parseInt(mapid));
		}
		return djson;

	}

	// 设置默认城市配置文件,依据语境的文件为准
	public static void getCityConfig(BaseActivity mthis) throws Exception {

		SharedPreferences preferences = DdUtil.getPreferences(mthis);
		String urldata = UrlUtil.getServiceUrl(mthis, R.string.ddlifegetdata);

		String url;
		// In debug the request always sends version 1.0.0 instead of the stored per-city version.
		if (Preferences.DEBUG) {
			url = urldata + "?dataversion="
					+ "1.0.0"
				+ "&g_mapid=" + DdUtil.getCurrentCityId(mthis);
		} else {
			// The per-city version is stored as "dataversion_<cityId>". Before anything is stored,
			// DdUtil.dataVersionStr is sent.
			url = urldata
					+ "?dataversion="
					+ DdUtil.readPreferences(mthis, "dataversion_"
							+ DdUtil.getCurrentCityId(mthis),
							DdUtil.dataVersionStr) + "&g_mapid="
					+ DdUtil.getCurrentCityId(mthis);
		}
		if (Preferences.DEBUG) {

			Log.v("url", "获取城市信息"+url);
		}
		json = NetUtil.getSourceByGET(mthis, url);
		
		// 如果读取不到文件,则用预设的配置文件
		if(json == null || json.equals("")){
			json = getDefaultJson(DdUtil.getCurrentCityId(mthis), mthis);
		}
		JsonHelper<CommonBeanResult> jsonHelper = new JsonHelper<CommonBeanResult>();
		TypeReference<CommonBeanResult> tr = new TypeReference<CommonBeanResult>() {
		};
		CommonBeanResult dd = jsonHelper.fromJsonByJskonType(json, tr);

		dd.getInfoMap();
		// The response is cached only when has_new is missing or anything other than "n", and
		// data_version is present. The fallback json is written back too if it carries
		// data_version.
		if (dd.getInfoMap().get("has_new") == null
				|| !"n".equals(dd.getInfoMap().get("has_new"))) {
			if (dd.getInfoMap().get("data_version") != null) {
				SharedPreferences.Editor editor = preferences.edit();
				// This key matches the one read by getDefaultJson and getDefalutCommonBeanResult.
				// Both write to the same preference store, so the cached json and the stored
				// version stay paired per city.
				editor.putString(DEFAULT_JSON+DdUtil.getCurrentCityId(mthis), json);
				editor.commit();
				DdUtil.writePreferences(
						mthis,
						"dataversion_" + DdUtil.getCurrentCityId(mthis),
						dd.getInfoMap().get("data_version").toString());
			}
		}
		
	
	}
	
	public static void getCityListConfig(BaseActivity mthis) throws Exception {
		String urldata = UrlUtil.getServiceUrl(mthis, R.string.city_config);
		String url = urldata
				+ "?dataversion="
				+ DdUtil.readPreferences(mthis, "city_dataversion",
						DdUtil.dataVersionStr);
		if (Preferences.DEBUG)
			Log.v("url", url);
		String cjson = NetUtil.getSourceByGET(mthis, url);

		// 如果读取不到文件,则用预设的配置文件
		if(cjson == null || cjson.equals("")){
			cjson = getDefaultJsonCitylist(mthis);
		}
		if (Preferences.DEBUG)
			Log.v("url", url);
		
		JsonHelper<CommonBeanResult> jsonHelper = new JsonHelper<CommonBeanResult>();
		TypeReference<CommonBeanResult> tr = new TypeReference<CommonBeanResult>() {
		};
		CommonBeanResult dd = jsonHelper.fromJsonByJskonType(cjson, tr);
		dd.getInfoMap();
		if (dd.getInfoMap().get("has_new") == null
				|| !"n".equals(dd.getInfoMap().get("has_new"))) {
			if (dd.getInfoMap().get("data_version") != null) {
				DdUtil.writePreferences(mthis, "city_dataversion", dd
						.getInfoMap().get("data_version").toString());
				DdUtil.writePreferences(mthis, "city_data", cjson);
			}

			// getCityName runs whenever has_new is not "n", even when no data_version came back
			// and nothing was stored.
			getCityName(mthis);

		
		}
		
		

	}

	// 设置默认城市配置文件,依据语境的文件为准
	public static int saveDefauleData(BaseActivity mthis) {
			// City config runs before the city list. If it throws, the list fetch is skipped. The
			// result is 1 either way.
			try {
				getCityConfig(mthis);
				getCityListConfig(mthis);

			} catch (Exception e) {
				e.printStackTrace();

			}
		return 1;

	}
	
	// 设置默认城市配置文件,依据语境的文件为准
	public static int saveDefauleData(BaseActivity mthis, ProgressDialog pb) {
		// The dialog is shown only when the caller passes a non-null one. If showing it fails,
		// nothing is fetched.
		if (pb != null) {
			try {
				pb = new ProgressDialog(mthis);
				pb.setMessage("加载中.....");
				pb.show();
			} catch (Exception e) {
				e.printStackTrace();
				return 1;
			}
		}
			try {
				
				getCityConfig(mthis);
				getCityListConfig(mthis);
					if(pb!=null)pb.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
		
			}
		return 1;
	}
	
	/**
	 * This reads only the stored config, not the network or the built-in defaults. It returns null
	 * when nothing parses.
	 */
	public static CommonBeanResult getDefalutCommonBeanResult(Activity mthis){
		SharedPreferences preferences = DdUtil.getPreferences(mthis);
		String json = preferences.getString(DEFAULT_JSON+DdUtil.getCurrentCityId(mthis), "");
		
		JsonHelper<CommonBeanResult> jsonHelper = new JsonHelper<CommonBeanResult>();
		TypeReference<CommonBeanResult> tr = new TypeReference<CommonBeanResult>() {
		};
		CommonBeanResult dd =null;
		try {
			 dd = jsonHelper.fromJsonByJskonType(json, tr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dd;
	}

	public static String getMainCon(String cityNo, Activity mthis) {
		String s = null;
		try{
		CommonBeanResult<HashMap> rs = getRs(mthis, cityNo);
		// City "0" opens FirstChangeCityActivty and finishes the caller, returning "". Any
		// exception also yields "".
		if ("0".equals(cityNo)) {
			Intent it = new Intent(mthis, FirstChangeCityActivty.class);
			mthis.startActivity(it);
			mthis.finish();
			s = "";
		} else {

			s = (String) ((HashMap<String, Object>) rs.getInfoMap().get(
					"conf_data")).get("main_func_conf");

		}
		
		}catch (Exception e) {
			e.printStackTrace();
			s = "";
		}
		return s;
	}

	/**
	 * 获取附近的类别
	 * 
	 * @param cityNo
	 */
	public static ArrayList<HashMap> getNearPoiType(String cityNo, Activity mthis) {

		CommonBeanResult<HashMap> rs = getRs(mthis, cityNo);
		ArrayList<HashMap> poi_near_search_conf = (ArrayList<HashMap>) ((HashMap<String, Object>) rs
				.getInfoMap().get("conf_data")).get("poi_near_search_conf");

		return poi_near_search_conf;
	}
	
	/**
	 * 获取附近的一级类别
	 */
	public static ArrayList<HashMap<String,Object>> getNearFirstPoiType(String cityNo,Activity mthis){
		
		CommonBeanResult<HashMap> rs = getRs(mthis, cityNo);
		ArrayList<HashMap<String,Object>> newPoiTypeHot = new ArrayList<HashMap<String,Object>>();
		ArrayList<HashMap<String,Object>> newPoiType = new ArrayList<HashMap<String,Object>>();
		// Recommended entries ("y") come first, then the rest, and each group keeps its config
		// order. Every entry needs a recommend value. Without config, the list is empty.
		if(rs!=null&&rs.getInfoMap().get("conf_data")!=null){
			ArrayList<HashMap<String,Object>> temp_lifess =(ArrayList<HashMap<String,Object>>)
					((HashMap<String,Object>)rs.getInfoMap().get("conf_data")).get("near_category_conf");
			if(temp_lifess!=null){
				for(HashMap<String,Object> ar:temp_lifess){
					if(ar.get("recommend").toString().equals("y")){
						newPoiTypeHot.add(ar);
					}else{
						newPoiType.add(ar);
					}
				}
				for(HashMap<String,Object> br:newPoiType){
					newPoiTypeHot.add(br);
				}
				return newPoiTypeHot;
			}
		}
		
		return newPoiTypeHot;
		
	}

	/**
	 * 获取一级类别的名称
	 * 
	 * @param cityNo
	 * @return
	 */
	public static ArrayList<String> getNearPoiTypeName(String cityNo,Activity mthis) {

		CommonBeanResult<HashMap> rs = getRs(mthis, cityNo);
		ArrayList<HashMap> poi_near_search_conf = (ArrayList<HashMap>) ((HashMap<String, Object>) rs
				.getInfoMap().get("conf_data")).get("poi_near_search_conf");
		ArrayList<String> nearPoiTypeName = new ArrayList<String>();
		for (HashMap map : poi_near_search_conf) {
			nearPoiTypeName.add(map.get("title").toString());
		}

		return nearPoiTypeName;
	}

	/**
	 * 取得二级类别名称
	 * 
	 * @param cityNo
	 * @param title
	 *            :一级类别名称
	 * @return
	 */
	public static ArrayList<String> getNearPoiTypeNameForTwo(String cityNo,
			String title, Activity mthis) {
		CommonBeanResult<HashMap> rs = getRs(mthis, cityNo);
		ArrayList<HashMap> poi_near_search_conf = (ArrayList<HashMap>) ((HashMap<String, Object>) rs
				.getInfoMap().get("conf_data")).get("poi_near_search_conf");
		ArrayList<String> arr = new ArrayList<String>();
		for (HashMap ar : poi_near_search_conf) {
			// Titles match by substring and the last matching entry wins. If nothing matches, the
			// result is an empty list.
			if ((ar.get("title").toString().indexOf(title) >= 0)) {
				arr = (ArrayList<String>) ar.get("subCategory");
			}
		}

		return arr;
	}

	/**
	 * 取得 POI的类别配置
	 * @param cityNo
	 * @param mthis
	 * @return
	 */
	public static ArrayList<HashMap<String,Object>> getPoiType(
			String cityNo, Activity mthis) {

		CommonBeanResult<HashMap> rs = getRs(mthis, cityNo);
		ArrayList<HashMap<String,Object>> newPoiType = new ArrayList<HashMap<String,Object>>();
		ArrayList<HashMap<String,Object>> temp_lifess =(ArrayList<HashMap<String,Object>>)
				((HashMap<String,Object>)rs.getInfoMap().get("conf_data")).get("poi_search_conf");
		if(temp_lifess!=null){
			for(HashMap<String,Object> ar:temp_lifess){
				// Entries whose type, after trimming, is "7" are left out.
				if(!ar.get("type").toString().trim().equals("7")){
					newPoiType.add(ar);
				}
			}
			return newPoiType;
		}
		
		return newPoiType;
	}
	
	/**
	 * 取得附近 的类别配置
	 * @param cityNo
	 * @param mthis
	 * @return
	 */
	public static ArrayList<HashMap<String,Object>> getNearType(String cityNo,Activity mthis){
		
		CommonBeanResult<HashMap> rs = getRs(mthis, cityNo);
		ArrayList<HashMap<String,Object>> newPoiType = new ArrayList<HashMap<String,Object>>();
		ArrayList<HashMap<String,Object>> temp_lifess =(ArrayList<HashMap<String,Object>>)
				((HashMap<String,Object>)rs.getInfoMap().get("conf_data")).get("near_category_conf");
		if(temp_lifess!=null){
			for(HashMap<String,Object> ar:temp_lifess){
				if(!ar.get("type").toString().trim().equals("7")){
					newPoiType.add(ar);
				}
			}
			return newPoiType;
		}
		
		return newPoiType;
	}
	
	

}
