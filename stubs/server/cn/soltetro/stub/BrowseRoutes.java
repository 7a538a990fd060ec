// Stand-in server routes (see StubServer): station and chapter details, and comments kept in memory.
package cn.soltetro.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** radio.jsp and chapter.jsp by id; comment.jsp lists an item's comments newest first, addComment.jsp adds one. */
class BrowseRoutes {

	/** "rtp:rid" -> comments, oldest first */
	private static final Map<String, List<JSONObject>> comments = new HashMap<String, List<JSONObject>>();
	private static int lastId;

	static void register(final StubServer s) {
		// the station with its day's programList
		s.route("/radio.jsp", (req, res) -> res.result(new JSONArray().put(
				CatalogRoutes.radio(s.catalog, req.get("id"), req.base))));
		// [{chapter: {... album}}]
		s.route("/chapter.jsp", (req, res) -> res.result(new JSONArray().put(
				new JSONObject().put("chapter", CatalogRoutes.chapter(s.catalog, req.get("id"), req.base, true)))));
		// rtp, rid, mcd: "-1" from the newest, else the comments older than comment mcd
		s.route("/comment.jsp", (req, res) -> {
			JSONArray out = new JSONArray();
			synchronized (comments) {
				List<JSONObject> list = list(req.get("rtp"), req.get("rid"));
				int mcd = req.get("mcd").length() == 0 ? -1 : Integer.parseInt(req.get("mcd"));
				for (int i = list.size() - 1; i >= 0; i--) {
					if (mcd < 0 || list.get(i).getInt("id") < mcd) {
						out.put(list.get(i));
					}
				}
			}
			res.result(out);
		});
		// rtp, rid, content and the common userName; the app lets only a logged-in user post, so any non-empty
		// userName is taken as the writer (errcode 100002 without one, 100001 for an empty content or no item).
		s.route("/addComment.jsp", (req, res) -> {
			String content = req.get("content").trim();
			String user = req.get("userName");
			if (user.length() == 0) {
				res.json(new JSONObject().put("errcode", "100002"));
				return;
			}
			if (content.length() == 0 || req.get("rtp").length() == 0 || req.get("rid").length() == 0) {
				res.json(new JSONObject().put("errcode", "100001"));
				return;
			}
			JSONObject c = new JSONObject();
			synchronized (comments) {
				c.put("id", ++lastId);
				c.put("nickname", user).put("content", content)
						.put("photo", req.base + "img/user_" + URLEncoder.encode(user, "utf-8") + ".png")
						.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
				list(req.get("rtp"), req.get("rid")).add(c);
			}
			res.result(new JSONArray().put(c));
		});
	}

	private static List<JSONObject> list(String rtp, String rid) {
		List<JSONObject> list = comments.get(rtp + ":" + rid);
		if (list == null) {
			list = new ArrayList<JSONObject>();
			comments.put(rtp + ":" + rid, list);
		}
		return list;
	}

	/** How many comments an item has (the comment_count of its JSON). */
	static int count(String rtp, String rid) {
		synchronized (comments) {
			return list(rtp, rid).size();
		}
	}
}
