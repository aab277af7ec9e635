// Stand-in server (the app's backend): what the app posts, kept in memory and read back by later calls.
package com.taldario.stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 内存中的存储。各列表只在持有其锁时读写。
 */
public class Store {

	/** upcache 上传的访问统计地址 */
	public final List<String> statUrls = new ArrayList<String>();

	/** 用户消息，每条含 touserid、kind(private 私信 / comment 评论 / message 系统消息)和 read(Boolean) */
	public final List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();

	/** 用户未读的某类消息条数；kind 为 null 时计所有类 */
	public int unread(String userid, String kind) {
		int n = 0;
		synchronized (messages) {
			for (Map<String, Object> m : messages) {
				if (String.valueOf(m.get("touserid")).equals(userid) && !Boolean.TRUE.equals(m.get("read"))
						&& (kind == null || kind.equals(m.get("kind")))) {
					n++;
				}
			}
		}
		return n;
	}
}
