/*
 * Static HTTP helpers built on HttpURLConnection. open builds a connection with a percent-encoded
 * URL and fixed timeouts. read returns the response as a UTF-8 string, or throws for status 400
 * and above. post sends a prebuilt body in fixed-length mode. The GET helper retries and returns
 * null on failure. The two getSourceByPOST helpers throw IOException, while postMultiParams builds
 * its whole multipart body in memory and returns null on any error. httpcount is a shared static
 * counter raised by GET (unless isSync) and by post.
 */
package com.taldario.framework.net;

import android.content.Context;
import android.util.Log;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * 网络请求工具: GET/POST 取得服务器返回的文本(UTF-8)
 */
public class NetUtil {
	private static final String TAG = "NetUtil";
	private static final String CHARSET = "UTF-8";
	/**
	 * Used for both the connect and the read timeout, in milliseconds.
	 */
	private static final int TIMEOUT = 20000;

	/** 接口调用计数,用户离开应用时(BaseActivity.onUserLeaveHint)清零 */
	public static int httpcount = 0;

	/**
	 * GET 请求,失败返回 null
	 */
	public static String getSourceByGET(Context context, String url) {
		return getSourceByGET(context, url, 1, false);
	}

	/**
	 * GET 请求,失败返回 null
	 * 
	 * @param times
	 *            最多请求次数(失败时重试)
	 * @param isSync
	 *            后台同步缓存的请求,不计入 httpcount
	 */
	public static String getSourceByGET(Context context, String url, int times, boolean isSync) {
		// times below 1 still makes one attempt. Example: times 3 tries up to three connections
		// and returns the first successful body.
		for (int i = 0; i < Math.max(times, 1); i++) {
			HttpURLConnection conn = null;
			try {
				conn = open(url);
				if (!isSync) {
					// Counted once open succeeds, before the response is read, so an attempt that
					// then fails in read is counted too.
					httpcount++;
				}
				return read(conn);
			} catch (Exception e) {
				Log.w(TAG, "GET " + url + " : " + e);
			} finally {
				if (conn != null) {
					// Every attempt disconnects its own connection, including the successful one,
					// after read has copied the body.
					conn.disconnect();
				}
			}
		}
		return null;
	}

	/**
	 * POST 请求,url 中 ? 后的参数作为表单内容发送
	 */
	public static String getSourceByPOST(Context context, String url) throws IOException {
		// Splits at the first '?': the part before it is the target, and the rest goes through
		// toAscii and is sent as the form body. Example: "x?name=a b" posts "name=a%20b" to "x".
		int q = url.indexOf('?');
		if (q < 0) {
			return post(url, "application/x-www-form-urlencoded", new byte[0]);
		}
		return post(url.substring(0, q), "application/x-www-form-urlencoded",
				toAscii(url.substring(q + 1)).getBytes(CHARSET));
	}

	/**
	 * POST 表单请求
	 */
	public static String getSourceByPOST(Context context, String url, List<NameValuePair> params) throws IOException {
		// URLEncodedUtils encodes names and values as UTF-8 and joins them with '&'. A null list
		// sends an empty body.
		String body = params == null ? "" : URLEncodedUtils.format(params, CHARSET);
		return post(url, "application/x-www-form-urlencoded", body.getBytes(CHARSET));
	}

