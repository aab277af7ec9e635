// Stand-in server (the app's backend): what the two home screens and the settings fetch (banner, activities, grid tips, broadcasts, message counts, version check, statistics upload, feedback, recommended apps).
package com.taldario.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 首页的接口。城市号在 mapNo、mapid 或 g_mapid 参数里。
 */
public class HomeEndpoints {
	private final StubServer server;

	/** 推荐的软件: 名字、平台(A 安卓 / I 苹果)、app 标识、图标、下载地址 */
	static final String[][] APPS = {
			{ "丁丁生活", "A", "life", "/pic/app_life_90x90.png", "market://details?id=com.taldario.android.compatible" },
			{ "丁丁地图", "A", "map", "/pic/app_map_90x90.png", "market://details?id=com.taldario.android.map" },
			{ "丁丁公交", "A", "bus", "/pic/app_bus_90x90.png", "market://details?id=com.taldario.android.bus" },
			{ "丁丁优惠", "A", "coupon", "/pic/app_coupon_90x90.png", "http://mobile.citymap.example/download.jsp?filename=coupon.apk" },
			{ "丁丁地图", "I", "map", "/pic/app_imap_90x90.png", "http://itunes.example/app/ddmap" } };

	/** feedback_submit 收到的意见，每条含 content、name */
	public final List<java.util.Map<String, Object>> feedbacks = new ArrayList<java.util.Map<String, Object>>();

	HomeEndpoints(StubServer server) {
		this.server = server;
	}

	/** feedback_submit (POST content=&name=) : 保存意见，成功时 flag 为 "1"，内容为空时 "0" */
	public Reply feedback(Request req) {
		String content = req.param("content", "");
		if (content.length() == 0) {
			return new Reply().info("flag", "0");
		}
		synchronized (feedbacks) {
			feedbacks.add(Json.map("content", content, "name", req.param("name", "")));
		}
		return new Reply().info("flag", "1");
	}

	/** aboutus_url?apptype=A&app=life[&topage=] : 该平台上除提问的 app 外推荐的软件(name, image, url)，分页 */
	public Reply softList(Request req) {
		String type = req.param("apptype", "A"), self = req.param("app", "");
		List<Object> rows = new ArrayList<Object>();
		for (String[] a : APPS) {
			if (a[1].equals(type) && !a[2].equals(self)) {
				rows.add(Json.map("name", a[0], "image", server.abs(a[3]), "url", a[4]));
			}
		}
		return new Reply().page(rows, req, 12);
	}

	/** /v4/index/getIndexImage.do?mapNo= : 城市的广告位(type url|bd, link, pic)，没有时用通用的 */
	public Reply banner(Request req) {
		Reply r = new Reply();
		for (Seed.Banner b : Seed.banners(req.param("mapNo", ""))) {
			r.add(Json.map("type", b.type, "link", server.abs(b.link), "pic", server.abs(b.pic)));
		}
		return r;
	}

	/** /v4/index/getHuodongList.do?mapNo=[&topage=] : 城市未结束的活动，新开始的在前，分页 */
	public Reply huodongList(Request req) {
		List<Object> rows = new ArrayList<Object>();
		for (Seed.Event e : currentEvents(req.param("mapNo", ""))) {
			rows.add(Json.map("id", e.id, "title", e.title, "type_name", e.typeName, "reward", e.reward,
					"views", e.views, "description", e.description, "pic", server.abs(e.pic),
					"link", server.abs(e.link), "type", e.type, "start_time", e.start, "end_time", e.end));
		}
		return new Reply().page(rows, req, 10);
	}

