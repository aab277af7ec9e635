// Stand-in server (the app's backend): routes, bus lines, stations, taxi and driving.
package com.taldario.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 公交地铁换乘、出租车和自驾、线路和车站的接口，都由种子里的线路(站名和坐标)算出。
 * 坐标: x 经度，y 纬度；路线各步和线路站点的 gpsX 为纬度，gpsY 为经度(app 把 gpsX 当 y、gpsY 当 x 传给周边查询)。
 */
public class RouteEndpoints {
	private final StubServer server;

	/** 步行速度(米/分钟)、公交和地铁的平均速度(米/分钟)，换乘可步行的最远距离，起终点到车站可步行的最远距离 */
	static final double WALK = 75, BUS = 300, METRO = 600, TRANSFER = 400, REACH = 1500;

	RouteEndpoints(StubServer server) {
		this.server = server;
	}

	/** 本组的接口：path 为请求路径，name 为其最后一段；不属于本组时返回 null */
	Object route(Request req, String path, String name) {
		switch (name) {
		case "search_route_list_new.do":
			return busRoute(req);
		case "search_route_list.do":
			return carRoute(req);
		case "route_search_store.do":
			return hotNames(req);
		case "search_line_list.do":
			return lineList(req);
		case "search_line_detail.do":
			return lineDetail(req);
		case "near_bus_stop_search.do":
			return nearStops(req);
		case "bus_stop_detail.do":
			return stopDetail(req);
		case "getBusPinyin.do":
			return pinyin(req);
		case "wap_linemap_sel.htm":
			return notice(req);
		case "wap_linemap.htm":
			return metroMap(req);
		default:
			return null;
		}
	}

	/** 一个地点: 名字和坐标 */
	static class Point {
		final String name;
		final double lng, lat;

		Point(String name, double lng, double lat) {
			this.name = name;
			this.lng = lng;
			this.lat = lat;
		}
	}

	/** 两点间的距离(米) */
	static double meters(double lng1, double lat1, double lng2, double lat2) {
		double r = 6371000, p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}

	static double meters(Point a, Seed.Stop s) {
		return meters(a.lng, a.lat, s.lng, s.lat);
	}

	static double meters(Seed.Stop a, Seed.Stop b) {
		return meters(a.lng, a.lat, b.lng, b.lat);
	}

	/** 城市里的车站名(同名的站是一个车站)，按经过的线路条数从多到少 */
	static List<String> stations(String city) {
		final Map<String, Integer> count = new LinkedHashMap<String, Integer>();
		for (Seed.Line l : Seed.lines(city)) {
			for (Seed.Stop s : l.stops) {
				Integer n = count.get(s.name);
				count.put(s.name, n == null ? 1 : n + 1);
			}
		}
		List<String> names = new ArrayList<String>(count.keySet());
		Collections.sort(names, new Comparator<String>() {
			public int compare(String a, String b) {
				return count.get(b) - count.get(a);
			}
		});
		return names;
	}

	/** 车站的位置: 第一条经过它的线路上的站点 */
	static Seed.Stop station(String city, String name) {
		for (Seed.Line l : Seed.lines(city)) {
			for (Seed.Stop s : l.stops) {
				if (s.name.equals(name)) {
					return s;
				}
			}
		}
		return null;
	}

	/**
	 * 起点或终点的候选: "当前位置" 取请求的 x、y；"@x,y:1" 是选定的坐标；与车站名或商户名相同时就是它；
	 * 否则是名字含有它的车站、商户和商圈
	 */
	static List<Point> candidates(Request req, String city, String name) {
		List<Point> list = new ArrayList<Point>();
		if (name.startsWith("当前位置")) {
			list.add(new Point("当前位置", req.doubleParam("x", 0), req.doubleParam("y", 0)));
			return list;
		}
		if (name.startsWith("@") && name.indexOf(',') > 0) {
			String[] xy = name.substring(1).split("[,:]");
			try {
				double x = Double.parseDouble(xy[0]), y = Double.parseDouble(xy[1]);
				list.add(new Point(nearestName(city, x, y), x, y));
			} catch (NumberFormatException e) {
				// 不是坐标，当作名字
			}
			if (!list.isEmpty()) {
				return list;
			}
		}
		Seed.Stop exact = station(city, name);
		if (exact != null) {
			list.add(new Point(exact.name, exact.lng, exact.lat));
			return list;
		}
		for (Seed.Place p : Seed.places(city)) {
			if (p.name.equals(name)) {
				list.add(new Point(p.name, p.lng, p.lat));
				return list;
			}
		}
		for (String s : stations(city)) {
			if (s.contains(name)) {
				Seed.Stop st = station(city, s);
				list.add(new Point(st.name, st.lng, st.lat));
			}
		}
		for (Seed.Place p : Seed.places(city)) {
			if (p.name.contains(name)) {
				list.add(new Point(p.name, p.lng, p.lat));
			}
		}
		Seed.City c = Seed.city(city);
		if (c != null) {
			for (Seed.District d : c.districts) {
				for (Seed.Area a : d.areas) {
					if (a.name.contains(name) && station(city, a.name) == null) {
						list.add(new Point(a.name, a.lng, a.lat));
					}
				}
			}
		}
		return list;
	}

