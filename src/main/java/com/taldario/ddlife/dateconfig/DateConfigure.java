/*
 * Loads per-city configuration JSON and a city list from a web service, caches both in
 * SharedPreferences, and answers lookups into the parsed data. getCityConfig and getCityListConfig
 * send the stored data version. When the response is empty they fall back to the cached or
 * built-in JSON, and they save a response that carries a new data_version; saveDefauleData runs
 * both in that order. Most getters call getRs, which reloads the cached JSON for a map id into the
 * static json and rs fields, then walk nested maps such as conf_data, city_data and city_traffic.
 * City-list, coupon and bus-line getters parse getDefaultJsonCitylist or getDefaultJson directly
 * instead. getRs and the two-argument getCityConfig are static synchronized, so they share the
 * class lock over the static json field.
 */
package com.taldario.ddlife.dateconfig;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseArray;

import com.taldario.android.locationa.LocationHandler;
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
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * Reads city, district, transit, point-of-interest and coupon settings from cached
 * configuration JSON.
 */
public class DateConfigure {

	/**
	 * Singleton handed out by init; created only on the first call.
	 */
	static DateConfigure dc;

	/**
	 * Preference key prefix for a city's config JSON, completed by the map id; because the app
	 * version is part of it, entries saved under a different appversion are not found.
	 */
	public final static String DEFAULT_JSON = "defaultjson_"+DdUtil.appversion;

	/**
	 * Last config JSON loaded; getCityConfig puts the network response here and getRs the cached
	 * copy, and initJson parses whatever it holds.
	 */
	public static String json = "";
	/**
	 * Scratch result of getDefaultJson, overwritten on every call.
	 */
	static String djson;
	/**
	 * Scratch result of getDefaultJsonCitylist, overwritten on every call.
	 */
	static String djsonCity;
	/**
	 * Parsed form of json, replaced on every getRs call; getters receiving it all share this one
	 * object.
	 */
	public static CommonBeanResult<HashMap> rs = null;
	/**
	 * Application captured by init or getRs; its preferences are read when an Activity's are not
	 * available.
	 */
	public static DDApplication ddApplication;

	/**
	 * Built-in city config JSON keyed by numeric map id, the last fallback in getDefaultJson;
	 * SparseArray.get yields null for an absent id.
	 */
	static SparseArray<String> defalutCityDate=new SparseArray();

	/**
	 * Built-in city-list JSON, read by getDefaultJsonCitylist under the single key 21.
	 */
	static SparseArray<String> defalutCityListDate=new SparseArray();

	/**
	 * Only the first caller's Activity sets ddApplication; later calls return the same instance
	 * without touching it.
	 */
	public static DateConfigure init(Activity mthis) {

		if (dc == null) {
			dc = new DateConfigure();
			ddApplication = (DDApplication) mthis.getApplication();
		}
		return dc;

	}

	/**
	 * Parses the cached or built-in JSON for mapid without getRs, so the shared rs is left as it
	 * was; the local rs shadows it. Returns conf_data.bus_line_search_conf, or null when that key
	 * is absent.
	 */
	public static HashMap<String, Object> getBusLineCfg(Activity mthis, String mapid) {
		// 对JSON解析
		CommonBeanResult<HashMap> rs = (CommonBeanResult<HashMap>) getJsonHelp(getDefaultJson(mapid, mthis), new TypeReference<CommonBeanResult<HashMap>>() {
		});
		HashMap<String, Object> busConf = (HashMap<String, Object>) ((HashMap<String, Object>) rs.getInfoMap().get("conf_data")).get("bus_line_search_conf");
		return busConf;
	}
	
	protected static String getDefaultJsonCitylist(Activity mthis){
		// Integer.parseInt("21") is simply 21, the only key the built-in list is read under.
		int currentMapId = Integer.parseInt("21");
		
		if(mthis!=null){
			// city_data is read from the application's preferences, not from mthis; mthis only
			// decides whether preferences are consulted at all.
			djsonCity = DdUtil.readPreferences(ddApplication, "city_data");
			if (djsonCity == null||"".equals(djsonCity)) {
				djsonCity = defalutCityListDate.get(currentMapId);
			} 
		}else{
			djsonCity = defalutCityListDate.get(currentMapId);
		}
		

		return djsonCity;
		
	}

