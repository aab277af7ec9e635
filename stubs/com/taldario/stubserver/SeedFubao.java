// Stand-in server (the app's backend): the seed data of the lucky-bag map: the bags (fuka) and chests set at places, and the tasks with their awards.
package com.taldario.stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * 福包的种子数据。福卡放在种子商户处(poi_id 为商户号，坐标取商户的)；fk_type "1" 普通卡、"2" 限量卡(max_num 张)、
 * "-1" 宝箱。tag 为逗号分隔的标签，tag_code 为代码类任务计数用的标识。
 */
public class SeedFubao {

	public static final List<Bag> BAGS = new ArrayList<Bag>();
	public static final List<Task> TASKS = new ArrayList<Task>();

	public static class Bag {
		public final String id, cityId, name, fkType, poiId, brandId, tag, tagCode, fvalue, remark;
		public final double lng, lat;
		/** 限量卡的总张数，0 为不限 */
		public final int maxNum;

		Bag(String id, String cityId, String name, String fkType, String poiId, String brandId, double lng, double lat,
				String tag, String tagCode, String fvalue, int maxNum, String remark) {
			this.id = id;
			this.cityId = cityId;
			this.name = name;
			this.fkType = fkType;
			this.poiId = poiId;
			this.brandId = brandId;
			this.lng = lng;
			this.lat = lat;
			this.tag = tag;
			this.tagCode = tagCode;
			this.fvalue = fvalue;
			this.maxNum = maxNum;
			this.remark = remark;
		}

		public String pic() {
			return "/pic/fuka_" + id + "_120x160.png";
		}
	}

	public static class Task {
		/** cityId 为 "*" 时各城市都有 */
		public final String id, cityId, title, code, amount, award, tag, tagCode;

		Task(String id, String cityId, String title, String code, String amount, String award, String tag, String tagCode) {
			this.id = id;
			this.cityId = cityId;
			this.title = title;
			this.code = code;
			this.amount = amount;
			this.award = award;
			this.tag = tag;
			this.tagCode = tagCode;
		}

		public String pic() {
			return "/pic/task_" + id + "_80x80.png";
		}
	}

	public static Bag bag(String id) {
		for (Bag b : BAGS) {
			if (b.id.equals(id)) {
				return b;
			}
		}
		return null;
	}

	public static Task task(String id) {
		for (Task t : TASKS) {
			if (t.id.equals(id)) {
				return t;
			}
		}
		return null;
	}

	/** 放在商户处的卡 */
	private static void atPlace(String id, String placeId, String name, String fkType, String tag, String tagCode,
			String fvalue, int maxNum, String remark) {
		Seed.Place p = Seed.place(placeId);
		BAGS.add(new Bag(id, p.cityId, name, fkType, placeId, "", p.lng, p.lat, tag, tagCode, fvalue, maxNum, remark));
	}

	static {
		atPlace("f2101", "p2101", "人民广场福卡", "1", "景点,广场", "jingdian", "10积分", 0, "到人民广场领取，可兑换10积分。");
		atPlace("f2102", "p2103", "本帮菜福卡", "1", "美食,本帮菜", "meishi", "9折", 0, "老弄堂本帮菜凭卡全单9折。");
		atPlace("f2103", "p2104", "步行街限量卡", "2", "购物,商场", "gouwu", "30元", 3, "南京路步行街商场满200元减30元，限量3张。");
		atPlace("f2104", "p2102", "外滩福卡", "1", "景点,古迹", "jingdian", "纪念明信片", 0, "外滩观景台凭卡领纪念明信片一张。");
		BAGS.add(new Bag("f2105", "21", "咖啡连锁福卡", "1", "", "b2101", 121.4450, 31.2070, "美食,咖啡", "meishi", "买一送一",
				0, "连锁咖啡店凭卡饮品买一送一。"));
		BAGS.add(new Bag("x2101", "21", "宝箱", "-1", "", "", 121.4590, 31.2296, "", "", "", 0, ""));
		atPlace("f1001", "p1001", "天安门福卡", "1", "景点,广场", "jingdian", "10积分", 0, "到天安门广场领取，可兑换10积分。");
		atPlace("f1002", "p1003", "涮肉福卡", "1", "美食,火锅", "meishi", "8.8折", 0, "老街涮肉凭卡全单8.8折。");
		BAGS.add(new Bag("x1001", "10", "宝箱", "-1", "", "", 116.4184, 39.9081, "", "", "", 0, ""));

		TASKS.add(new Task("t1", "*", "每日登录", "login", "1", "送10积分", "", ""));
		TASKS.add(new Task("t2", "*", "每天领取3张福卡", "fuka", "3", "送20积分", "", ""));
		TASKS.add(new Task("t3", "*", "集齐2张美食卡", "code", "2", "送体力卡一张", "android_code_meishi", "meishi"));
		TASKS.add(new Task("t4", "21", "外滩寻宝：领1张景点卡", "code", "1", "送外滩纪念章", "android_code_jingdian", "jingdian"));
	}
}