	/** /rest/tipsconfig/getMainPageTips.do?g_mapid= : 首页格子的提示文字(type, tips, pageidx) */
	public Reply tips(Request req) {
		String city = req.param("g_mapid", "");
		int stops = 0, lines = 0;
		for (Seed.Line l : Seed.lines(city)) {
			lines++;
			stops += l.stops.size();
		}
		Reply r = new Reply();
		r.add(Json.map("type", "Coupon", "tips", Seed.coupons(city).size() + "条优惠正在进行", "pageidx", "6"));
		r.add(Json.map("type", "CategoryQuery", "tips", Seed.places(city).size() + "家商户任你搜", "pageidx", "2"));
		r.add(Json.map("type", "PathQuery", "tips", stops + "个站点换乘查询", "pageidx", "3"));
		r.add(Json.map("type", "Busline", "tips", lines + "条公交地铁线路", "pageidx", "4"));
		return r;
	}

	/** getddmapbroadcasts?mapid= : 城市当前活动的播报(bdtitle, bdlink)和分享用语 infoMap.life.messagecontent */
	public Reply broadcasts(Request req) {
		String city = req.param("mapid", "");
		Seed.City c = Seed.city(city);
		Reply r = new Reply();
		r.info("life", Json.map("messagecontent", "我正在用丁丁生活查" + (c == null ? "" : c.name) + "的吃喝玩乐，推荐给你！"));
		for (Seed.Event e : currentEvents(city)) {
			r.add(Json.map("bdtitle", "【" + e.typeName + "】" + e.title + "：" + e.reward,
					"bdlink", server.base() + "/page/huodong.html?id=" + e.id));
		}
		return r;
	}

	/** get_user_mes_num?userid= : 未读消息总数 new_mes_num */
	public Reply userMesNum(Request req) {
		return new Reply().info("new_mes_num", server.store.unread(req.param("userid", ""), null));
	}

	/** getusermessagecount?userid= : 未读私信、评论和系统消息各有几条 */
	public Reply userMessageCount(Request req) {
		String user = req.param("userid", "");
		return new Reply().info("newPrivateMes", server.store.unread(user, "private"))
				.info("newComment", server.store.unread(user, "comment"))
				.info("newMessage", server.store.unread(user, "message"));
	}

	/**
	 * app_version?clienttype=android&appversion= : 有比 appversion 新的版本时 has_new 为 "y"，
	 * version、url 和 content 给出最新版本、下载地址和说明
	 */
	public Reply appVersion(Request req) {
		String asked = req.param("appversion", "0");
		boolean newer = compareVersion(Seed.APP_VERSION, asked) > 0;
		return new Reply().info("clienttype", req.param("clienttype", "android")).info("appversion", asked)
				.info("has_new", newer ? "y" : "n").info("version", Seed.APP_VERSION).info("url", Seed.APP_URL)
				.info("content", newer ? "丁丁生活 " + Seed.APP_VERSION + " 已发布，欢迎升级。" : "已是最新版本");
	}

	/** upcache (POST content=地址##地址…) : 保存访问统计，成功时 flag 为 "1" */
	public Reply upcache(Request req) {
		String content = req.param("content", "");
		if (content.length() == 0) {
			return new Reply().info("flag", "0");
		}
		synchronized (server.store.statUrls) {
			for (String url : content.split("##")) {
				if (url.trim().length() > 0) {
					server.store.statUrls.add(url.trim());
				}
			}
		}
		return new Reply().info("flag", "1");
	}

	/** 城市未结束的活动，开始日期新的在前 */
	static List<Seed.Event> currentEvents(String city) {
		String today = Seed.day(0);
		List<Seed.Event> list = new ArrayList<Seed.Event>();
		for (Seed.Event e : Seed.EVENTS) {
			if ((city.length() == 0 || e.cityId.equals(city)) && e.end.compareTo(today) >= 0) {
				list.add(e);
			}
		}
		Collections.sort(list, new Comparator<Seed.Event>() {
			@Override
			public int compare(Seed.Event a, Seed.Event b) {
				return b.start.compareTo(a.start);
			}
		});
		return list;
	}

	/** 逐段比较 "4.2.8" 形式的版本号 */
	static int compareVersion(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? number(x[i]) : 0, q = i < y.length ? number(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s.replaceAll("\\D", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