	/**
	 * Returns the JSON saved under DEFAULT_JSON+mapid, or the built-in entry when none is stored
	 * or mthis is null. The fallback needs a numeric mapid: "abc" throws NumberFormatException,
	 * and an id with no built-in entry returns null.
	 */
	public static String getDefaultJson(String mapid, Activity mthis) {
		if(mthis!=null){
			// Before init runs ddApplication is null, so the Activity's own preferences are read
			// instead.
			if(ddApplication==null){
				djson = DdUtil.readPreferences(mthis, DEFAULT_JSON+mapid);
			}else{
				djson = DdUtil.readPreferences(ddApplication, DEFAULT_JSON+mapid);
			}
			 Log.v("DEFAULT_JSON+mapid",DEFAULT_JSON+mapid);
			 
			if (djson == null||"".equals(djson)) {
				djson = defalutCityDate.get(Integer.parseInt(mapid));
			}
		}
		else{
			djson = defalutCityDate.get(Integer.parseInt(mapid));
		}
		return djson;

	}

	// 设置默认城市配置文件,依据语境的文件为准；定位到的城市另有其一时也取它的
	public static void getCityConfig(BaseActivity mthis) throws Exception {
		// The current city is always fetched. The location city is fetched too only when its id
		// parses to a positive number and differs from the current city; e.g. current 21 with
		// located 0 fetches just 21. A non-numeric location id throws NumberFormatException after
		// the current city has been fetched.
		getCityConfig(mthis, DdUtil.getCurrentCityId(mthis));
		if (Integer.parseInt(DdUtil.getLocationCityId(mthis)) > 0 && !DdUtil.equalCity(mthis))
			getCityConfig(mthis, DdUtil.getLocationCityId(mthis));
	}

	// 启动的线程和定位线程都取配置，一次一个：json 是共用的静态字段
	public static synchronized void getCityConfig(BaseActivity mthis, String mapid) throws Exception {

		// Holds the class lock that getRs also takes, so getRs cannot replace json midway through
		// this method. Request and parse exceptions propagate to the caller.
		SharedPreferences preferences = DdUtil.getPreferences(mthis);
		String urldata = UrlUtil.getServiceUrl(mthis, R.string.ddlifegetdata);

		String url;
		// Debug builds pin the version to 1.0.0 and ignore the stored dataversion_<mapid>;
		// otherwise that stored value is sent, defaulting to DdUtil.dataVersionStr before the
		// first save. Example: urldata?dataversion=1.0.0&g_mapid=21.
		if (Preferences.DEBUG) {
			url = urldata + "?dataversion="
					+ "1.0.0"
				+ "&g_mapid=" + mapid;
		} else {
			url = urldata
					+ "?dataversion="
					+ DdUtil.readPreferences(mthis, "dataversion_"
							+ mapid,
							DdUtil.dataVersionStr) + "&g_mapid="
					+ mapid;
		}
		if (Preferences.DEBUG) {

			Log.v("url", "获取城市信息"+url);
		}
		json = NetUtil.getSourceByGET(mthis, url);
		
		// 如果读取不到文件,则用预设的配置文件
		if(json == null || json.equals("")){
			// Falls back to the copy saved for this city, then to the built-in one.
			json = getDefaultJson(mapid, mthis);
		}
		JsonHelper<CommonBeanResult> jsonHelper = new JsonHelper<CommonBeanResult>();
		TypeReference<CommonBeanResult> tr = new TypeReference<CommonBeanResult>() {
		};
		CommonBeanResult dd = jsonHelper.fromJsonByJskonType(json, tr);

		dd.getInfoMap();
		// Saves only when has_new is missing or anything other than "n", and data_version is
		// present; an "n" answer leaves both the cached JSON and the stored version unchanged. A
		// fallback JSON that still carries data_version is written back under the same keys.
		if (dd.getInfoMap().get("has_new") == null
				|| !"n".equals(dd.getInfoMap().get("has_new"))) {
			if (dd.getInfoMap().get("data_version") != null) {
				SharedPreferences.Editor editor = preferences.edit();
				// The JSON is committed synchronously before the version is written, so this
				// method never stores a version ahead of its data.
				editor.putString(DEFAULT_JSON+mapid, json);
				editor.commit();
				DdUtil.writePreferences(
						mthis,
						"dataversion_" + mapid,
						dd.getInfoMap().get("data_version").toString());
			}
		}
		
	
	}
	