	/** 坐标附近的名字: 300 米内最近的车站或商户，没有时为坐标本身 */
	static String nearestName(String city, double x, double y) {
		String best = null;
		double min = 300;
		for (Seed.Line l : Seed.lines(city)) {
			for (Seed.Stop s : l.stops) {
				double d = meters(x, y, s.lng, s.lat);
				if (d < min) {
					min = d;
					best = s.name;
				}
			}
		}
		for (Seed.Place p : Seed.places(city)) {
			double d = meters(x, y, p.lng, p.lat);
			if (d < min) {
				min = d;
				best = p.name;
			}
		}
		return best != null ? best : x + "," + y;
	}

	private static List<Object> stopList(List<Point> points) {
		List<Object> list = new ArrayList<Object>();
		for (Point p : points) {
			list.add(Json.map("stopname", p.name, "x", String.valueOf(p.lng), "y", String.valueOf(p.lat)));
		}
		return list;
	}

	/**
	 * 起终点解析: 找不到时 infoMap.errorMessage；有一端多于一个候选时 chooseStartEnd "yes" 和两端的候选；
	 * 都确定时返回 null，ends 里放起点和终点
	 */
	private Reply chooseEnds(Request req, String city, Point[] ends) {
		List<Point> from = candidates(req, city, req.param("from", ""));
		List<Point> to = candidates(req, city, req.param("to", ""));
		if (from.isEmpty() || to.isEmpty()) {
			return new Reply().info("errorMessage", from.isEmpty() ? "没有找到起点" : "没有找到终点");
		}
		if (from.size() > 1 || to.size() > 1) {
			return new Reply().info("chooseStartEnd", "yes").info("startStop", stopList(from)).info("endStop", stopList(to));
		}
		ends[0] = from.get(0);
		ends[1] = to.get(0);
		return null;
	}

	/** 一段乘车: 线路上第 from 站到第 to 站 */
	static class Ride {
		final Seed.Line line;
		final int from, to;

		Ride(Seed.Line line, int from, int to) {
			this.line = line;
			this.from = from;
			this.to = to;
		}

		Seed.Stop on() {
			return line.stops.get(from);
		}

		Seed.Stop off() {
			return line.stops.get(to);
		}

		int stops() {
			return Math.abs(to - from);
		}

		double length() {
			double m = 0;
			int step = to > from ? 1 : -1;
			for (int i = from; i != to; i += step) {
				m += meters(line.stops.get(i), line.stops.get(i + step));
			}
			return m;
		}

		/** 终点站(行车方向) */
		String towards() {
			return line.stops.get(to > from ? line.stops.size() - 1 : 0).name;
		}
	}

	/** 一个换乘方案: 一段或两段乘车 */
	static class Plan {
		final List<Ride> rides = new ArrayList<Ride>();
		double walk, ride, minutes;
		boolean metro;
	}

	/** 公交和地铁的票价(元): 公交按线路票价，地铁 6 公里内按起价，之后每 6 公里(12 公里后每 10 公里)加 1 元 */
	static double fare(Ride r) {
		double base = 2;
		try {
			base = Double.parseDouble(r.line.price.replaceAll("[^0-9.].*$", ""));
		} catch (NumberFormatException e) {
			// 没有写明票价
		}
		if (!r.line.metro) {
			return base;
		}
		double km = r.length() / 1000;
		return base + (km > 6 ? 1 : 0) + (km > 12 ? Math.ceil((km - 12) / 10) : 0);
	}

