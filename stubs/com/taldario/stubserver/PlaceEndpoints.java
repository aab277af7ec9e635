// Stand-in server (the app's backend): places: nearby, city-wide and keyword search, details, reviews, photos.
package com.taldario.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 商户: 附近(searchnear)、全城(searchlife)和加油站搜索，详情、点评、纠错和照片。
 * app 提交的点评、纠错、照片和搜索词保存在本类的字段里。
 */
public class PlaceEndpoints {
	private final StubServer server;

	/** 点评: pid, username, userid, time(毫秒), content, taste/service/envir/ratio, price */
	public final List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
	/** 纠错: g_mapid, corCont, userId */
	public final List<Map<String, Object>> errors = new ArrayList<Map<String, Object>>();
	/** 上传的照片: poiid, maFilename, maFiledesc, username(setpoiimageinfo 之后才有 poiid) */
	public final List<Map<String, Object>> photos = new ArrayList<Map<String, Object>>();
	/** 搜索过的关键字 -> 次数 */
	public final Map<String, Integer> keywords = new LinkedHashMap<String, Integer>();

	PlaceEndpoints(StubServer server) {
		this.server = server;
	}

	/** 本组的接口：path 为请求路径，name 为其最后一段；不属于本组时返回 null */
	Object route(Request req, String path, String name) {
		switch (name) {
		case "searchnear.do":
			return searchNear(req);
		case "searchlife.do":
			return searchLife(req);
		case "get_gasstation_List.do":
			return gasStations(req);
		case "poi_detail.do":
			return detail(req);
		case "get_poi_base_info_2_4_6.do":
			return baseInfo(req);
		case "get_poi_trfficinfo.do":
			return trafficInfo(req);
		case "viewpoicomment.do":
			return viewComments(req);
		case "submitcomment.do":
			return submitComment(req);
		case "checkerror.do":
			return checkError(req);
		case "getpicurl.do":
			return pictures(req);
		case "uploadpoi":
			return upload(req);
		case "setpoiimageinfo.do":
			return setImageInfo(req);
		case "test.do":
			return searchWords(req);
		default:
			return null;
		}
	}

	/**
	 * searchnear?keyname=&g_mapid=&x=&y=&scope=&order=[&searchHotel=yes] : (x, y) 周围 scope 米内合关键字的商户，
	 * order 99 按距离、1 按人气、2 优惠在前；没有结果时 infoMap.point 给出查询点
	 */
	Reply searchNear(Request req) {
		double x = req.doubleParam("x", 0), y = req.doubleParam("y", 0);
		int scope = req.intParam("scope", 0);
		String key = req.param("keyname", "");
		boolean hotel = "yes".equals(req.param("searchHotel"));
		count(key);
		List<Seed.Place> found = new ArrayList<Seed.Place>();
		for (Seed.Place p : cityPlaces(req.param("g_mapid", ""))) {
			if (matches(p, key) && (!hotel || "酒店".equals(p.category))
					&& (x <= 0 || scope <= 0 || metres(p, x, y) <= scope)) {
				found.add(p);
			}
		}
		return rows(found, req, x, y, req.param("order", "99"));
	}

	/**
	 * searchlife?g_mapid=&keyname=&center=&order=&centerType= : 城市里合关键字的商户；center 为商圈或区县名时
	 * 只取其中的(全部区域或空为全城)，按商圈中心的距离排；order 1 按人气、2 优惠在前
	 */
	Reply searchLife(Request req) {
		String key = req.param("keyname", "");
		String center = req.param("center", "");
		count(key);
		Seed.City city = Seed.city(req.param("g_mapid", ""));
		double x = 0, y = 0;
		List<Seed.Place> found = new ArrayList<Seed.Place>();
		for (Seed.Place p : cityPlaces(req.param("g_mapid", ""))) {
			if (matches(p, key) && inCenter(p, center)) {
				found.add(p);
			}
		}
		if (city != null) {
			for (Seed.District d : city.districts) {
				for (Seed.Area a : d.areas) {
					if (a.name.equals(center)) {
						x = a.lng;
						y = a.lat;
					}
				}
			}
		}
		return rows(found, req, x, y, req.param("order", "1"));
	}

