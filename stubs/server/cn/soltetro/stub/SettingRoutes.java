// Stand-in server routes (see StubServer): feedback, the newest app version and the listeners' forum page.
package cn.soltetro.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Feedback and forum posts are kept in memory; the newest version is the release this server offers. */
class SettingRoutes {

	/** The newest release of the app that this server offers. */
	static final String NEWEST_VERSION = "1.0";

	private static final List<String[]> feedback = new ArrayList<String[]>();
	private static final List<String[]> forum = new ArrayList<String[]>();

	static void register(StubServer s) {
		// feedback.jsp?content=...: stores the text with the sender's name
		s.route("/feedback.jsp", (req, res) -> {
			String content = req.get("content").trim();
			if (content.isEmpty()) {
				res.json(new JSONObject().put("errcode", "100001").put("result", new JSONArray()));
				return;
			}
			int id;
			synchronized (feedback) {
				feedback.add(new String[] { req.get("userName"), content });
				id = feedback.size();
			}
			res.result(new JSONArray().put(new JSONObject().put("id", id)));
		});
		// newestVersion.jsp?ver=<the app's version>: the newest version and whether it is newer ("1") than ver
		s.route("/newestVersion.jsp", (req, res) -> res.result(new JSONArray().put(new JSONObject()
				.put("version", NEWEST_VERSION).put("update", newer(NEWEST_VERSION, req.get("ver")) ? "1" : "0"))));
		// forum.jsp: the posts, newest first, and a form that posts to the same page (content=...)
		s.route("/forum.jsp", (req, res) -> {
			String content = req.get("content").trim(), name = req.get("userName");
			StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
					+ "<title>听友论坛</title></head><body><h2>听友论坛</h2>"
					+ "<form method=\"post\" action=\"forum.jsp\"><textarea name=\"content\" rows=\"3\" cols=\"40\">"
					+ "</textarea><input type=\"hidden\" name=\"userName\" value=\"" + html(name) + "\"><br>"
					+ "<input type=\"submit\" value=\"发表\"></form>");
			synchronized (forum) {
				if (!content.isEmpty()) {
					forum.add(new String[] { name.isEmpty() ? "游客" : name, content });
				}
				if (forum.isEmpty()) {
					page.append("<p>还没有帖子，来说两句吧。</p>");
				}
				for (int i = forum.size() - 1; i >= 0; i--) {
					page.append("<p><b>").append(html(forum.get(i)[0])).append("</b>：").append(html(forum.get(i)[1]))
							.append("</p>");
				}
			}
			res.send(200, "text/html; charset=utf-8", page.append("</body></html>").toString().getBytes("utf-8"));
		});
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

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
