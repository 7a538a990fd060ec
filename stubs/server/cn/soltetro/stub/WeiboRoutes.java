// Stand-in server routes (see StubServer): Sina Weibo's API from its own store seeded from catalog.json, and the app server's Weibo actions.
package cn.soltetro.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * "weibo/..." answers the Weibo API calls of the app (timelines, topics, users, friendships, posts with and
 * without picture, sign-in and token check); "statuses.jsp?action=..." the app server's Weibo actions
 * (a radio's Weibo ids, praise, the user's Sina token). Everything is kept in memory while the server runs.
 */
class WeiboRoutes {

	/** The app's own Weibo account: new bindings follow it */
	static final String APP_UID = "9000";
	static final long TOKEN_LIFE = 7 * 24 * 3600 * 1000L;

	static class Account {
		String uid, name, gender, logo;
		int baseFans;
		final Set<String> fans = new HashSet<String>(), friends = new HashSet<String>();
	}

	static class Post {
		long id, time;
		String uid, text, pic = "", source;
		Post retweet;
	}

	private static Map<String, Account> accounts;
	/** oldest first */
	private static List<Post> posts;
	private static Map<String, byte[]> pictures;
	/** token: uid and when it expires */
	private static Map<String, Object[]> tokens;
	/** app user name: sina_weibo_token, sina_weibo_id, expires_in */
	private static Map<String, JSONObject> bindings;
	/** "type:id": user names that praised it */
	private static Map<String, Set<String>> praise;
	private static long nextId;

	static synchronized void register(final StubServer s) throws JSONException {
		accounts = new LinkedHashMap<String, Account>();
		posts = new ArrayList<Post>();
		pictures = new HashMap<String, byte[]>();
		tokens = new HashMap<String, Object[]>();
		bindings = new HashMap<String, JSONObject>();
		praise = new HashMap<String, Set<String>>();
		nextId = 3500000000000000L;
		seed(s.catalog);

		s.route("/statuses.jsp", (req, res) -> app(s.catalog, req, res));
		s.route("/weibo/statuses/user_timeline.json", (req, res) -> {
			synchronized (WeiboRoutes.class) {
				Account a = account(req);
				if (a == null) {
					error(res, 400, 20003, "User does not exists!");
					return;
				}
				timeline(req, res, p -> p.uid.equals(a.uid));
			}
		});
		s.route("/weibo/search/topics.json", (req, res) -> {
			synchronized (WeiboRoutes.class) {
				String tag = "#" + req.get("q") + "#";
				timeline(req, res, p -> p.text.contains(tag));
			}
		});
		s.route("/weibo/users/show.json", (req, res) -> {
			synchronized (WeiboRoutes.class) {
				Account a = account(req);
				if (a == null) {
					error(res, 400, 20003, "User does not exists!");
				} else {
					res.json(user(a, req.base));
				}
			}
		});
		s.route("/weibo/friendships/show.json", (req, res) -> {
			synchronized (WeiboRoutes.class) {
				Account src = accounts.get(req.get("source_id")), target = accounts.get(req.get("target_id"));
				if (src == null || target == null) {
					error(res, 400, 20003, "User does not exists!");
				} else {
					res.json(new JSONObject().put("source", relation(src, target)).put("target", relation(target, src)));
				}
			}
		});
		s.route("/weibo/friendships/create.json", (req, res) -> {
			synchronized (WeiboRoutes.class) {
				Account me = me(req, res), target = account(req);
				if (me == null) {
					return;
				} else if (target == null) {
					error(res, 400, 20003, "User does not exists!");
				} else if (me.friends.contains(target.uid)) {
					error(res, 400, 20506, "Already followed");
				} else {
					me.friends.add(target.uid);
					target.fans.add(me.uid);
					res.json(user(target, req.base));
				}
			}
		});
		s.route("/weibo/statuses/update.json", (req, res) -> post(req, res, null));
		// The picture comes Base64-encoded in the pic parameter, whereas Sina Weibo's upload takes
		// it as a multipart binary file. Here it is stored and later served as image/jpeg whatever
		// its bytes are.
		s.route("/weibo/statuses/upload.json", (req, res) -> post(req, res, req.get("pic")));
		s.route("/weibo/pic/", (req, res) -> {
			byte[] b;
			synchronized (WeiboRoutes.class) {
				b = pictures.get(req.path.substring("/weibo/pic/".length()));
			}
			if (b == null) {
				res.send(404, "text/plain", "not found".getBytes());
			} else {
				res.send(200, "image/jpeg", b);
			}
		});
		// sign-in of this device's identity: uid, when known, signs that account in again; otherwise a new one
		s.route("/weibo/oauth2/access_token", (req, res) -> {
			synchronized (WeiboRoutes.class) {
				// Signs in without checking client_id, client_secret or an authorization code,
				// which Sina Weibo's OAuth2 access_token endpoint requires. Any caller gets a
				// token: for the account whose uid it names, or else for a newly made account.
				Account a = accounts.get(req.get("uid"));
				if (a == null) {
					a = new Account();
					a.uid = String.valueOf(1000000000L + accounts.size() * 7919L);
					a.name = "微博用户" + a.uid.substring(a.uid.length() - 4);
					a.gender = "m";
					a.logo = "img/wbu" + a.uid + ".png";
					accounts.put(a.uid, a);
				}
				String token = "2.00" + UUID.randomUUID().toString().replace("-", "");
				tokens.put(token, new Object[] { a.uid, System.currentTimeMillis() + TOKEN_LIFE });
				res.json(new JSONObject().put("access_token", token).put("uid", a.uid)
						.put("expires_in", TOKEN_LIFE / 1000).put("remind_in", String.valueOf(TOKEN_LIFE / 1000)));
			}
		});
		s.route("/weibo/oauth2/get_token_info", (req, res) -> {
			synchronized (WeiboRoutes.class) {
				Object[] t = tokens.get(req.get("access_token"));
				long left = t == null ? 0 : ((Long) t[1] - System.currentTimeMillis()) / 1000;
				if (t == null) {
					error(res, 400, 21332, "invalid_access_token");
				} else if (left <= 0) {
					error(res, 400, 21327, "expired_token");
				} else {
					// appkey only echoes the request's source parameter and scope is always empty.
					// Sina Weibo instead reports the app key the token was issued to and the
					// scopes it grants.
					res.json(new JSONObject().put("uid", t[0]).put("appkey", req.get("source")).put("scope", "")
							.put("expire_in", left));
				}
			}
		});
	}