	/** get_gasstation_List?scope=&x=&y=&brandName=&oilType=&matFac=&payMode=&order= : 加油站，条件"全部"或空时不限 */
	Reply gasStations(Request req) {
		double x = req.doubleParam("x", 0), y = req.doubleParam("y", 0);
		int scope = req.intParam("scope", 0);
		List<Seed.Place> found = new ArrayList<Seed.Place>();
		String city = req.param("g_mapid", "");
		for (Seed.Place p : Seed.PLACES) {
			SeedPlaces.Gas g = SeedPlaces.gas(p.id);
			if (g != null && (city.length() == 0 || city.equals(p.cityId)) && g.has(req)
					&& (x <= 0 || scope <= 0 || metres(p, x, y) <= scope)) {
				found.add(p);
			}
		}
		return rows(found, req, x, y, "99");
	}

	/** poi_detail?pid=&g_mapid= : 商户信息 poiInfo、酒店的号(hotelId，即商户号)和特价房、第一条点评、点评数、最新的签到、签到数和优惠 */
	Reply detail(Request req) {
		Seed.Place p = Seed.place(req.param("pid", ""));
		Reply r = new Reply();
		if (p == null) {
			return r;
		}
		boolean hotel = "酒店".equals(p.category);
		List<Map<String, Object>> cs = commentsOf(p.id);
		r.info("poiInfo", Json.map("name", p.name, "elong_tel", hotel ? "400-800-1234" : null, "gps_x", String.valueOf(p.lng),
				"gps_y", String.valueOf(p.lat), "score", String.valueOf(stars(p)), "typecode", typeCode(p),
				"desc", p.name + "位于" + p.district + p.area + "，" + p.sub + "。", "price", String.valueOf(p.price),
				"label", p.sub, "address", p.address, "tel", p.tel, "pic", picture(p)));
		r.info("isElongHotel", "no");
		r.info("hotelId", hotel ? p.id : "");
		SeedCoupon.Room room = cheapestRoom(p);
		if (room != null) {
			r.info("roominfo", Json.map("RoomTypeName", room.name, "FirstDayPrice", "¥" + room.price,
					"OriginalPrice", "¥" + room.price, "isVouch", String.valueOf(room.vouch), "image", ""));
		}
		r.info("comment_nums", String.valueOf(cs.size()));
		r.info("first_comment", cs.isEmpty() ? null : cs.get(0));
		List<Object> signs = server.community.signupsOf(p.id);
		Map<?, ?> sign = signs.isEmpty() ? null : (Map<?, ?>) signs.get(0);
		r.info("signup_nums", String.valueOf(signs.size()));
		r.info("first_signup", sign == null ? null : Json.map("username", sign.get("username"), "signdate",
				sign.get("signupdate"), "signcontent", sign.get("signupcontent")));
		r.info("other_poi_nums", "0");
		List<Object> coupons = new ArrayList<Object>(), discounts = new ArrayList<Object>();
		for (Seed.Coupon c : Seed.COUPONS) {
			if (c.placeId.equals(p.id)) {
				("coupon".equals(c.type) ? coupons : discounts).add(Json.map("id", c.id, "title", c.title,
						"content", c.content, "begin", c.begin, "end", c.end));
			}
		}
		r.info("coupon_list", coupons);
		r.info("discount_list", discounts);
		return r;
	}

	/** get_poi_base_info_2_4_6?poiid= : 营业时间、交通信息，餐馆另有餐厅特色和餐厅氛围(title, content) */
	Reply baseInfo(Request req) {
		Seed.Place p = Seed.place(req.param("poiid", ""));
		Reply r = new Reply();
		if (p != null) {
			r.add(Json.map("title", "营业时间", "content", "景点".equals(p.category) ? "全天开放" : "10:00-22:00"));
			r.add(Json.map("title", "交通信息", "content", nearestStop(p)));
			if ("美食".equals(p.category)) {
				r.add(Json.map("title", "餐厅特色", "content", p.sub + "，人均" + p.price + "元"));
				r.add(Json.map("title", "餐厅氛围", "content", p.stars >= 4 ? "环境优雅，适合聚餐" : "经济实惠"));
			}
		}
		return r;
	}

	/** get_poi_trfficinfo?poid= : 商户的交通信息(title, content) */
	Reply trafficInfo(Request req) {
		Seed.Place p = Seed.place(req.param("poid", ""));
		Reply r = new Reply();
		if (p != null) {
			r.add(Json.map("title", "交通信息", "content", nearestStop(p)));
		}
		return r;
	}

