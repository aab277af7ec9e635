// Stand-in server (the app's backend): coupons, discounts, outlets and hotel orders.
package com.taldario.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * coupons, discounts, outlets and hotel orders
 * <p>
 * 优惠列表的参数: searchtype coupon|discount, x/y(经纬度), g_mapid, keyname 或 keyword(分类或关键词),
 * center(区或商圈), scope(米), order(hot|new|distance…|discount)，分页 topage。
 * 同一品牌的多张券合成一行(sort_type "-1")。
 */
public class CouponEndpoints {
	private final StubServer server;

	/** 短信下载记录: dis_id, mobileno */
	final List<Map<String, Object>> smsSent = new ArrayList<Map<String, Object>>();
	/** 酒店订单 */
	final List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();

	CouponEndpoints(StubServer server) {
		this.server = server;
		// 补充的种子数据(含新增的券)随服务器一起就绪
		SeedCoupon.INFO.size();
	}

	/** 本组的接口：path 为请求路径，name 为其最后一段；不属于本组时返回 null */
	Object route(Request req, String path, String name) {
		if (path.endsWith("/coupon/detail.do")) {
			return detail(req);
		}
		switch (name) {
		case "firstcoupon.do":
			return list(req, false);
		case "search_by_category.do":
		case "search_by_input.do":
			return list(req, false);
		case "near_coupon_by_category.do":
		case "near_coupon_by_input.do":
			return list(req, true);
		case "search_coupon_by_brand.do":
			return brand(req);
		case "coupon_detail.do":
		case "discnt_detail.do":
			return discntInfo(req);
		case "get_poi_list.do":
		case "get_discnt_poi.do":
			return outlets(req);
		case "sendcoupon.do":
			return sms(req);
		case "get_hotelroomlist.do":
			return rooms(req);
		case "submitorders.do":
			return submit(req);
		case "getorderslist.do":
			return orderList(req);
		case "get_ordersdetail_info.do":
			return orderDetail(req);
		default:
			return null;
		}
	}