	/**
	 * multipart/form-data 上传文本参数和文件,失败返回 null
	 * 
	 * @param files
	 *            文件名 -> 文件
	 * @param fileField
	 *            文件的表单字段名
	 */
	public static String postMultiParams(Context context, String url, Map<String, String> params,
			Map<String, File> files, String fileField) {
		String boundary = "----taldario" + System.currentTimeMillis();
		try {
			// The whole request, including every file's bytes, is built in memory first so post
			// can send its exact length.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bos);
			if (params != null) {
				for (Map.Entry<String, String> p : params.entrySet()) {
					// Each text part is a delimiter line, a Content-Disposition with the key as
					// name, a plain-text type, a blank line, then the value. A null value is sent
					// as empty.
					out.write(("--" + boundary + "\r\n"
							+ "Content-Disposition: form-data; name=\"" + p.getKey() + "\"\r\n"
							+ "Content-Type: text/plain; charset=" + CHARSET + "\r\n\r\n").getBytes(CHARSET));
					out.write((p.getValue() == null ? "" : p.getValue()).getBytes(CHARSET));
					out.write("\r\n".getBytes(CHARSET));
				}
			}
			if (files != null) {
				for (Map.Entry<String, File> f : files.entrySet()) {
					// All files use the same form field, fileField, and differ only in filename,
					// which is the map key.
					out.write(("--" + boundary + "\r\n"
							+ "Content-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + f.getKey() + "\"\r\n"
							+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(CHARSET));
					InputStream in = new FileInputStream(f.getValue());
					try {
						// The file stream is closed even when copying throws. That exception then
						// reaches the outer catch, and the method returns null.
						copy(in, out);
					} finally {
						in.close();
					}
					out.write("\r\n".getBytes(CHARSET));
				}
			}
			// The closing delimiter carries two trailing dashes, which marks the end of a
			// multipart/form-data body.
			out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
			out.flush();
			return post(url, "multipart/form-data; boundary=" + boundary, bos.toByteArray());
		} catch (Exception e) {
			Log.w(TAG, "POST " + url + " : " + e);
			return null;
		}
	}

	private static String post(String url, String contentType, byte[] body) throws IOException {
		HttpURLConnection conn = open(url);
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			// Fixed-length mode sends body.length as Content-Length, so the connection streams the
			// body instead of buffering it again.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();
			// The counter rises only after the body is written; read may still throw for an error
			// status.
			httpcount++;
			return read(conn);
		} finally {
			// disconnect runs even when writing or reading throws, and the exception still
			// propagates to the caller.
			conn.disconnect();
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		// The URL is trimmed and percent-encoded before parsing, so spaces and non-ASCII text do
		// not make URL construction fail.
		HttpURLConnection conn = (HttpURLConnection) new URL(toAscii(url.trim())).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setUseCaches(false);
		conn.setRequestProperty("Accept-Charset", CHARSET);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		// Status 400 and above becomes an IOException. getSourceByGET catches it and retries, and
		// postMultiParams turns it into null. The two getSourceByPOST helpers pass it on to their
		// callers.
		if (code >= 400) {
			throw new IOException("HTTP " + code);
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			copy(in, bos);
			// Decoded as UTF-8 whatever charset the response declares.
			return new String(bos.toByteArray(), CHARSET);
		} finally {
			in.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		// Reads in 4 KB chunks. write uses n, so the last, shorter chunk is copied without
		// padding.
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}

	/**
	 * 地址中不能直接出现的字符(空格、中文等)按 UTF-8 转为 %XX,其余保持原样
	 */
	private static String toAscii(String s) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// An existing %XX escape is kept, so an already encoded URL is not encoded twice. For
			// example, %41 stays as it is, while % followed by zz becomes %25zz.
			if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
				sb.append(c);
			} else if (c > 32 && c < 127 && "\"#%<>\\^`{|}".indexOf(c) < 0) {
				sb.append(c);
			} else {
				// A high surrogate is encoded together with the next char, so the UTF-8 bytes form
				// one whole code point. A space becomes %20, and a non-ASCII character becomes two
				// to four escapes.
				int end = Character.isHighSurrogate(c) && i + 1 < s.length() ? i + 2 : i + 1;
				for (byte b : s.substring(i, end).getBytes(CHARSET)) {
					// Each byte gives two uppercase hex digits, high nibble first. The & 0xF masks
					// drop the sign extension of negative bytes.
					sb.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)))
							.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
				}
				// Skips the chars just encoded, allowing for the loop's own i++.
				i = end - 1;
			}
		}
		return sb.toString();
	}

	private static boolean isHex(char c) {
		// Character.digit also accepts non-ASCII digits, so the c < 128 check limits matches to
		// 0-9, a-f and A-F.
		return Character.digit(c, 16) >= 0 && c < 128;
	}
}
