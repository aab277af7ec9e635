// Stand-in server (the app's backend): the lucky-bag map, cards, rewards and tasks (fubao).
package com.taldario.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * the lucky-bag map, cards, rewards and tasks (fubao)
 * <p>
 * 用户领到的福卡、积分和体力(claims)及已领的任务奖励(awards)存在这里。每人每天最多开 CHESTS_A_DAY 只宝箱，
 * 宝箱轮流开出积分和体力。
 */
public class FubaoEndpoints {
	private final StubServer server;

	static final int CHESTS_A_DAY = 3;
	/** 地图上显示多远以内的福卡(米) */
	static final double NEAR_METERS = 5000;

	/** 一次领取: 用户、福卡号(宝箱为 null)、type fuka|jifen|tili、value、日期 */
	static class Claim {
		final String user, bagId, type, value, day;

		Claim(String user, String bagId, String type, String value, String day) {
			this.user = user;
			this.bagId = bagId;
			this.type = type;
			this.value = value;
			this.day = day;
		}
	}

	final List<Claim> claims = new ArrayList<Claim>();
	/** 已领的任务奖励: 用户|任务|日期 */
	final Set<String> awards = new HashSet<String>();

	FubaoEndpoints(StubServer server) {
		this.server = server;
	}

	/** 本组的接口：path 为请求路径，name 为其最后一段；不属于本组时返回 null */
	Object route(Request req, String path, String name) {
		if (path.startsWith("/v4/fubao/")) {
			switch (name) {
			case "getFubaoDituTips.do":
				return tips();
			case "getFukaListByXy.do":
				return near(req);
			case "addUserFuka.do":
				return claim(req);
			case "getFukaList.do":
				return cards(req);
			case "getFukaDetail.do":
				return detail(req);
			case "getFubaoTask.do":
				return tasks(req);
			case "getTaskAwards.do":
				return award(req);
			default:
				return null;
			}
		}
		if (path.equals("/mstmap50007/wap/fudai/m_fd_list.jsp")) {
			return exchangePage(req);
		}
		if (path.equals("/mstmap50007/wap/fudai/m_fd_exchangehis.jsp")) {
			return page("兑换记录", "<p>还没有兑换记录。</p>");
		}
		return null;
	}

	/** 地图页的提示: 今天有几张福卡、几只宝箱 */
	private Reply tips() {
		int cards = 0, chests = 0;
		for (SeedFubao.Bag b : SeedFubao.BAGS) {
			if (b.fkType.equals("-1")) {
				chests++;
			} else {
				cards++;
			}
		}
		return new Reply().info("tips", "今天共有" + cards + "张福卡、" + chests + "只宝箱等你来领，每领一次用去1点体力。");
	}

	/** x(经度)、y(纬度)附近 NEAR_METERS 米内的福卡和宝箱，由近到远 */
	private Reply near(Request req) {
		final double x = req.doubleParam("x", Double.NaN), y = req.doubleParam("y", Double.NaN);
		List<SeedFubao.Bag> list = new ArrayList<SeedFubao.Bag>();
		for (SeedFubao.Bag b : SeedFubao.BAGS) {
			if (meters(x, y, b.lng, b.lat) <= NEAR_METERS) {
				list.add(b);
			}
		}
		Collections.sort(list, new Comparator<SeedFubao.Bag>() {
			@Override
			public int compare(SeedFubao.Bag a, SeedFubao.Bag b) {
				return Double.compare(meters(x, y, a.lng, a.lat), meters(x, y, b.lng, b.lat));
			}
		});
		Reply r = new Reply();
		for (SeedFubao.Bag b : list) {
			r.add(row(b));
		}
		return r;
	}

	/** 领卡(fukaId)或开宝箱(fukaType=-1)，记在用户名下 */
	private Reply claim(Request req) {
		String user = req.param("userId", "-1");
		String day = Seed.day(0);
		Reply r = new Reply();
		if (user.equals("-1")) {
			return r.info("result", "0").info("tips", "请先登录");
		}
		synchronized (claims) {
			if ("-1".equals(req.param("fukaType"))) {
				int opened = 0;
				for (Claim c : claims) {
					if (c.user.equals(user) && c.bagId == null && c.day.equals(day)) {
						opened++;
					}
				}
				if (opened >= CHESTS_A_DAY) {
					return r.info("result", "0").info("tips", "今天的宝箱已经开完了，明天再来吧");
				}
				Claim c = opened % 2 == 0 ? new Claim(user, null, "jifen", "10", day) : new Claim(user, null, "tili", "2", day);
				claims.add(c);
				return r.info("result", "1").info("tips", "宝箱打开了").info("type", c.type).info("value", c.value)
						.info("pic_url", "").info("name", "");
			}
			SeedFubao.Bag b = SeedFubao.bag(req.param("fukaId", ""));
			if (b == null || b.fkType.equals("-1")) {
				return r.info("result", "0").info("tips", "没有这张福卡");
			}
			if (owned(user, b.id)) {
				return r.info("result", "0").info("tips", "您已经领过这张福卡了");
			}
			if (b.maxNum > 0 && taken(b.id) >= b.maxNum) {
				return r.info("result", "0").info("tips", "这张福卡已经被领完了");
			}
			claims.add(new Claim(user, b.id, "fuka", b.id, day));
			return r.info("result", "1").info("tips", "恭喜您获得一张福卡").info("type", "fuka").info("value", b.id)
					.info("pic_url", server.abs(b.pic())).info("name", b.name);
		}
	}