	/** Accounts of the DJs and radios that have a sina_weibo_id, and the app's, each with some posts */
	private static void seed(JSONObject catalog) throws JSONException {
		Account app = add(APP_UID, "声途电台", "m", "img/weibo_app.png");
		app.baseFans = 1024;
		JSONArray djs = catalog.getJSONArray("djs"), radios = catalog.getJSONArray("radios");
		List<Post> seeds = new ArrayList<Post>();
		long now = System.currentTimeMillis();
		for (int i = 0; i < radios.length(); i++) {
			JSONObject r = radios.getJSONObject(i);
			if (r.optString("sina_weibo_id").length() > 0) {
				Account a = add(r.getString("sina_weibo_id"), r.getString("name"), "m", r.getString("logo"));
				a.baseFans = 300 + 41 * i;
				for (int k = 1; k <= 12; k++) {
					seeds.add(seedPost(a.uid, now - k * 2 * 3600 * 1000L - i * 60000L, "#" + r.getString("name")
							+ "# " + r.getString("intro") + " 第" + (13 - k) + "期节目预告，锁定收听！", k % 4 == 0));
				}
			}
		}
		for (int i = 0; i < djs.length(); i++) {
			JSONObject d = djs.getJSONObject(i);
			if (d.optString("sina_weibo_id").length() > 0) {
				Account a = add(d.getString("sina_weibo_id"), d.getString("name"),
						"female".equals(d.optString("sex")) ? "f" : "m", d.getString("logo"));
				a.baseFans = 100 + 37 * i;
				for (int k = 1; k <= 15; k++) {
					seeds.add(seedPost(a.uid, now - k * 3 * 3600 * 1000L - i * 90000L, d.getString("name") + "的第"
							+ (16 - k) + "条微博：谢谢大家收听，明天同一时间见！", k % 3 == 0));
				}
			}
		}
		seeds.sort((x, y) -> Long.compare(x.time, y.time));
		for (Post p : seeds) {
			p.id = ++nextId;
			// every fifth post passes on the newest earlier post of another account
			for (int j = posts.size() - 1; j >= 0 && p.id % 5 == 0; j--) {
				if (!posts.get(j).uid.equals(p.uid) && posts.get(j).retweet == null) {
					p.retweet = posts.get(j);
					p.text = "推荐收听！";
					p.pic = "";
					break;
				}
			}
			posts.add(p);
		}
	}

	private static Account add(String uid, String name, String gender, String logo) {
		Account a = new Account();
		a.uid = uid;
		a.name = name;
		a.gender = gender;
		a.logo = logo;
		accounts.put(uid, a);
		return a;
	}

	private static Post seedPost(String uid, long time, String text, boolean pic) {
		Post p = new Post();
		p.uid = uid;
		p.time = time;
		p.text = text;
		p.source = "新浪微博";
		if (pic) {
			p.pic = "img/wb" + uid + "_" + time + ".png";
		}
		return p;
	}