	private static Plan plan(Point a, Point b, Ride... rides) {
		Plan p = new Plan();
		Seed.Stop prev = null;
		p.walk = meters(a, rides[0].on()) + meters(b, rides[rides.length - 1].off());
		for (Ride r : rides) {
			p.rides.add(r);
			if (prev != null) {
				p.walk += meters(prev, r.on());
			}
			prev = r.off();
			double len = r.length();
			p.ride += len;
			p.minutes += len / (r.line.metro ? METRO : BUS) + r.stops();
			p.metro |= r.line.metro;
		}
		p.minutes += p.walk / WALK + (rides.length - 1) * 5;
		return p;
	}

	/** 从 a 到 b 的方案: 直达和换乘一次，同一组线路只留最快的；ridetype 3 只乘公交，2 有地铁的在前 */
	static List<Plan> plans(String city, Point a, Point b, String ridetype) {
		List<Seed.Line> lines = new ArrayList<Seed.Line>();
		for (Seed.Line l : Seed.lines(city)) {
			if (!("3".equals(ridetype) && l.metro)) {
				lines.add(l);
			}
		}
		Map<String, Plan> best = new LinkedHashMap<String, Plan>();
		for (Seed.Line l1 : lines) {
			for (int i = 0; i < l1.stops.size(); i++) {
				if (meters(a, l1.stops.get(i)) > REACH) {
					continue;
				}
				for (int k = 0; k < l1.stops.size(); k++) {
					if (k == i) {
						continue;
					}
					Ride r1 = new Ride(l1, i, k);
					if (meters(b, r1.off()) <= REACH) {
						keep(best, plan(a, b, r1));
					}
					for (Seed.Line l2 : lines) {
						if (l2 == l1) {
							continue;
						}
						for (int m = 0; m < l2.stops.size(); m++) {
							if (meters(r1.off(), l2.stops.get(m)) > TRANSFER) {
								continue;
							}
							for (int j = 0; j < l2.stops.size(); j++) {
								if (j != m && meters(b, l2.stops.get(j)) <= REACH) {
									keep(best, plan(a, b, r1, new Ride(l2, m, j)));
								}
							}
						}
					}
				}
			}
		}
		// 一条线路已能直达时，不再列出含这条线路的换乘
		List<Seed.Line> direct = new ArrayList<Seed.Line>();
		for (Plan p : best.values()) {
			if (p.rides.size() == 1) {
				direct.add(p.rides.get(0).line);
			}
		}
		List<Plan> list = new ArrayList<Plan>();
		for (Plan p : best.values()) {
			if (p.rides.size() == 1 || (!direct.contains(p.rides.get(0).line) && !direct.contains(p.rides.get(1).line))) {
				list.add(p);
			}
		}
		final boolean metroFirst = "2".equals(ridetype);
		Collections.sort(list, new Comparator<Plan>() {
			public int compare(Plan p, Plan q) {
				if (metroFirst && p.metro != q.metro) {
					return p.metro ? -1 : 1;
				}
				return Double.compare(p.minutes, q.minutes);
			}
		});
		return list.size() > 6 ? list.subList(0, 6) : list;
	}

	private static void keep(Map<String, Plan> best, Plan p) {
		StringBuilder key = new StringBuilder();
		for (Ride r : p.rides) {
			key.append(r.line.id).append('>');
		}
		Plan old = best.get(key.toString());
		// 直达能到时不要换乘两段都很短的绕行: 只比较同一组线路
		if (old == null || p.minutes < old.minutes) {
			best.put(key.toString(), p);
		}
	}

	/** 地点就在车站(50 米内) */
	private static boolean near(Point a, Seed.Stop s) {
		return meters(a, s) < 50;
	}

	private static String km(double m) {
		return String.valueOf(Math.round(m / 100) / 10.0);
	}

	private static String money(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(Math.round(d * 10) / 10.0);
	}

	private static Map<String, Object> step(String text, double lng, double lat) {
		return Json.map("lineName", text, "x", String.valueOf(lng), "y", String.valueOf(lat), "gpsX", String.valueOf(lat),
				"gpsY", String.valueOf(lng));
	}

