// Stand-in push server (what KeyoClient connects to): KeyoClient's line protocol over TCP on 127.0.0.1 (port from the ddlife.push.port property, default 8766), plus the device-token endpoint.
package com.taldario.stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 推送替身。设备连上后发 "CONNECT 设备号"，服务器把给它排队而还没打开的消息逐条发出("PUSH id|标题|内容")；
 * 连着时新排队的消息立即发出。设备发 "OPEN 设备号 id1,id2" 后这些消息记为已打开、不再发送，
 * 并回 "FINISH id1,id2" 让设备删掉。stop() 关掉所有连接，设备看到断开后自行重连。
 * queue() 给设备排一条消息；add_device_token.do 记下设备报来的设备号和城市号。
 */
public class PushServer implements Runnable {

	private static PushServer instance;

	private final ServerSocket socket;
	/** 设备号 -> 当前连接 */
	private final Map<String, Socket> connections = new HashMap<String, Socket>();
	/** 设备号 -> 没打开的消息 id -> "标题|内容" */
	private final Map<String, Map<String, String>> queued = new HashMap<String, Map<String, String>>();
	/** 设备号 -> 已打开的消息 id */
	public final Map<String, Set<String>> opened = new HashMap<String, Set<String>>();
	/** add_device_token.do 报来的设备号 -> 城市号 */
	public final Map<String, String> tokens = new HashMap<String, String>();

	private PushServer(int port) throws IOException {
		socket = new ServerSocket();
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress("127.0.0.1", port), 50);
		Thread t = new Thread(this, "pushserver");
		t.setDaemon(true);
		t.start();
	}

	/** 启动(已启动时直接返回)，端口取系统属性 ddlife.push.port，缺省 8766 */
	public static synchronized PushServer start() {
		if (instance == null) {
			int port = Integer.getInteger("ddlife.push.port", 8766);
			try {
				instance = new PushServer(port);
			} catch (IOException e) {
				throw new IllegalStateException("push stand-in cannot listen on 127.0.0.1:" + port, e);
			}
		}
		return instance;
	}

	/** 停止监听并关掉所有连接 */
	public void stop() {
		synchronized (PushServer.class) {
			if (instance == this) {
				instance = null;
			}
		}
		close(socket);
		synchronized (this) {
			for (Socket s : connections.values()) {
				close(s);
			}
			connections.clear();
		}
	}

	/** 给设备排一条消息；设备连着时立即发出 */
	public synchronized void queue(String deviceId, String id, String title, String payload) {
		Map<String, String> messages = queued.get(deviceId);
		if (messages == null) {
			queued.put(deviceId, messages = new LinkedHashMap<String, String>());
		}
		messages.put(id, title + "|" + payload);
		Socket s = connections.get(deviceId);
		if (s != null) {
			send(s, "PUSH " + id + "|" + title + "|" + payload);
		}
	}

	/** /rest/push/add_device_token.do?deviceid=&mapid= : 记下设备号，flag 为 "1"；没有设备号时 "0" */
	Object route(Request req, String path, String name) {
		if (!path.equals("/rest/push/add_device_token.do")) {
			return null;
		}
		String device = req.param("deviceid", "");
		if (device.length() == 0) {
			return new Reply().info("flag", "0");
		}
		synchronized (this) {
			tokens.put(device, req.param("mapid", ""));
		}
		return new Reply().info("flag", "1");
	}

	@Override
	public void run() {
		while (!socket.isClosed()) {
			try {
				final Socket s = socket.accept();
				Thread t = new Thread("pushserver") {
					@Override
					public void run() {
						serve(s);
					}
				};
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// 已关闭
			}
		}
	}

	/** 读一个连接的命令行，直到它断开 */
	private void serve(Socket s) {
		String device = null;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (line.startsWith("CONNECT ") && device == null) {
					device = line.substring(8).trim();
					connected(device, s);
				} else if (line.startsWith("OPEN ")) {
					String[] parts = line.substring(5).trim().split(" ", 2);
					if (parts.length == 2) {
						open(parts[0], parts[1]);
					}
				}
			}
		} catch (IOException e) {
			// 连接断开
		}
		synchronized (this) {
			if (device != null && connections.get(device) == s) {
				connections.remove(device);
			}
		}
		close(s);
	}

	/** 设备连上：换下它以前的连接，发出它没打开的消息 */
	private synchronized void connected(String device, Socket s) {
		Socket old = connections.put(device, s);
		if (old != null) {
			close(old);
		}
		Map<String, String> messages = queued.get(device);
		if (messages != null) {
			for (Map.Entry<String, String> m : messages.entrySet()) {
				send(s, "PUSH " + m.getKey() + "|" + m.getValue());
			}
		}
	}

	/** 消息已打开：记下，不再发送，回 FINISH 让设备删掉 */
	private synchronized void open(String device, String ids) {
		Set<String> done = opened.get(device);
		if (done == null) {
			opened.put(device, done = new HashSet<String>());
		}
		List<String> finished = new ArrayList<String>();
		for (String id : ids.split(",")) {
			if (id.length() > 0) {
				done.add(id);
				finished.add(id);
				if (queued.get(device) != null) {
					queued.get(device).remove(id);
				}
			}
		}
		Socket s = connections.get(device);
		if (s != null && !finished.isEmpty()) {
			send(s, "FINISH " + String.join(",", finished));
		}
	}

	private void send(Socket s, String line) {
		try {
			Writer w = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
			w.write(line + "\n");
			w.flush();
		} catch (IOException e) {
			close(s);
		}
	}

	private static void close(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
			// 已关闭
		}
	}

	private static void close(ServerSocket s) {
		try {
			s.close();
		} catch (IOException e) {
			// 已关闭
		}
	}
}
