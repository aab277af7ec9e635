// Stand-in server (the app's backend): listens on 127.0.0.1 (port from the ddlife.server.port property, default 8765) and routes each request to its endpoint.
package com.taldario.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * app 后台的替身服务器。app 的基础地址串指向它；代码里写全的地址(如 http://mapi.citymap.example/...)
 * 经 JVM 代理设置(http.proxyHost=127.0.0.1, http.proxyPort=端口)到达，请求行里是完整地址，按其路径分派。
 * <p>
 * 对外端口由 FrontDoor 监听，它把请求转给内部端口上的 HttpServer。
 * 腾讯微博(open.t.qq.com)的 https 和不走代理的请求经 hosts 文件到达系统属性 ddlife.tencent.host 给出的地址，
 * 本服务器在该地址的 80 端口(http)和 443 端口(https，密钥取自 javax.net.ssl.keyStore)上以同一个 handler 应答。
 * StubServer.start() 启动(已启动时返回同一个)，stop() 停止；main 单独启动它。
 * 设置 -Dddlife.server.log=true 时每个请求在标准错误上记一行。
 */
public class StubServer implements HttpHandler {

	/**
	 * Answers every request that reaches the local front port, and optionally the given host's
	 * ports 80 and 443. Each request goes through handle, which builds a Request, dispatches it by
	 * exact path and then by the last path segment, and writes back JSON or raw bytes. All
	 * listeners share one daemon thread pool.
	 */
	private static StubServer instance;

	private final HttpServer http;
	private final FrontDoor front;
	private final ExecutorService pool;
	/** 腾讯微博主机的 80、443 端口，没有 ddlife.tencent.host 时为 null */
	private HttpServer tencentHttp, tencentHttps;
	/** app 提交的数据 */
	public final Store store = new Store();

	private final ConfigEndpoints config = new ConfigEndpoints(this);
	public final HomeEndpoints home = new HomeEndpoints(this);
	final FubaoEndpoints fubao = new FubaoEndpoints(this);
	final PlaceEndpoints place = new PlaceEndpoints(this);
	final CouponEndpoints coupon = new CouponEndpoints(this);
	final RouteEndpoints route = new RouteEndpoints(this);
	final MapEndpoints map = new MapEndpoints(this);
	public final UserEndpoints user = new UserEndpoints(this);
	final CommunityEndpoints community = new CommunityEndpoints(this);
	final EventEndpoints event = new EventEndpoints(this);

	private StubServer(int port) throws IOException {
		pool = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stubserver");
				t.setDaemon(true);
				return t;
			}
		});
		try {
			front = new FrontDoor(port, pool);
		} catch (IOException e) {
			pool.shutdownNow();
			throw e;
		}
		// Port 0 lets the system pick a free internal port, which is handed to the front door
		// before it starts forwarding on the pool.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
		front.backendPort = http.getAddress().getPort();
		http.setExecutor(pool);
		http.createContext("/", this);
		http.start();
		pool.execute(front);
	}

	/** 启动(已启动时直接返回)，端口取系统属性 ddlife.server.port，缺省 8765 */
	public static synchronized StubServer start() {
		if (instance == null) {
			int port = Integer.parseInt(System.getProperty("ddlife.server.port", "8765"));
			try {
				instance = new StubServer(port);
			} catch (IOException e) {
				throw new IllegalStateException("stand-in server cannot listen on 127.0.0.1:" + port, e);
			}
			String tencent = System.getProperty("ddlife.tencent.host");
			if (tencent != null) {
				try {
					instance.listenAsTencent(tencent);
				} catch (IOException | GeneralSecurityException e) {
					// Stopping here releases the front and internal ports already bound, so a
					// later start can retry on the same port.
					instance.stop();
					throw new IllegalStateException("stand-in server cannot listen on " + tencent
							+ ":80 and :443 (ports below 1024 need root)", e);
				}
			}
			PushServer.start();
		}
		return instance;
	}

	/** 在 host 的 80 端口(http)和 443 端口(https)上以本 handler 应答 */
	private void listenAsTencent(String host) throws IOException, GeneralSecurityException {
		char[] password = System.getProperty("javax.net.ssl.keyStorePassword", "").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		// 首选的 TLS 实现(Robolectric 下为 Conscrypt，与 app 的一方相同)
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		tencentHttp = HttpServer.create(new InetSocketAddress(host, 80), 50);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(host, 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		tencentHttps = https;
		for (HttpServer s : new HttpServer[] { tencentHttp, tencentHttps }) {
			s.setExecutor(pool);
			s.createContext("/", this);
			s.start();
		}
	}

	public void stop() {
		synchronized (StubServer.class) {
			if (instance == this) {
				instance = null;
			}
		}
		for (HttpServer s : new HttpServer[] { tencentHttp, tencentHttps }) {
			if (s != null) {
				s.stop(0);
			}
		}
		try {
			front.close();
		} catch (IOException e) {
			// 已关闭
		}
		http.stop(0);
		pool.shutdownNow();
	}

	public int port() {
		return front.port();
	}

	/** 本服务器的地址，如 http://127.0.0.1:8765 */
	public String base() {
		return "http://127.0.0.1:" + port();
	}

	/** 以 / 开头的相对路径加上本服务器地址，其他原样 */
	String abs(String link) {
		return link != null && link.startsWith("/") ? base() + link : link;
	}

	/**
	 * 按路径分派。代码写全的地址按完整路径；基础地址(server_url 等)加接口串组成的地址按最后一段(接口名)。
	 * 没有对应接口时返回 null(404)。
	 */
	Object route(Request req) throws IOException {
		String path = req.path;
		// For /x/y/city_config.do the name is city_config.do; a path without a slash gives the
		// whole path.
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (path.startsWith("/pic/")) {
			return Pages.picture(name);
		}
		if (path.equals("/v4/index/getIndexImage.do")) {
			return home.banner(req);
		}
		if (path.equals("/v4/index/getHuodongList.do")) {
			return home.huodongList(req);
		}
		if (path.equals("/rest/tipsconfig/getMainPageTips.do")) {
			return home.tips(req);
		}
		if (path.equals("/page/huodong.html") || path.equals("/mstmap50007/wap/wap_j_detail.jsp")
				|| path.equals("/mstmap50007/wap/fudai/m_fd_huodong.jsp")) {
			return Pages.huodong(req);
		}
		switch (name) {
		case "ddlifegetdata.do":
			return config.ddlifegetdata(req);
		case "city_config.do":
			return config.cityConfig(req);
		case "getddmapbroadcasts.do":
			return home.broadcasts(req);
		case "get_user_mes_num.do":
			return home.userMesNum(req);
		case "getusermessagecount.do":
			return home.userMessageCount(req);
		case "app_version.do":
			return home.appVersion(req);
		case "upcache.do":
			return home.upcache(req);
		case "feedback_submit.do":
			return home.feedback(req);
		case "aboutus_url.do":
			return home.softList(req);
		default:
			return areas(req, path, name);
		}
	}

	/** 各业务组的接口，按组依次试 */
	private Object areas(Request req, String path, String name) {
		Object reply = fubao.route(req, path, name);
		if (reply == null) reply = place.route(req, path, name);
		if (reply == null) reply = coupon.route(req, path, name);
		if (reply == null) reply = route.route(req, path, name);
		if (reply == null) reply = map.route(req, path, name);
		if (reply == null) reply = user.route(req, path, name);
		if (reply == null) reply = community.route(req, path, name);
		if (reply == null) reply = event.route(req, path, name);
		if (reply == null) reply = PushServer.start().route(req, path, name);
		return reply;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		int code = 200;
		String type = "application/json;charset=UTF-8";
		byte[] body;
		try {
			Request req = new Request(ex);
			Object reply = route(req);
			if (reply == null) {
				code = 404;
				body = new Reply().info("error", "no such endpoint: " + req.path).toJson().getBytes(StandardCharsets.UTF_8);
			} else if (reply instanceof Pages.Raw) {
				type = ((Pages.Raw) reply).type;
				body = ((Pages.Raw) reply).body;
			} else {
				body = ((Reply) reply).toJson().getBytes(StandardCharsets.UTF_8);
			}
			if (Boolean.getBoolean("ddlife.server.log")) {
				System.err.println("stubserver " + code + " " + req.method + " " + req.host + req.path + " " + req.params);
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			body = new Reply().info("error", String.valueOf(e)).toJson().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		// 前端每个连接只转一个请求
		ex.getResponseHeaders().set("Connection", "close");
		// A length of -1 tells HttpExchange that no body follows, since 0 would mean a chunked
		// body.
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** 单独启动: java com.taldario.stubserver.StubServer [端口] */
	public static void main(String[] args) {
		if (args.length > 0) {
			System.setProperty("ddlife.server.port", args[0]);
		}
		StubServer s = start();
		System.out.println("stand-in server on " + s.base());
	}
}
