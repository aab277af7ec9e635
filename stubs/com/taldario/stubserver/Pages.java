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
	 * 活动页: id 或 m_id 为活动号时是活动详情，否则是城市(g_mapid 或 mapNo，缺省所有城市)未结束活动的列表
	 */
	public static Raw huodong(Request req) {
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>活动</title></head><body>");
		Seed.Event e = Seed.event(req.param("id", req.param("m_id", "")));
		if (e != null) {
			sb.append("<h1>").append(html(e.title)).append("</h1><p>").append(html(e.typeName)).append(" · ")
					.append(html(e.reward)).append("</p><p>").append(html(e.description)).append("</p><p>")
					.append(e.start).append(" 至 ").append(e.end).append("</p>");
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

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
