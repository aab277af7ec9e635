/*
 * Sends a form-encoded POST with HttpURLConnection and returns the reply body as a string.
 */
package com.taldario.android.locationa;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 简单的HTTP请求
 */
public class HttpRequestProxy {

	/**
	 * 以表单方式POST参数，按encoding编码参数并解码回复；失败时返回null
	 */
	public static String doPost(String url, Map<String, String> params, String encoding) {
		// Builds the body as key=value pairs joined by '&': {"a":"1 2","b":"x"} becomes
		// "a=1+2&b=x", in the map's iteration order.
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(param.getKey(), encoding)).append('=')
						.append(URLEncoder.encode(param.getValue(), encoding));
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connect and read each time out after 20 seconds.
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encoding);
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes(encoding));
			out.close();

			// An error status makes getInputStream throw, so any non-success reply also returns
			// null.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n = in.read(buf); n != -1; n = in.read(buf)) {
				reply.write(buf, 0, n);
			}
			in.close();
			// The reply is decoded with the request's encoding, not with any charset the server
			// declares.
			return new String(reply.toByteArray(), encoding);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on success and on failure, so the connection is released either way.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
