/*
 * Replacement of the app's backend and of the tbox (vehicle GPS box) platform, which cannot be
 * had here: a small working server on 127.0.0.1 (JDK HttpServer, state in memory). The host of a
 * request is ignored; each path the app calls has one handler (Api). Parameters come from the
 * query, an x-www-form-urlencoded body or a multipart/form-data body, on any method. Uploaded
 * files are served back under /upload/. Run alone: main [port] (default 8123) prints the base URL.
 */
package hyt.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ReplacementServer {
	private final Store store = new Store();
	private final HttpServer http;
	private final ExecutorService pool;
	private final Api api;

	private ReplacementServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "hyt-server");
			t.setDaemon(true);
			return t;
		});
		api = new Api(store, this);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	public static ReplacementServer start(int port) {
		try {
			return new ReplacementServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String base() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** the platform staff's review of a user's verification: sh becomes 已审核 */
	public void approve(String username) {
		synchronized (store) {
			Store.User u = store.users.get(username);
			if (u == null) {
				throw new IllegalArgumentException("no such user: " + username);
			}
			u.sh = "已审核";
		}
	}

	/**
	 * A position the box tboxid reports. time: "yyyy-MM-dd HH:mm:ss" or epoch seconds ("" = now);
	 * speed and elevation are whole numbers as text.
	 */
	public void addPosition(String tboxid, double lat, double lng, String speed, String elevation, String time) {
		Long t = Store.millis(time);
		Store.Position p = new Store.Position(t == null ? System.currentTimeMillis() : t, lat, lng, speed, elevation);
		synchronized (store) {
			store.positions.computeIfAbsent(tboxid, k -> new ArrayList<>()).add(p);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		ReplacementServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8123);
		System.out.println(server.base());
		Thread.currentThread().join();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			int code = 200;
			String type = "application/json; charset=utf-8";
			byte[] out;
			Object reply;
			try {
				Req q = Req.read(ex);
				if (path.startsWith("/upload/")) {
					synchronized (store) {
						out = store.uploads.get(path.substring("/upload/".length()));
					}
					if (out == null) {
						code = 404;
						out = new byte[0];
					}
					type = path.endsWith(".png") ? "image/png" : "image/jpeg";
					reply = null;
				} else {
					Api.Handler h = api.routes.get(path);
					if (h == null) {
						code = 404;
						reply = J.fail("没有这个接口：" + path);
					} else {
						synchronized (store) {
							reply = h.handle(q);
						}
					}
					out = null;
				}
			} catch (Exception e) {
				reply = J.fail("服务器错误：" + e);
				out = null;
			}
			if (out == null) {
				out = (reply instanceof String ? (String) reply : J.json(reply)).getBytes(StandardCharsets.UTF_8);
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
			if (out.length > 0) {
				ex.getResponseBody().write(out);
			}
		} finally {
			ex.close();
		}
	}

	/** The parameters of one request, from the query and the body (form or multipart). */
	static final class Req {
		final Map<String, String> params = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		final Map<String, String> fileNames = new HashMap<>();

		String p(String key) {
			String v = params.get(key);
			return v == null ? "" : v;
		}

		static Req read(HttpExchange ex) throws IOException {
			Req q = new Req();
			q.form(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String ctype = ex.getRequestHeaders().getFirst("Content-Type");
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ctype == null ? "" : ctype);
			if (ctype != null && ctype.toLowerCase().startsWith("multipart/") && m.find()) {
				q.multipart(body, m.group(1));
			} else if (body.length > 0) {
				q.form(new String(body, StandardCharsets.UTF_8));
			}
			return q;
		}

		private void form(String s) {
			if (s == null || s.isEmpty()) {
				return;
			}
			for (String pair : s.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int i = pair.indexOf('=');
				String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
				params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}

		private static final Pattern NAME = Pattern.compile("(?<![A-Za-z])name=\"([^\"]*)\"");
		private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

		private void multipart(byte[] body, String boundary) {
			byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delim, 0);
			while (pos >= 0) {
				int start = pos + delim.length;
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
					break;
				}
				start += 2;
				int next = indexOf(body, delim, start), head = indexOf(body, blank, start);
				if (next < 0 || head < 0 || head > next) {
					break;
				}
				String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(body, head + blank.length, Math.max(head + blank.length, next - 2));
				Matcher name = NAME.matcher(headers), file = FILENAME.matcher(headers);
				if (name.find()) {
					if (file.find()) {
						files.put(name.group(1), content);
						fileNames.put(name.group(1), file.group(1));
					} else {
						params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
					}
				}
				pos = next;
			}
		}

		private static int indexOf(byte[] a, byte[] b, int from) {
			outer:
			for (int i = from; i <= a.length - b.length; i++) {
				for (int j = 0; j < b.length; j++) {
					if (a[i + j] != b[j]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}
	}
}
