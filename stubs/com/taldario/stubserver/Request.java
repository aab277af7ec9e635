// Stand-in server (the app's backend): one request, with its query and form/multipart parameters decoded as UTF-8.
package com.taldario.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求: 方法、路径、主机名，以及地址和正文(表单或 multipart)里的参数。
 * 参数值可能按 UTF-8 百分号编码，也可能是未编码的中文，两种都能读。
 */
public class Request {
	public final String method;
	public final String path;
	public final String host;
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	/** multipart 上传的文件: 字段名 -> 内容(同名的第二个起为 字段名+序号) */
	public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

	Request(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		method = ex.getRequestMethod();
		path = uri.getPath() == null ? "/" : uri.getPath();
		String h = uri.getHost();
		if (h == null) {
			h = ex.getRequestHeaders().getFirst("Host");
			if (h != null && h.indexOf(':') > 0) {
				h = h.substring(0, h.indexOf(':'));
			}
		}
		host = h == null ? "" : h;
		parseQuery(uri.getRawQuery());
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (body.length > 0) {
			if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
				parseMultipart(body, type);
			} else {
				parseQuery(new String(body, StandardCharsets.ISO_8859_1));
			}
		}
	}

	public String param(String name) {
		return params.get(name);
	}

	public String param(String name, String def) {
		String v = params.get(name);
		return v == null || v.trim().length() == 0 ? def : v.trim();
	}

	public int intParam(String name, int def) {
		try {
			return Integer.parseInt(param(name, "").trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public double doubleParam(String name, double def) {
		try {
			return Double.parseDouble(param(name, "").trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private void parseQuery(String q) {
		if (q == null) {
			return;
		}
		for (String pair : q.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(k), decode(v));
		}
	}

	/**
	 * %XX 和 '+' 解码后按 UTF-8 读。未编码的中文到达时是 UTF-8 字节按 ISO-8859-1 读成的字符，
	 * 也一并按字节还原；还原后不是合法 UTF-8 时，这些字符按原样保留。
	 */
	static String decode(String s) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		boolean wide = false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length()
					&& Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
				bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c == '+') {
				bytes.write(' ');
			} else if (c < 0x100) {
				bytes.write(c);
			} else {
				wide = true;
				byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				bytes.write(b, 0, b.length);
			}
		}
		byte[] b = bytes.toByteArray();
		try {
			return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(b)).toString();
		} catch (CharacterCodingException e) {
			// 不是 UTF-8: 非 ASCII 字符本来就是字符(如 Latin-1)
			return wide ? new String(b, StandardCharsets.UTF_8) : new String(b, StandardCharsets.ISO_8859_1);
		}
	}

	private void parseMultipart(byte[] body, String type) {
		int bi = type.indexOf("boundary=");
		if (bi < 0) {
			return;
		}
		String boundary = type.substring(bi + 9).trim();
		if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
			boundary = boundary.substring(1, boundary.length() - 1);
		}
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, sep, 0);
		while (pos >= 0) {
			int start = pos + sep.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, sep, start);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int end = next - 2; // 去掉分隔行前的 \r\n
			byte[] content = new byte[Math.max(0, end - (headEnd + 4))];
			System.arraycopy(body, headEnd + 4, content, 0, content.length);
			String name = headerValue(head, "name");
			if (name != null) {
				if (headerValue(head, "filename") != null) {
					files.put(files.containsKey(name) ? name + files.size() : name, content);
				} else {
					params.put(name, new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String headerValue(String head, String key) {
		String lower = head.toLowerCase();
		int i = lower.indexOf("; " + key + "=\"");
		if (i < 0) {
			return null;
		}
		int s = i + key.length() + 4;
		int e = head.indexOf('"', s);
		return e < 0 ? null : head.substring(s, e);
	}

	private static int indexOf(byte[] data, byte[] pat, int from) {
		outer: for (int i = from; i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) {
				if (data[i + j] != pat[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
