// Stand-in server (the app's backend): the small seed data it ships (cities, districts and areas, places, bus and metro lines, coupons, the homes' banners and activities).
package com.taldario.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 种子数据。坐标为经度 lng(x)、纬度 lat(y)；图片和页面地址是相对本服务器的路径。
 * 第一个城市北京含定位替身的默认位置(39.9087, 116.3975，北京市东城区东长安街)。
 */
public class Seed {

	/** 城市配置(ddlifegetdata)和城市列表(city_config)的数据版本 */
	public static final String DATA_VERSION = "2.1.0";
	/** 最新的客户端版本及下载地址(app_version) */
	public static final String APP_VERSION = "4.2.8";
	public static final String APP_URL = "http://mobile.citymap.example/download.jsp?filename=taldario_a4.2.8.apk";

	/** 今日油价 */
	public static final String[] OIL = { "92号汽油 7.32元/升 ", "95号汽油 7.79元/升 ", "0号柴油 7.01元/升" };

	/** 社区分组: 分组号, 名称 */
	public static final String[][] GROUPS = { { "1", "吃喝玩乐" }, { "2", "生活杂谈" }, { "3", "二手交易" } };

	/** 商户分类: 名称 -> 二级分类(第一项 "全部…,分类名" 指整个分类，其余为商户的二级分类名) */
	public static final Map<String, String[]> CATEGORIES = new LinkedHashMap<String, String[]>();

	public static final List<City> CITIES = new ArrayList<City>();
	public static final List<Place> PLACES = new ArrayList<Place>();
	public static final List<Line> LINES = new ArrayList<Line>();
	public static final List<Coupon> COUPONS = new ArrayList<Coupon>();
	public static final List<Banner> BANNERS = new ArrayList<Banner>();
	public static final List<Event> EVENTS = new ArrayList<Event>();

	public static class City {
		public final String id, name, pinyin;
		public final int index;
		public final boolean hot;
		public final double lng, lat;
		/** 出租车起步价(3公里内)和每公里价格(白天) */
		public final double taxiStart, taxiKm;
		public final String taxiPhone;
		public final List<District> districts = new ArrayList<District>();

		City(String id, String name, String pinyin, int index, boolean hot, double lng, double lat,
				double taxiStart, double taxiKm, String taxiPhone) {
			this.id = id;
			this.name = name;
			this.pinyin = pinyin;
			this.index = index;
			this.hot = hot;
			this.lng = lng;
			this.lat = lat;
			this.taxiStart = taxiStart;
			this.taxiKm = taxiKm;
			this.taxiPhone = taxiPhone;
		}

		District district(String name) {
			District d = new District(name);
			districts.add(d);
			return d;
		}
	}

	public static class District {
		public final String name;
		public final List<Area> areas = new ArrayList<Area>();

		District(String name) {
			this.name = name;
		}

		District area(String name, double lng, double lat) {
			areas.add(new Area(name, lng, lat));
			return this;
		}
	}

	public static class Area {
		public final String name;
		public final double lng, lat;

		Area(String name, double lng, double lat) {
			this.name = name;
			this.lng = lng;
			this.lat = lat;
		}
	}

	public static class Place {
		public final String id, cityId, name, category, sub, district, area, address, tel;
		public final double lng, lat;
		/** 人均价格(元)和星级(1-5) */
		public final int price, stars;

		Place(String id, String cityId, String name, String category, String sub, String district, String area,
				String address, String tel, double lng, double lat, int price, int stars) {
			this.id = id;
			this.cityId = cityId;
			this.name = name;
			this.category = category;
			this.sub = sub;
			this.district = district;
			this.area = area;
			this.address = address;
			this.tel = tel;
			this.lng = lng;
			this.lat = lat;
			this.price = price;
			this.stars = stars;
		}
	}

	public static class Line {
		public final String id, cityId, name, keyWord, time, price;
		public final boolean metro;
		public final List<Stop> stops = new ArrayList<Stop>();

		Line(String id, String cityId, String name, String keyWord, boolean metro, String time, String price) {
			this.id = id;
			this.cityId = cityId;
			this.name = name;
			this.keyWord = keyWord;
			this.metro = metro;
			this.time = time;
			this.price = price;
		}

		Line stop(String name, double lng, double lat) {
			stops.add(new Stop(name, lng, lat));
			return this;
		}
	}