	/** userId: 用户领到的卡，先领的在前；label: 带这个标签的所有卡 */
	private Reply cards(Request req) {
		Reply r = new Reply();
		String label = req.param("label", "");
		if (label.length() > 0) {
			for (SeedFubao.Bag b : SeedFubao.BAGS) {
				if (!b.fkType.equals("-1") && ("," + b.tag + ",").contains("," + label + ",")) {
					r.add(row(b));
				}
			}
			return r;
		}
		String user = req.param("userId", "-1");
		synchronized (claims) {
			for (Claim c : claims) {
				if (c.user.equals(user) && c.bagId != null) {
					Map<String, Object> row = row(SeedFubao.bag(c.bagId));
					row.put("cr_date", c.day);
					r.add(row);
				}
			}
		}
		return r;
	}

	/** 一张卡的详情(infoMap)，含 brand_id 和 remark；没有这张卡时 infoMap 为空 */
	private Reply detail(Request req) {
		Reply r = new Reply();
		SeedFubao.Bag b = SeedFubao.bag(req.param("id", ""));
		if (b != null) {
			r.infoMap.putAll(row(b));
		}
		return r;
	}

	/** 城市(mapNo)的任务 */
	private Reply tasks(Request req) {
		String city = req.param("mapNo", "");
		Reply r = new Reply();
		for (SeedFubao.Task t : SeedFubao.TASKS) {
			if (t.cityId.equals("*") || t.cityId.equals(city)) {
				r.add(Json.map("id", t.id, "title", t.title, "pic", server.abs(t.pic()), "code", t.code,
						"amount", t.amount, "award", t.award, "tag", t.tag, "tag_code", t.tagCode));
			}
		}
		return r;
	}

	/** 领任务奖励: 任务今天已完成(按用户今天领到的卡数)且未领过时成功 */
	private Reply award(Request req) {
		String user = req.param("userId", "-1");
		SeedFubao.Task t = SeedFubao.task(req.param("taskId", ""));
		String day = Seed.day(0);
		Reply r = new Reply();
		if (user.equals("-1")) {
			return r.info("result", "0").info("tips", "请先登录");
		}
		if (t == null) {
			return r.info("result", "0").info("tips", "没有这个任务");
		}
		synchronized (claims) {
			if (awards.contains(user + "|" + t.id + "|" + day)) {
				return r.info("result", "0").info("tips", "今天已经领过这个任务的奖励了");
			}
			int done = 0;
			for (Claim c : claims) {
				if (c.user.equals(user) && c.bagId != null && c.day.equals(day)
						&& (t.tagCode.length() == 0 || SeedFubao.bag(c.bagId).tagCode.equals(t.tagCode))) {
					done++;
				}
			}
			if (!t.code.equals("login") && done < Integer.parseInt(t.amount)) {
				return r.info("result", "0").info("tips", "任务还没有完成(" + done + "/" + t.amount + ")");
			}
			awards.add(user + "|" + t.id + "|" + day);
		}
		return r.info("result", "1").info("tips", "领取成功，" + t.award);
	}

	/** 兑换页: 用户的福卡和回到福包地图的链接 */
	private Pages.Raw exchangePage(Request req) {
		String user = req.param("userId", "-1");
		StringBuilder sb = new StringBuilder("<ul>");
		int n = 0;
		synchronized (claims) {
			for (Claim c : claims) {
				if (c.user.equals(user) && c.bagId != null) {
					SeedFubao.Bag b = SeedFubao.bag(c.bagId);
					sb.append("<li>").append(html(b.name)).append(" No.").append(b.id).append(" 可兑换").append(html(b.fvalue))
							.append("</li>");
					n++;
				}
			}
		}
		sb.append("</ul>");
		String head = "<p>您有" + n + "张福卡可兑换。</p>";
		return page("兑换", head + sb + "<p><a href=\"androidpage://fubaomainpage.do?from=exchange\">去地图领福卡</a></p>");
	}

	/** 卡的各字段(值都是字符串，照 UserFuka 的字段) */
	private Map<String, Object> row(SeedFubao.Bag b) {
		return Json.map("id", b.id, "name", b.name, "fk_type", b.fkType, "poi_id", b.poiId, "brand_id", b.brandId,
				"poi_x", String.valueOf(b.lng), "poi_y", String.valueOf(b.lat), "pic_url", server.abs(b.pic()),
				"default_url", "", "poi_url", "", "tag", b.tag, "tag_code", b.tagCode, "fvalue", b.fvalue,
				"dsc", b.remark, "remark", b.remark, "city_num", b.cityId, "max_num", String.valueOf(b.maxNum),
				"get_num", String.valueOf(taken(b.id)), "per_dayNum", "", "per_dayLeaveNum", "", "status", "1",
				"channel", "", "online_time", Seed.day(-7), "offline_time", Seed.day(30), "cr_date", Seed.day(-7));
	}

	private boolean owned(String user, String bagId) {
		synchronized (claims) {
			for (Claim c : claims) {
				if (c.user.equals(user) && bagId.equals(c.bagId)) {
					return true;
				}
			}
		}
		return false;
	}

	private int taken(String bagId) {
		int n = 0;
		synchronized (claims) {
			for (Claim c : claims) {
				if (bagId.equals(c.bagId)) {
					n++;
				}
			}
		}
		return n;
	}

	/** 两点(经度、纬度)间的距离(米)；缺一个坐标时为无穷大 */
	static double meters(double lng1, double lat1, double lng2, double lat2) {
		if (Double.isNaN(lng1) || Double.isNaN(lat1)) {
			return Double.POSITIVE_INFINITY;
		}
		double r = Math.PI / 180;
		double a = Math.sin((lat2 - lat1) * r / 2), b = Math.sin((lng2 - lng1) * r / 2);
		double h = a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b;
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	private static Pages.Raw page(String title, String body) {
		String s = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1>" + body + "</body></html>";
		return new Pages.Raw("text/html;charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