	/** 方案的一行: 线路名、票价、概要(不含逗号)、详细说明和各步 */
	private static Map<String, Object> planRow(Plan p, Point a, Point b) {
		List<String> names = new ArrayList<String>();
		List<Object> steps = new ArrayList<Object>();
		double card = 0, common = 0;
		Seed.Stop first = p.rides.get(0).on();
		steps.add(step("从" + a.name + (near(a, first) ? "站出发" : "步行约" + Math.round(meters(a, first)) + "米到" + first.name + "站"),
				a.lng, a.lat));
		Seed.Stop prev = null;
		for (Ride r : p.rides) {
			names.add(r.line.name);
			double f = fare(r);
			common += f;
			// 刷卡: 公交五折，地铁不打折
			card += r.line.metro ? f : f / 2;
			if (prev != null) {
				steps.add(step(meters(prev, r.on()) < 50 ? "在" + r.on().name + "站换乘" : "步行约" + Math.round(meters(prev, r.on()))
						+ "米至" + r.on().name + "站换乘", prev.lng, prev.lat));
			}
			steps.add(step("乘坐" + r.line.name + "(往" + r.towards() + "方向)，经过" + r.stops() + "站到达" + r.off().name + "站",
					r.on().lng, r.on().lat));
			prev = r.off();
		}
		steps.add(step(near(b, prev) ? "到达终点" + b.name : "步行约" + Math.round(meters(b, prev)) + "米到达" + b.name, b.lng, b.lat));
		long minutes = Math.round(p.minutes);
		return Json.map("transferLineName", names, "price_card", money(card), "price_commom", money(common),
				"desc", "全程约" + km(p.ride + p.walk) + "公里 约" + minutes + "分钟",
				"detail_desc", "步行" + Math.round(p.walk) + "米,换乘" + (p.rides.size() - 1) + "次,全程" + km(p.ride + p.walk)
						+ "公里约" + minutes + "分钟",
				"lineList", steps);
	}

	/**
	 * search_route_list_new?from=&to=&g_mapid=&type=1&ridetype=(1 最优 2 地铁优先 3 只乘公交)[&x=&y=] :
	 * 公交地铁换乘方案(最多 6 个)
	 */
	Reply busRoute(Request req) {
		String city = req.param("g_mapid", "");
		Point[] ends = new Point[2];
		Reply choose = chooseEnds(req, city, ends);
		if (choose != null) {
			return choose;
		}
		Reply r = new Reply().info("chooseStartEnd", "no");
		for (Plan p : plans(city, ends[0], ends[1], req.param("ridetype", "1"))) {
			r.add(planRow(p, ends[0], ends[1]));
		}
		if (r.resultList.isEmpty()) {
			r.info("errorMessage", "没有找到" + ends[0].name + "到" + ends[1].name + "的公交地铁方案");
		}
		return r;
	}

	/**
	 * search_route_list?from=&to=&g_mapid=&type=2[&x=&y=] : 出租车和自驾。起终点的选择同公交；
	 * infoMap.distance(公里，路程按直线距离的 1.3 倍)和 taxiPrice(按城市的起步价和每公里价格)，
	 * resultList 是出发点、先东西向再南北向的两段行驶和终点
	 */
	Reply carRoute(Request req) {
		String city = req.param("g_mapid", "");
		Point[] ends = new Point[2];
		Reply choose = chooseEnds(req, city, ends);
		if (choose != null) {
			return choose;
		}
		Point a = ends[0], b = ends[1];
		Point corner = new Point("", b.lng, a.lat);
		double ew = meters(a.lng, a.lat, corner.lng, corner.lat) * 1.3, ns = meters(corner.lng, corner.lat, b.lng, b.lat) * 1.3;
		double km = Math.round((ew + ns) / 100) / 10.0;
		Reply r = new Reply().info("chooseStartEnd", "no").info("distance", String.valueOf(km));
		Seed.City c = Seed.city(city);
		if (c != null) {
			r.info("taxiPrice", "打车约" + Math.round(c.taxiStart + Math.max(0, km - 3) * c.taxiKm) + "元");
		}
		boolean east = b.lng >= a.lng, north = b.lat >= a.lat;
		r.add(step("从" + a.name + "出发", a.lng, a.lat));
		if (ew >= 50) {
			r.add(step("向" + (east ? "东" : "西") + "直行约" + km(ew) + "公里", a.lng, a.lat));
		}
		if (ns >= 50) {
			// 向东行驶时北转是左转，向西行驶时北转是右转
			String turn = ew < 50 ? "" : (east == north ? "左转，" : "右转，");
			r.add(step(turn + "向" + (north ? "北" : "南") + "直行约" + km(ns) + "公里", corner.lng, corner.lat));
		}
		r.add(step("到达" + b.name, b.lng, b.lat));
		return r;
	}

