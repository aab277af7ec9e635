/*
 * Owns one push socket at a time. connect opens it outside the lock and installs it under the
 * lock, and a ReadThread per socket parses incoming lines and calls the listeners. send writes
 * OPEN lines on the shared writer. socket and writer are guarded by this object and set or cleared
 * together, and whether disconnect or the server ends a socket, its read thread fires
 * disconnected().
 */
package com.taldario.push;

import com.taldario.push.listener.IConnectionListener;
import com.taldario.push.listener.IPushListener;
import com.taldario.push.pojo.OpenRequest;
import com.taldario.push.pojo.PushFinish;
import com.taldario.push.pojo.PushRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 推送通道客户端：一条TCP连接，UTF-8文本，一行一条命令，以 \n 结尾。<br>
 * 客户端发送：<br>
 * CONNECT deviceId —— 连上后的第一行，告诉服务器是哪台设备<br>
 * OPEN deviceId id1,id2 —— 这些消息已被打开<br>
 * 服务器发送：<br>
 * PUSH id|标题|内容 —— 一条消息，交给 receivePushRequest（id → "标题|内容"）<br>
 * FINISH id1,id2 —— 这些消息已结束，交给 receivePushFinish<br>
 * 其他行忽略。id 中不能有 "|"、","、空格。<br>
 * 读线程收到消息后直接回调监听者；每条连接建立时回调一次 connected()，连接断开（服务器关闭、读出错、
 * disconnect、连接失败）时回调一次 disconnected()。
 */
public class KeyoClient {
	/**
	 * Raw IP address bytes (4 for IPv4, 16 for IPv6) handed to InetAddress.getByAddress, so no
	 * name lookup is made.
	 */
	private byte[] host;
	private int port;
	private Socket socket;
	private Writer writer;
	/**
	 * Copy-on-write lists let callbacks add or remove listeners while a notification loop is
	 * iterating.
	 */
	private List<IPushListener> pushListeners = new CopyOnWriteArrayList<IPushListener>();
	private List<IConnectionListener> connectionListeners = new CopyOnWriteArrayList<IConnectionListener>();

	public KeyoClient(byte[] host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * 连接服务器并报告设备号；已连接时不做任何事
	 */
	public void connect(String deviceId) throws IOException {
		synchronized (this) {
			if (socket != null) {
				return;
			}
		}
		// The slow connect and handshake run outside the lock, so send and disconnect are not
		// blocked meanwhile. A 10-second connect timeout applies.
		Socket s = new Socket();
		Writer w;
		try {
			s.connect(new InetSocketAddress(InetAddress.getByAddress(host), port), 10000);
			s.setKeepAlive(true);
			w = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
			w.write("CONNECT " + deviceId + "\n");
			w.flush();
		} catch (IOException e) {
			s.close();
			// A failed attempt still reports disconnected() before rethrowing.
			fireDisconnected();
			throw e;
		}
		synchronized (this) {
			// Another connect may have won while this one was unlocked. In that case the new
			// socket is dropped and no connected() is fired.
			if (socket != null) {
				s.close();
				return;
			}
			socket = s;
			writer = w;
		}
		// The reader starts before connected() is called, so a listener may receive a push first.
		new ReadThread(s).start();
		for (IConnectionListener listener : connectionListeners) {
			listener.connected();
		}
	}

	/**
	 * 关闭连接，读线程随之结束并回调 disconnected()
	 */
	public synchronized void disconnect() {
		if (socket != null) {
			try {
				// Closing makes the read thread's readLine fail, which ends that thread and fires
				// disconnected() there.
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = null;
			writer = null;
		}
	}

	public synchronized void send(OpenRequest request) throws IOException {
		if (writer == null) {
			throw new IOException("push channel not connected");
		}
		// Example: device "d1" with ids a and b writes "OPEN d1 a,b". Id order follows the Set's
		// iterator, and an empty set leaves nothing after the space.
		StringBuilder ids = new StringBuilder();
		for (String id : request.getMessageIds()) {
			if (ids.length() > 0) {
				ids.append(',');
			}
			ids.append(id);
		}
		writer.write("OPEN " + request.getDeviceId() + " " + ids + "\n");
		writer.flush();
	}

	public void addPushListener(IPushListener listener) {
		pushListeners.add(listener);
	}

	public void removePushListener(IPushListener listener) {
		pushListeners.remove(listener);
	}

	public void addConnectionListener(IConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public void removeConnectionListener(IConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	private void receive(String line) {
		if (line.startsWith("PUSH ")) {
			// id|标题|内容：只在第一个 "|" 处分开，值保持 "标题|内容"
			String[] message = line.substring(5).split("\\|", 2);
			// Example: "PUSH 7|Hi|Body" maps "7" to "Hi|Body", and a line without "|" is dropped.
			if (message.length == 2) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(message[0], message[1]);
				PushRequest request = new PushRequest(map);
				for (IPushListener listener : pushListeners) {
					listener.receivePushRequest(request);
				}
			}
		} else if (line.startsWith("FINISH ")) {
			// Example: "FINISH a,b,a" gives {a, b}, and "FINISH " alone gives a set holding one
			// empty string.
			PushFinish finish = new PushFinish(new HashSet<String>(Arrays.asList(line.substring(7).split(","))));
			for (IPushListener listener : pushListeners) {
				listener.receivePushFinish(finish);
			}
		}
	}

	private void fireDisconnected() {
		for (IConnectionListener listener : connectionListeners) {
			listener.disconnected();
		}
	}

	/**
	 * 读服务器发来的行，直到连接断开
	 */
	private class ReadThread extends Thread {
		private Socket s;

		ReadThread(Socket s) {
			super("keyoclient");
			this.s = s;
		}

		@Override
		public void run() {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					try {
						receive(line);
					} catch (RuntimeException e) {
						// 监听者出错不影响通道
						e.printStackTrace();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Fields are cleared only if they still hold this thread's socket, so a newer
			// connection is left in place.
			synchronized (KeyoClient.this) {
				if (socket == s) {
					socket = null;
					writer = null;
				}
			}
			try {
				s.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			fireDisconnected();
		}
	}
}
