// Stand-in server (the app's backend): community posts, check-ins, messages and photos.
package com.taldario.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * community posts, check-ins, messages and photos.
 * <p>
 * 帖子(含街拍)、回复、签到和签到评论存在本类的列表里，私信存在 server.store.messages(kind private，
 * 签到评论另记一条 kind comment)。上传的图片按名字保存，在 /community/pic/名字 取回。用户资料取自 UserEndpoints。
 */
public class CommunityEndpoints {
	private final StubServer server;

	/** 帖子: mgmId, groupId, mapid, fkUser, content, cdate(毫秒), znum, cnum, pics(图片名), snapshot */
	private final List<Map<String, Object>> posts = new ArrayList<Map<String, Object>>();
	/** 回复: mgmid, fkuser, mobilecont, fdate, refuserid, refusername, refcont */
	private final List<Map<String, Object>> replies = new ArrayList<Map<String, Object>>();
	/** 签到: signupid, pid, userid, signupcontent, signupdate, signupimage(上传的文件名), signuptype(0 普通 / 1 语音 / 2 涂鸦), audiotime */
	private final List<Map<String, Object>> signups = new ArrayList<Map<String, Object>>();
	/** 签到的评论: signupid, userid, content, date */
	private final List<Map<String, Object>> signupComments = new ArrayList<Map<String, Object>>();
	/** 参加活动留的联系方式: 用户号 -> realname, mobile, address；参加的活动: 每条 {用户号, 活动号, 方式} */
	/** 上传的图片: 名字 -> 内容 */
	private final Map<String, byte[]> pics = new LinkedHashMap<String, byte[]>();
	private int nextId = 1001;

	CommunityEndpoints(StubServer server) {
		this.server = server;
		long now = System.currentTimeMillis();
		for (Object[] p : SeedCommunity.POSTS) {
			Map<String, Object> m = post((String) p[0], (String) p[1], (String) p[2], (String) p[3], (String) p[4],
					now - (Integer) p[5] * 60000L);
			m.put("znum", p[6]);
			m.put("cnum", p[7]);
		}
		for (Object[] r : SeedCommunity.REPLIES) {
			replies.add(Json.map("mgmid", r[0], "fkuser", r[1], "mobilecont", r[2], "fdate", now - (Integer) r[3] * 60000L));
		}
		for (Object[] s : SeedCommunity.SIGNUPS) {
			signups.add(Json.map("signupid", s[0], "pid", s[1], "userid", s[2], "signupcontent", s[3], "signupdate",
					now - (Integer) s[4] * 60000L, "signupimage", ""));
			countSignup(server.user.user((String) s[2]));
		}
		for (SeedUsers.User u : SeedUsers.USERS) {
			systemMessage(u.id, "1", "欢迎来到社区，看看最近的活动吧", Json.map("wapurl", "/page/huodong.html"));
		}
	}

	/** 本组的接口：path 为请求路径，name 为其最后一段；不属于本组时返回 null */
	Object route(Request req, String path, String name) {
		if (path.startsWith("/community/pic/")) {
			synchronized (posts) {
				byte[] b = pics.get(name);
				return b == null ? null : new Pages.Raw("image/jpeg", b);
			}
		}
		synchronized (posts) {
			switch (name) {
			case "select_Top_Post_List.do":
			case "getPostByGroupID.do":
				return postList(req);
			case "getPostById.do":
				return postDetail(req);
			case "updateGroupMainZC.do":
				return vote(req);
			case "insertReleaseTopic.do":
				return newTopic(req);
			case "create_snapeshot.do":
				return newSnapshot(req);
			case "get_snapshot_list.do":
				return snapshotList(req);
			case "get_activity_list.do":
				return activityList(req);
			case "get_Replies_Post_List.do":
				return replyList(req);
			case "insertReplies.do":
				return newReply(req);
			case "my_topic.do":
				return myTopics(req);
			case "my_reply.do":
				return myReplies(req);
			case "commom_signup.do":
				return newSignup(req, "0");
			case "audio_signup.do":
				return newSignup(req, "1");
			case "graffiti_signup.do":
				return newSignup(req, "2");
			case "near_signup_url.do":
				return nearSignups(req);
			case "get_commom_poi_signup_list.do":
				return placeSignups(req);
			case "get_user_signup_list.do":
				return userSignups(req);
			case "near_signup_detail.do":
				return signupDetail(req);
			case "near_signup_list.do":
				return signupComments(req);
			case "creat_signup_comment.do":
				return newSignupComment(req);
			case "getusercommentlist.do":
				return commentsToMe(req);
			case "my_message_send.do":
				return sendMessage(req);
			case "my_message_list.do":
				return talk(req);
			case "my_message.do":
				return inbox(req);
			case "delete_mobile_message.do":
				return deleteMessage(req);
			case "getsysmessagelist.do":
				return systemMessages(req);
			case "delete_private_message.do":
				return deleteSystemMessage(req);
			default:
				return null;
			}
		}
	}

