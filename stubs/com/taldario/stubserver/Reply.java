// Stand-in server (the app's backend): the reply envelope {"infoMap":{},"resultList":[],"resultMap":[]} and the shared paging.
package com.taldario.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 应答信封: 三个键总是都有(缺一个时 app 会把缓存的列表页当作无效重新取)
 */
public class Reply {
	public final Map<String, Object> infoMap = new LinkedHashMap<String, Object>();
	public final List<Object> resultList = new ArrayList<Object>();
	public final List<Object> resultMap = new ArrayList<Object>();

	public Reply info(String key, Object value) {
		infoMap.put(key, value);
		return this;
	}

	public Reply add(Object row) {
		resultList.add(row);
		return this;
	}

	/**
	 * 分页: 取请求 topage 页(从 1 起，缺省 1)的 pageSize 条放进 resultList，
	 * infoMap.pageinfo 写 currentPage、pageSize、totalRecords 和 nextPage(没有下一页时为 -1)
	 */
	public Reply page(List<?> all, Request req, int pageSize) {
		int page = Math.max(1, req.intParam("topage", 1));
		int from = Math.min(all.size(), (page - 1) * pageSize);
		int to = Math.min(all.size(), from + pageSize);
		resultList.addAll(all.subList(from, to));
		infoMap.put("pageinfo", Json.map("currentPage", page, "pageSize", pageSize,
				"totalRecords", all.size(), "nextPage", to < all.size() ? page + 1 : -1));
		return this;
	}

	public String toJson() {
		return Json.write(Json.map("infoMap", infoMap, "resultList", resultList, "resultMap", resultMap));
	}
}
