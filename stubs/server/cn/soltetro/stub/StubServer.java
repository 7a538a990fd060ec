// Stand-in for the app's own server, Sina Weibo's API and the media they point at: one HTTP server on loopback.
package cn.soltetro.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Serves the catalogue from catalog.json and keeps what users do in memory. Routes are registered by path
 * (e.g. "/category.jsp"); a request's "para" parameter (Base64 of the real query, as CommUtils.GetEncryptPara
 * makes it) is unpacked into the other parameters. start() binds a free port on loopback and points the app's
 * server setting (system property soltetro.server) at it.
 */
public class StubServer {

	public interface Route {
		void handle(Request req, Response res) throws Exception;
	}

	/** One request: path, parameters (para unpacked), headers, body. */
	public static class Request {
		public String method, path;
		public final Map<String, String> params = new HashMap<String, String>();
		public Map<String, java.util.List<String>> headers;
		public byte[] body;
		/** "http://host:port/" as the client reached us, for building absolute URLs. */
		public String base;

		public String get(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}
	}

	/** The answer to one request. */
	public static class Response {
		final HttpExchange ex;
		boolean sent;

		Response(HttpExchange ex) {
			this.ex = ex;
		}

		public void header(String name, String value) {
			ex.getResponseHeaders().add(name, value);
		}

		public void send(int code, String type, byte[] body) throws IOException {
			sent = true;
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			if (body.length > 0) {
				OutputStream o = ex.getResponseBody();
				o.write(body);
				o.close();
			}
		}

		public void text(String s) throws IOException {
			send(200, "text/plain; charset=utf-8", s.getBytes("utf-8"));
		}

		/** {"errcode":"100000","result":[...]} */
		public void result(JSONArray result) throws IOException {
			result("100000", result);
		}

		/** {"errcode":errcode,"result":[...]} */
		public void result(String errcode, JSONArray result) throws IOException {
			try {
				json(new JSONObject().put("errcode", errcode).put("result", result));
			} catch (org.json.JSONException e) {
				throw new IOException(e);
			}
		}

		public void json(JSONObject o) throws IOException {
			send(200, "application/json; charset=utf-8", o.toString().getBytes("utf-8"));
		}

		/** Raw access for streams that write as they go. */
		public HttpExchange exchange() {
			sent = true;
			return ex;
		}
	}

	private static StubServer running;

	private final HttpServer server;
	private final Map<String, Route> routes = new HashMap<String, Route>();
	public final JSONObject catalog;

	private StubServer() throws Exception {
		InputStream in = StubServer.class.getResourceAsStream("catalog.json");
		catalog = new JSONObject(new String(in.readAllBytes(), "utf-8"));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::dispatch);
		CatalogRoutes.register(this);
		MediaRoutes.register(this);
		UserRoutes.register(this);
		WeiboRoutes.register(this);
		SettingRoutes.register(this);
		BrowseRoutes.register(this);
		AlbumRoutes.register(this);
		PlayRoutes.register(this);
		server.start();
	}

	/** Starts the server once per class loader and points the app at it. */
	public static synchronized StubServer start() throws Exception {
		if (running == null) {
			running = new StubServer();
		}
		System.setProperty("soltetro.server", running.baseUrl());
		return running;
	}

	/** Stops it (a test of the app with its server down); start() brings up a new one. */
	public static synchronized void stop() {
		if (running != null) {
			running.server.stop(0);
			running = null;
		}
	}

	public String baseUrl() {
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	/** A path, or a prefix ending in "/" for a whole folder. */
	public void route(String path, Route r) {
		routes.put(path, r);
	}

	private void dispatch(HttpExchange ex) throws IOException {
		Response res = new Response(ex);
		try {
			Request req = new Request();
			req.method = ex.getRequestMethod();
			req.path = ex.getRequestURI().getPath();
			req.headers = ex.getRequestHeaders();
			req.body = ex.getRequestBody().readAllBytes();
			String host = ex.getRequestHeaders().getFirst("Host");
			req.base = "http://" + (host != null ? host : "localhost:" + server.getAddress().getPort()) + "/";
			parseQuery(ex.getRequestURI().getRawQuery(), req.params);
			if ("POST".equals(req.method) && req.body.length > 0) {
				parseQuery(new String(req.body, "utf-8"), req.params);
			}
			String para = req.params.remove("para");
			if (para != null) {
				parseQuery(new String(Base64.getDecoder().decode(para), "utf-8"), req.params);
			}
			Route r = routes.get(req.path);
			for (String prefix : routes.keySet()) {
				if (r == null && prefix.endsWith("/") && req.path.startsWith(prefix)) {
					r = routes.get(prefix);
				}
			}
			if (r == null) {
				res.send(404, "text/plain", "not found".getBytes());
			} else {
				r.handle(req, res);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (!res.sent) {
				res.send(500, "text/plain", String.valueOf(e).getBytes());
			}
		} finally {
			ex.close();
		}
	}

	static void parseQuery(String q, Map<String, String> into) throws IOException {
		if (q == null) {
			return;
		}
		for (String p : q.split("&")) {
			int i = p.indexOf('=');
			if (i > 0) {
				into.put(URLDecoder.decode(p.substring(0, i), "utf-8"), URLDecoder.decode(p.substring(i + 1), "utf-8"));
			}
		}
	}
}