	/** 两点间的距离(米) */
	static int meters(double lng1, double lat1, double lng2, double lat2) {
		double r = Math.PI / 180;
		double a = Math.sin((lat2 - lat1) * r / 2), b = Math.sin((lng2 - lng1) * r / 2);
		double h = a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b;
		return (int) Math.round(2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h))));
	}

	/** 请求的位置到商户的距离；没有位置时为 -1 */
	private static int distance(Request req, double lng, double lat) {
		double x = req.doubleParam("x", 0), y = req.doubleParam("y", 0);
		return x > 0 && y > 0 ? meters(x, y, lng, lat) : -1;
	}

	/** 没有条件的值：空、"全部…" */
	private static String cond(String v) {
		if (v == null) {
			return "";
		}
		v = v.trim();
		// 分类的第一项 "全部美食,美食" 指整个分类
		if (v.indexOf(',') >= 0) {
			v = v.substring(v.lastIndexOf(',') + 1);
		}
		return v.startsWith("全部") ? "" : v;
	}

	private static boolean matches(Seed.Coupon c, Seed.Place p, String word) {
		return word.length() == 0 || word.equals(c.category) || word.equals(p.sub) || p.name.contains(word)
				|| c.title.contains(word) || c.content.contains(word);
	}

	/** 折扣率: "8.8折" 为 8.8，没有时 10 */
	private static double rate(Seed.Coupon c) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+(\\.\\d+)?)折").matcher(c.content);
		return m.find() ? Double.parseDouble(m.group(1)) : 10;
	}

	/** 优惠列表: 城市、类型、分类或关键词、区域、附近范围过滤，按 order 排序，品牌合并，分页 */
	private Reply list(Request req, boolean near) {
		String city = req.param("g_mapid", "");
		String type = req.param("searchtype", "");
		List<Seed.Coupon> all = Seed.coupons(city);
		if (type.length() == 0) {
			// 未指明类型时: 城市有折扣就给折扣
			type = "coupon";
			for (Seed.Coupon c : all) {
				if ("discount".equals(c.type)) {
					type = "discount";
				}
			}
		}
		String word = cond(req.param("keyname", req.param("keyword", "")));
		String center = cond(req.param("center", ""));
		int scope = req.intParam("scope", 0);
		final Map<Seed.Coupon, Integer> dist = new LinkedHashMap<Seed.Coupon, Integer>();
		for (Seed.Coupon c : all) {
			Seed.Place p = Seed.place(c.placeId);
			int d = distance(req, p.lng, p.lat);
			if (!type.equals(c.type) || !matches(c, p, word)
					|| center.length() > 0 && !center.equals(p.district) && !center.equals(p.area)
					|| near && scope > 0 && (d < 0 || d > scope)) {
				continue;
			}
			dist.put(c, d);
		}
		List<Seed.Coupon> found = new ArrayList<Seed.Coupon>(dist.keySet());
		final String order = req.param("order", "hot");
		Collections.sort(found, new Comparator<Seed.Coupon>() {
			public int compare(Seed.Coupon a, Seed.Coupon b) {
				if (order.startsWith("distance") || order.equals("99")) {
					return dist.get(a) - dist.get(b);
				}
				if (order.equals("new")) {
					return b.id.compareTo(a.id);
				}
				if (order.equals("discount")) {
					return Double.compare(rate(a), rate(b));
				}
				return b.hot - a.hot;
			}
		});
		// 品牌: 有两张以上的合成一行，放在它第一张券的位置
		Map<String, List<Seed.Coupon>> brands = new LinkedHashMap<String, List<Seed.Coupon>>();
		for (Seed.Coupon c : found) {
			String b = SeedCoupon.info(c).brandId;
			if (b != null) {
				if (!brands.containsKey(b)) {
					brands.put(b, new ArrayList<Seed.Coupon>());
				}
				brands.get(b).add(c);
			}
		}
		List<Object> rows = new ArrayList<Object>();
		List<String> done = new ArrayList<String>();
		for (Seed.Coupon c : found) {
			SeedCoupon.Info info = SeedCoupon.info(c);
			if (info.brandId != null && brands.get(info.brandId).size() > 1) {
				if (!done.contains(info.brandId)) {
					done.add(info.brandId);
					rows.add(brandRow(info, brands.get(info.brandId), dist.get(c)));
				}
			} else {
				rows.add(row(c, info, dist.get(c)));
			}
		}
		return new Reply().info("result_type", type).page(rows, req, 10);
	}

	private Map<String, Object> row(Seed.Coupon c, SeedCoupon.Info info, int d) {
		Seed.Place p = Seed.place(c.placeId);
		String sort = "discount".equals(c.type) ? "3" : "1";
		int n = info.outlets.size();
		return Json.map("title", "[" + p.name + "]" + c.content, "address", p.address, "id", c.id,
				"distance", Math.max(0, d) + "米", "image_small", server.abs("/pic/coupon_" + c.id + "_120x90.png"),
				"poinums", String.valueOf(n), "poi_num", String.valueOf(n), "sort_type", sort, "sortType", sort,
				"brand", "", "brandid", "", "coupon_flag", info.flag);
	}

	private Map<String, Object> brandRow(SeedCoupon.Info info, List<Seed.Coupon> coupons, int d) {
		Seed.Place p = Seed.place(coupons.get(0).placeId);
		int n = info.outlets.size();
		return Json.map("title", "[" + info.brandName + "]" + coupons.size() + "张优惠券", "address", p.address,
				"id", info.brandId, "distance", Math.max(0, d) + "米",
				"image_small", server.abs("/pic/brand_" + info.brandId + "_120x90.png"), "poinums", String.valueOf(n),
				"poi_num", String.valueOf(n), "sort_type", "-1", "sortType", "-1", "brand", info.brandId,
				"brandid", info.brandId, "coupon_flag", "");
	}

	/** 品牌的券(brand: 品牌号或品牌名)，热门在前 */
	private Reply brand(Request req) {
		String brand = req.param("brand", "");
		String city = req.param("g_mapid", "");
		List<Seed.Coupon> found = new ArrayList<Seed.Coupon>();
		for (Seed.Coupon c : Seed.COUPONS) {
			SeedCoupon.Info info = SeedCoupon.info(c);
			if (info.brandId != null && (brand.equals(info.brandId) || brand.equals(info.brandName))
					&& (city.length() == 0 || city.equals(c.cityId))) {
				found.add(c);
			}
		}
		Collections.sort(found, new Comparator<Seed.Coupon>() {
			public int compare(Seed.Coupon a, Seed.Coupon b) {
				return b.hot - a.hot;
			}
		});
		List<Object> rows = new ArrayList<Object>();
		for (Seed.Coupon c : found) {
			rows.add(Json.map("title", c.title, "clicks", c.hot, "id", c.id,
					"image_small", server.abs("/pic/coupon_" + c.id + "_120x90.png"), "coupon_flag", SeedCoupon.info(c).flag));
		}
		return new Reply().page(rows, req, 10);
	}

	/** 券号: disid, dis_id 或 id */
	private static Seed.Coupon find(Request req) {
		return coupon(req.param("disid", req.param("dis_id", req.param("id", ""))));
	}

	/** 券号原样或 "[PID:x]" 解出的十进制数(按 36 进制还原为券号) */
	private static Seed.Coupon coupon(String id) {
		Seed.Coupon c = SeedCoupon.coupon(id);
		if (c == null && id.matches("\\d{1,18}")) {
			c = SeedCoupon.coupon(Long.toString(Long.parseLong(id), 36));
		}
		return c;
	}

	/** 券的详情(disid): infoMap 里 displayType, coupon_flag, diPlace, diTitle, diDesc, 有效期, diSm, diShowpic */
	private Reply detail(Request req) {
		Seed.Coupon c = find(req);
		Reply r = new Reply();
		if (c == null) {
			return r.info("error", "no such coupon");
		}
		SeedCoupon.Info info = SeedCoupon.info(c);
		return r.info("id", c.id).info("displayType", info.displayType).info("coupon_flag", info.flag)
				.info("diPlace", Seed.place(c.placeId).name).info("diTitle", c.title).info("diDesc", c.content)
				.info("diStartdate", c.begin).info("diExpdate", c.end).info("diSm", info.sm)
				.info("diShowpic", server.abs("/pic/coupon_" + c.id + "_480x300.png"));
	}

	/** coupon_detail / discnt_detail(dis_id 或 id): 不用信封，{"discntInfo":{…}} */
	private Object discntInfo(Request req) {
		Seed.Coupon c = find(req);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		if (c != null) {
			Seed.Place p = Seed.place(c.placeId);
			m.put("docId", c.id);
			m.put("displayType", SeedCoupon.info(c).displayType);
			m.put("diTitle", "[" + p.name + "]" + c.title);
			m.put("diAddr", p.address);
			m.put("diPlace", p.name);
			m.put("diDesc", c.content);
			m.put("diStartdate", c.begin + " 00:00:00");
			m.put("diExpdate", c.end + " 23:59:59");
			m.put("diCvalue", p.tel);
			m.put("diSm", SeedCoupon.info(c).sm);
			m.put("poinums", String.valueOf(SeedCoupon.info(c).outlets.size()));
		}
		return new Pages.Raw("application/json;charset=UTF-8",
				Json.write(Json.map("discntInfo", c == null ? null : m)).getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	/** 券(cid)或折扣(pid)的网点，近的在前，分页 */
	private Reply outlets(Request req) {
		Seed.Coupon c = coupon(req.param("cid", req.param("pid", "")));
		List<Object> rows = new ArrayList<Object>();
		if (c != null) {
			List<SeedCoupon.Outlet> list = new ArrayList<SeedCoupon.Outlet>(SeedCoupon.info(c).outlets);
			final Request q = req;
			Collections.sort(list, new Comparator<SeedCoupon.Outlet>() {
				public int compare(SeedCoupon.Outlet a, SeedCoupon.Outlet b) {
					return distance(q, a.lng, a.lat) - distance(q, b.lng, b.lat);
				}
			});
			for (SeedCoupon.Outlet o : list) {
				rows.add(Json.map("name", o.name, "pname", o.name, "address", o.address, "tel", o.tel,
						"distance", String.valueOf(Math.max(0, distance(req, o.lng, o.lat))), "pid", o.pid,
						"gps_x", String.valueOf(o.lng), "gps_y", String.valueOf(o.lat)));
			}
		}
		return new Reply().page(rows, req, 10);
	}

	/** 短信下载(dis_id, mobileno): 正文说明是否成功 */
	private Object sms(Request req) {
		Seed.Coupon c = find(req);
		String mobile = req.param("mobileno", "");
		String text;
		if (c == null || !"1".equals(SeedCoupon.info(c).sm)) {
			text = "该优惠不支持短信下载";
		} else if (!mobile.matches("1\\d{10}")) {
			text = "手机号码不正确";
		} else {
			synchronized (smsSent) {
				smsSent.add(Json.map("dis_id", c.id, "mobileno", mobile));
			}
			text = "发送成功，请注意查收短信";
		}
		return new Pages.Raw("text/plain;charset=UTF-8", text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	/** 入住、离店日期之间的晚数；日期不对时为 0 */
	private static int nights(String in, String out) {
		try {
			java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd");
			f.setLenient(false);
			long d = f.parse(out).getTime() - f.parse(in).getTime();
			return (int) Math.max(0, Math.round(d / 86400000.0));
		} catch (Exception e) {
			return 0;
		}
	}

	private static Map<String, Object> roomRow(SeedCoupon.Room r) {
		return Json.map("RoomTypeName", r.name, "RoomTypeId", r.typeId, "RatePlanId", r.planId,
				"BedType", r.name.contains("双床") ? "双床" : "大床", "price", r.price,
				"vouch", Json.map("IsVouch", r.vouch ? "1" : "0", "Desc", r.vouch ? "需信用卡担保" : "无需担保"));
	}

	/** 酒店(hotelId: 商户号)在 arrivedate 至 leavndate 可订的房型，便宜的在前 */
	private Reply rooms(Request req) {
		String hotel = req.param("hotelId", "");
		Reply r = new Reply();
		if (nights(req.param("arrivedate", ""), req.param("leavndate", "")) <= 0) {
			return r.info("error", "离店日期须晚于入住日期");
		}
		List<SeedCoupon.Room> list = new ArrayList<SeedCoupon.Room>();
		for (SeedCoupon.Room room : SeedCoupon.ROOMS) {
			if (room.hotelId.equals(hotel)) {
				list.add(room);
			}
		}
		Collections.sort(list, new Comparator<SeedCoupon.Room>() {
			public int compare(SeedCoupon.Room a, SeedCoupon.Room b) {
				return a.price - b.price;
			}
		});
		for (SeedCoupon.Room room : list) {
			r.add(roomRow(room));
		}
		return r;
	}

	/**
	 * 提交订单: 酒店按 hotelId(商户号)找，没有时按 hotelName；房型、日期、入住人和手机号都对时存下，
	 * infoMap.flag "1" 和 ordernumber，否则 flag "-1" 和 result(原因)
	 */
	private Reply submit(Request req) {
		Seed.Place hotel = Seed.place(req.param("hotelId", ""));
		if (hotel == null) {
			for (Seed.Place p : Seed.PLACES) {
				if (p.name.equals(req.param("hotelName", ""))) {
					hotel = p;
				}
			}
		}
		SeedCoupon.Room room = null;
		for (SeedCoupon.Room rm : SeedCoupon.ROOMS) {
			if (hotel != null && rm.hotelId.equals(hotel.id) && rm.typeId.equals(req.param("roomTypeId", ""))
					&& rm.planId.equals(req.param("ratePlanID", ""))) {
				room = rm;
			}
		}
		String in = req.param("arrivedate", ""), out = req.param("leavndate", "");
		int count = req.intParam("roomCount", 0), nights = nights(in, out);
		String guests = req.param("guestNames", ""), mobile = req.param("connectorMobile", "");
		String error = room == null ? "没有这种房型" : nights <= 0 ? "离店日期须晚于入住日期"
				: count <= 0 ? "请至少预订一间房" : guests.length() == 0 ? "请填写入住人"
				: !mobile.matches("1\\d{10}") ? "手机号格式不正确" : null;
		Reply r = new Reply();
		if (error != null) {
			return r.info("flag", "-1").info("result", error);
		}
		Map<String, Object> order = new LinkedHashMap<String, Object>();
		synchronized (orders) {
			String number = String.valueOf(20000001 + orders.size());
			order.put("ordersnumber", number);
			order.put("userid", req.param("userid", "-1"));
			order.put("hotelname", hotel.name);
			order.put("address", hotel.address);
			order.put("roomtype", room.name);
			order.put("arrivedate", in);
			order.put("leavndate", out);
			order.put("arriveTimeEarly", req.param("arriveTimeEarly", ""));
			order.put("arriveTimeLate", req.param("arriveTimeLate", ""));
			order.put("roomCount", count);
			order.put("totalPrice", req.param("totalPrice", String.valueOf(room.price * count * nights)));
			order.put("guestName", guests);
			order.put("connectorName", req.param("connectorName", ""));
			order.put("connectorMobile", mobile);
			order.put("paymode", room.vouch ? "前台现付(信用卡担保)" : "前台现付");
			order.put("cdate", Seed.day(0));
			order.put("isread", "0");
			orders.add(order);
		}
		return r.info("flag", "1").info("ordernumber", order.get("ordersnumber"));
	}

	/** 用户(userid)的订单，新的在前 */
	private Reply orderList(Request req) {
		String user = req.param("userid", "-1");
		List<Object> rows = new ArrayList<Object>();
		synchronized (orders) {
			for (Map<String, Object> o : orders) {
				if (o.get("userid").equals(user)) {
					rows.add(0, Json.map("hotelname", o.get("hotelname"), "roomtype", o.get("roomtype"),
							"cdate", o.get("cdate"), "ordersnumber", o.get("ordersnumber"), "isread", o.get("isread")));
				}
			}
		}
		return new Reply().page(rows, req, 10);
	}

	/** 订单(ordersnumber)详情: infoMap.ordersinfo；看过后算已读 */
	private Reply orderDetail(Request req) {
		Reply r = new Reply();
		synchronized (orders) {
			for (Map<String, Object> o : orders) {
				if (o.get("ordersnumber").equals(req.param("ordersnumber", ""))) {
					o.put("isread", "1");
					return r.info("ordersinfo", new LinkedHashMap<String, Object>(o));
				}
			}
		}
		return r.info("error", "no such order");
	}
}
