// Stand-in server (the app's backend): the listening socket in front of the JDK HttpServer; it percent-encodes what the request line carries unencoded (Chinese text, spaces), which HttpServer would refuse.
package com.taldario.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;

/**
 * 对外监听的端口。每个连接读出请求头，把请求行地址里未编码的字节(中文、空格等)改成 %XX，
 * 加上 Connection: close，转给内部端口上的 HttpServer，再把两边的数据原样对传。
 */
class FrontDoor implements Runnable {
	private final ServerSocket socket;
	/** 内部 HttpServer 的端口 */
	int backendPort;
	private final ExecutorService pool;

	FrontDoor(int port, ExecutorService pool) throws IOException {
		socket = new ServerSocket();
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress("127.0.0.1", port), 50);
		this.pool = pool;
	}

	int port() {
		return socket.getLocalPort();
	}

	void close() throws IOException {
		socket.close();
	}

	@Override
	public void run() {
		while (!socket.isClosed()) {
			try {
				final Socket client = socket.accept();
				pool.execute(new Runnable() {
					@Override
					public void run() {
						relay(client);
					}
				});
			} catch (IOException e) {
				// 关闭时 accept 抛出，循环随之结束
			}
		}
	}

	private void relay(Socket client) {
		Socket backend = null;
		try {
			InputStream in = client.getInputStream();
			byte[] head = readHead(in);
			if (head == null) {
				return;
			}
			backend = new Socket("127.0.0.1", backendPort);
			OutputStream out = backend.getOutputStream();
			out.write(rewrite(head));
			out.flush();
			final Socket b = backend;
			final Socket c = client;
			pool.execute(new Runnable() {
				@Override
				public void run() {
					try {
						copy(b.getInputStream(), c.getOutputStream());
					} catch (IOException e) {
						// 对方已关闭
					} finally {
						closeQuietly(c);
						closeQuietly(b);
					}
				}
			});
			copy(in, out);
		} catch (IOException e) {
			// 对方已关闭
		} finally {
			if (backend == null) {
				closeQuietly(client);
			}
		}
	}

	/** 读到空行为止的请求头(含空行)，连接在此之前关闭时为 null */
	private static byte[] readHead(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int c, state = 0;
		while ((c = in.read()) != -1) {
			head.write(c);
			state = (c == '\n') ? (state == 1 ? 2 : 1) : (c == '\r' ? state : 0);
			if (state == 2 || head.size() > 65536) {
				return head.toByteArray();
			}
		}
		return null;
	}

	/** 请求行地址中的非 ASCII 字节、空格和地址里不能出现的字符改为 %XX；换掉 Connection 头 */
	static byte[] rewrite(byte[] head) {
		String text = new String(head, StandardCharsets.ISO_8859_1);
		int eol = text.indexOf('\n');
		String line = text.substring(0, eol).trim();
		int first = line.indexOf(' '), last = line.lastIndexOf(' ');
		StringBuilder sb = new StringBuilder();
		if (first > 0 && last > first) {
			sb.append(line, 0, first + 1);
			String target = line.substring(first + 1, last);
			for (int i = 0; i < target.length(); i++) {
				char ch = target.charAt(i);
				boolean escape = ch >= 0x7f || ch <= ' ' || "\"<>\\^`{|}".indexOf(ch) >= 0
						|| (ch == '%' && !(i + 2 < target.length() && isHex(target.charAt(i + 1)) && isHex(target.charAt(i + 2))));
				if (escape) {
					sb.append('%').append(Character.toUpperCase(Character.forDigit(ch >> 4 & 0xf, 16)))
							.append(Character.toUpperCase(Character.forDigit(ch & 0xf, 16)));
				} else {
					sb.append(ch);
				}
			}
			sb.append(line.substring(last));
		} else {
			sb.append(line);
		}
		sb.append("\r\n");
		for (String h : text.substring(eol + 1).split("\r?\n")) {
			String name = h.indexOf(':') > 0 ? h.substring(0, h.indexOf(':')).trim() : "";
			if (h.trim().length() > 0 && !name.equalsIgnoreCase("Connection") && !name.equalsIgnoreCase("Proxy-Connection")) {
				sb.append(h).append("\r\n");
			}
		}
		sb.append("Connection: close\r\n\r\n");
		return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	private static boolean isHex(char c) {
		return c < 0x80 && Character.digit(c, 16) >= 0;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
			out.flush();
		}
	}

	private static void closeQuietly(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
			// 已关闭
		}
	}
}
