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

		/** 请求的 brandName、oilType、matFac、payMode 条件(空或"全部"不限，逗号分开的每一项都要有)都满足时为 true */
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
		GAS.put("p2109", new Gas("中石化", "92#,95#,0#", "便利店,洗车", "现金,银行卡,加油卡"));
		GAS.put("p2110", new Gas("中石油", "92#,95#,98#", "便利店", "现金,加油卡"));
		GAS.put("p1013", new Gas("中石化", "92#,95#", "便利店", "现金,银行卡"));
	}

	public static Gas gas(String placeId) {
		return GAS.get(placeId);
	}
}
