/*
 * Turns a push payload into the Intent to start for it, appending the stored location to
 * nearby-station links that lack one. It always returns an Intent flagged for a new task, and
 * payload must be non-null.
 */
package com.taldario.push.business;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.taldario.android.compatible.LogoActivity;
import com.taldario.framework.activity.WebViewActivty;

/**
 * 推送消息内容对应的界面，按网页里链接的跳转规则（WebViewActivty.getLinkIntent）：
 * 应用内链接打开对应界面，网页地址在WebViewActivty中打开，其他内容打开应用首页。
 * 周边车站链接没有坐标时用当前位置。
 */
public class PushFilter {
	private double lon;
	private double lat;

	public PushFilter(double lon, double lat) {
		this.lon = lon;
		this.lat = lat;
	}

	public Intent filt(String payload, Context context) {
		Intent intent = null;
		if (payload.contains("search://nearstatsearch.do?") && Uri.parse(payload).getQueryParameter("px") == null) {
			// px 为纬度、py 为经度，同周边车站界面
			payload += (payload.endsWith("?") ? "" : "&") + "px=" + lat + "&py=" + lon;
		}
		try {
			intent = WebViewActivty.getLinkIntent(context, payload);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (intent == null) {
			if (payload.startsWith("http://") || payload.startsWith("https://")) {
				intent = new Intent(context, WebViewActivty.class);
				intent.putExtra("url", payload);
			} else {
				intent = new Intent(context, LogoActivity.class);
			}
		}
		// NEW_TASK lets the intent be started from a context that is not an activity, such as a
		// service.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