	interface Filter {
		boolean keep(Post p);
	}

	/** Newest first: since_id < id <= max_id (0 = no bound), page of count (20) */
	private static void timeline(StubServer.Request req, StubServer.Response res, Filter f) throws Exception {
		long since = num(req.get("since_id"), 0), max = num(req.get("max_id"), 0);
		int count = (int) num(req.get("count"), 20), page = (int) Math.max(1, num(req.get("page"), 1));
		JSONArray out = new JSONArray();
		int total = 0;
		for (int i = posts.size() - 1; i >= 0; i--) {
			Post p = posts.get(i);
			if (f.keep(p) && (since <= 0 || p.id > since) && (max <= 0 || p.id <= max)) {
				if (total >= (page - 1) * count && total < page * count) {
					out.put(status(p, req.base));
				}
				total++;
			}
		}
		res.json(new JSONObject().put("statuses", out).put("total_number", total));
	}

	/** A new post of the token's user, with the Base64 picture pic when not null */
	private static void post(StubServer.Request req, StubServer.Response res, String pic) throws Exception {
		synchronized (WeiboRoutes.class) {
			Account me = me(req, res);
			if (me == null) {
				return;
			}
			String text = req.get("status");
			// Only blank text is refused; no length limit is checked, whereas Sina Weibo refuses
			// statuses that exceed its text limit.
			if (text.trim().length() == 0) {
				error(res, 400, 10016, "miss required parameter (status)");
				return;
			}
			Post p = new Post();
			p.id = ++nextId;
			p.uid = me.uid;
			p.time = System.currentTimeMillis();
			p.text = text;
			p.source = "声途电台";
			if (pic != null) {
				pictures.put(p.id + ".jpg", Base64.getDecoder().decode(pic));
				p.pic = "weibo/pic/" + p.id + ".jpg";
			}
			posts.add(p);
			res.json(status(p, req.base));
		}
	}

	/** The account of uid or screen_name */
	private static Account account(StubServer.Request req) {
		Account a = accounts.get(req.get("uid"));
		for (Account b : accounts.values()) {
			if (a == null && b.name.equals(req.get("screen_name"))) {
				a = b;
			}
		}
		return a;
	}

	/** The account of the request's token (access_token or "Authorization: OAuth2 ..."), or an error answer */
	private static Account me(StubServer.Request req, StubServer.Response res) throws Exception {
		String token = req.get("access_token");
		List<String> auth = req.headers.get("Authorization");
		if (token.length() == 0 && auth != null && auth.get(0).startsWith("OAuth2 ")) {
			token = auth.get(0).substring(7);
		}
		Object[] t = tokens.get(token);
		if (t == null || (Long) t[1] < System.currentTimeMillis()) {
			error(res, 401, t == null ? 21332 : 21327, t == null ? "invalid_access_token" : "expired_token");
			return null;
		}
		return accounts.get(t[0]);
	}

