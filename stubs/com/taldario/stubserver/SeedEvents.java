// Stand-in server (the app's backend): the seed data of badges: their kinds, the badges and which seeded user holds which.
package com.taldario.stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * 徽章的种子数据。每种徽章属于一个类型(isActive "n" 个性徽章 / "y" 活动徽章)；uses 为持有后可使用的次数，0 为不能使用。
 * 种子用户持有的徽章与 SeedUsers 中各人的勋章数一致。
 */
public class SeedEvents {

	/** 徽章类型: 类型号, 名称, 是否活动徽章 */
	public static final String[][] TYPES = { { "1", "美食徽章", "n" }, { "2", "探索徽章", "n" }, { "3", "活动徽章", "y" } };

	public static final List<Badge> BADGES = new ArrayList<Badge>();

	/** 持有: 用户号, 徽章号 */
	public static final String[][] HELD = { { "10001", "b101" }, { "10001", "b202" }, { "10001", "b301" },
			{ "10002", "b101" }, { "10002", "b102" }, { "10002", "b103" }, { "10002", "b201" }, { "10002", "b303" },
			{ "10003", "b201" }, { "10005", "b101" }, { "10005", "b202" } };

	public static class Badge {
		public final String id, type, name, content;
		public final int uses;

		Badge(String id, String type, String name, String content, int uses) {
			this.id = id;
			this.type = type;
			this.name = name;
			this.content = content;
			this.uses = uses;
		}

		public String icon() {
			return "/pic/badge_" + id + "_100x100.png";
		}

		/** 所属类型是活动徽章时为 "y"，否则 "n" */
		public String active() {
			for (String[] t : TYPES) {
				if (t[0].equals(type)) {
					return t[2];
				}
			}
			return "n";
		}
	}

	public static Badge badge(String id) {
		for (Badge b : BADGES) {
			if (b.id.equals(id)) {
				return b;
			}
		}
		return null;
	}

	static {
		BADGES.add(new Badge("b101", "1", "火锅达人", "在火锅店签到5次获得。凭此徽章在合作火锅店可免费换饮料一份。", 3));
		BADGES.add(new Badge("b102", "1", "吃货", "发布3条美食话题获得。", 0));
		BADGES.add(new Badge("b103", "1", "夜宵党", "晚上十点后签到3次获得。", 0));
		BADGES.add(new Badge("b201", "2", "城市探索者", "在10个不同的地方签到获得。", 0));
		BADGES.add(new Badge("b202", "2", "地主", "成为一个地方的地主获得。凭此徽章在合作商户享9折。", 2));
		BADGES.add(new Badge("b301", "3", "王府井美食节", "参加王府井美食节获得。凭此徽章领取50元代金券一张。", 1));
		BADGES.add(new Badge("b302", "3", "长安街夜跑", "完成长安街夜跑获得。", 0));
		BADGES.add(new Badge("b303", "3", "外滩灯光秀", "参加外滩灯光秀获得。", 0));
	}
}
