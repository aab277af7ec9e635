// Stand-in server (the app's backend): the web pages the replies link to (activity detail and list) and the pictures they name.
package com.taldario.stubserver;

import java.util.List;

/**
 * 网页和图片(不是 JSON 的应答)
 */
public class Pages {

	/** 网页或图片的内容 */
	public static class Raw {
		public final String type;
		public final byte[] body;

		Raw(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}
	}

	/** /pic/名字_宽x高.png */
	public static Raw picture(String name) throws java.io.IOException {
		return new Raw("image/png", Png.draw(name));
	}

	/**
	 * 活动页: id 或 m_id 为活动号时是活动详情(带调 app 的 jstoapp 链接)，否则是城市(g_mapid 或 mapNo，缺省所有城市)未结束活动的列表
	 */
	public static Raw huodong(Request req) {
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>活动</title></head><body>");
		Seed.Event e = Seed.event(req.param("id", req.param("m_id", "")));
		if (e != null) {
			sb.append("<h1>").append(html(e.title)).append("</h1><p>").append(html(e.typeName)).append(" · ")
					.append(html(e.reward)).append("</p><p>").append(html(e.description)).append("</p><p>")
					.append(e.start).append(" 至 ").append(e.end).append("</p>");
			// 网页调 app 的 jstoapp: 活动号为 e 后的数字，发帖进吃喝玩乐圈，签到列出活动城市附近的地方
			String act = e.id.substring(1), title = html(e.title);
			sb.append("<ul><li><a href=\"javascript:jstoapp.restaurantlist()\">活动信息</a></li>")
					.append("<li><a href=\"javascript:jstoapp.newthread(").append(act).append(",1,'说说").append(title)
					.append("')\">发帖</a></li><li><a href=\"javascript:jstoapp.newphoto(").append(act).append(",'")
					.append(title).append("街拍')\">街拍</a></li><li><a href=\"javascript:jstoapp.checkin(").append(act)
					.append(",location.protocol+'//'+location.host+'/aface/searchnear.do?keyname=&amp;g_mapid=")
					.append(e.cityId).append("&amp;order=99&amp;scope=2000')\">签到</a></li>")
					.append("<li><a href=\"javascript:jstoapp.uploadpic()\">上传图片</a></li></ul><img id=\"img\" alt=\"\">")
					.append("<script>function setimg(src) { document.getElementById('img').src = src; }</script>");
		} else {
			List<Seed.Event> events = HomeEndpoints.currentEvents(req.param("g_mapid", req.param("mapNo", "")));
			sb.append("<h1>活动</h1><ul>");
			for (Seed.Event ev : events) {
				sb.append("<li><a href=\"/page/huodong.html?id=").append(ev.id).append("\">").append(html(ev.title))
						.append("</a> ").append(html(ev.reward)).append("</li>");
			}
			sb.append("</ul>");
		}
		sb.append("</body></html>");
		return new Raw("text/html;charset=UTF-8", sb.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