	public static class Stop {
		public final String name;
		public final double lng, lat;

		Stop(String name, double lng, double lat) {
			this.name = name;
			this.lng = lng;
			this.lat = lat;
		}
	}

	public static class Coupon {
		/** type: coupon(代金券) 或 discount(折扣) */
		public final String id, cityId, placeId, title, type, category, content, begin, end;
		public final int hot;

		Coupon(String id, String cityId, String placeId, String title, String type, String category,
				String content, int hot) {
			this.id = id;
			this.cityId = cityId;
			this.placeId = placeId;
			this.title = title;
			this.type = type;
			this.category = category;
			this.content = content;
			this.hot = hot;
			this.begin = day(-30);
			this.end = day(60);
		}
	}

	/** 首页广告位: type url(link 为网址) 或 bd(link 为活动号)；cityId "*" 用于没有自己广告的城市 */
	public static class Banner {
		public final String cityId, type, link, pic;

		Banner(String cityId, String type, String link, String pic) {
			this.cityId = cityId;
			this.type = type;
			this.link = link;
			this.pic = pic;
		}
	}

	/** 活动: type url(link 为网址) 或 bd(link 为活动号) */
	public static class Event {
		public final String id, cityId, title, typeName, reward, description, pic, type, link, start, end;
		public final int views;

		Event(String id, String cityId, String title, String typeName, String reward, int views,
				String description, String type, int startDay, int endDay) {
			this.id = id;
			this.cityId = cityId;
			this.title = title;
			this.typeName = typeName;
			this.reward = reward;
			this.views = views;
			this.description = description;
			this.pic = "/pic/event_" + id + "_200x120.png";
			this.type = type;
			this.link = "bd".equals(type) ? id : "/page/huodong.html?id=" + id;
			this.start = day(startDay);
			this.end = day(endDay);
		}
	}

