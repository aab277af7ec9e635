// Stand-in server (the app's backend): seed data of the coupon area (brands, outlets, coupon flags, hotel rooms).
package com.taldario.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 优惠的补充数据。每张优惠(Seed.COUPONS)有品牌(可无)、网点(第一个是它的商户)、
 * coupon_flag("1" 需购买)、displayType("1" 文字 / "2" 图片)和 diSm("1" 可短信下载)。
 * 酒店商户有房型。
 */
public class SeedCoupon {

	public static class Outlet {
		public final String pid, name, address, tel;
		public final double lng, lat;

		Outlet(String pid, String name, String address, String tel, double lng, double lat) {
			this.pid = pid;
			this.name = name;
			this.address = address;
			this.tel = tel;
			this.lng = lng;
			this.lat = lat;
		}
	}

	public static class Info {
		public final String brandId, brandName, flag, displayType, sm;
		public final List<Outlet> outlets = new ArrayList<Outlet>();

		Info(String brandId, String brandName, String flag, String displayType, String sm) {
			this.brandId = brandId;
			this.brandName = brandName;
			this.flag = flag;
			this.displayType = displayType;
			this.sm = sm;
		}
	}

	public static class Room {
		public final String hotelId, typeId, name, planId;
		public final int price;
		/** 是否需要担保 */
		public final boolean vouch;

		Room(String hotelId, String typeId, String name, String planId, int price, boolean vouch) {
			this.hotelId = hotelId;
			this.typeId = typeId;
			this.name = name;
			this.planId = planId;
			this.price = price;
			this.vouch = vouch;
		}
	}

	/** 优惠号 -> 补充数据 */
	public static final Map<String, Info> INFO = new LinkedHashMap<String, Info>();
	public static final List<Room> ROOMS = new ArrayList<Room>();

	public static Info info(Seed.Coupon c) {
		Info i = INFO.get(c.id);
		if (i == null) {
			i = new Info(null, null, "0", "1", "0");
			INFO.put(c.id, i);
		}
		if (i.outlets.isEmpty()) {
			Seed.Place p = Seed.place(c.placeId);
			i.outlets.add(new Outlet(p.id, p.name, p.address, p.tel, p.lng, p.lat));
		}
		return i;
	}

	public static Seed.Coupon coupon(String id) {
		for (Seed.Coupon c : Seed.COUPONS) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	private static Info info(String id, String brandId, String brandName, String flag, String displayType, String sm) {
		Info i = new Info(brandId, brandName, flag, displayType, sm);
		INFO.put(id, i);
		return i;
	}

	private static void coupon(String id, String placeId, String title, String type, String content, int hot) {
		Seed.Place p = Seed.place(placeId);
		Seed.COUPONS.add(new Seed.Coupon(id, p.cityId, placeId, title, type, p.category, content, hot));
	}

	static {
		// 京味烤鸭: 两张券，三家店
		coupon("c1006", "p1004", "京味烤鸭 午市套餐8折", "coupon", "工作日午市套餐8折", 300);
		Seed.Place duck = Seed.place("p1004");
		for (String id : new String[] { "c1002", "c1006" }) {
			Info i = info(id, "b101", "京味烤鸭", "0", "1", "0");
			i.outlets.add(new Outlet(duck.id, duck.name, duck.address, duck.tel, duck.lng, duck.lat));
			i.outlets.add(new Outlet("p1004w", "京味烤鸭(王府井店)", "北京市东城区王府井大街88号", "010-65120013", 116.4105, 39.9125));
			i.outlets.add(new Outlet("p1004g", "京味烤鸭(国贸店)", "北京市朝阳区建国门外大街6号", "010-65120014", 116.4590, 39.9085));
		}
		// 需购买的券
		info("c1003", null, null, "1", "1", "0");
		// 可短信下载的券
		info("c1005", null, null, "0", "1", "1");

		ROOMS.add(new Room("p1007", "r1", "豪华大床房", "rp1", 880, true));
		ROOMS.add(new Room("p1007", "r2", "行政双床房", "rp2", 1080, true));
		ROOMS.add(new Room("p1008", "r1", "标准双床房", "rp1", 268, false));
		ROOMS.add(new Room("p1008", "r2", "经济大床房", "rp2", 228, false));
		ROOMS.add(new Room("p2105", "r1", "江景大床房", "rp1", 1180, true));
	}
}
