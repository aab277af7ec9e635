// Stand-in server (the app's backend): users: log in, register, profile, follows and fans.
package com.taldario.stubserver;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * users: log in, register, profile, follows and fans.
 * <p>
 * 用户按用户号保存(种子用户见 SeedUsers，注册的用户随后加入)。别组的接口用 user(用户号) 或 login(名字, 密码)
 * 找到用户，用 userinfo(用户号, 我的用户号) 取得 app 读的资料；签到数可记在 user(用户号) 的 "signupnums" 里。
 */
public class UserEndpoints {
	private final StubServer server;

	/** 用户号 -> 资料(userid, username, nickname, sex, birthday 毫秒, job, selfdesc, citydesc, bbshead, mapid…) */
	private final Map<String, Map<String, Object>> users = new LinkedHashMap<String, Map<String, Object>>();
	/** 用户号 -> 密码 */
	private final Map<String, String> passwords = new LinkedHashMap<String, String>();
	/** 关注: 每条 {关注者, 被关注者, 被关注者是否已在粉丝列表里看过 "y"/"n"} */
	private final List<String[]> follows = new ArrayList<String[]>();
	/** 发到腾讯微博的内容，每条 {令牌, 内容} */
	public final List<String[]> weiboPosts = new ArrayList<String[]>();
	/** 上传的头像: 名字 -> 内容 */
	private final Map<String, byte[]> heads = new LinkedHashMap<String, byte[]>();
	private int nextId = 20001;

	UserEndpoints(StubServer server) {
		this.server = server;
		for (SeedUsers.User u : SeedUsers.USERS) {
			Map<String, Object> m = add(u.id, u.name, u.password);
			Seed.City c = Seed.city(u.cityId);
			m.put("nickname", u.nickname);
			m.put("sex", u.sex);
			m.put("birthday", millis(u.birthday));
			m.put("job", u.job);
			m.put("selfdesc", u.selfdesc);
			m.put("citydesc", c == null ? "" : c.name);
			m.put("mapid", u.cityId);
			m.put("badge_num", u.badges);
			m.put("fortune", u.fortune);
			List<String> areas = new ArrayList<String>();
			for (String a : u.areas) {
				areas.add(a);
			}
			m.put("areas", areas);
		}
		for (String[] f : SeedUsers.FOLLOWS) {
			follows.add(new String[] { f[0], f[1], "y" });
		}
	}

	/** 本组的接口：path 为请求路径，name 为其最后一段；不属于本组时返回 null */
	Object route(Request req, String path, String name) {
		if (path.startsWith("/user/bbshead/")) {
			return head(name);
		}
		if (path.startsWith("/cgi-bin/") || path.startsWith("/oauth/") || path.startsWith("/api/t/")) {
			return weibo(req, name);
		}
		synchronized (users) {
			switch (name) {
			case "login.do":
			case "login_service.do":
				return login(req);
			case "userregist.do":
				return register(req);
			case "register_service.do":
				return registerByEmail(req);
			case "get_userinfo.do":
				return getUserinfo(req);
			case "update_userinfo.do":
				return updateUserinfo(req);
			case "change_password_service.do":
				return changePassword(req);
			case "user_focus_add.do":
				return focusAdd(req);
			case "user_focus_del.do":
				return focusDel(req);
			case "user_focus_list.do":
				return focusList(req);
			case "get_my_fans_list.do":
				return fansList(req);
			case "user_friend_search.do":
				return friendSearch(req);
			case "my_area_list.do":
				return areaList(req);
			case "getdcgradebyid.do":
				return grade(req);
			default:
				return null;
			}
		}
	}

	// ---------------- 供别组的接口使用 ----------------

	/** 用户号对应的用户资料，没有时为 null */
	public Map<String, Object> user(String userid) {
		synchronized (users) {
			return users.get(userid);
		}
	}

	/** 用户名(或邮箱)和密码都对时返回该用户，否则 null */
	public Map<String, Object> login(String name, String password) {
		synchronized (users) {
			Map<String, Object> u = byName(name);
			return u != null && passwords.get(u.get("userid")).equals(password) ? u : null;
		}
	}

