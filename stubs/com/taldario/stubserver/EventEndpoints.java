// Stand-in server (the app's backend): events and badges.
package com.taldario.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * events and badges
 * <p>
 * 参加活动按用户号保存(SignInfoActivity 提交的 post_activity_userinfo)，我参加的活动按用户号读出。
 * 活动在 app 里以编号(种子活动号去掉开头的 e)传递。徽章的持有及剩余使用次数从 SeedEvents 开始，使用后减少。
 */
public class EventEndpoints {
	private final StubServer server;

	/** 参加活动: 每条含 userid, event(活动号), activity, realname, mobile, address；后参加的在后 */
	private final List<Map<String, String>> joins = new ArrayList<Map<String, String>>();
	/** 用户号 -> (徽章号 -> {剩余使用次数, 已使用次数}) */
	private final Map<String, Map<String, int[]>> held = new LinkedHashMap<String, Map<String, int[]>>();

	EventEndpoints(StubServer server) {
		this.server = server;
		for (String[] h : SeedEvents.HELD) {
			give(h[0], h[1]);
		}
	}

	/** 本组的接口：path 为请求路径，name 为其最后一段；不属于本组时返回 null */
	Object route(Request req, String path, String name) {
		synchronized (held) {
			switch (name) {
			case "get_activity_list_v2.do":
				return activityList(req);
			case "get_activity_list_past.do":
				return joinedList(req);
			case "post_activity_userinfo.do":
				return join(req);
			case "get_user_activity_address.do":
				return address(req);
			case "badge_list.do":
				return badgeList(req);
			case "badge_show.do":
				return badgeShow(req);
			case "badge_use.do":
			case "my_badge_use.do":
				return badgeUse(req);
			case "my_badge.do":
				return myBadge(req);
			case "my_badge_list.do":
				return myBadgeList(req);
			case "my_badge_detail.do":
				return myBadgeDetail(req);
			default:
				return null;
			}
		}
	}

	// ---------------- 活动 ----------------

	/**
	 * get_activity_list_v2 ?g_mapid= : infoMap.activitylist 为城市未结束的活动，expiredactivitylist 为已结束的，
	 * 开始日期新的在前，每条 {title, content, timedesc, img, link}
	 */
	private Reply activityList(Request req) {
		String city = req.param("g_mapid", "");
		String today = Seed.day(0);
		List<Object> current = new ArrayList<Object>(), past = new ArrayList<Object>();
		for (Seed.Event e : HomeEndpoints.currentEvents(city)) {
			current.add(row(e));
		}
		List<Seed.Event> ended = new ArrayList<Seed.Event>();
		for (Seed.Event e : Seed.EVENTS) {
			if (e.cityId.equals(city) && e.end.compareTo(today) < 0) {
				ended.add(e);
			}
		}
		Collections.sort(ended, new Comparator<Seed.Event>() {
			@Override
			public int compare(Seed.Event a, Seed.Event b) {
				return b.start.compareTo(a.start);
			}
		});
		for (Seed.Event e : ended) {
			past.add(row(e));
		}
		int total = current.size() + past.size();
		return new Reply().info("activitylist", current).info("expiredactivitylist", past).info("pageinfo",
				Json.map("currentPage", 1, "pageSize", total, "totalRecords", total, "nextPage", -1));
	}

	/** get_activity_list_past ?deviceid=&userid=&topage= : 该用户参加过的活动，后参加的在前 */
	private Reply joinedList(Request req) {
		String userid = req.param("userid", "");
		List<Object> rows = new ArrayList<Object>();
		for (int i = joins.size() - 1; i >= 0; i--) {
			if (joins.get(i).get("userid").equals(userid)) {
				rows.add(row(Seed.event(joins.get(i).get("event"))));
			}
		}
		return new Reply().page(rows, req, 10);
	}

