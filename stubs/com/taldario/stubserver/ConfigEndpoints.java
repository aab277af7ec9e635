// Stand-in server (the app's backend): the city configuration (ddlifegetdata) and the city list (city_config) that DateConfigure stores.
package com.taldario.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 城市配置和城市列表。请求带上 app 已存的数据版本，has_new 为 "n" 表示版本相同(app 不再保存)；数据总是随应答给出。
 */
public class ConfigEndpoints {
	private final StubServer server;

	ConfigEndpoints(StubServer server) {
		this.server = server;
	}

	/** ddlifegetdata?dataversion=&g_mapid= : 城市 g_mapid 的功能、分类、交通和区域配置 */
	public Reply ddlifegetdata(Request req) {
		Reply r = new Reply();
		Seed.City c = Seed.city(req.param("g_mapid", ""));
		if (c == null) {
			// 未开通的城市: 没有可保存的数据
			return r.info("has_new", "n");
		}
		r.info("has_new", Seed.DATA_VERSION.equals(req.param("dataversion")) ? "n" : "y");
		r.info("data_version", Seed.DATA_VERSION);
		r.info("conf_data", confData(c));
		r.info("city_data", cityData(c));
		r.info("city_traffic", cityTraffic(c));
		return r;
	}

	/** city_config?dataversion= : 以城市号为键的城市列表 */
	public Reply cityConfig(Request req) {
		Map<String, Object> list = new LinkedHashMap<String, Object>();
		for (Seed.City c : Seed.CITIES) {
			list.put(c.id, Json.map("cityname", c.name, "pinyin", c.pinyin, "index", c.index, "hot", c.hot ? "1" : "0",
					"x", c.lng, "y", c.lat));
		}
		return new Reply().info("has_new", Seed.DATA_VERSION.equals(req.param("dataversion")) ? "n" : "y")
				.info("data_version", Seed.DATA_VERSION).info("city_list", list);
	}

	private Map<String, Object> confData(Seed.City c) {
		List<Seed.Coupon> coupons = Seed.coupons(c.id);
		// 首页功能号: 1 周边 2 搜索 3 路线 4 公交 5 周边站，有优惠的城市加 6 优惠
		String mainFunc = coupons.isEmpty() ? "1,2,3,4,5" : "1,2,3,4,5,6";

		List<Object> poiSearch = new ArrayList<Object>();
		List<Object> poiNear = new ArrayList<Object>();
		List<Object> nearCategory = new ArrayList<Object>();
		if (!coupons.isEmpty()) {
			poiSearch.add(Json.map("title", "折扣优惠", "type", "2", "img", server.base() + "/pic/cat_coupon_60x60.png"));
		}
		// 周边首页去掉前两项(附近优惠、附近车站另有按钮)
		nearCategory.add(Json.map("title", "附近优惠", "type", "coupon", "recommend", "y", "img",
				server.base() + "/pic/cat_coupon_60x60.png"));
		nearCategory.add(Json.map("title", "附近车站", "type", "station", "recommend", "y", "img",
				server.base() + "/pic/cat_station_60x60.png"));
		nearCategory.add(Json.map("title", "", "type", "9", "recommend", "n", "img", ""));
		int n = 0;
		for (Map.Entry<String, String[]> cat : Seed.CATEGORIES.entrySet()) {
			String img = server.base() + "/pic/cat_" + (++n) + "_60x60.png";
			List<String> subs = list(cat.getValue());
			poiSearch.add(Json.map("title", cat.getKey(), "type", "5", "img", img, "subCategory", subs));
			poiNear.add(Json.map("title", cat.getKey(), "subCategory", subs));
			// 前三类推荐，排在分隔行之前
			nearCategory.add(Json.map("title", cat.getKey(), "type", "poi", "recommend", n <= 3 ? "y" : "n", "img", img));
		}

		List<Object> couponSearch = new ArrayList<Object>();
		couponSearch.add(Json.map("title", "全部", "subCategory", new ArrayList<String>()));
		Set<String> couponCats = new LinkedHashSet<String>();
		for (Seed.Coupon cp : coupons) {
			couponCats.add(cp.category);
		}
		for (String cat : couponCats) {
			couponSearch.add(Json.map("title", cat, "subCategory", list(Seed.CATEGORIES.get(cat))));
		}

		List<Object> groups = new ArrayList<Object>();
		for (String[] g : Seed.GROUPS) {
			groups.add(Json.map("groupid", g[0], "name", g[1]));
		}

		return Json.map("main_func_conf", mainFunc, "poi_search_conf", poiSearch, "poi_near_search_conf", poiNear,
				"near_category_conf", nearCategory, "coupon_search_conf", couponSearch,
				"bus_line_search_conf", busLineConf(c),
				"bbs_conf", Json.map("block_conf", "hot,activity,snapshot", "groups", groups));
	}