	private static JSONObject status(Post p, String base) throws JSONException {
		// reposts_count and comments_count are fixed at 0 here, whereas Sina Weibo reports each
		// post's actual repost and comment counts.
		JSONObject o = new JSONObject().put("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy",
				Locale.US).format(new Date(p.time))).put("id", p.id).put("idstr", String.valueOf(p.id))
				.put("text", p.text).put("source", "<a rel=\"nofollow\">" + p.source + "</a>")
				.put("reposts_count", 0).put("comments_count", 0).put("user", user(accounts.get(p.uid), base));
		if (p.pic.length() > 0) {
			o.put("thumbnail_pic", base + p.pic).put("bmiddle_pic", base + p.pic).put("original_pic", base + p.pic);
		}
		if (p.retweet != null) {
			o.put("retweeted_status", status(p.retweet, base));
		}
		return o;
	}

	private static JSONObject user(Account a, String base) throws JSONException {
		int statuses = 0;
		for (Post p : posts) {
			statuses += p.uid.equals(a.uid) ? 1 : 0;
		}
		return new JSONObject().put("id", Long.parseLong(a.uid)).put("idstr", a.uid).put("screen_name", a.name)
				.put("name", a.name).put("gender", a.gender).put("profile_image_url", CatalogRoutes.abs(a.logo, base))
				.put("avatar_large", CatalogRoutes.abs(a.logo, base)).put("followers_count", a.baseFans + a.fans.size())
				.put("friends_count", a.friends.size()).put("statuses_count", statuses);
	}

	private static JSONObject relation(Account a, Account b) throws JSONException {
		return new JSONObject().put("id", Long.parseLong(a.uid)).put("idstr", a.uid).put("screen_name", a.name)
				.put("following", a.friends.contains(b.uid)).put("followed_by", b.friends.contains(a.uid));
	}

	private static void error(StubServer.Response res, int http, int code, String msg) throws Exception {
		res.send(http, "application/json; charset=utf-8", new JSONObject().put("error", msg).put("error_code", code)
				.toString().getBytes("utf-8"));
	}

	private static long num(String s, long def) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	// ---------------------------------------------------------------- the app server's actions

	private static void app(JSONObject catalog, StubServer.Request req, StubServer.Response res) throws Exception {
		synchronized (WeiboRoutes.class) {
			String user = req.get("userName");
			JSONArray out = new JSONArray();
			switch (req.get("action")) {
			case "getRadioWeiboIds":
				JSONObject r = CatalogRoutes.find(catalog, "radios", req.get("chi"));
				if (r.optString("sina_weibo_id").length() > 0) {
					out.put(ids(r.getString("sina_weibo_id"), "sina_radio", r.getString("name"), "radio", r.getString("id")));
				}
				Set<String> djs = new HashSet<String>();
				JSONArray programs = r.getJSONArray("programs");
				for (int i = 0; i < programs.length(); i++) {
					JSONObject p = CatalogRoutes.find(catalog, "programs", programs.getString(i));
					if (p.optString("sina_weibo_id").length() > 0) {
						out.put(ids(p.getString("sina_weibo_id"), "sina_program", p.getString("name"), "program",
								p.getString("id")));
					}
					for (int j = 0; j < p.getJSONArray("dj").length(); j++) {
						JSONObject d = CatalogRoutes.find(catalog, "djs", p.getJSONArray("dj").getString(j));
						if (d.optString("sina_weibo_id").length() > 0 && djs.add(d.getString("id"))) {
							out.put(ids(d.getString("sina_weibo_id"), "sina_dj", d.getString("name"), "dj", d.getString("id")));
						}
					}
				}
				out.put(ids(r.getString("name"), "sina_topic", r.getString("name"), "radio", r.getString("id")));
				out.put(ids(" (分享自@声途电台)", "weibo_from", "声途电台", "", ""));
				res.result(out);
				return;
			case "appraiseRadio":
				String key = req.get("aro") + ":" + req.get("ari");
				Set<String> who = praise.computeIfAbsent(key, k -> new HashSet<String>());
				String errcode = "100000";
				if (req.get("arv").equals("1")) {
					errcode = user.length() == 0 ? "100002" : who.add(user) ? "100000" : "100001";
				}
				res.result(errcode, out.put(new JSONObject().put("my_praise", who.contains(user) ? "1" : "0")
						.put("praise_count", String.valueOf(who.size()))));
				return;
			case "getUserWeiboAccessToken":
				if (bindings.containsKey(user)) {
					res.result(out.put(bindings.get(user)));
				} else {
					res.result("100001", out);
				}
				return;
			case "upUserWeiboAccessToken":
				if (user.length() == 0 || req.get("ats").length() == 0) {
					res.result("100002", out);
					return;
				} else if (req.get("wpf").equals("qq")) { // QQ bindings are kept by UserRoutes
					boolean ok = UserRoutes.bindQQ(user, req.get("ats"), req.get("uid"));
					res.result(ok ? "100000" : "100002", out);
					return;
				}
				bindSina(user, req.get("ats"), req.get("uid"), req.get("eid"));
				res.result(out.put(new JSONObject().put("sina_friend_ids", APP_UID)
						.put("first_weibo_text", "我正在用#声途电台#收听电台直播和精彩点播，推荐给大家！")
						.put("first_weibo_pic", req.base + "img/weibo_first.png")));
				return;
			default:
				res.result("100003", out);
			}
		}
	}

	private static JSONObject ids(String id, String name, String realName, String type, String owner)
			throws JSONException {
		Set<String> who = praise.get(type + ":" + owner);
		return new JSONObject().put("ID", id).put("Name", name).put("RealName", realName)
				.put("Praise_count", String.valueOf(who == null ? 0 : who.size())).put("OwnerID", owner);
	}

	// ---------------------------------------------------------------- for the user routes

	/** The Sina token kept for an app user (sina_weibo_token, sina_weibo_id, expires_in), or null */
	static synchronized JSONObject sinaBinding(String userName) {
		return bindings.get(userName);
	}

	static synchronized void bindSina(String userName, String token, String uid, String expiresIn) throws JSONException {
		bindings.put(userName, new JSONObject().put("sina_weibo_token", token).put("sina_weibo_id", uid)
				.put("expires_in", expiresIn));
	}

	static synchronized void unbindSina(String userName) {
		bindings.remove(userName);
	}
}
