package com.taldario.ddlife.dateconfig;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;
import com.taldario.android.locationa.LocationHandler;
import com.taldario.ddlife.Preferences;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.framework.application.DDApplication;
import com.taldario.framework.util.DdUtil;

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

    public static DDApplication ddApplication;
    public static CommonBeanResult<HashMap> rs;
    public static final String DEFAULT_JSON = "defaultjson_" + DdUtil.appversion;
    public static String json = "";

    private static String TAG = "DateConfigure";

    /**
     * 获得周边信息类型列表，去掉类型为 type 的条目
     */
    public static ArrayList<HashMap<String, Object>> getPoiType(String cityNo,
                                                                String type, Activity mthis) {
        // This local rs hides the static field of the same name.
        CommonBeanResult<HashMap> rs = getRs(mthis, cityNo);

        ArrayList<HashMap<String, Object>> newPoiType = new ArrayList<HashMap<String, Object>>();
        ArrayList<HashMap<String, Object>> temp_lifess = (ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>) rs
                .getInfoMap().get("conf_data")).get("poi_search_conf");
        // A null type keeps every entry. Otherwise, entries whose trimmed type equals type are
        // dropped and the rest keep their order.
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

        arrayList = (ArrayList<HashMap<String, Object>>) ((HashMap) citydata)
                .get("poi_search_conf");
        ArrayList<String> poiTypeName = new ArrayList<String>();
        for (HashMap ar : arrayList) {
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

        arrayList = (ArrayList<HashMap<String, Object>>) ((HashMap) citydata)
                .get("poi_search_conf");
        ArrayList<String> arr = new ArrayList<String>();
        // Title is a substring match, while type must equal exactly after trimming. If several
        // entries match, the last one wins. If none match, the result is an empty list.
        for (HashMap ar : arrayList) {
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

        arrayList = (ArrayList<HashMap<String, Object>>) ((HashMap) citydata)
                .get("poi_search_conf");
        ArrayList<String> arr = new ArrayList<String>();
        // Same as the typed overload, but without the type check. The last entry whose title
        // contains title supplies the sub-categories.
        for (HashMap ar : arrayList) {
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
        districtList = (ArrayList<HashMap>) ((HashMap) rs.getInfoMap().get(
                "city_data")).get("districtList");
        ArrayList<String> areaName = new ArrayList<String>();
        if (districtList != null) {
            for (HashMap<String, ?> dl : districtList) {
                // Each districtList element is a map, and only its first entry is read. That
                // entry's key is taken as the district name.
                Map.Entry<String, ?> entry = dl.entrySet().iterator().next();
                String key = (String) entry.getKey();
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
                String key = (String) entry.getKey();
                // The value stored under the matching district key is that district's area list.
                // The last match wins. If there is no match or no districtList, an empty list is
                // returned.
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
        // With no city_traffic section, this returns an empty list rather than failing.
        if (cityTraffic != null) {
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
        // With no city_traffic section, this returns an empty list.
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
        CommonBeanResult<HashMap> rs = getJsonHelp(getDefaultJsonCitylist(mthis),
                new TypeReference<CommonBeanResult<HashMap>>() {
                });
        LinkedHashMap<String, Object> citydata = ((LinkedHashMap<String, Object>) rs
                .getInfoMap().get("city_list"));
        LinkedHashMap<String, LinkedHashMap<String, String>> citydataAll = new LinkedHashMap<String, LinkedHashMap<String, String>>();

        LinkedHashMap<String, String> c;
        for (Object cityd : citydata.keySet()) {
            // This changes the parsed city map in place, copying cityname into a new name entry. A
            // missing cityname throws.
            c = (LinkedHashMap<String, String>) citydata.get(cityd);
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
        // This returns the whole info map, not just city_list.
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
            // City keys must be numeric strings. Any other key makes Integer.parseInt throw
            // NumberFormatException.
            citydataAll.add(Integer.parseInt((mapid)));
        }
        return citydataAll;
    }

    /**
     * 获得优惠劵类型
     */
    public static ArrayList<HashMap> getCouponDate(Activity mthis, String mapid) {

        // This reads the default JSON for mapid directly, bypassing the cached preferences used by
        // getRs.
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

            // Titles match exactly. Entries with a null title are skipped. An entry without
            // subCategory does not replace an earlier match. If nothing matches, the result is an
            // empty list.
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

        CommonBeanResult dd = getJsonHelp(
                getDefaultJsonCitylist(mthis),
                new TypeReference<CommonBeanResult<HashMap>>() {
                });

        // map转换
        Map dataMap = dd.getInfoMap();

        int num = 0;
        HashMap<String, Object> citydata = ((HashMap<String, Object>) dataMap
                .get("city_list"));
        // These are parallel arrays indexed by num, so cityid[i] and city[i] always describe the
        // same city.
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
            // Each id is parsed to an Integer. The same pair is written both to the returned map
            // and to the shared Preferences.cityMap.
            cityMap.put(Integer.parseInt(cityid[i]), city[i]);
            Preferences.cityMap.put(Integer.parseInt(cityid[i]), city[i]);
        }

        LocationHandler handler = LocationHandler.instance(mthis);

        // The location handler receives the freshly built map on every call.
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
        HashMap city = (HashMap<String, Object>) rs.getInfoMap().get(
                "conf_data");
        // This returns null when conf_data has no bbs_conf entry.
        HashMap data = (HashMap) city.get("bbs_conf");

        return data;
    }

    /**
     * 载入缓存的配置信息，取不到时使用默认数据。
     *
     * @param mthis 当前 Activity
     * @param mapid mapid标识
     */
    private static CommonBeanResult<HashMap> getRs(Activity mthis, String mapid) {
        // Callers pass cityNo here as mapid. The cache key is DEFAULT_JSON with mapid appended
        // directly, with no separator, so each city has its own cached JSON.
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
            // The application is cached in the static field the first time a non-null Activity
            // reaches this branch. Later calls reuse it even when mthis is null.
            if (ddApplication == null && mthis != null) {
                ddApplication = (DDApplication) mthis.getApplication();
            }

            preferences = DdUtil.getPreferences(ddApplication);
            if (preferences != null) {
                json = preferences.getString(DEFAULT_JSON + mapid, "");

            }

        }
        Log.i(TAG, json);
        // This overwrites the shared static rs on every call. The result left by a previous city
        // never survives into this check.
        initJson();

        // 假如从shareperference中取正式数据失败，取默认数据
        if (rs == null) {
            Log.w(TAG, "rs为空!获取默认JSON");
            rs = getJsonHelp(getDefaultJson(mapid, mthis),
                    new TypeReference<CommonBeanResult<HashMap>>() {
                    });
        }
        return rs;
    }

    /**
     * This parses whatever is currently in the static json field into the static rs. It must run
     * after json has been set for the wanted city.
     */
    public static void initJson() {
        rs = getJsonHelp(json,
                new TypeReference<CommonBeanResult<HashMap>>() {
                });

    }

    public static <E> E getJsonHelp(String sendjson, TypeReference<CommonBeanResult<HashMap>> tf) {
        return DdUtil.fromJson(sendjson, tf, true);


    }

}