	/** route_search_store?city_no=&flag=(0 起点 1 终点) : 热门地名 site_name，起点是换乘多的车站，终点是商户在前 */
	Reply hotNames(Request req) {
		String city = req.param("city_no", req.param("g_mapid", ""));
		Reply r = new Reply();
		if ("1".equals(req.param("flag"))) {
			for (Seed.Place p : Seed.places(city)) {
				r.add(Json.map("site_name", p.name));
			}
		}
		for (String s : stations(city)) {
			r.add(Json.map("site_name", s));
		}
		while (r.resultList.size() > 12) {
			r.resultList.remove(r.resultList.size() - 1);
		}
		return r;
	}

	/** 线路名的拼音首字母: 看第一个汉字 */
	static String initial(Seed.Line l) {
		String[][] map = { { "地", "D" }, { "观", "G" }, { "夜", "Y" }, { "专", "Z" }, { "快", "K" }, { "特", "T" } };
		for (String[] m : map) {
			if (l.name.startsWith(m[0])) {
				return m[1];
			}
		}
		return "";
	}

	static String lineInfo(Seed.Line l) {
		return l.stops.get(0).name + "—" + l.stops.get(l.stops.size() - 1).name + " " + l.time;
	}

	/**
	 * search_line_list?keyname=&g_mapid= : 线路 blname、lineinfo。keyname 一个数字时是以它开头的公交线，
	 * 一个字母时是拼音首字母为它的线路，否则是名字含有它的线路
	 */
	Reply lineList(Request req) {
		String key = req.param("keyname", "").trim();
		Reply r = new Reply();
		if (key.length() == 0) {
			return r;
		}
		for (Seed.Line l : Seed.lines(req.param("g_mapid", ""))) {
			boolean hit;
			if (key.length() == 1 && Character.isDigit(key.charAt(0))) {
				hit = !l.metro && l.keyWord.startsWith(key);
			} else if (key.length() == 1 && Character.isLetter(key.charAt(0)) && key.charAt(0) < 128) {
				hit = initial(l).equalsIgnoreCase(key);
			} else {
				hit = l.name.contains(key) || l.keyWord.equals(key);
			}
			if (hit) {
				r.add(Json.map("blname", l.name, "lineinfo", lineInfo(l)));
			}
		}
		return r;
	}

	/** 名字或关键字为 key 的线路，没有时是名字含有它的第一条 */
	static Seed.Line line(String city, String key) {
		for (Seed.Line l : Seed.lines(city)) {
			if (l.name.equals(key) || l.keyWord.equals(key)) {
				return l;
			}
		}
		for (Seed.Line l : Seed.lines(city)) {
			if (l.name.contains(key)) {
				return l;
			}
		}
		return null;
	}

	private static List<Object> lineStops(List<Seed.Stop> stops) {
		List<Object> list = new ArrayList<Object>();
		for (Seed.Stop s : stops) {
			list.add(Json.map("bsname", s.name, "gpsX", String.valueOf(s.lat), "gpsY", String.valueOf(s.lng), "x",
					String.valueOf(s.lng), "y", String.valueOf(s.lat)));
		}
		return list;
	}

	/** search_line_detail?keyname=&g_mapid= : 线路的票价、时间和上下行站点；没有这条线路时 infoMap 为空 */
	Reply lineDetail(Request req) {
		Seed.Line l = line(req.param("g_mapid", ""), req.param("keyname", "").trim());
		Reply r = new Reply();
		if (l == null) {
			return r;
		}
		List<Seed.Stop> down = new ArrayList<Seed.Stop>(l.stops);
		Collections.reverse(down);
		return r.info("bname", l.name).info("timeinterval", l.metro ? "发车间隔: 3-6分钟" : "发车间隔: 8-15分钟")
				.info("price", "票价" + l.price).info("saletype", l.metro ? "售票方式自动售票" : "售票方式无人售票")
				.info("worktime", "首末班: " + l.time).info("upline", lineStops(l.stops)).info("downline", lineStops(down));
	}

