// Stand-in server (the app's backend): seed data of the places area: what the gas stations among the seed places offer.
package com.taldario.stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 加油站(Seed 里二级分类为加油站的商户)的品牌、油品、配套设施和付款方式
 */
public class SeedPlaces {

	public static class Gas {
		public final String brand, oils, facilities, payModes;

		Gas(String brand, String oils, String facilities, String payModes) {
			this.brand = brand;
			this.oils = oils;
			this.facilities = facilities;
			this.payModes = payModes;
		}

		/** 请求的 brandName、oilType、matFac、payMode 条件(空或"全部"不限；app 把 "93#汽油" 写成 "93,汽油"，逗号分开的每一段都要有)都满足时为 true */
		boolean has(Request req) {
			return fits(brand, req.param("brandName", "")) && fits(oils, req.param("oilType", ""))
					&& fits(facilities, req.param("matFac", "")) && fits(payModes, req.param("payMode", ""));
		}

		private static boolean fits(String have, String want) {
			for (String w : want.split(",")) {
				if (w.trim().length() > 0 && !"全部".equals(w.trim()) && !have.contains(w.trim())) {
					return false;
				}
			}
			return true;
		}
	}

	static final Map<String, Gas> GAS = new LinkedHashMap<String, Gas>();

	static {
		GAS.put("p2109", new Gas("中石化", "93#汽油,97#汽油,0#汽油", "便利店,洗车", "石油卡,银联卡"));
		GAS.put("p2110", new Gas("中石油", "93#汽油,97#汽油,98#汽油", "便利店", "石油卡,交通卡"));
		GAS.put("p1013", new Gas("中石化", "93#汽油,97#汽油", "便利店", "石油卡,银联卡"));
	}

	public static Gas gas(String placeId) {
		return GAS.get(placeId);
	}
}
