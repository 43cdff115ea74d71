/*
 * Stand-in for the ad service at http://ads.example/, which is not rebuilt here: a plain HTTP
 * server on 127.0.0.1 that the JVM reaches as its HTTP proxy (http.proxyHost/http.proxyPort), so
 * the SDK keeps its URLs.
 * - GET /?channel=C and GET /push.php?channel=C answer {"info":[...]}, in GBK, with the entries of
 *   stubs/entries.json (keyed by path) whose channel is C.
 * - Any other GET serves the file of stubs/ that its path names (pictures, packages).
 * - POST /ad.php keeps the form it gets in REPORTS.
 * CALLERS keeps the thread that opened each connection, so tests can tell where the SDK's network
 * work runs.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdServer {
	public static final List<String> REPORTS = new CopyOnWriteArrayList<String>();
	public static final List<Thread> CALLERS = new CopyOnWriteArrayList<Thread>();
	private static final File DIR = new File("stubs");
	private static HttpServer server;

	/** Starts the stand-in, once, and points the JVM's HTTP proxy at it. */
	public static synchronized void start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", AdServer::handle);
			server.start();
			final ProxySelector proxies = ProxySelector.getDefault();
			ProxySelector.setDefault(new ProxySelector() {
				@Override
				public List<Proxy> select(URI uri) {
					CALLERS.add(Thread.currentThread());
					return proxies.select(uri);
				}

				@Override
				public void connectFailed(URI uri, SocketAddress address, IOException e) {
					proxies.connectFailed(uri, address, e);
				}
			});
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	private static void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String path = uri.getPath();
		byte[] body = null;
		try {
			if ("POST".equals(exchange.getRequestMethod())) {
				if (path.equals("/ad.php")) {
					REPORTS.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
					body = "ok".getBytes(StandardCharsets.UTF_8);
				}
			} else if (path.equals("/") || path.equals("/push.php")) {
				body = entries(path, uri.getQuery()).getBytes("GBK");
			} else {
				File file = new File(DIR, path.substring(1));
				if (file.isFile()) {
					body = Files.readAllBytes(file.toPath());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	private static String entries(String path, String query) throws Exception {
		String channel = "";
		for (String param : (query == null ? "" : query).split("&")) {
			if (param.startsWith("channel=")) {
				channel = param.substring("channel=".length());
			}
		}
		JSONArray all = new JSONObject(Files.readString(new File(DIR, "entries.json").toPath()))
				.getJSONArray(path);
		JSONArray info = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (channel.equals(all.getJSONObject(i).getString("channel"))) {
				info.put(all.getJSONObject(i));
			}
		}
		return new JSONObject().put("info", info).toString();
	}
}
