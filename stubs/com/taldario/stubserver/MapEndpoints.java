// Stand-in server (the app's backend): map coordinates for places and points (latlng, realxy).
package com.taldario.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

/**
 * map coordinates for places and points (latlng, realxy)。
 * 替身的坐标都是明文的经度 x、纬度 y，且只有一种坐标系：解密(cmd=1)和纠偏都还回原值。
 */
public class MapEndpoints {
	/** latlng 回复的 result.x、result.y 带的偏移，app(MapUtil)取到后减去 */
	static final double LATLNG_OFFSET = 0.121154;

	private final StubServer server;

	MapEndpoints(StubServer server) {
		this.server = server;
	}

	/** 本组的接口：path 为请求路径，name 为其最后一段；不属于本组时返回 null */
	Object route(Request req, String path, String name) {
		if (name.equals("latlng.do")) {
			return latlng(req);
		}
		if (name.equals("realxy.do")) {
			return realxy(req);
		}
		return null;
	}

	/**
	 * latlng?pid=&x=0.0&y=0.0&g_mapid= : 商户 pid 的坐标；latlng?px=&py=&cmd=1&x=0&y=0&g_mapid= : 点(px 经度, py 纬度)的坐标。
	 * result.x 为经度、result.y 为纬度，各加 LATLNG_OFFSET；没有这个商户或点时没有 result
	 */
	Object latlng(Request req) {
		String pid = req.param("pid", "");
		if (pid.length() > 0) {
			Seed.Place p = Seed.place(pid);
			return result(p == null ? null : Json.map("x", p.lng + LATLNG_OFFSET, "y", p.lat + LATLNG_OFFSET));
		}
		double x = req.doubleParam("px", Double.NaN), y = req.doubleParam("py", Double.NaN);
		if (Double.isNaN(x) || Double.isNaN(y)) {
			return result(null);
		}
		return result(Json.map("x", x + LATLNG_OFFSET, "y", y + LATLNG_OFFSET));
	}

	/** realxy?x=&y= : 点(x 经度, y 纬度)的真实坐标 result [经度, 纬度]；坐标不全时没有 result */
	Object realxy(Request req) {
		double x = req.doubleParam("x", Double.NaN), y = req.doubleParam("y", Double.NaN);
		if (Double.isNaN(x) || Double.isNaN(y)) {
			return result(null);
		}
		return result(Arrays.asList(x, y));
	}

	/** 信封加上 app 读的顶层 result(为 null 时不写，并在 infoMap.error 说明) */
	private static Pages.Raw result(Object result) {
		Reply r = new Reply();
		Map<String, Object> body = Json.map("infoMap", r.infoMap, "resultList", r.resultList, "resultMap", r.resultMap);
		if (result == null) {
			r.info("error", "没有这个地点");
		} else {
			body.put("result", result);
		}
		return new Pages.Raw("application/json;charset=UTF-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
	}
}
