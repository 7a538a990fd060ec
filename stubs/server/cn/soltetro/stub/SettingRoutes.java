// Stand-in server routes (see StubServer): feedback, the newest app version and the listeners' forum page.
package cn.soltetro.stub;

import org.json.JSONArray;
import org.json.JSONObject;


/** Feedback is counted; the newest version is the release this server offers. */
class SettingRoutes {

	/** The newest release of the app that this server offers. */
	static final String NEWEST_VERSION = "1.0";

	private static int feedback = 0;

	static void register(StubServer s) {
		// feedback.jsp?content=...: takes the text and answers its number
		s.route("/feedback.jsp", (req, res) -> {
			String content = req.get("content").trim();
			if (content.isEmpty()) {
				res.result("100001", new JSONArray());
				return;
			}
			int id;
			synchronized (SettingRoutes.class) {
				id = ++feedback;
			}
			res.result(new JSONArray().put(new JSONObject().put("id", id)));
		});
		// newestVersion.jsp?ver=<the app's version>: the newest version and whether it is newer ("1") than ver
		s.route("/newestVersion.jsp", (req, res) -> res.result(new JSONArray().put(new JSONObject()
				.put("version", NEWEST_VERSION).put("update", newer(NEWEST_VERSION, req.get("ver")) ? "1" : "0"))));
		// forum.jsp: the listeners' forum page, shown in a web view
		s.route("/forum.jsp", (req, res) -> res.send(200, "text/html; charset=utf-8",
				"<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>听友论坛</title></head><body><h2>听友论坛</h2></body></html>"
						.getBytes("utf-8")));
	}

	/** Dotted versions compared part by part as numbers: is a newer than b? */
	static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? number(x[i]) : 0, q = i < y.length ? number(y[i]) : 0;
			if (p != q) {
				return p > q;
			}
		}
		return false;
	}

	private static int number(String s) {
		return s.matches("[0-9]+") ? Integer.parseInt(s) : 0;
	}
}