	/** viewpoicomment?pid= : 商户的点评，新的在前，分页 */
	Reply viewComments(Request req) {
		return new Reply().page(commentsOf(req.param("pid", "")), req, 10);
	}

	/** submitcomment?userid=&username=&g_poiId=&dp_content=&taste=… : 保存点评；resultMap[0].rs 为结果 */
	Reply submitComment(Request req) {
		String content = req.param("dp_content", "");
		String rs;
		if (Seed.place(req.param("g_poiId", "")) == null) {
			rs = "商户不存在";
		} else if (content.length() == 0) {
			rs = "点评内容为空";
		} else {
			synchronized (comments) {
				comments.add(Json.map("pid", req.param("g_poiId"), "userid", req.param("userid", ""),
						"username", req.param("username", "丁丁网友"), "time", System.currentTimeMillis(),
						"content", content, "head", "", "taste", req.intParam("taste", 3),
						"service", req.intParam("service", 3), "envir", req.intParam("envir", 3),
						"ratio", req.intParam("ratio", 3), "price", req.param("price", "")));
			}
			rs = "点评成功";
		}
		Reply r = new Reply();
		r.resultMap.add(Json.map("rs", rs));
		return r;
	}

	/** checkerror?g_mapid=&corCont=&userId= : 保存纠错，infoMap.flag "1" 为成功 */
	Reply checkError(Request req) {
		String content = req.param("corCont", "");
		if (content.length() == 0) {
			return new Reply().info("flag", "0");
		}
		synchronized (errors) {
			errors.add(Json.map("g_mapid", req.param("g_mapid", ""), "corCont", content, "userId", req.param("userId", "")));
		}
		return new Reply().info("flag", "1");
	}

	/** getpicurl?poiid= : 商户的照片(maFilename, maFiledesc, username)，商户自带的一张在前 */
	Reply pictures(Request req) {
		Seed.Place p = Seed.place(req.param("poiid", ""));
		Reply r = new Reply();
		if (p == null) {
			return r;
		}
		r.add(Json.map("maFilename", picture(p), "maFiledesc", p.name, "username", "丁丁生活"));
		synchronized (photos) {
			for (Map<String, Object> m : photos) {
				if (p.id.equals(m.get("poiid"))) {
					r.add(Json.map("maFilename", m.get("maFilename"), "maFiledesc", m.get("maFiledesc"),
							"username", m.get("username")));
				}
			}
		}
		return r;
	}

	/** 照片上传(multipart，字段 file): 存下图片，infoMap.imgpath 为保存的名字 */
	Reply upload(Request req) {
		byte[] file = req.files.get("file");
		if (file == null || file.length == 0) {
			return new Reply();
		}
		String name;
		synchronized (photos) {
			name = "upload_" + (photos.size() + 1) + ".png";
			photos.add(Json.map("maFilename", server.base() + "/pic/" + name, "size", file.length));
		}
		return new Reply().info("imgpath", name);
	}

	/** setpoiimageinfo?poiid=&userid=&username=&desc=&imgpath= : 给上传的照片记下商户和说明；出错时 resultMap[0].errorcode */
	Reply setImageInfo(Request req) {
		String img = req.param("imgpath", "");
		Reply r = new Reply();
		synchronized (photos) {
			for (Map<String, Object> m : photos) {
				if (String.valueOf(m.get("maFilename")).endsWith("/" + img) && Seed.place(req.param("poiid", "")) != null) {
					m.put("poiid", req.param("poiid"));
					m.put("maFiledesc", req.param("desc", ""));
					m.put("username", req.param("username", ""));
					return r;
				}
			}
		}
		r.resultMap.add(Json.map("errorcode", "1"));
		return r;
	}