	/** 出租车(白天、夜间)价格、今日油价和叫车电话 */
	private Map<String, Object> busLineConf(Seed.City c) {
		double night = Math.round(c.taxiKm * 1.2 * 100) / 100.0;
		List<Object> taxi = new ArrayList<Object>();
		taxi.add(Json.map("title", "白天(5:00-23:00)", "time", "白天起步价" + money(c.taxiStart) + "元",
				"info", "3公里内" + money(c.taxiStart) + "元，超出后每公里" + money(c.taxiKm) + "元"));
		taxi.add(Json.map("title", "夜间(23:00-5:00)", "time", "夜间每公里" + money(night) + "元",
				"info", "3公里内" + money(c.taxiStart) + "元，超出后每公里" + money(night) + "元"));
		List<Object> oil = new ArrayList<Object>();
		for (String o : Seed.OIL) {
			oil.add(Json.map("price_info", o));
		}
		List<Object> phones = new ArrayList<Object>();
		phones.add(Json.map("name", c.name + "出租车电话叫车", "phone", c.taxiPhone));
		phones.add(Json.map("name", c.name + "汽车租赁", "phone", c.taxiPhone + "8"));
		return Json.map("taxi", Boolean.TRUE, "car", Boolean.TRUE, "taxi_price", taxi, "oil_price", oil,
				"taxi_phone", phones);
	}

	/** 区县、区县下的商圈(第一项为整个区县)和所有商圈 */
	private Map<String, Object> cityData(Seed.City c) {
		List<String> district = new ArrayList<String>();
		List<Object> districtList = new ArrayList<Object>();
		List<String> business = new ArrayList<String>();
		for (Seed.District d : c.districts) {
			district.add(d.name);
			List<Object> areas = new ArrayList<Object>();
			areas.add(Json.map("showName", "全部", "keyName", d.name));
			for (Seed.Area a : d.areas) {
				areas.add(Json.map("showName", a.name, "keyName", a.name));
				business.add(a.name);
			}
			districtList.add(Json.map(d.name, areas));
		}
		return Json.map("district", district, "districtList", districtList, "businessDistrict", business);
	}

	/** 地铁线(lineName、linePic)和公交线(lineName、keyWord) */
	private Map<String, Object> cityTraffic(Seed.City c) {
		List<Object> metro = new ArrayList<Object>();
		List<Object> bus = new ArrayList<Object>();
		for (Seed.Line l : Seed.lines(c.id)) {
			if (l.metro) {
				metro.add(Json.map("lineName", l.name, "linePic", server.base() + "/pic/line_" + l.id + "_32x32.png"));
			} else {
				bus.add(Json.map("lineName", l.name, "keyWord", l.keyWord));
			}
		}
		return Json.map("metroList", metro, "busList", bus);
	}

	private static List<String> list(String[] items) {
		List<String> l = new ArrayList<String>();
		if (items != null) {
			for (String s : items) {
				l.add(s);
			}
		}
		return l;
	}

	private static String money(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
	}
}