	/**
	 * Same fetch-and-save cycle as getCityConfig, for the city list under city_dataversion and
	 * city_data. There is no debug override of the version, and it works on a local cjson rather
	 * than the shared json.
	 */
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
			// Falls back to the saved city_data, then to the built-in list.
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
				// Both keys are written before getCityName below, which reads city_data back and
				// must see the new list.
				DdUtil.writePreferences(mthis, "city_dataversion", dd
						.getInfoMap().get("data_version").toString());
				DdUtil.writePreferences(mthis, "city_data", cjson);
			}

			// Rebuilds the id-to-name map from the saved list; runs whenever has_new is not "n",
			// even if nothing was written because data_version was absent.
			getCityName(mthis);

		
		}
		
		

	}

	// 设置默认城市配置文件,依据语境的文件为准
	public static int saveDefauleData(BaseActivity mthis) {
			// The city config is fetched before the list, and an exception from getCityConfig
			// skips getCityListConfig. Errors are only printed; 1 is returned in every case.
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
		// A non-null pb only acts as a flag: it is replaced by a new dialog that this method shows
		// and dismisses, so the caller's dialog is never shown here. If showing fails, 1 is
		// returned and nothing is loaded.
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
				
				// Same order and error handling as the one-argument overload; the dialog is
				// dismissed after success and after an exception.
				getCityConfig(mthis);
				getCityListConfig(mthis);
					if(pb!=null)pb.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
				if(pb!=null)pb.dismiss();
		
			}
		return 1;
	}
	
	/**
	 * Reads only the saved copy for the current city, with "" as the default and no built-in
	 * fallback; an exception while parsing returns null.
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

	/**
	 * getRs runs before the "0" check, so city 0 reloads rs too. For "0" the user is sent to
	 * FirstChangeCityActivty, the current Activity finishes and "" is returned; otherwise
	 * conf_data.main_func_conf. Any exception, such as a missing conf_data, also gives "".
	 */
	public static String getMainCon(String cityNo, Activity mthis) {
		String s = null;
		try{
		CommonBeanResult<HashMap> rs = getRs(mthis, cityNo);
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

		// Expects rs and conf_data to be present; the result is the parsed list itself, or null if
		// poi_near_search_conf is absent.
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
		// Returns an empty list when rs, conf_data or near_category_conf is missing.
		if(rs!=null&&rs.getInfoMap().get("conf_data")!=null){
			ArrayList<HashMap<String,Object>> temp_lifess =(ArrayList<HashMap<String,Object>>)
					((HashMap<String,Object>)rs.getInfoMap().get("conf_data")).get("near_category_conf");
			if(temp_lifess!=null){
				// Stable partition: entries whose recommend is "y" come first, then the rest, each
				// group in original order; e.g. [A:n, B:y, C:n] becomes [B, A, C]. Every entry
				// needs a recommend value.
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
			// Titles in list order; every entry must have a title.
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
			// Substring match where the last matching entry wins: title "Food" matches both "Food"
			// and "Fast Food", and the later one's subCategory is returned. An empty title matches
			// every entry. With no match the empty list is returned; a match without subCategory
			// returns null.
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
				// Drops entries whose trimmed type equals "7"; every entry needs a type. An absent
				// poi_search_conf gives an empty list.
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
				// Same filter as getPoiType, applied to near_category_conf.
				if(!ar.get("type").toString().trim().equals("7")){
					newPoiType.add(ar);
				}
			}
			return newPoiType;
		}
		
		return newPoiType;
	}

    private static String TAG = "DateConfigure";

    /**
     * 获得周边信息类型列表，去掉类型为 type 的条目
     */
    public static ArrayList<HashMap<String, Object>> getPoiType(String cityNo,
                                                                String type, Activity mthis) {
        CommonBeanResult<HashMap> rs = getRs(mthis, cityNo);

        ArrayList<HashMap<String, Object>> newPoiType = new ArrayList<HashMap<String, Object>>();
        ArrayList<HashMap<String, Object>> temp_lifess = (ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>) rs
                .getInfoMap().get("conf_data")).get("poi_search_conf");
        // Keeps every entry whose trimmed type differs from type; a null type keeps all. Unlike
        // the two-argument overload, poi_search_conf must be present.
        for (HashMap ar : temp_lifess) {
            if (type != null && ar.get("type").toString().trim().equals(type)) {

            } else {
                newPoiType.add(ar);
            }
        }
        return newPoiType;
    }

    /**
     * 获得所有周边信息名字列表
     */
    public static ArrayList<String> getPoiTypeName(String cityNo, Activity mthis) {
        CommonBeanResult<HashMap> rs = getRs(mthis, cityNo);
        HashMap citydata = (HashMap) rs.getInfoMap().get("conf_data");

        // Two-step lookup: conf_data.<cityNo>.temp_life names a key of the top-level temp_lifes
        // map, whose list supplies the titles; e.g. temp_life "t1" reads temp_lifes.t1.
        String temp_near1 = (String) ((HashMap) citydata.get(cityNo))
                .get("temp_life");
        ArrayList<HashMap> arrayList = (ArrayList<HashMap>) ((HashMap) rs
                .getInfoMap().get("temp_lifes")).get(temp_near1);
        ArrayList<String> poiTypeName = new ArrayList<String>();
        for (HashMap map : arrayList) {
            poiTypeName.add(map.get("title").toString());
        }

        return poiTypeName;
    }

    /**
     * 获得类型为 type 的周边信息名字列表
     */
    public static ArrayList<String> getPoiTypeName(String cityNo, String type,
                                                   Activity mthis) {
        CommonBeanResult<HashMap> rs = getRs(mthis, cityNo);
        ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
        HashMap citydata = (HashMap) rs.getInfoMap().get("conf_data");

        arrayList = (ArrayList<HashMap<String, Object>>) citydata
                .get("poi_search_conf");
        ArrayList<String> poiTypeName = new ArrayList<String>();
        for (HashMap ar : arrayList) {
            // Only the entry's type is trimmed, not the argument, so " 3" never matches.
            if (ar.get("type").toString().trim().equals(type)) {
                poiTypeName.add(ar.get("title").toString());
            }
        }
        return poiTypeName;
    }

    /**
     * 获得标题包含 title 且类型为 type 的周边信息子分类列表
     */
    public static ArrayList<String> getPoiTypeNameForTwo(String cityNo,
                                                         String title, String type, Activity mthis) {
        CommonBeanResult<HashMap> rs = getRs(mthis, cityNo);
        ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
        HashMap citydata = (HashMap) rs.getInfoMap().get("conf_data");

        arrayList = (ArrayList<HashMap<String, Object>>) citydata
                .get("poi_search_conf");
        ArrayList<String> arr = new ArrayList<String>();
        for (HashMap ar : arrayList) {
            // Both the substring title match and the exact type match must hold; the last such
            // entry wins.
            if (ar.get("title").toString().indexOf(title) >= 0
                    && ar.get("type").toString().trim().equals(type)) {
                arr = (ArrayList<String>) ar.get("subCategory");
            }
        }
        return arr;
    }

    /**
     * 获得标题包含 title 的周边信息子分类列表
     */
    public static ArrayList<String> getPoiTypeNameForTwo(String cityNo,
                                                         String title, Activity mthis) {
        CommonBeanResult<HashMap> rs = getRs(mthis, cityNo);
        ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
        HashMap citydata = (HashMap) rs.getInfoMap().get("conf_data");

        arrayList = (ArrayList<HashMap<String, Object>>) citydata
                .get("poi_search_conf");
        ArrayList<String> arr = new ArrayList<String>();
        for (HashMap ar : arrayList) {
            // Title-only variant: same last-match rule and empty-list default as
            // getNearPoiTypeNameForTwo, but over poi_search_conf.
            if (ar.get("title").toString().indexOf(title) >= 0) {
                arr = (ArrayList<String>) ar.get("subCategory");
            }
        }
        return arr;
    }

    /**
     * 获得城市的地区列表
     */
    public static ArrayList<String> getDistrict(String cityNo, Activity mthis) {
        CommonBeanResult<HashMap> rs = getRs(mthis, cityNo);
        ArrayList<String> districtList = new ArrayList<String>();
        // Returns city_data.district as parsed, or null if absent; the empty list created above is
        // discarded.
        districtList = (ArrayList<String>) ((HashMap) rs.getInfoMap().get(
                "city_data")).get("district");

        return districtList;
    }

    /**
     * 获得城市所有城区的名称列表
     */
    public static ArrayList<String> getAllDistrict(String cityNo, Activity mthis) {
        ArrayList<String> list = new ArrayList<String>();

        CommonBeanResult<HashMap> rs = getRs(mthis, cityNo);
        ArrayList<HashMap> districtList = new ArrayList<HashMap>();
        // districtList holds maps from one district name to that district's area list.
        districtList = (ArrayList<HashMap>) ((HashMap) rs.getInfoMap().get(
                "city_data")).get("districtList");
        ArrayList<String> areaName = new ArrayList<String>();
        if (districtList != null) {
            for (HashMap<String, ?> dl : districtList) {
                // Only the first key of each map is read, so each map should hold exactly one
                // entry; an empty map makes next() throw NoSuchElementException. Both branches
                // return the same list, empty when districtList is missing.
                Map.Entry<String, ?> entry = dl.entrySet().iterator().next();
                String key = entry.getKey();
                list.add(key);
            }
            return list;
        } else {
            return list;
        }
    }

    public static ArrayList<HashMap> getArea(String cityNo, String district,
                                             Activity mthis) {
        CommonBeanResult<HashMap> rs = getRs(mthis, cityNo);
        ArrayList<HashMap> districtList = new ArrayList<HashMap>();
        districtList = (ArrayList<HashMap>) ((HashMap) rs.getInfoMap().get(
                "city_data")).get("districtList");
        ArrayList<HashMap> areas = new ArrayList<HashMap>();
        if (districtList != null) {
            for (HashMap<String, ?> dl : districtList) {
                Map.Entry<String, ?> entry = dl.entrySet().iterator().next();
                String key = entry.getKey();
                // The last map whose key equals district supplies the parsed area list itself, not
                // a copy; no match or no districtList gives an empty list.
                if (key.equals(district)) {
                    areas = (ArrayList<HashMap>) dl.get(key);
                }
            }
            return areas;
        } else {
            return areas;
        }

    }

    /**
     * 获得城市的所有商圈
     */

    public static ArrayList<String> getAllArea(String cityNo, Activity mthis) {
        CommonBeanResult<HashMap> rs = getRs(mthis, cityNo);
        ArrayList<String> districtList = new ArrayList<String>();
        // Returns city_data.businessDistrict as parsed, or null if absent.
        districtList = (ArrayList<String>) ((HashMap) rs.getInfoMap().get(
                "city_data")).get("businessDistrict");

        return districtList;
    }

    /**
     * 获得地铁线路列表
     */
    public static ArrayList<HashMap> getAllMetro(String cityNo, Activity mthis) {
        Log.w(TAG, "citiNo" + cityNo);
        CommonBeanResult<HashMap> rs = getRs(mthis, cityNo);
        HashMap cityTraffic = (HashMap) rs.getInfoMap().get("city_traffic");
        ArrayList<HashMap> metroListH = new ArrayList<HashMap>();
        // city_traffic and metroList must both be present; otherwise an empty list is returned and
        // logged with size 0.
        if (cityTraffic != null && cityTraffic.get("metroList") != null) {
            metroListH = (ArrayList<HashMap>) cityTraffic.get("metroList");
        }
        Log.w(TAG, "地铁线路条数：" + metroListH.size());
        return metroListH;
    }

    /**
     * 获得公交线路列表
     */
    public static ArrayList<HashMap> getAllBusList(String cityNo, Activity mthis) {
        CommonBeanResult<HashMap> rs = getRs(mthis, cityNo);
        HashMap cityTraffic = (HashMap) rs.getInfoMap().get("city_traffic");
        ArrayList<HashMap> busListh = new ArrayList<HashMap>();
        // Only city_traffic is checked: if city_traffic has no busList, null is returned, not an
        // empty list.
        if (cityTraffic != null) {
            busListh = (ArrayList<HashMap>) cityTraffic.get("busList");
        }
        return busListh;
    }

    /**
     * 获得所有城市的信息
     */
    public static LinkedHashMap<String, LinkedHashMap<String, String>> getAllCity(
            String cityNo, Activity mthis) {
        // Reads the city-list JSON rather than a city's config via getRs.
        CommonBeanResult<HashMap> rs = getJsonHelp(getDefaultJsonCitylist(mthis),
                new TypeReference<CommonBeanResult<HashMap>>() {
                });
        // The cast requires city_list to have been parsed as a LinkedHashMap; the result follows
        // its key order.
        LinkedHashMap<String, Object> citydata = ((LinkedHashMap<String, Object>) rs
                .getInfoMap().get("city_list"));
        LinkedHashMap<String, LinkedHashMap<String, String>> citydataAll = new LinkedHashMap<String, LinkedHashMap<String, String>>();

        LinkedHashMap<String, String> c;
        for (Object cityd : citydata.keySet()) {
            c = (LinkedHashMap<String, String>) citydata.get(cityd);
            // Adds "name", copied from cityname, to the parsed city map itself, so the returned
            // maps are the parsed ones with one added entry; every city needs a cityname.
            c.put("name", c.get("cityname").toString());
            citydataAll.put(cityd.toString(), c);
        }
        return citydataAll;
    }

    /**
     * 获得城市列表数据的全部信息
     */
    public static HashMap<String, Object> getAllCity(Activity mthis) {
        ArrayList<HashMap<String, Object>> citydataAll = new ArrayList<HashMap<String, Object>>();
        CommonBeanResult<HashMap> rs = getJsonHelp(getDefaultJsonCitylist(mthis),
                new TypeReference<CommonBeanResult<HashMap>>() {
                });
        HashMap<String, Object> map = (HashMap<String, Object>) rs.getInfoMap()
                .get("city_list");
        // Returns the whole parsed info map, with city_list and every other top-level key.
        return (HashMap<String, Object>) rs.getInfoMap();
    }

    /**
     * 获得所有城市ID
     */

    public static ArrayList<Integer> getAllCityNo(Activity mthis) {
        CommonBeanResult<HashMap> rs = getJsonHelp(getDefaultJsonCitylist(mthis),
                new TypeReference<CommonBeanResult<HashMap>>() {
                });
        HashMap<String, Object> citydata = (HashMap<String, Object>) rs
                .getInfoMap().get("city_list");
        ArrayList<Integer> citydataAll = new ArrayList<Integer>(citydata
                .keySet().size());
        for (Object cityd : citydata.keySet()) {
            HashMap map = (HashMap<String, Object>) citydata.get(cityd);
            String mapid = cityd.toString();
            // Every city_list key must be a numeric string, or parseInt throws
            // NumberFormatException; order follows the map's key set.
            citydataAll.add(Integer.parseInt((mapid)));
        }
        return citydataAll;
    }

    /**
     * 获得优惠劵类型
     */
    public static ArrayList<HashMap> getCouponDate(Activity mthis, String mapid) {

        // Parsed straight from getDefaultJson, so the shared rs is not touched.
        CommonBeanResult<HashMap> rs = getJsonHelp(getDefaultJson(mapid, mthis),
                new TypeReference<CommonBeanResult<HashMap>>() {
                });

        ArrayList<HashMap> coupon_search_conf = new ArrayList<HashMap>();
        coupon_search_conf = (ArrayList<HashMap>) ((HashMap) rs.getInfoMap()
                .get("conf_data")).get("coupon_search_conf");

        return coupon_search_conf;
    }

    /**
     * 获取优惠劵子分类列表
     */
    public static ArrayList<String> getCouponDateFowType(Activity mthis,
                                                         String mapid, String title) {

        ArrayList subCategory = new ArrayList();

        CommonBeanResult<HashMap> rs = getJsonHelp(getDefaultJson(mapid, mthis),
                new TypeReference<CommonBeanResult<HashMap>>() {
                });
        ArrayList<HashMap> coupon_search_conf = (ArrayList<HashMap>) ((HashMap) rs
                .getInfoMap().get("conf_data")).get("coupon_search_conf");

        for (HashMap hm : coupon_search_conf) {

            // Exact, case-sensitive title match, unlike the substring match of the POI methods.
            // The last match with a subCategory wins; matches without one keep the previous result
            // or the empty default.
            if (hm.get("title") != null
                    && hm.get("title").toString().equals(title)) {
                if (hm.get("subCategory") != null) {
                    subCategory = (ArrayList) hm.get("subCategory");
                }
            }
        }
        return subCategory;

    }

    // ----------------------------------获得所有城市-------------------------------------

    public static Map getCityName(Activity mthis) {

        // getCityListConfig calls this after a save, so Preferences.cityMap and the
        // LocationHandler map are rebuilt from the saved city list.
        CommonBeanResult dd = getJsonHelp(
                getDefaultJsonCitylist(mthis),
                new TypeReference<CommonBeanResult<HashMap>>() {
                });

        // map转换
        Map dataMap = dd.getInfoMap();

        int num = 0;
        HashMap<String, Object> citydata = ((HashMap<String, Object>) dataMap
                .get("city_list"));
        // Both arrays are filled in the same loop, so index i pairs an id with its name.
        String[] cityid = new String[citydata.size()];
        String[] city = new String[citydata.size()];

        for (Object cityd : citydata.keySet()) {

            cityid[num] = cityd.toString();
            city[num] = ((HashMap<String, Object>) citydata.get(cityd))
                    .get("cityname").toString();
            num++;
        }

        Map<Integer, String> cityMap = new LinkedHashMap<Integer, String>();
        for (int i = 0; i < city.length; i++) {
            // Ids must be numeric. This loop only adds or replaces entries in the shared
            // Preferences.cityMap and never removes a city.
            cityMap.put(Integer.parseInt(cityid[i]), city[i]);
            Preferences.cityMap.put(Integer.parseInt(cityid[i]), city[i]);
        }

        LocationHandler handler = LocationHandler.instance(mthis);

        // The same insertion-ordered map is given to the LocationHandler and returned.
        handler.setCityMap(cityMap);
        return cityMap;
    }

    // ------------------------------获得所有城市end----------------------------------------------

    /**
     * 获得论坛（bbs）配置信息
     */
    public static HashMap getAllBss(Activity mthis, String cityNo) {
        ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
        CommonBeanResult<HashMap> rs = getRs(mthis, cityNo);
        // conf_data must be present; the result is its bbs_conf, or null if absent.
        HashMap city = (HashMap<String, Object>) rs.getInfoMap().get(
                "conf_data");
        HashMap data = (HashMap) city.get("bbs_conf");

        return data;
    }

    /**
     * 载入缓存的配置信息，取不到时使用默认数据。
     *
     * @param mthis 当前 Activity
     * @param mapid mapid标识
     */
    private static synchronized CommonBeanResult<HashMap> getRs(Activity mthis, String mapid) {
        // Tries the Activity's preferences first. If that throws or yields null, it uses the
        // application's, taking the application from mthis when init has not run.
        SharedPreferences preferences = null;
        try {
            preferences = DdUtil.getPreferences(mthis);
        } catch (Exception e) {
            e.printStackTrace();

        }

        if (preferences != null) {
            Log.w(TAG, "preference不为空!");

            json = preferences.getString(DEFAULT_JSON + mapid, "");

        } else {
            if (ddApplication == null && mthis != null) {
                ddApplication = (DDApplication) mthis.getApplication();
            }

            preferences = DdUtil.getPreferences(ddApplication);
            // When no preferences are found at all, json keeps whatever the previous getRs or
            // getCityConfig call left in it.
            if (preferences != null) {
                json = preferences.getString(DEFAULT_JSON + mapid, "");

            }

        }
        Log.i(TAG, json);
        // Parses json into the shared rs. That object is returned to every getter, so callers may
        // hold the same instance, and the next getRs call replaces the field.
        initJson();

        // 假如从shareperference中取正式数据失败，取默认数据
        if (rs == null) {
            Log.w(TAG, "rs为空!获取默认JSON");
            // getDefaultJson returns the built-in entry only when nothing is saved for mapid, so
            // an unparseable saved string is parsed here again.
            rs = getJsonHelp(getDefaultJson(mapid, mthis),
                    new TypeReference<CommonBeanResult<HashMap>>() {
                    });
        }
        return rs;
    }

    /**
     * Public and not synchronized; parses the shared json into the shared rs.
     */
    public static void initJson() {
        rs = getJsonHelp(json,
                new TypeReference<CommonBeanResult<HashMap>>() {
                });

    }

    /**
     * Thin wrapper over DdUtil.fromJson; E is inferred at each call site through an unchecked
     * cast.
     */
    public static <E> E getJsonHelp(String sendjson, TypeReference<CommonBeanResult<HashMap>> tf) {
        return DdUtil.fromJson(sendjson, tf, true);


    }

}