	/** test : 搜索过的关键字(str1)和次数(str2)，多的在前 */
	Reply searchWords(Request req) {
		List<Map.Entry<String, Integer>> words;
		synchronized (keywords) {
			words = new ArrayList<Map.Entry<String, Integer>>(keywords.entrySet());
		}
		Collections.sort(words, new Comparator<Map.Entry<String, Integer>>() {
			@Override
			public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
				return b.getValue() - a.getValue();
			}
		});
		List<Object> rows = new ArrayList<Object>();
		for (Map.Entry<String, Integer> w : words) {
			rows.add(Json.map("str1", w.getKey(), "str2", String.valueOf(w.getValue())));
		}
		return new Reply().page(rows, req, 10);
	}

	/** 排序、分页后写成列表行；一条也没有时 infoMap.point 为查询点(没有时为城市中心) */
	private Reply rows(List<Seed.Place> found, Request req, final double x, final double y, String order) {
		final boolean byDistance = "99".equals(order) && x > 0;
		final boolean byDiscount = "2".equals(order);
		Collections.sort(found, new Comparator<Seed.Place>() {
			@Override
			public int compare(Seed.Place a, Seed.Place b) {
				if (byDiscount && offers(a).isEmpty() != offers(b).isEmpty()) {
					return offers(a).isEmpty() ? 1 : -1;
				}
				if (byDistance || (byDiscount && x > 0)) {
					return Double.compare(metres(a, x, y), metres(b, x, y));
				}
				int s = stars(b) * 100 + commentsOf(b.id).size() - stars(a) * 100 - commentsOf(a.id).size();
				return s != 0 ? s : a.id.compareTo(b.id);
			}
		});
		List<Object> rows = new ArrayList<Object>();
		for (Seed.Place p : found) {
			rows.add(row(p, x, y));
		}
		Reply r = new Reply().page(rows, req, 10);
		if (found.isEmpty()) {
			// 关键字是城市里的商圈或车站时为它的位置，否则为查询点(没有时为城市中心)
			Seed.City c = Seed.city(req.param("g_mapid", ""));
			String key = req.param("keyname", "").trim();
			double px = x > 0 ? x : c == null ? 0 : c.lng, py = y > 0 ? y : c == null ? 0 : c.lat;
			if (c != null) {
				for (Seed.District d : c.districts) {
					for (Seed.Area a : d.areas) {
						if (a.name.equals(key)) {
							px = a.lng;
							py = a.lat;
						}
					}
				}
				for (Seed.Line l : Seed.lines(c.id)) {
					for (Seed.Stop st : l.stops) {
						if (st.name.equals(key)) {
							px = st.lng;
							py = st.lat;
						}
					}
				}
			}
			r.info("point", Json.map("isCalc", "1", "x", String.valueOf(px), "y", String.valueOf(py)));
		}
		return r;
	}

	private Map<String, Object> row(Seed.Place p, double x, double y) {
		List<Seed.Coupon> offers = offers(p);
		List<Object> labels = new ArrayList<Object>();
		String cpId = "", diTitle = "", discount = "", sale = "";
		SeedCoupon.Room room = cheapestRoom(p);
		if (room != null) {
			sale = "¥" + room.price + "起";
			labels.add(Json.map("type", 1, "image", server.base() + "/pic/label_hotel_20x20.png",
					"title", "[特]特价房" + sale, "data", Json.map("url", "", "id", p.id, "sale", sale)));
		}
		for (Seed.Coupon c : offers) {
			boolean coupon = "coupon".equals(c.type);
			if (coupon && cpId.length() == 0) {
				cpId = c.id;
			}
			if (!coupon && diTitle.length() == 0) {
				diTitle = c.title;
				discount = c.content;
			}
			labels.add(Json.map("type", coupon ? 3 : 2, "image", server.base() + "/pic/label_" + c.type + "_20x20.png",
					"title", (coupon ? "[券]" : "[折]") + c.title, "data", Json.map("url", "", "id", c.id, "sale", "")));
		}
		String img = picture(p);
		return Json.map("pid", p.id, "pname", p.name, "circle", p.area, "lables", p.sub,
				"distance", x > 0 ? (int) Math.round(metres(p, x, y)) : 0, "score", stars(p),
				"price", String.valueOf(p.price), "cpId", cpId, "poiRealImg", img, "poimg", img,
				"diAddr", diTitle.length() > 0 ? p.address : "", "diPlace", diTitle.length() > 0 ? p.name : "",
				"diTitle", diTitle, "diShowpic", "", "activity_id", "", "hotid", "酒店".equals(p.category) ? p.id : "",
				"sale", sale, "discount", discount, "address", p.address, "lablelist", labels);
	}

	/** 酒店在种子里最便宜的房型(特价房)，没有房型时为 null */
	private static SeedCoupon.Room cheapestRoom(Seed.Place p) {
		SeedCoupon.Room best = null;
		for (SeedCoupon.Room r : SeedCoupon.ROOMS) {
			if (r.hotelId.equals(p.id) && (best == null || r.price < best.price)) {
				best = r;
			}
		}
		return best;
	}

	/** 点评页按它显示评分项: 01 餐饮(口味)，12.10 酒店，14.11 景点(不评分)，其他 */
	private static String typeCode(Seed.Place p) {
		String[][] codes = { { "美食", "01" }, { "购物", "02" }, { "休闲娱乐", "03" }, { "生活服务", "05" }, { "酒店", "12.10" },
				{ "景点", "14.11" } };
		for (String[] c : codes) {
			if (c[0].equals(p.category)) {
				return c[1];
			}
		}
		return "";
	}

	private static List<Seed.Place> cityPlaces(String city) {
		return city.length() == 0 || Seed.city(city) == null ? Seed.PLACES : Seed.places(city);
	}

	/** 关键字为空、"全部"、分类名、二级分类名、商圈或区县名时按类或地方比，否则在名称和地址里找；"全部美食,美食" 取逗号后的部分 */
	static boolean matches(Seed.Place p, String key) {
		String k = key.indexOf(',') >= 0 ? key.substring(key.lastIndexOf(',') + 1).trim() : key.trim();
		if (k.startsWith("全部")) {
			k = k.substring(2);
		}
		return k.length() == 0 || k.equals(p.category) || k.equals(p.sub) || k.equals(p.area) || k.equals(p.district)
				|| p.name.contains(k) || p.address.contains(k) || p.sub.contains(k);
	}

	private static boolean inCenter(Seed.Place p, String center) {
		return center.length() == 0 || center.startsWith("全部") || center.equals(p.area) || center.equals(p.district);
	}

	private List<Seed.Coupon> offers(Seed.Place p) {
		List<Seed.Coupon> list = new ArrayList<Seed.Coupon>();
		for (Seed.Coupon c : Seed.COUPONS) {
			if (c.placeId.equals(p.id)) {
				list.add(c);
			}
		}
		return list;
	}

	/** 星级: 有点评时为点评(口味、服务、环境、性价比)的平均分，四舍五入 */
	private int stars(Seed.Place p) {
		List<Map<String, Object>> cs = commentsOf(p.id);
		if (cs.isEmpty()) {
			return p.stars;
		}
		double sum = 0;
		for (Map<String, Object> c : cs) {
			sum += ((Integer) c.get("taste") + (Integer) c.get("service") + (Integer) c.get("envir")
					+ (Integer) c.get("ratio")) / 4.0;
		}
		return (int) Math.max(0, Math.min(5, Math.round(sum / cs.size())));
	}

	/** 商户的点评，新的在前 */
	private List<Map<String, Object>> commentsOf(String pid) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		synchronized (comments) {
			for (Map<String, Object> c : comments) {
				if (pid.equals(c.get("pid"))) {
					list.add(0, c);
				}
			}
		}
		return list;
	}

	private String picture(Seed.Place p) {
		return server.base() + "/pic/poi_" + p.id + "_120x90.png";
	}

	private String nearestStop(Seed.Place p) {
		String best = "";
		double d = Double.MAX_VALUE;
		for (Seed.Line l : Seed.lines(p.cityId)) {
			for (Seed.Stop s : l.stops) {
				double m = metres(p, s.lng, s.lat);
				if (m < d) {
					d = m;
					best = l.name + " " + s.name + "站，步行约" + Math.round(m) + "米";
				}
			}
		}
		return best.length() == 0 ? "暂无" : best;
	}

	private void count(String key) {
		if (key.trim().length() > 0) {
			synchronized (keywords) {
				Integer n = keywords.get(key.trim());
				keywords.put(key.trim(), n == null ? 1 : n + 1);
			}
		}
	}

	/** 两点间的球面距离(米) */
	static double metres(Seed.Place p, double lng, double lat) {
		double r = 6371000, f1 = Math.toRadians(p.lat), f2 = Math.toRadians(lat);
		double df = f2 - f1, dl = Math.toRadians(lng - p.lng);
		double a = Math.sin(df / 2) * Math.sin(df / 2) + Math.cos(f1) * Math.cos(f2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}
}