	/**
	 * post_activity_userinfo ?userid=&aid=&activity=&username=&mobile=&address= : 参加活动 aid，
	 * 保存联系人信息。成功时 result "1"，否则 result 为原因
	 */
	private Reply join(Request req) {
		String userid = req.param("userid", "");
		Seed.Event e = Seed.event("e" + req.param("aid", ""));
		if (server.user.user(userid) == null) {
			return new Reply().info("result", "请先登录");
		}
		if (e == null) {
			return new Reply().info("result", "没有这个活动");
		}
		Map<String, String> join = null;
		for (Map<String, String> j : joins) {
			if (j.get("userid").equals(userid) && j.get("event").equals(e.id)) {
				join = j;
			}
		}
		if (join == null) {
			join = new LinkedHashMap<String, String>();
			joins.add(join);
		}
		join.put("userid", userid);
		join.put("event", e.id);
		join.put("activity", req.param("activity", ""));
		join.put("realname", req.param("username", ""));
		join.put("mobile", req.param("mobile", ""));
		join.put("address", req.param("address", ""));
		return new Reply().info("result", "1");
	}

	/** get_user_activity_address ?userid= : 该用户最近一次参加活动时留的 realname, mobile, address，没有时 infoMap 为空 */
	private Reply address(Request req) {
		String userid = req.param("userid", "");
		Reply r = new Reply();
		for (Map<String, String> j : joins) {
			if (j.get("userid").equals(userid)) {
				r.info("realname", j.get("realname")).info("mobile", j.get("mobile")).info("address", j.get("address"));
			}
		}
		return r;
	}

	private Map<String, Object> row(Seed.Event e) {
		return Json.map("id", e.id, "title", e.title, "content", e.reward + "，" + e.description, "timedesc",
				e.start + " 至 " + e.end, "img", server.abs(e.pic), "link", server.abs("/page/huodong.html?id=" + e.id));
	}

	// ---------------- 徽章 ----------------

	/** badge_list ?userid=&topage= : 用户持有的徽章 {fkbid, bname, icon, isactive y|n} */
	private Reply badgeList(Request req) {
		List<Object> rows = new ArrayList<Object>();
		for (String id : held(req.param("userid", "")).keySet()) {
			SeedEvents.Badge b = SeedEvents.badge(id);
			rows.add(Json.map("fkbid", b.id, "bname", b.name, "icon", server.abs(b.icon()), "isactive", b.active()));
		}
		return new Reply().page(rows, req, 30);
	}

	/** badge_show ?id=&userid= : resultList[0] 为 {bname, bcont, bicon, canuse y|n, restUseTime}；没有这种徽章时为空 */
	private Reply badgeShow(Request req) {
		SeedEvents.Badge b = SeedEvents.badge(req.param("id", ""));
		Reply r = new Reply();
		if (b != null) {
			int[] h = held(req.param("userid", "")).get(b.id);
			int rest = h == null ? 0 : h[0];
			r.add(Json.map("bname", b.name, "bcont", b.content, "bicon", server.abs(b.icon()), "canuse",
					rest > 0 ? "y" : "n", "restUseTime", String.valueOf(rest)));
		}
		return r;
	}

	/**
	 * badge_use / my_badge_use ?userid=&badgeid= : 使用一次。resultCode "1" 和序列号 sid，剩余次数减一；
	 * 没有这枚徽章或次数已用完时 resultCode "-1" 和 error
	 */
	private Reply badgeUse(Request req) {
		String userid = req.param("userid", ""), id = req.param("badgeid", "");
		int[] h = held(userid).get(id);
		if (h == null) {
			return new Reply().info("resultCode", "-1").info("error", "还没有获得这枚徽章");
		}
		if (h[0] <= 0) {
			return new Reply().info("resultCode", "-1").info("error", "这枚徽章已没有使用次数");
		}
		h[0]--;
		h[1]++;
		return new Reply().info("resultCode", "1").info("sid",
				String.format("%s%s%03d", id.toUpperCase(), userid, h[1]));
	}