	/**
	 * app 读的用户资料: 保存的各项、头像、各计数(粉丝、关注、签到、勋章、地盘、消息)，
	 * 以及 myuserid 是否关注了他(focus_status 1 已关注 / 2 未关注)
	 */
	public Map<String, Object> userinfo(String userid, String myuserid) {
		synchronized (users) {
			Map<String, Object> u = users.get(userid);
			if (u == null) {
				return null;
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>(u);
			m.remove("areas");
			int fans = 0, newFans = 0, focus = 0;
			for (String[] f : follows) {
				if (f[1].equals(userid)) {
					fans++;
					if ("n".equals(f[2])) {
						newFans++;
					}
				}
				if (f[0].equals(userid)) {
					focus++;
				}
			}
			int lands = ((List<?>) u.get("areas")).size();
			m.put("fansnums", fans);
			m.put("new_fannums", newFans);
			m.put("focusnums", focus);
			m.put("signupnums", u.containsKey("signupnums") ? u.get("signupnums") : 0);
			m.put("badgenums", u.get("badge_num"));
			m.put("land_num", lands);
			m.put("landlordnums", lands);
			int messages = 0;
			synchronized (server.store.messages) {
				for (Map<String, Object> msg : server.store.messages) {
					if (userid.equals(String.valueOf(msg.get("touserid")))) {
						messages++;
					}
				}
			}
			m.put("messagenums", messages);
			m.put("new_messagenums", server.store.unread(userid, null));
			m.put("focus_status", following(myuserid, userid) ? 1 : 2);
			return m;
		}
	}

	// ---------------- 登录、注册 ----------------

	/** login / login_service ?loginame=&password= : infoMap.result "1" 和 userinfo，否则 result 为原因 */
	private Reply login(Request req) {
		Map<String, Object> u = login(req.param("loginame", ""), req.param("password", ""));
		if (u == null) {
			return new Reply().info("result", "用户名或密码错误");
		}
		return new Reply().info("result", "1").info("userinfo", userinfo((String) u.get("userid"), (String) u.get("userid")));
	}

	/** userregist ?name=&password=&password2=&phone= : {"userInfo":{…}}，不能注册时 {"errorlist":[…]} */
	private Pages.Raw register(Request req) {
		String name = req.param("name", ""), password = req.param("password", "");
		List<String> errors = new ArrayList<String>();
		if (name.length() == 0) {
			errors.add("用户名不能为空");
		} else if (byName(name) != null) {
			errors.add("用户名已被注册");
		}
		if (password.length() < 6) {
			errors.add("密码不能少于6位");
		} else if (!password.equals(req.param("password2", ""))) {
			errors.add("两次密码输入不一致");
		}
		Map<String, Object> body = Json.map("infoMap", new LinkedHashMap<String, Object>(), "resultList",
				new ArrayList<Object>(), "resultMap", new ArrayList<Object>());
		if (errors.isEmpty()) {
			Map<String, Object> u = add(String.valueOf(nextId++), name, password);
			u.put("phone", req.param("phone", ""));
			body.put("userInfo", userinfo((String) u.get("userid"), (String) u.get("userid")));
		} else {
			body.put("errorlist", errors);
		}
		return new Pages.Raw("application/json;charset=UTF-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * register_service ?email=&password=&nickname=&sex=&birthday=&g_mapid= (旧版，以邮箱为用户名):
	 * result "1" 和带密码的 userinfo(app 用它接着登录)，否则 result 为原因
	 */
	private Reply registerByEmail(Request req) {
		String email = req.param("email", ""), password = req.param("password", "");
		if (byName(email) != null) {
			return new Reply().info("result", "该邮箱已被注册");
		}
		if (password.length() < 6) {
			return new Reply().info("result", "密码不能少于6位");
		}
		Map<String, Object> u = add(String.valueOf(nextId++), email, password);
		u.put("email", email);
		u.put("nickname", req.param("nickname", ""));
		u.put("sex", req.param("sex", ""));
		u.put("birthday", millis(req.param("birthday", "")));
		Seed.City c = Seed.city(req.param("g_mapid", ""));
		u.put("citydesc", c == null ? "" : c.name);
		u.put("mapid", req.param("g_mapid", ""));
		Map<String, Object> info = userinfo((String) u.get("userid"), (String) u.get("userid"));
		info.put("password", password);
		return new Reply().info("result", "1").info("userinfo", info);
	}

	// ---------------- 资料 ----------------

	/** get_userinfo ?userid=&myuserid= : infoMap.userinfo 为该用户的资料 */
	private Reply getUserinfo(Request req) {
		Map<String, Object> info = userinfo(req.param("userid", ""), req.param("myuserid", ""));
		if (info == null) {
			return new Reply().info("result", "用户不存在");
		}
		return new Reply().info("result", "1").info("userinfo", info);
	}

	/**
	 * update_userinfo (multipart: userid, nickname, sex, birthday yyyy-MM-dd, citydesc, jobdesc, selfdesc, bbshead，
	 * 可带头像文件): 保存后 result "1" 和新的 userinfo。职业按 job 保存(资料页读 job)
	 */
	private Reply updateUserinfo(Request req) {
		Map<String, Object> u = users.get(req.param("userid", ""));
		if (u == null) {
			return new Reply().info("errorMessage", "用户不存在");
		}
		String[][] fields = { { "nickname", "nickname" }, { "sex", "sex" }, { "citydesc", "citydesc" },
				{ "jobdesc", "job" }, { "selfdesc", "selfdesc" } };
		for (String[] f : fields) {
			if (req.param(f[0]) != null) {
				u.put(f[1], req.param(f[0]).trim());
			}
		}
		if (req.param("birthday", "").length() > 0 && millis(req.param("birthday")) != null) {
			u.put("birthday", millis(req.param("birthday")));
		}
		if (!req.files.isEmpty()) {
			String head = "u" + u.get("userid") + "_" + (heads.size() + 1) + ".jpg";
			heads.put(head, req.files.values().iterator().next());
			u.put("bbshead", head);
		}
		String id = (String) u.get("userid");
		return new Reply().info("result", "1").info("userinfo", userinfo(id, id));
	}

	/** change_password_service ?userid=&oldpassword=&newpassword= : result 为提示语 */
	private Reply changePassword(Request req) {
		String id = req.param("userid", "");
		if (!users.containsKey(id) || !passwords.get(id).equals(req.param("oldpassword", ""))) {
			return new Reply().info("result", "原密码错误");
		}
		if (req.param("newpassword", "").length() < 6) {
			return new Reply().info("result", "密码不能小于6位");
		}
		passwords.put(id, req.param("newpassword", ""));
		return new Reply().info("result", "密码修改成功");
	}

	/** 头像图片: 上传过的按原样，其余按名字画一张 */
	private Pages.Raw head(String name) {
		synchronized (users) {
			if (heads.containsKey(name)) {
				return new Pages.Raw("image/jpeg", heads.get(name));
			}
		}
		try {
			return Pages.picture(name);
		} catch (java.io.IOException e) {
			return null;
		}
	}

	/** getdcgradebyid ?id= : resultList[0].dgGrades 为用户的财富值 */
	private Reply grade(Request req) {
		Map<String, Object> u = users.get(req.param("id", ""));
		return new Reply().add(Json.map("id", req.param("id", ""), "dgGrades",
				String.valueOf(u == null ? 0 : u.get("fortune"))));
	}

	// ---------------- 微博(腾讯 open.t.qq.com、新浪 api.t.sina.com.cn)的 OAuth 和发表 ----------------

	/**
	 * request_token: 由 oauth_consumer_key 和 oauth_nonce 生成的请求令牌；authorize?oauth_token=: 授权页，
	 * 链接回 app 的 oauth_callback 并带上 oauth_verifier；access_token?oauth_token=&oauth_verifier=: 由二者生成的访问令牌；
	 * api/t/add、add_pic (POST content, oauth_token): 保存后 {"ret":0,"msg":"ok"}，没有令牌或内容时说明原因
	 */
	private Object weibo(Request req, String name) {
		String token = req.param("oauth_token", "");
		switch (name) {
		case "request_token":
			// Tokens are hashes of the consumer key and nonce, and no oauth_signature is checked,
			// unlike an OAuth 1.0 provider, which rejects a request whose signature does not
			// match.
			return text("oauth_token=" + hex("r" + req.param("oauth_consumer_key", "") + req.param("oauth_nonce", ""))
					+ "&oauth_token_secret=" + hex("s" + req.param("oauth_nonce", "")) + "&oauth_callback_confirmed=true");
		case "authorize":
			// The page links straight back to a fixed host with a verifier, ignoring any
			// oauth_callback and asking no one to sign in, unlike the real authorize page, where
			// the user signs in and grants access first.
			String back = (req.path.startsWith("/oauth/") ? "http://sinasuccess" : "http://tencentsuccess")
					+ "?oauth_token=" + token + "&oauth_verifier=" + hex("v" + token);
			return new Pages.Raw("text/html;charset=UTF-8", ("<html><body><a href=\"" + back + "\">授权</a></body></html>")
					.getBytes(StandardCharsets.UTF_8));
		case "access_token":
			// Only the verifier is compared with one derived from the token; unlike OAuth 1.0, no
			// request signature is checked.
			if (token.length() == 0 || !hex("v" + token).equals(req.param("oauth_verifier", ""))) {
				return text("error=invalid verifier");
			}
			return text("oauth_token=" + hex("a" + token) + "&oauth_token_secret=" + hex("b" + token) + "&name=weibo_user");
		case "add":
		case "add_pic":
			if (token.length() == 0 || req.param("content", "").length() == 0) {
				return new Pages.Raw("application/json;charset=UTF-8", Json.write(Json.map("ret", 1, "msg",
						token.length() == 0 ? "missing token" : "content is empty", "errcode", 1)).getBytes(StandardCharsets.UTF_8));
			}
			synchronized (weiboPosts) {
				// The post is only kept in memory in weiboPosts, unlike the real service, where it
				// would appear on the account's timeline.
				weiboPosts.add(new String[] { token, req.param("content") });
			}
			return new Pages.Raw("application/json;charset=UTF-8", Json.write(Json.map("ret", 0, "msg", "ok", "errcode", 0,
					"data", Json.map("id", String.valueOf(weiboPosts.size()), "time", System.currentTimeMillis() / 1000)))
					.getBytes(StandardCharsets.UTF_8));
		default:
			return null;
		}
	}

	private static Pages.Raw text(String body) {
		return new Pages.Raw("text/plain;charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static String hex(String s) {
		return Integer.toHexString(s.hashCode() & 0x7fffffff);
	}

	// ---------------- 关注、粉丝、找朋友、地盘 ----------------

	/** user_focus_add ?myuserid=&hisuserid= : result 为提示语 */
	private Reply focusAdd(Request req) {
		String me = req.param("myuserid", ""), him = req.param("hisuserid", "");
		if (!users.containsKey(me) || !users.containsKey(him)) {
			return new Reply().info("result", "用户不存在");
		}
		if (me.equals(him)) {
			return new Reply().info("result", "不能关注自己");
		}
		if (following(me, him)) {
			return new Reply().info("result", "已经关注过了");
		}
		follows.add(new String[] { me, him, "n" });
		return new Reply().info("result", "关注成功");
	}

	/** user_focus_del ?myuserid=&hisuserid= : result 为提示语 */
	private Reply focusDel(Request req) {
		String me = req.param("myuserid", ""), him = req.param("hisuserid", "");
		for (int i = 0; i < follows.size(); i++) {
			if (follows.get(i)[0].equals(me) && follows.get(i)[1].equals(him)) {
				follows.remove(i);
				return new Reply().info("result", "已取消关注");
			}
		}
		return new Reply().info("result", "还没有关注");
	}

	/** user_focus_list ?userid=&topage= : 他关注的人，后关注的在前 */
	private Reply focusList(Request req) {
		String id = req.param("userid", "");
		List<Object> rows = new ArrayList<Object>();
		for (int i = follows.size() - 1; i >= 0; i--) {
			if (follows.get(i)[0].equals(id)) {
				rows.add(row(follows.get(i)[1], id));
			}
		}
		return new Reply().page(rows, req, 10);
	}

	/** get_my_fans_list ?userid=&pagesize=&topage= : 他的粉丝，后关注的在前；看过的新粉丝不再算新 */
	private Reply fansList(Request req) {
		String id = req.param("userid", "");
		List<Object> rows = new ArrayList<Object>();
		for (int i = follows.size() - 1; i >= 0; i--) {
			if (follows.get(i)[1].equals(id)) {
				rows.add(row(follows.get(i)[0], id));
				follows.get(i)[2] = "y";
			}
		}
		return new Reply().page(rows, req, Math.max(1, req.intParam("pagesize", 24)));
	}

	/** user_friend_search ?myuserid=&keyword=&topage= : 用户名或昵称含关键字的用户(自己除外)，focustatus 1 已关注 / 2 未关注 */
	private Reply friendSearch(Request req) {
		String me = req.param("myuserid", ""), key = req.param("keyword", "").toLowerCase();
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> u : users.values()) {
			String id = (String) u.get("userid");
			if (!id.equals(me) && key.length() > 0 && (String.valueOf(u.get("username")).toLowerCase().contains(key)
					|| String.valueOf(u.get("nickname")).toLowerCase().contains(key))) {
				rows.add(row(id, me));
			}
		}
		return new Reply().page(rows, req, 10);
	}

	/** my_area_list ?userid=&topage= : 他是地主的地方(pid, poiname, address, signupnums, mapid) */
	private Reply areaList(Request req) {
		Map<String, Object> u = users.get(req.param("userid", ""));
		List<Object> rows = new ArrayList<Object>();
		if (u != null) {
			for (Object pid : (List<?>) u.get("areas")) {
				Seed.Place p = Seed.place(String.valueOf(pid));
				if (p != null) {
					rows.add(Json.map("pid", p.id, "poiname", p.name, "address", p.address, "signupnums",
							String.valueOf(Math.abs(p.id.hashCode() % 20) + 1), "mapid", p.cityId));
				}
			}
		}
		return new Reply().page(rows, req, 10);
	}

	/** 列表中的一个用户: 名字、性别、头像(uhead)、城市、生日、职业(jobdesc)，以及 me 是否关注了他 */
	private Map<String, Object> row(String userid, String me) {
		Map<String, Object> u = users.get(userid);
		return Json.map("userid", userid, "username", u.get("username"), "nickname", u.get("nickname"), "sex",
				u.get("sex"), "uhead", u.get("bbshead"), "citydesc", u.get("citydesc"), "birthday", u.get("birthday"),
				"jobdesc", u.get("job"), "focustatus", following(me, userid) ? 1 : 2);
	}

	private boolean following(String me, String him) {
		for (String[] f : follows) {
			if (f[0].equals(me) && f[1].equals(him)) {
				return true;
			}
		}
		return false;
	}

	private Map<String, Object> byName(String name) {
		for (Map<String, Object> u : users.values()) {
			if (name.equals(u.get("username")) || name.equals(u.get("email"))) {
				return u;
			}
		}
		return null;
	}

	private Map<String, Object> add(String id, String name, String password) {
		Map<String, Object> u = new LinkedHashMap<String, Object>();
		u.put("userid", id);
		u.put("username", name);
		u.put("nickname", name);
		u.put("sex", "0");
		u.put("bbshead", "u" + id + "_100x100.png");
		u.put("badge_num", 0);
		u.put("fortune", 0);
		u.put("areas", new ArrayList<String>());
		users.put(id, u);
		passwords.put(id, password);
		return u;
	}

	/** yyyy-MM-dd (或 yyyy-M-d) 转为毫秒数的文字，不是日期时为 null */
	private static String millis(String day) {
		try {
			return String.valueOf(new SimpleDateFormat("yyyy-M-d").parse(day).getTime());
		} catch (ParseException e) {
			return null;
		}
	}
}