	public static City city(String id) {
		for (City c : CITIES) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	public static List<Place> places(String cityId) {
		List<Place> list = new ArrayList<Place>();
		for (Place p : PLACES) {
			if (p.cityId.equals(cityId)) {
				list.add(p);
			}
		}
		return list;
	}

	public static Place place(String id) {
		for (Place p : PLACES) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		return null;
	}

	public static List<Line> lines(String cityId) {
		List<Line> list = new ArrayList<Line>();
		for (Line l : LINES) {
			if (l.cityId.equals(cityId)) {
				list.add(l);
			}
		}
		return list;
	}

	public static List<Coupon> coupons(String cityId) {
		List<Coupon> list = new ArrayList<Coupon>();
		for (Coupon c : COUPONS) {
			if (c.cityId.equals(cityId)) {
				list.add(c);
			}
		}
		return list;
	}

	public static List<Banner> banners(String cityId) {
		List<Banner> list = new ArrayList<Banner>();
		for (Banner b : BANNERS) {
			if (b.cityId.equals(cityId)) {
				list.add(b);
			}
		}
		if (list.isEmpty()) {
			for (Banner b : BANNERS) {
				if (b.cityId.equals("*")) {
					list.add(b);
				}
			}
		}
		return list;
	}

	public static Event event(String id) {
		for (Event e : EVENTS) {
			if (e.id.equals(id)) {
				return e;
			}
		}
		return null;
	}

	/** 今天起第 offset 天的日期 yyyy-MM-dd */
	public static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	private static City city(String id, String name, String pinyin, int index, boolean hot, double lng, double lat,
			double taxiStart, double taxiKm, String taxiPhone) {
		City c = new City(id, name, pinyin, index, hot, lng, lat, taxiStart, taxiKm, taxiPhone);
		CITIES.add(c);
		return c;
	}

	private static void place(String id, City c, String name, String category, String sub, String district,
			String area, String address, String tel, double lng, double lat, int price, int stars) {
		PLACES.add(new Place(id, c.id, name, category, sub, district, area, address, tel, lng, lat, price, stars));
	}

	private static Line line(String id, City c, String name, String keyWord, boolean metro, String time, String price) {
		Line l = new Line(id, c.id, name, keyWord, metro, time, price);
		LINES.add(l);
		return l;
	}

	private static void coupon(String id, String placeId, String title, String type, String content, int hot) {
		Place p = place(placeId);
		COUPONS.add(new Coupon(id, p.cityId, placeId, title, type, p.category, content, hot));
	}

	private static void event(String id, City c, String title, String typeName, String reward, int views,
			String description, String type, int startDay, int endDay) {
		EVENTS.add(new Event(id, c.id, title, typeName, reward, views, description, type, startDay, endDay));
	}

	static {
		CATEGORIES.put("美食", new String[] { "全部美食,美食", "火锅", "川菜", "烤鸭", "本帮菜", "粤菜", "小吃快餐" });
		CATEGORIES.put("休闲娱乐", new String[] { "全部休闲娱乐,休闲娱乐", "电影院", "咖啡厅", "运动健身" });
		CATEGORIES.put("酒店", new String[] { "全部酒店,酒店", "星级酒店", "经济型酒店" });
		CATEGORIES.put("购物", new String[] { "全部购物,购物", "商场", "超市", "书店" });
		CATEGORIES.put("景点", new String[] { "全部景点,景点", "广场", "公园", "古迹" });
		CATEGORIES.put("生活服务", new String[] { "全部生活服务,生活服务", "加油站" });

		City bj = city("10", "北京", "B", 1, true, 116.3975, 39.9087, 13, 2.3, "96100");
		bj.district("东城区").area("天安门", 116.3975, 39.9087).area("王府井", 116.4115, 39.9140).area("东单", 116.4184, 39.9081);
		bj.district("西城区").area("西单", 116.3743, 39.9100).area("金融街", 116.3590, 39.9150).area("什刹海", 116.3870, 39.9400);
		bj.district("朝阳区").area("国贸", 116.4614, 39.9088).area("三里屯", 116.4551, 39.9370).area("望京", 116.4700, 39.9990);
		bj.district("海淀区").area("中关村", 116.3160, 39.9840).area("五道口", 116.3380, 39.9930);
		City sh = city("21", "上海", "S", 1, true, 121.4737, 31.2304, 14, 2.5, "96200");
		sh.district("黄浦区").area("人民广场", 121.4752, 31.2330).area("南京东路", 121.4843, 31.2378).area("外滩", 121.4906, 31.2400);
		sh.district("徐汇区").area("徐家汇", 121.4365, 31.1950).area("衡山路", 121.4450, 31.2070);
		sh.district("浦东新区").area("陆家嘴", 121.5029, 31.2381).area("世纪公园", 121.5510, 31.2160);
		sh.district("静安区").area("静安寺", 121.4453, 31.2236).area("南京西路", 121.4590, 31.2296);
		City gz = city("20", "广州", "G", 1, true, 113.2644, 23.1291, 10, 2.6, "96300");
		gz.district("天河区").area("天河城", 113.3270, 23.1330).area("珠江新城", 113.3240, 23.1190);
		gz.district("越秀区").area("北京路", 113.2700, 23.1250).area("东山口", 113.2970, 23.1240);
		City hz = city("571", "杭州", "H", 1, true, 120.1551, 30.2741, 11, 2.5, "96400");
		hz.district("西湖区").area("西湖", 120.1480, 30.2420).area("文三路", 120.1350, 30.2800);
		hz.district("上城区").area("湖滨", 120.1640, 30.2570).area("河坊街", 120.1700, 30.2430);
		City nj = city("25", "南京", "N", 1, false, 118.7969, 32.0603, 11, 2.4, "96500");
		nj.district("玄武区").area("新街口", 118.7840, 32.0420).area("玄武湖", 118.7970, 32.0730);
		nj.district("秦淮区").area("夫子庙", 118.7890, 32.0220);
		City wh = city("27", "武汉", "W", 1, false, 114.3055, 30.5928, 10, 1.8, "96600");
		wh.district("江汉区").area("江汉路", 114.2870, 30.5830);
		wh.district("武昌区").area("楚河汉街", 114.3420, 30.5590).area("中南路", 114.3330, 30.5440);

		place("p1001", bj, "天安门广场", "景点", "广场", "东城区", "天安门", "北京市东城区东长安街", "", 116.3975, 39.9087, 0, 5);
		place("p1002", bj, "王府井百货大楼", "购物", "商场", "东城区", "王府井", "北京市东城区王府井大街255号", "010-65120001", 116.4120, 39.9140, 300, 4);
		place("p1003", bj, "老街涮肉(王府井店)", "美食", "火锅", "东城区", "王府井", "北京市东城区王府井大街198号", "010-65120002", 116.4110, 39.9130, 95, 4);
		place("p1004", bj, "京味烤鸭(前门店)", "美食", "烤鸭", "东城区", "天安门", "北京市东城区前门大街30号", "010-65120003", 116.3980, 39.8990, 180, 5);
		place("p1005", bj, "蜀香川菜馆", "美食", "川菜", "西城区", "西单", "北京市西城区西单北大街120号", "010-66120004", 116.3740, 39.9110, 70, 4);
		place("p1006", bj, "东单体育中心", "休闲娱乐", "运动健身", "东城区", "东单", "北京市东城区东单北大街", "010-65120005", 116.4180, 39.9100, 50, 3);
		place("p1007", bj, "长安大饭店", "酒店", "星级酒店", "东城区", "天安门", "北京市东城区东长安街33号", "010-65120006", 116.4080, 39.9080, 900, 5);
		place("p1008", bj, "东单快捷酒店", "酒店", "经济型酒店", "东城区", "东单", "北京市东城区东单北大街55号", "010-65120007", 116.4170, 39.9120, 260, 3);
		place("p1009", bj, "三里屯咖啡馆", "休闲娱乐", "咖啡厅", "朝阳区", "三里屯", "北京市朝阳区三里屯路19号", "010-64120008", 116.4550, 39.9360, 45, 4);
		place("p1010", bj, "国贸影城", "休闲娱乐", "电影院", "朝阳区", "国贸", "北京市朝阳区建国门外大街1号", "010-65120009", 116.4600, 39.9090, 60, 4);
		place("p1011", bj, "中关村书城", "购物", "书店", "海淀区", "中关村", "北京市海淀区中关村大街", "010-62120010", 116.3160, 39.9830, 40, 4);
		place("p1012", bj, "金融街超市", "购物", "超市", "西城区", "金融街", "北京市西城区金融大街", "010-66120011", 116.3590, 39.9150, 30, 3);
		place("p1013", bj, "长安街加油站", "生活服务", "加油站", "西城区", "西单", "北京市西城区西长安街", "010-66120012", 116.3800, 39.9070, 0, 3);
		place("p1014", bj, "南池子川菜馆", "美食", "川菜", "东城区", "天安门", "北京市东城区南池子大街8号", "010-65120013", 116.4020, 39.9110, 65, 4);
		place("p1015", bj, "前门老北京炸酱面", "美食", "小吃快餐", "东城区", "天安门", "北京市东城区前门东大街6号", "010-65120014", 116.3990, 39.9030, 30, 4);
		place("p2101", sh, "人民广场", "景点", "广场", "黄浦区", "人民广场", "上海市黄浦区人民大道", "", 121.4752, 31.2330, 0, 5);
		place("p2102", sh, "外滩观景台", "景点", "古迹", "黄浦区", "外滩", "上海市黄浦区中山东一路", "", 121.4906, 31.2400, 0, 5);
		place("p2103", sh, "老弄堂本帮菜", "美食", "本帮菜", "黄浦区", "南京东路", "上海市黄浦区南京东路300号", "021-63120001", 121.4840, 31.2375, 110, 4);
		place("p2104", sh, "南京路步行街商场", "购物", "商场", "黄浦区", "南京东路", "上海市黄浦区南京东路500号", "021-63120002", 121.4800, 31.2360, 250, 4);
		place("p2105", sh, "陆家嘴滨江酒店", "酒店", "星级酒店", "浦东新区", "陆家嘴", "上海市浦东新区陆家嘴环路88号", "021-58120003", 121.5030, 31.2390, 1100, 5);
		place("p2106", sh, "静安寺影城", "休闲娱乐", "电影院", "静安区", "静安寺", "上海市静安区南京西路1600号", "021-62120004", 121.4460, 31.2240, 70, 4);
		place("p2107", sh, "徐家汇小吃街", "美食", "小吃快餐", "徐汇区", "徐家汇", "上海市徐汇区肇嘉浜路", "", 121.4370, 31.1960, 35, 3);
		place("p2108", sh, "衡山路咖啡馆", "休闲娱乐", "咖啡厅", "徐汇区", "衡山路", "上海市徐汇区衡山路10号", "021-64120005", 121.4450, 31.2070, 50, 4);
		place("p2109", sh, "人民广场加油站", "生活服务", "加油站", "黄浦区", "人民广场", "上海市黄浦区西藏中路100号", "021-63120006", 121.4770, 31.2310, 0, 4);
		place("p2110", sh, "南京西路加油站", "生活服务", "加油站", "静安区", "南京西路", "上海市静安区南京西路1000号", "021-62120007", 121.4600, 31.2290, 0, 3);
		place("p2001", gz, "珠江新城粤菜馆", "美食", "粤菜", "天河区", "珠江新城", "广州市天河区花城大道", "020-38120001", 113.3240, 23.1190, 120, 4);
		place("p2002", gz, "北京路步行街", "购物", "商场", "越秀区", "北京路", "广州市越秀区北京路", "", 113.2700, 23.1250, 100, 4);
		place("p5711", hz, "西湖", "景点", "公园", "西湖区", "西湖", "杭州市西湖区龙井路1号", "", 120.1480, 30.2420, 0, 5);
		place("p5712", hz, "河坊街小吃", "美食", "小吃快餐", "上城区", "河坊街", "杭州市上城区河坊街", "", 120.1700, 30.2430, 40, 4);
		place("p2501", nj, "夫子庙", "景点", "古迹", "秦淮区", "夫子庙", "南京市秦淮区贡院街", "", 118.7890, 32.0220, 0, 5);
		place("p2701", wh, "楚河汉街", "购物", "商场", "武昌区", "楚河汉街", "武汉市武昌区中北路", "", 114.3420, 30.5590, 150, 4);

		line("l10m1", bj, "地铁1号线", "地铁1号线", true, "05:10-23:15", "3元起")
				.stop("复兴门", 116.3568, 39.9075).stop("西单", 116.3743, 39.9076).stop("天安门西", 116.3913, 39.9073)
				.stop("天安门东", 116.4013, 39.9078).stop("王府井", 116.4115, 39.9081).stop("东单", 116.4184, 39.9081)
				.stop("建国门", 116.4354, 39.9083).stop("国贸", 116.4614, 39.9088);
		line("l10m2", bj, "地铁2号线", "地铁2号线", true, "05:05-23:00", "3元起")
				.stop("复兴门", 116.3568, 39.9075).stop("宣武门", 116.3746, 39.8994).stop("前门", 116.3977, 39.8999)
				.stop("崇文门", 116.4168, 39.9012).stop("北京站", 116.4270, 39.9030).stop("建国门", 116.4354, 39.9083)
				.stop("东直门", 116.4349, 39.9418).stop("鼓楼大街", 116.3935, 39.9488).stop("积水潭", 116.3728, 39.9488)
				.stop("西直门", 116.3553, 39.9404);
		line("l10b1", bj, "1路", "1", false, "05:00-23:00", "1元")
				.stop("西单路口东", 116.3776, 39.9077).stop("天安门西", 116.3913, 39.9073).stop("天安门东", 116.4013, 39.9078)
				.stop("王府井", 116.4115, 39.9081).stop("东单路口西", 116.4170, 39.9081).stop("国贸", 116.4614, 39.9088);
		line("l10b52", bj, "52路", "52", false, "05:30-22:30", "1元")
				.stop("复兴门", 116.3568, 39.9075).stop("西单路口东", 116.3776, 39.9077).stop("天安门西", 116.3913, 39.9073)
				.stop("天安门东", 116.4013, 39.9078).stop("东单路口西", 116.4170, 39.9081).stop("建国门", 116.4354, 39.9083);
		line("l21m2", sh, "地铁2号线", "地铁2号线", true, "05:30-23:00", "3元起")
				.stop("静安寺", 121.4453, 31.2236).stop("南京西路", 121.4590, 31.2296).stop("人民广场", 121.4752, 31.2330)
				.stop("南京东路", 121.4843, 31.2378).stop("陆家嘴", 121.5029, 31.2381).stop("世纪大道", 121.5270, 31.2289);
		line("l21b20", sh, "20路", "20", false, "05:00-23:00", "2元")
				.stop("静安寺", 121.4460, 31.2230).stop("南京西路", 121.4590, 31.2300).stop("人民广场", 121.4750, 31.2340)
				.stop("南京东路", 121.4840, 31.2380).stop("外滩", 121.4900, 31.2400);
		line("l21b71", sh, "71路", "71", false, "05:30-22:30", "2元")
				.stop("延安东路外滩", 121.4906, 31.2336).stop("人民广场", 121.4750, 31.2320).stop("静安寺", 121.4460, 31.2225)
				.stop("徐家汇", 121.4365, 31.1950);
		line("l20m1", gz, "地铁1号线", "地铁1号线", true, "06:00-23:00", "2元起")
				.stop("公园前", 113.2650, 23.1250).stop("农讲所", 113.2800, 23.1260).stop("烈士陵园", 113.2870, 23.1270)
				.stop("东山口", 113.2970, 23.1240).stop("体育西路", 113.3210, 23.1330);
		line("l571b7", hz, "7路", "7", false, "05:30-22:00", "2元")
				.stop("湖滨", 120.1640, 30.2570).stop("河坊街", 120.1700, 30.2430).stop("西湖", 120.1480, 30.2420);

		coupon("c1001", "p1003", "老街涮肉 全单8.8折", "discount", "全单8.8折(酒水除外)", 320);
		coupon("c1002", "p1004", "京味烤鸭 50元代金券", "coupon", "消费满200元可用50元", 540);
		coupon("c1003", "p1010", "国贸影城 观影立减10元", "coupon", "每张电影票立减10元", 210);
		coupon("c1004", "p1008", "东单快捷酒店 周末9折", "discount", "周五至周日入住9折", 95);
		coupon("c1005", "p1002", "王府井百货 满300减30", "coupon", "单张小票满300元减30元", 150);
		coupon("c2101", "p2103", "老弄堂本帮菜 9折", "discount", "全单9折", 260);
		coupon("c2102", "p2106", "静安寺影城 特价场", "coupon", "工作日白天场25元", 180);
		coupon("c2103", "p2104", "步行街商场 满500减50", "coupon", "满500元减50元", 120);

		event("e1001", bj, "王府井美食节", "美食", "送50元代金券", 1523, "王府井一带十家餐厅同享8.8折，到店出示即可。", "bd", -5, 25);
		event("e1002", bj, "长安街夜跑", "运动", "完赛奖牌", 860, "周六晚七点天安门东集合，沿长安街慢跑五公里。", "url", -2, 12);
		event("e1003", bj, "周末观影季", "电影", "影票立减10元", 640, "国贸影城周末场次全部立减十元。", "bd", -20, 10);
		event("e1004", bj, "温泉一日游", "旅游", "门票8折", 2310, "已结束的活动。", "url", -60, -3);
		event("e2101", sh, "外滩灯光秀", "旅游", "纪念明信片", 2210, "周末晚八点外滩观景台，灯光秀持续半小时。", "bd", -3, 30);
		event("e2102", sh, "本帮菜品鉴会", "美食", "9折优惠", 980, "老弄堂本帮菜每周三品鉴会，报名即享9折。", "url", -1, 20);
		event("e2001", gz, "珠江夜游", "旅游", "船票立减20元", 760, "每晚七点半天字码头登船。", "url", -4, 40);
		event("e5711", hz, "西湖骑行", "运动", "骑行纪念章", 530, "周日早八点湖滨集合，环湖骑行。", "url", -6, 18);
		event("e2501", nj, "夫子庙灯会", "民俗", "花灯一盏", 1880, "夫子庙一带花灯展，晚六点亮灯。", "url", -2, 15);
		event("e2701", wh, "汉街购物节", "购物", "满减券", 690, "楚河汉街商户满200减20。", "url", -3, 21);

		BANNERS.add(new Banner("10", "bd", "e1001", "/pic/banner_e1001_640x112.png"));
		BANNERS.add(new Banner("10", "url", "/page/huodong.html?id=e1002", "/pic/banner_e1002_640x112.png"));
		BANNERS.add(new Banner("10", "bd", "e1003", "/pic/banner_e1003_640x112.png"));
		BANNERS.add(new Banner("21", "bd", "e2101", "/pic/banner_e2101_640x112.png"));
		BANNERS.add(new Banner("21", "url", "/page/huodong.html?id=e2102", "/pic/banner_e2102_640x112.png"));
		BANNERS.add(new Banner("*", "url", "/mstmap50007/wap/fudai/m_fd_huodong.jsp", "/pic/banner_all_640x112.png"));
	}
}