	// ---------------- 帖子 ----------------

	private Map<String, Object> post(String id, String group, String city, String user, String content, long date) {
		Map<String, Object> m = Json.map("mgmId", id, "groupId", group, "mapid", city, "fkUser", user, "content",
				content, "cdate", date, "znum", 0, "cnum", 0, "pics", new ArrayList<String>(), "snapshot", false);
		posts.add(m);
		return m;
	}

	private Map<String, Object> user(Object userid) {
		Map<String, Object> u = server.user.user(String.valueOf(userid));
		return u == null ? Json.map("userid", userid, "username", "", "nickname", "", "bbshead", "", "sex", "0") : u;
	}

	private int replyCount(Object mgmid) {
		int n = 0;
		for (Map<String, Object> r : replies) {
			if (r.get("mgmid").equals(mgmid)) {
				n++;
			}
		}
		return n;
	}

	private static String title(Object content) {
		String s = String.valueOf(content);
		return s.length() > 20 ? s.substring(0, 20) + "…" : s;
	}

	private static String time(Object millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date((Long) millis));
	}

	private String picUrl(String name) {
		return server.base() + "/community/pic/" + name;
	}

	/** 帖子在列表中的一行 */
	private Map<String, Object> postRow(Map<String, Object> p) {
		Map<String, Object> u = user(p.get("fkUser"));
		return Json.map("mgmId", p.get("mgmId"), "groupId", p.get("groupId"), "userName", u.get("username"), "mTitle",
				title(p.get("content")), "mobileCont", p.get("content"), "ctime", time(p.get("cdate")), "cdate",
				p.get("cdate"), "uhead", u.get("bbshead"), "fkUser", p.get("fkUser"), "sum", replyCount(p.get("mgmId")));
	}

	/**
	 * select_Top_Post_List / getPostByGroupID ?groupId=1,2,3&g_mapid=&topage= : 这些圈子在该城市的帖子，新的在前；
	 * 热门(select_Top_Post_List)按赞和回复数排。infoMap.group_activity 为这些圈子在该城市的活动(activityTitle, activity_link)
	 */
	private Reply postList(Request req) {
		List<String> groups = java.util.Arrays.asList(req.param("groupId", "").split(","));
		String city = req.param("g_mapid", "");
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (int i = posts.size() - 1; i >= 0; i--) {
			Map<String, Object> p = posts.get(i);
			if (!Boolean.TRUE.equals(p.get("snapshot")) && groups.contains(p.get("groupId"))
					&& (city.length() == 0 || city.equals(p.get("mapid")))) {
				found.add(p);
			}
		}
		if (req.path.endsWith("select_Top_Post_List.do")) {
			Collections.sort(found, new java.util.Comparator<Map<String, Object>>() {
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					return heat(b) - heat(a);
				}
			});
		}
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> p : found) {
			rows.add(postRow(p));
		}
		return new Reply().page(rows, req, 10).info("group_activity", activities(city, groups));
	}

	/** 该城市里这些圈子(null 为所有圈子)的活动(activityTitle, activity_link) */
	private List<Object> activities(String city, List<String> groups) {
		List<Object> acts = new ArrayList<Object>();
		for (String[] a : SeedCommunity.ACTIVITIES) {
			if ((groups == null || groups.contains(a[1])) && Seed.event(a[0]).cityId.equals(city)) {
				acts.add(Json.map("activityTitle", Seed.event(a[0]).title, "activity_link", server.abs(a[2])));
			}
		}
		return acts;
	}

	private int heat(Map<String, Object> p) {
		return (Integer) p.get("znum") + replyCount(p.get("mgmId"));
	}

	private Map<String, Object> findPost(String id) {
		for (Map<String, Object> p : posts) {
			if (p.get("mgmId").equals(id)) {
				return p;
			}
		}
		return null;
	}

	/** getPostById ?id= : infoMap 为帖子(groupId, fkmgid, userName, mTitle, cdate, uhead, fkUser, sum, znum, cnum, mobilecont) */
	private Reply postDetail(Request req) {
		Map<String, Object> p = findPost(req.param("id", ""));
		if (p == null) {
			return new Reply().info("result", "帖子不存在");
		}
		Reply r = new Reply();
		r.infoMap.putAll(postRow(p));
		r.info("fkmgid", p.get("mgmId")).info("sum", String.valueOf(replyCount(p.get("mgmId"))))
				.info("znum", p.get("znum")).info("cnum", p.get("cnum"));
		List<Object> cont = new ArrayList<Object>();
		cont.add(Json.map("type", "text", "content", p.get("content")));
		for (Object pic : (List<?>) p.get("pics")) {
			cont.add(Json.map("type", "img", "content",
					Json.map("thumbnail", picUrl((String) pic), "normal", picUrl((String) pic))));
		}
		return r.info("mobilecont", cont);
	}

	/** updateGroupMainZC ?mgmid=&sign=1 赞 / 0 踩 : flag "1"，没有该帖时 "-1" */
	private Reply vote(Request req) {
		Map<String, Object> p = findPost(req.param("mgmid", ""));
		if (p == null) {
			return new Reply().info("flag", "-1");
		}
		String key = "1".equals(req.param("sign")) ? "znum" : "cnum";
		p.put(key, (Integer) p.get(key) + 1);
		return new Reply().info("flag", "1");
	}

	/** 上传的图片存下，返回名字 */
	private List<String> savePics(Request req, String prefix) {
		List<String> names = new ArrayList<String>();
		for (byte[] b : req.files.values()) {
			String n = prefix + "_" + (pics.size() + 1) + ".jpg";
			pics.put(n, b);
			names.add(n);
		}
		return names;
	}

	/**
	 * insertReleaseTopic (multipart: fkUser, userName, fkGroupId, g_mapid, mobileCont, groupName, uhead，可带图片):
	 * flag "1"；用户或圈子不对、内容为空时 flag "-1" 和 reason
	 */
	private Reply newTopic(Request req) {
		String user = req.param("fkUser", ""), group = req.param("fkGroupId", ""), cont = req.param("mobileCont", "");
		if (server.user.user(user) == null) {
			return new Reply().info("flag", "-1").info("reason", "请先登录");
		}
		boolean known = false;
		for (String[] g : Seed.GROUPS) {
			known |= g[0].equals(group);
		}
		if (!known) {
			return new Reply().info("flag", "-1").info("reason", "请选择群组");
		}
		if (cont.length() == 0) {
			return new Reply().info("flag", "-1").info("reason", "请输入内容");
		}
		String id = String.valueOf(nextId++);
		Map<String, Object> p = post(id, group, req.param("g_mapid", ""), user, cont, System.currentTimeMillis());
		((List<String>) p.get("pics")).addAll(savePics(req, "t" + id));
		return new Reply().info("flag", "1").info("mgmId", id);
	}

	/** create_snapeshot (multipart: userid, content, g_mapid, 1–3 张图片): result "1"；没有图片时 "-1" 和 reason */
	private Reply newSnapshot(Request req) {
		String user = req.param("userid", "");
		if (server.user.user(user) == null) {
			return new Reply().info("result", "-1").info("reason", "请先登录");
		}
		if (req.files.isEmpty()) {
			return new Reply().info("result", "-1").info("reason", "请至少上传一张图片");
		}
		String id = String.valueOf(nextId++);
		Map<String, Object> p = post(id, "", req.param("g_mapid", ""), user, req.param("content", ""),
				System.currentTimeMillis());
		p.put("snapshot", true);
		((List<String>) p.get("pics")).addAll(savePics(req, "s" + id));
		return new Reply().info("result", "1");
	}

	/**
	 * get_snapshot_list ?g_mapid=&pagesize=&topage= : 街拍，新的在前(每条: mgmId, imgsmall, imglarge, userid, username, content)；
	 * infoMap.snapshot_activity 为该城市的活动
	 */
	private Reply snapshotList(Request req) {
		String city = req.param("g_mapid", "");
		List<Object> rows = new ArrayList<Object>();
		for (int i = posts.size() - 1; i >= 0; i--) {
			Map<String, Object> p = posts.get(i);
			if (Boolean.TRUE.equals(p.get("snapshot")) && (city.length() == 0 || city.equals(p.get("mapid")))) {
				String pic = picUrl((String) ((List<?>) p.get("pics")).get(0));
				rows.add(Json.map("mgmId", p.get("mgmId"), "imgsmall", pic + "?small", "imglarge", pic, "userid", p.get("fkUser"),
						"username", user(p.get("fkUser")).get("username"), "content", p.get("content")));
			}
		}
		return new Reply().page(rows, req, Math.max(1, req.intParam("pagesize", 24))).info("snapshot_activity",
				activities(city, null));
	}

	/**
	 * get_activity_list ?g_mapid= : 城市未结束的活动(title, content, timedesc, img, link, typename, ishot)，
	 * infoMap.types 为其类型(typename, location, image1, image2)
	 */
	private Reply activityList(Request req) {
		Reply r = new Reply();
		List<String> types = new ArrayList<String>();
		for (Seed.Event e : HomeEndpoints.currentEvents(req.param("g_mapid", ""))) {
			r.add(Json.map("title", e.title, "content", e.description, "timedesc", e.start + " 至 " + e.end, "img",
					server.abs(e.pic), "link", server.abs(e.link.startsWith("/") ? e.link : "/page/huodong.html?id=" + e.id),
					"typename", e.typeName, "ishot", e.views >= 1000 ? "1" : "0"));
			if (!types.contains(e.typeName)) {
				types.add(e.typeName);
			}
		}
		List<Object> typeRows = new ArrayList<Object>();
		for (int i = 0; i < types.size(); i++) {
			typeRows.add(Json.map("typename", types.get(i), "location", i + 1, "image1",
					server.abs("/pic/type_" + (i + 1) + "_80x80.png"), "image2", server.abs("/pic/type_" + (i + 1) + "_on_80x80.png")));
		}
		return r.info("types", typeRows);
	}

	/** 一条回复: username, uhead, fkuser, mobilecont, fdate, flag("1" 评论 / "0" 回复了别人: refusername, refcont) */
	private Map<String, Object> replyRow(Map<String, Object> r) {
		Map<String, Object> u = user(r.get("fkuser"));
		boolean isReply = r.get("refuserid") != null;
		return Json.map("mgmid", r.get("mgmid"), "fkuser", r.get("fkuser"), "username", u.get("username"), "uhead",
				u.get("bbshead"), "mobilecont", r.get("mobilecont"), "fdate", r.get("fdate"), "cdate", r.get("fdate"),
				"flag", isReply ? "0" : "1", "refuserid", r.get("refuserid"), "refusername", r.get("refusername"),
				"refcont", r.get("refcont"));
	}

	/** get_Replies_Post_List ?mgmid=&topage= : 帖子的回复，按时间先后 */
	private Reply replyList(Request req) {
		String id = req.param("mgmid", "");
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> r : replies) {
			if (r.get("mgmid").equals(id)) {
				rows.add(replyRow(r));
			}
		}
		return new Reply().page(rows, req, 10);
	}

	/**
	 * insertReplies (POST: fkuser, username, uhead, mobilecont, g_mapid, mgmid[, refuserid, refusername, refcont]):
	 * flag "1"，帖子的回复数加一；帖子或用户不存在、内容为空时 flag "-1" 和 reason
	 */
	private Reply newReply(Request req) {
		Map<String, Object> p = findPost(req.param("mgmid", ""));
		if (p == null || server.user.user(req.param("fkuser", "")) == null) {
			return new Reply().info("flag", "-1").info("reason", p == null ? "帖子不存在" : "请先登录");
		}
		if (req.param("mobilecont", "").length() == 0) {
			return new Reply().info("flag", "-1").info("reason", "请输入内容");
		}
		Map<String, Object> r = Json.map("mgmid", p.get("mgmId"), "fkuser", req.param("fkuser"), "mobilecont",
				req.param("mobilecont", ""), "fdate", System.currentTimeMillis());
		if (req.param("refuserid", "").length() > 0) {
			r.put("refuserid", req.param("refuserid"));
			r.put("refusername", req.param("refusername", ""));
			r.put("refcont", req.param("refcont", ""));
		}
		replies.add(r);
		return new Reply().info("flag", "1");
	}

	/**
	 * my_topic ?userid=&topage= : 他发的帖子，新的在前；话题 flag 1，mobileCont 为 [{type text}, {type img, content:
	 * {thumbnail, normal}}…]，街拍 flag 0，mobileCont 为 [{thumbnail, normal}…]
	 */
	private Reply myTopics(Request req) {
		String id = req.param("userid", "");
		List<Object> rows = new ArrayList<Object>();
		for (int i = posts.size() - 1; i >= 0; i--) {
			Map<String, Object> p = posts.get(i);
			if (p.get("fkUser").equals(id)) {
				boolean snapshot = Boolean.TRUE.equals(p.get("snapshot"));
				Map<String, Object> row = postRow(p);
				List<Object> cont = new ArrayList<Object>();
				if (!snapshot) {
					cont.add(Json.map("type", "text", "content", p.get("content")));
				}
				for (Object pic : (List<?>) p.get("pics")) {
					Map<String, Object> img = Json.map("thumbnail", picUrl((String) pic), "normal", picUrl((String) pic));
					cont.add(snapshot ? img : Json.map("type", "img", "content", img));
				}
				row.put("mobileCont", cont);
				row.put("flag", snapshot ? 0 : 1);
				rows.add(row);
			}
		}
		return new Reply().page(rows, req, 10);
	}

	/**
	 * my_reply ?userid=&topage= : 他的回复，新的在前(cdate, mobilecont, mgmId；flag 0 评论了 refusername(楼主)的话题 /
	 * 1 回复了 refusername 的评论)
	 */
	private Reply myReplies(Request req) {
		String id = req.param("userid", "");
		List<Object> rows = new ArrayList<Object>();
		for (int i = replies.size() - 1; i >= 0; i--) {
			Map<String, Object> r = replies.get(i);
			if (r.get("fkuser").equals(id)) {
				Map<String, Object> row = replyRow(r);
				Map<String, Object> p = findPost((String) r.get("mgmid"));
				row.put("flag", r.get("refuserid") != null ? 1 : 0);
				if (r.get("refuserid") == null) {
					row.put("refusername", p == null ? "" : user(p.get("fkUser")).get("username"));
				}
				row.put("mgmId", r.get("mgmid"));
				rows.add(row);
			}
		}
		return new Reply().page(rows, req, 10);
	}

	// ---------------- 签到 ----------------

	/** 签到在列表中的一行 */
	private Map<String, Object> signupRow(Map<String, Object> s) {
		Map<String, Object> u = user(s.get("userid"));
		Seed.Place p = Seed.place((String) s.get("pid"));
		int comments = 0;
		for (Map<String, Object> c : signupComments) {
			if (c.get("signupid").equals(s.get("signupid"))) {
				comments++;
			}
		}
		String img = (String) s.get("signupimage"), type = s.get("signuptype") == null ? "0" : (String) s.get("signuptype");
		String file = img.length() == 0 ? "" : picUrl(img);
		return Json.map("audio_file", "1".equals(type) ? file : null, "audio_time", "1".equals(type) ? s.get("audiotime") : null,
				"graffiti_file", "2".equals(type) ? file : null,"signupid", s.get("signupid"), "pid", s.get("pid"), "poiname", p == null ? "" : p.name,
				"userid", s.get("userid"), "username", u.get("username"), "uhead", u.get("bbshead"), "usersex",
				u.get("sex"), "signupcontent", s.get("signupcontent"), "signuptype", type, "signupimage",
				"0".equals(type) && file.length() > 0 ? file : null, "signupdate", s.get("signupdate"), "mapid",
				Integer.valueOf(p == null ? "0" : p.cityId), "signupcommentnums", String.valueOf(comments));
	}

	private List<Object> signupRows(List<Map<String, Object>> list) {
		List<Object> rows = new ArrayList<Object>();
		for (int i = list.size() - 1; i >= 0; i--) {
			rows.add(signupRow(list.get(i)));
		}
		return rows;
	}

	/**
	 * commom_signup / audio_signup / graffiti_signup (multipart: userid, username, g_mapid, pid, x, y, signupcontent,
	 * audiotime[, 图片、录音或涂鸦]): infoMap.signupresult；用户或商户不对时 result 为原因。type 0 普通 / 1 语音 / 2 涂鸦
	 */
	private Reply newSignup(Request req, String type) {
		Map<String, Object> u = server.user.user(req.param("userid", ""));
		if (u == null) {
			return new Reply().info("result", "请先登录");
		}
		if (Seed.place(req.param("pid", "")) == null) {
			return new Reply().info("result", "没有这个地方");
		}
		String id = String.valueOf(nextId++);
		List<String> img = savePics(req, "c" + id);
		Map<String, Object> s = Json.map("signupid", id, "pid", req.param("pid"), "userid", u.get("userid"),
				"signupcontent", req.param("signupcontent", ""), "signupdate", System.currentTimeMillis(), "signupimage",
				img.isEmpty() ? "" : img.get(0), "signuptype", type, "audiotime", req.param("audiotime", ""));
		signups.add(s);
		countSignup(u);
		Map<?, ?> lord = (Map<?, ?>) placeSignups(req).infoMap.get("landlord");
		if (lord != null && lord.get("landlordUserId").equals(u.get("userid")) && lord.get("landlordSignUpNums").equals(3)) {
			Seed.Place p = Seed.place(req.param("pid"));
			systemMessage((String) u.get("userid"), "3", "你成为了" + p.name + "的地主", Json.map("poid", p.id, "poiname", p.name));
		}
		return new Reply().info("signupresult", signupRow(s));
	}

	/** near_signup_url ?g_mapid=&x=&y=&customerid=&topage= : (x, y) 5 公里内该城市的签到，新的在前 */
	private Reply nearSignups(Request req) {
		double x = req.doubleParam("x", 0), y = req.doubleParam("y", 0);
		String city = req.param("g_mapid", "");
		List<Map<String, Object>> near = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : signups) {
			Seed.Place p = Seed.place((String) s.get("pid"));
			if (p != null && (city.length() == 0 || city.equals(p.cityId)) && PlaceEndpoints.metres(p, x, y) <= 5000) {
				near.add(s);
			}
		}
		return new Reply().page(signupRows(near), req, 10);
	}

	/**
	 * get_commom_poi_signup_list ?pid=&customerid=&topage= : 这个地方的签到；infoMap.landlord 为签到最多(至少 3 次)的人，
	 * infoMap.signup_activity 为这里的活动(没有)
	 */
	private Reply placeSignups(Request req) {
		String pid = req.param("pid", "");
		List<Map<String, Object>> here = new ArrayList<Map<String, Object>>();
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (Map<String, Object> s : signups) {
			if (s.get("pid").equals(pid)) {
				here.add(s);
				String uid = (String) s.get("userid");
				counts.put(uid, counts.containsKey(uid) ? counts.get(uid) + 1 : 1);
			}
		}
		Reply r = new Reply().page(signupRows(here), req, 10).info("signup_activity", new ArrayList<Object>());
		String lord = null;
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			if (e.getValue() >= 3 && (lord == null || e.getValue() > counts.get(lord))) {
				lord = e.getKey();
			}
		}
		if (lord != null) {
			Map<String, Object> u = user(lord);
			r.info("landlord", Json.map("landlordUserId", lord, "landlordName", u.get("username"), "landlordHead",
					u.get("bbshead"), "landlordSignUpNums", counts.get(lord)));
		}
		return r;
	}

	/** 用户资料里的签到数加一 */
	private static void countSignup(Map<String, Object> u) {
		u.put("signupnums", (u.get("signupnums") == null ? 0 : (Integer) u.get("signupnums")) + 1);
	}

	/** 商户(pid)的签到(列表中的行)，新的在前 */
	List<Object> signupsOf(String pid) {
		synchronized (posts) {
			List<Map<String, Object>> here = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> s : signups) {
				if (s.get("pid").equals(pid)) {
					here.add(s);
				}
			}
			return signupRows(here);
		}
	}

	/** get_user_signup_list ?userid=&customerid=&topage= : 他的签到，新的在前 */
	private Reply userSignups(Request req) {
		String id = req.param("userid", "");
		List<Map<String, Object>> his = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : signups) {
			if (s.get("userid").equals(id)) {
				his.add(s);
			}
		}
		return new Reply().page(signupRows(his), req, 10);
	}

	private Map<String, Object> findSignup(String id) {
		for (Map<String, Object> s : signups) {
			if (s.get("signupid").equals(id)) {
				return s;
			}
		}
		return null;
	}

	/**
	 * near_signup_detail ?signupid=&userid= : infoMap.signupinfo(签到: pid, poiname, signupcontent, signuptype,
	 * signupimage, audio_file, graffiti_file, signdate)和 userinfo(签到人: signupuserid, username, userhead，focustatus 0 本人 / 1 已关注 / 2 未关注)
	 */
	private Reply signupDetail(Request req) {
		Map<String, Object> s = findSignup(req.param("signupid", ""));
		if (s == null) {
			return new Reply().info("result", "签到不存在");
		}
		Map<String, Object> row = signupRow(s);
		String author = (String) s.get("userid"), me = req.param("userid", "");
		Map<String, Object> info = server.user.userinfo(author, me);
		Object focus = author.equals(me) || info == null ? 0 : info.get("focus_status");
		Map<String, Object> u = user(author);
		return new Reply().info("signupinfo", Json.map("signupid", s.get("signupid"), "pid", s.get("pid"), "poiname",
				row.get("poiname"), "signupcontent", s.get("signupcontent"), "signuptype", row.get("signuptype"),
				"signupimage", row.get("signupimage"), "audio_file", row.get("audio_file"), "graffiti_file",
				row.get("graffiti_file"), "signdate",
				s.get("signupdate"))).info("userinfo", Json.map("signupuserid", author, "username", u.get("username"),
				"userhead", u.get("bbshead"), "usersex", u.get("sex"), "focustatus", focus));
	}

	/** near_signup_list ?signupid=&pagesize=&topage= : 签到的评论(commentuserid, commentusername, commentcontent, commentdate)，按时间先后 */
	private Reply signupComments(Request req) {
		String id = req.param("signupid", "");
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> c : signupComments) {
			if (c.get("signupid").equals(id)) {
				rows.add(Json.map("signupid", id, "commentuserid", c.get("userid"), "commentusername",
						user(c.get("userid")).get("username"), "commentcontent", c.get("content"), "commentdate",
						c.get("date")));
			}
		}
		return new Reply().page(rows, req, Math.max(1, req.intParam("pagesize", 10)));
	}

	/**
	 * creat_signup_comment ?signupid=&userid=&username=&content= : result 为提示语；签到人(不是自己时)收到一条评论消息
	 */
	private Reply newSignupComment(Request req) {
		Map<String, Object> s = findSignup(req.param("signupid", ""));
		String me = req.param("userid", "");
		if (s == null || server.user.user(me) == null) {
			return new Reply().info("result", s == null ? "签到不存在" : "请先登录");
		}
		if (req.param("content", "").length() == 0) {
			return new Reply().info("result", "请输入点评内容");
		}
		long now = System.currentTimeMillis();
		String id = String.valueOf(nextId++);
		signupComments.add(Json.map("id", id, "signupid", s.get("signupid"), "userid", me, "content",
				req.param("content", ""), "date", now));
		if (!me.equals(s.get("userid"))) {
			synchronized (server.store.messages) {
				server.store.messages.add(Json.map("id", id, "kind", "comment", "fromuserid", me, "touserid",
						s.get("userid"), "signupid", s.get("signupid"), "content", req.param("content", ""), "date", now,
						"read", Boolean.FALSE));
			}
		}
		return new Reply().info("result", "评论成功");
	}

	/**
	 * getusercommentlist ?userid=&topage= : 别人对我的签到的评论，新的在前(commentid, signupid, pid, poiname,
	 * replyuserid, replyusername, replyuserhead, content, time)；取过的记为已读
	 */
	private Reply commentsToMe(Request req) {
		String me = req.param("userid", "");
		List<Object> rows = new ArrayList<Object>();
		synchronized (server.store.messages) {
			for (int i = server.store.messages.size() - 1; i >= 0; i--) {
				Map<String, Object> m = server.store.messages.get(i);
				if ("comment".equals(m.get("kind")) && me.equals(m.get("touserid"))) {
					Map<String, Object> s = findSignup((String) m.get("signupid"));
					Map<String, Object> u = user(m.get("fromuserid"));
					rows.add(Json.map("commentid", m.get("id"), "signupid", m.get("signupid"), "pid", s.get("pid"),
							"poiname", signupRow(s).get("poiname"), "replyuserid", m.get("fromuserid"), "replyusername",
							u.get("username"), "replyuserhead", u.get("bbshead"), "content", m.get("content"), "time",
							time(m.get("date"))));
					m.put("read", Boolean.TRUE);
				}
			}
		}
		return new Reply().page(rows, req, 10);
	}

	// ---------------- 私信 ----------------

	/** 给用户一条系统消息(kind message): mestype 1 网页 wapurl / 2 勋章 badgeid / 3 签到地 poid / 4 用户 userid */
	private void systemMessage(String touser, String mestype, String title, Map<String, Object> more) {
		Map<String, Object> m = Json.map("id", String.valueOf(nextId++), "kind", "message", "touserid", touser, "mestype",
				mestype, "title", title, "date", System.currentTimeMillis(), "read", Boolean.FALSE);
		m.putAll(more);
		synchronized (server.store.messages) {
			server.store.messages.add(m);
		}
	}

	/**
	 * getsysmessagelist ?userid=&topage= : 我的系统消息，新的在前(messageId, mestype, title, time, read "0"/"1"，
	 * 及 poid/poiname、userid、wapurl、badgeid)；取过的记为已读
	 */
	private Reply systemMessages(Request req) {
		String me = req.param("userid", "");
		List<Object> rows = new ArrayList<Object>();
		synchronized (server.store.messages) {
			for (int i = server.store.messages.size() - 1; i >= 0; i--) {
				Map<String, Object> m = server.store.messages.get(i);
				if ("message".equals(m.get("kind")) && me.equals(m.get("touserid"))) {
					Map<String, Object> row = new LinkedHashMap<String, Object>(m);
					row.put("messageId", m.get("id"));
					row.put("time", time(m.get("date")));
					row.put("read", Boolean.TRUE.equals(m.get("read")) ? "1" : "0");
					if (m.get("wapurl") != null) {
						row.put("wapurl", server.abs((String) m.get("wapurl")));
					}
					rows.add(row);
					m.put("read", Boolean.TRUE);
				}
			}
		}
		return new Reply().page(rows, req, 10);
	}

	/** delete_private_message ?userid=&messageid= : 删掉我的一条系统消息，result "1"，没有时 "0" */
	private Reply deleteSystemMessage(Request req) {
		synchronized (server.store.messages) {
			for (int i = 0; i < server.store.messages.size(); i++) {
				Map<String, Object> m = server.store.messages.get(i);
				if (req.param("messageid", "").equals(m.get("id")) && req.param("userid", "").equals(m.get("touserid"))) {
					server.store.messages.remove(i);
					return new Reply().info("result", "1");
				}
			}
		}
		return new Reply().info("result", "0");
	}

	/** my_message_send ?senderuserid=&receiveruserid=&messagecontent= : result 为提示语 */
	private Reply sendMessage(Request req) {
		String from = req.param("senderuserid", ""), to = req.param("receiveruserid", "");
		if (server.user.user(from) == null || server.user.user(to) == null) {
			return new Reply().info("result", "用户不存在");
		}
		if (req.param("messagecontent", "").length() == 0) {
			return new Reply().info("result", "请输入消息内容");
		}
		synchronized (server.store.messages) {
			server.store.messages.add(Json.map("id", String.valueOf(nextId++), "kind", "private", "fromuserid", from,
					"touserid", to, "content", req.param("messagecontent", ""), "date", System.currentTimeMillis(),
					"read", Boolean.FALSE));
		}
		return new Reply().info("result", "发送成功");
	}

	/** my_message_list ?myuserid=&hisuserid=&topage= : 两人之间的私信，按时间先后；发给我的记为已读 */
	private Reply talk(Request req) {
		String me = req.param("myuserid", ""), him = req.param("hisuserid", "");
		List<Object> rows = new ArrayList<Object>();
		synchronized (server.store.messages) {
			for (Map<String, Object> m : server.store.messages) {
				Object from = m.get("fromuserid"), to = m.get("touserid");
				if ("private".equals(m.get("kind")) && (me.equals(from) && him.equals(to) || him.equals(from) && me.equals(to))) {
					rows.add(Json.map("id", m.get("id"), "sendUserId", from, "receiveUserId", to, "messageContent",
							m.get("content"), "messageDate", String.valueOf(m.get("date")), "sendUserHead",
							user(from).get("bbshead")));
					if (me.equals(to)) {
						m.put("read", Boolean.TRUE);
					}
				}
			}
		}
		return new Reply().page(rows, req, 20);
	}

	/**
	 * my_message ?userid=&pagesize=&topage= : 我收到的私信，新的在前(dmid, sendUser, sendUsername, uhead, msgcont,
	 * msgtype 1, msgdate, isread 0/1)
	 */
	private Reply inbox(Request req) {
		String me = req.param("userid", "");
		List<Object> rows = new ArrayList<Object>();
		synchronized (server.store.messages) {
			for (int i = server.store.messages.size() - 1; i >= 0; i--) {
				Map<String, Object> m = server.store.messages.get(i);
				if ("private".equals(m.get("kind")) && me.equals(m.get("touserid"))) {
					Map<String, Object> u = user(m.get("fromuserid"));
					rows.add(Json.map("dmid", m.get("id"), "sendUser", m.get("fromuserid"), "sendUsername",
							u.get("username"), "uhead", u.get("bbshead"), "msgcont", m.get("content"), "msgtype", 1,
							"msgdate", m.get("date"), "isread", Boolean.TRUE.equals(m.get("read")) ? 1 : 0));
				}
			}
		}
		return new Reply().page(rows, req, Math.max(1, req.intParam("pagesize", 10)));
	}

	/** delete_mobile_message ?id= : result "1"，没有该消息时 "0" */
	private Reply deleteMessage(Request req) {
		synchronized (server.store.messages) {
			for (int i = 0; i < server.store.messages.size(); i++) {
				if (req.param("id", "").equals(server.store.messages.get(i).get("id"))) {
					server.store.messages.remove(i);
					return new Reply().info("result", "1");
				}
			}
		}
		return new Reply().info("result", "0");
	}
}