	/**
	 * my_badge ?userid= : infoMap.userbadge 含 badgeTypeIdList、badgeTypeInfoMap(类型号 -> {badgeType,
	 * badgeTypeName, isActive})、每个类型号 -> {gotbadgelist [{badgeid, badgename, badgeimage}], gotbadgenums,
	 * badgetotalnums}，以及个性/活动徽章的总数和已获得数(文字)
	 */
	private Reply myBadge(Request req) {
		Map<String, int[]> mine = held(req.param("userid", ""));
		Map<String, Object> userbadge = new LinkedHashMap<String, Object>();
		List<Object> ids = new ArrayList<Object>();
		Map<String, Object> infos = new LinkedHashMap<String, Object>();
		int main = 0, mainGot = 0, act = 0, actGot = 0;
		for (String[] t : SeedEvents.TYPES) {
			ids.add(t[0]);
			infos.put(t[0], Json.map("badgeType", t[0], "badgeTypeName", t[1], "isActive", t[2]));
			List<Object> got = new ArrayList<Object>();
			int total = 0;
			for (SeedEvents.Badge b : SeedEvents.BADGES) {
				if (b.type.equals(t[0])) {
					total++;
					if (mine.containsKey(b.id)) {
						got.add(Json.map("badgeid", b.id, "badgename", b.name, "badgeimage", server.abs(b.icon())));
					}
				}
			}
			userbadge.put(t[0], Json.map("gotbadgelist", got, "gotbadgenums", got.size(), "badgetotalnums", total));
			if ("y".equals(t[2])) {
				act += total;
				actGot += got.size();
			} else {
				main += total;
				mainGot += got.size();
			}
		}
		userbadge.put("badgeTypeIdList", ids);
		userbadge.put("badgeTypeInfoMap", infos);
		userbadge.put("mainbadgenum", String.valueOf(main));
		userbadge.put("mainbadgenum_got", String.valueOf(mainGot));
		userbadge.put("activebadgenum", String.valueOf(act));
		userbadge.put("activebadgenum_got", String.valueOf(actGot));
		return new Reply().info("userbadge", userbadge);
	}

	/**
	 * my_badge_list ?userid=&badgeclasstype=&topage= : 该类型的所有徽章 {badgeid, badgename, badgeimage, badgecontent,
	 * hasowned y|n, badgecanuse y|n, badgerestusenum}
	 */
	private Reply myBadgeList(Request req) {
		Map<String, int[]> mine = held(req.param("userid", ""));
		List<Object> rows = new ArrayList<Object>();
		for (SeedEvents.Badge b : SeedEvents.BADGES) {
			if (b.type.equals(req.param("badgeclasstype", ""))) {
				Map<String, Object> m = info(b, mine.get(b.id));
				m.put("badgeid", b.id);
				m.put("hasowned", mine.containsKey(b.id) ? "y" : "n");
				m.put("badgecanuse", mine.containsKey(b.id) && b.uses > 0 ? "y" : "n");
				rows.add(m);
			}
		}
		return new Reply().page(rows, req, 30);
	}

	/** my_badge_detail ?userid=&badgeid= : infoMap.badgeInfo {badgename, badgecontent, badgeimage, badgerestusenum} */
	private Reply myBadgeDetail(Request req) {
		SeedEvents.Badge b = SeedEvents.badge(req.param("badgeid", ""));
		if (b == null) {
			return new Reply();
		}
		return new Reply().info("badgeInfo", info(b, held(req.param("userid", "")).get(b.id)));
	}

	/** 徽章的资料；剩余次数: 不能使用的为 "0"，次数用完的为 "-1" */
	private Map<String, Object> info(SeedEvents.Badge b, int[] h) {
		String rest = h == null || b.uses == 0 ? "0" : h[0] > 0 ? String.valueOf(h[0]) : "-1";
		return Json.map("badgename", b.name, "badgecontent", b.content, "badgeimage", server.abs(b.icon()),
				"badgerestusenum", rest);
	}

	/** 用户持有的徽章(没有时为空) */
	private Map<String, int[]> held(String userid) {
		Map<String, int[]> m = held.get(userid);
		return m == null ? new LinkedHashMap<String, int[]>() : m;
	}

	private void give(String userid, String badgeId) {
		if (!held.containsKey(userid)) {
			held.put(userid, new LinkedHashMap<String, int[]>());
		}
		held.get(userid).put(badgeId, new int[] { SeedEvents.badge(badgeId).uses, 0 });
	}
}
