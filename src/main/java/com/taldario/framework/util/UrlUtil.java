/*
 * Builds a full service URL from a string resource that holds a path. Paths containing "v2.4.6" or
 * "/v2.4/" get the serviceurl_2_4_6 base. All others get the base held in urlresid, and sign-up
 * paths have "ddsignup-wface" shortened to "ddsignup"; on the default server_url base they are
 * also moved to another host with "/aface/" removed.
 */
package com.taldario.framework.util;

import android.content.Context;

import com.taldario.android.compatible.R;

// 生成服务地址Url
public class UrlUtil {

	/**
	 * Mutable static shared by every call: pointing it at another resource changes the base for
	 * all later URLs and turns off the host rewrite below.
	 */
	public static int urlresid = R.string.server_url;

	public static String getServiceUrl(Context mthis, int urlid) {
		String detailadd = mthis.getResources().getString(urlid);
		String url;
		if (detailadd.contains("v2.4.6") || detailadd.contains("/v2.4/")) {
			url = mthis.getResources().getString(R.string.serviceurl_2_4_6)
					+ mthis.getResources().getString(urlid);
		} else {
			url = mthis.getResources().getString(urlresid) + detailadd;
			if (urlresid == R.string.server_url) {
				if (url.indexOf("ddsignup-wface") > 0) {
					url = url.replace("http://mapi.service.example/aface",
							"http://mapi1.service.example/aface").replace(
							"http://mapi.service.example",
							"http://mapi1.service.example").replace(
							"ddsignup-wface", "ddsignup").replace("/aface/",
							"/");
				}
			} else {
				if (url.indexOf("ddsignup-wface") > 0) {
					url = url.replace("ddsignup-wface", "ddsignup");
				}
			}
		}
		return url;
	}
}