	/** near_bus_stop_search?g_mapid=&x=&y=[&topage=] : 2 公里内的车站，由近到远，每页 10 个 */
	Reply nearStops(Request req) {
		String city = req.param("g_mapid", "");
		double x = req.doubleParam("x", 0), y = req.doubleParam("y", 0);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		List<String> names = stations(city);
		for (int i = 0; i < names.size(); i++) {
			Seed.Stop s = station(city, names.get(i));
			double d = meters(x, y, s.lng, s.lat);
			if (d <= 2000) {
				rows.add(Json.map("id", "st" + city + "_" + i, "name", s.name, "distance", Math.round(d), "busList",
						linesThrough(city, s.name), "x", String.valueOf(s.lng), "y", String.valueOf(s.lat), "gpsX",
						String.valueOf(s.lat), "gpsY", String.valueOf(s.lng)));
			}
		}
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Long.compare((Long) a.get("distance"), (Long) b.get("distance"));
			}
		});
		return new Reply().page(rows, req, 10);
	}

	static List<String> linesThrough(String city, String stop) {
		List<String> names = new ArrayList<String>();
		for (Seed.Line l : Seed.lines(city)) {
			for (Seed.Stop s : l.stops) {
				if (s.name.equals(stop)) {
					names.add(l.name);
					break;
				}
			}
		}
		return names;
	}

	/** bus_stop_detail?g_mapid=&keyname= : 经过这个车站的线路 bname、lineinfo */
	Reply stopDetail(Request req) {
		String city = req.param("g_mapid", "");
		Reply r = new Reply();
		for (String name : linesThrough(city, req.param("keyname", "").trim())) {
			Seed.Line l = line(city, name);
			r.add(Json.map("bname", l.name, "lineinfo", lineInfo(l)));
		}
		return r;
	}

	/** getBusPinyin.do?g_mapid= : infoMap 里每个拼音首字母对应的线路名 */
	Reply pinyin(Request req) {
		Reply r = new Reply();
		for (Seed.Line l : Seed.lines(req.param("g_mapid", ""))) {
			String letter = initial(l);
			if (letter.length() > 0) {
				@SuppressWarnings("unchecked")
				List<String> names = (List<String>) r.infoMap.get(letter);
				if (names == null) {
					names = new ArrayList<String>();
					r.info(letter, names);
				}
				names.add(l.name);
			}
		}
		return r;
	}

	/** 线路图公告(wap_linemap_sel.htm): 一段带链接的文字，链接到城市的地铁线路图(同目录的 wap_linemap.htm) */
	Pages.Raw notice(Request req) {
		StringBuilder sb = new StringBuilder();
		for (Seed.Line l : Seed.lines(path2city(req.path))) {
			if (l.metro) {
				sb.append(sb.length() == 0 ? "" : "、").append(l.name);
			}
		}
		String html = "<a href=\"" + server.base() + req.path.substring(0, req.path.lastIndexOf('/') + 1)
				+ "wap_linemap.htm\">地铁线路图: " + sb + "</a>";
		return new Pages.Raw("text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** 地铁线路图(/mstmap50007/inc/城市号/wap_linemap.htm): 城市的每条地铁线路，运营时间、票价和各站 */
	Pages.Raw metroMap(Request req) {
		String city = path2city(req.path);
		Seed.City c = Seed.city(city);
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>地铁线路图</title></head><body><h1>")
				.append(c == null ? "" : Pages.html(c.name)).append("地铁线路图</h1>");
		for (Seed.Line l : Seed.lines(city)) {
			if (l.metro) {
				sb.append("<h2>").append(Pages.html(l.name)).append("</h2><p>").append(l.time).append(" · ")
						.append(Pages.html(l.price)).append("</p><ol>");
				for (Seed.Stop st : l.stops) {
					sb.append("<li>").append(Pages.html(st.name)).append("</li>");
				}
				sb.append("</ol>");
			}
		}
		sb.append("</body></html>");
		return new Pages.Raw("text/html;charset=UTF-8", sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** /mstmap50007/inc/21/wap_linemap_sel.htm 里的城市号 */
	private static String path2city(String path) {
		String[] parts = path.split("/");
		return parts.length > 2 ? parts[parts.length - 2] : "";
	}
}
