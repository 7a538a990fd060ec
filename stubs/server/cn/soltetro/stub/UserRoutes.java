// Stand-in server routes (see StubServer): the app's user accounts, sessions, profiles, photos, QQ links and cloud favourites, in memory.
package cn.soltetro.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The user's name travels as "userName" in the common parameters. userLogin.jsp and userRegister.jsp answer in
 * plain text (Success, Fail, Dup, Parameter_Error); a login or registration opens a session for the name, and the
 * other pages answer only names with a session (errcode 100002 otherwise). Sina bindings are kept by WeiboRoutes.
 */
class UserRoutes {

	static class Account {
		String name, pwd, photo = "", qqToken = "", qqId = "";
		byte[] photoData;
		/** nickname, sex, birthday, interest, industry, occupation */
		final Map<String, String> profile = new HashMap<String, String>();
		/** "radio" / "album": the cloud favourites */
		final Map<String, JSONArray> favourites = new HashMap<String, JSONArray>();
	}

	private static final String[] PROFILE = { "nickname", "sex", "birthday", "interest", "industry", "occupation" };
	private static Map<String, Account> accounts;
	/** "qq:openid" or "sina:uid": the account it signs in */
	private static Map<String, String> links;
	private static Set<String> sessions;

	static synchronized void register(StubServer s) {
		accounts = new HashMap<String, Account>();
		links = new HashMap<String, String>();
		sessions = new HashSet<String>();

		s.route("/userLogin.jsp", (req, res) -> {
			synchronized (UserRoutes.class) {
				Account a = accounts.get(req.get("userName"));
				if (req.get("userName").length() == 0 || req.get("pwd").length() == 0) {
					res.text("Parameter_Error");
				} else if (a == null || !a.pwd.equals(req.get("pwd"))) {
					res.text("Fail");
				} else {
					sessions.add(a.name);
					res.text("Success");
				}
			}
		});
		s.route("/userRegister.jsp", (req, res) -> {
			synchronized (UserRoutes.class) {
				if (req.get("userName").length() == 0 || req.get("pwd").length() == 0) {
					res.text("Parameter_Error");
				} else if (accounts.containsKey(req.get("userName"))) {
					res.text("Dup");
				} else {
					sessions.add(add(req.get("userName"), req.get("pwd")).name);
					res.text("Success");
				}
			}
		});
		// tpf "qq" or "sina", ats token, uid the platform's user id: signs the linked account in, a new one the first time
		s.route("/thirdLogin.jsp", (req, res) -> {
			JSONObject o = null;
			synchronized (UserRoutes.class) {
				String key = req.get("tpf") + ":" + req.get("uid");
				if (req.get("tpf").length() > 0 && req.get("ats").length() > 0 && req.get("uid").length() > 0) {
					Account a = accounts.get(links.get(key));
					if (a == null) {
						a = add(req.get("tpf") + "_" + req.get("uid"), UUID.randomUUID().toString().substring(0, 8));
						links.put(key, a.name);
					}
					if (req.get("tpf").equals("qq")) {
						a.qqToken = req.get("ats");
						a.qqId = req.get("uid");
					}
					sessions.add(a.name);
					o = info(a, req.base).put("resister_password", a.pwd);
				}
			}
			answer(res, o);
		});
		s.route("/userInfo.jsp", (req, res) -> {
			JSONObject o = null;
			synchronized (UserRoutes.class) {
				Account a = session(req);
				o = a == null ? null : info(a, req.base);
			}
			answer(res, o);
		});
		s.route("/upUserInfo.jsp", (req, res) -> {
			JSONObject o = null;
			synchronized (UserRoutes.class) {
				Account a = session(req);
				String[] keys = { "unk", "usx", "ubd", "uir", "uit", "uop" };
				for (int i = 0; a != null && i < keys.length; i++) {
					a.profile.put(PROFILE[i], req.get(keys[i]));
				}
				o = a == null ? null : info(a, req.base);
			}
			answer(res, o);
		});
		s.route("/upPhoto.jsp", (req, res) -> {
			JSONObject o = null;
			synchronized (UserRoutes.class) {
				Account a = session(req);
				if (a != null) {
					a.photoData = Base64.getDecoder().decode(req.get("photo"));
					a.photo = "userPhoto/" + UUID.randomUUID() + ".png";
					o = info(a, req.base);
				}
			}
			answer(res, o);
		});
		s.route("/userPhoto/", (req, res) -> {
			byte[] b = null;
			synchronized (UserRoutes.class) {
				for (Account a : accounts.values()) {
					b = req.path.equals("/" + a.photo) ? a.photoData : b;
				}
			}
			if (b == null) {
				res.send(404, "text/plain", "not found".getBytes());
			} else {
				res.send(200, "image/png", b);
			}
		});
		// wpf "sina" or "qq"
		s.route("/unBind.jsp", (req, res) -> {
			Account a;
			synchronized (UserRoutes.class) {
				a = session(req);
				if (a != null && req.get("wpf").equals("qq")) {
					links.remove("qq:" + a.qqId);
					a.qqToken = a.qqId = "";
				}
			}
			if (a != null && req.get("wpf").equals("sina")) {
				WeiboRoutes.unbindSina(a.name);
			}
			res.text(a == null ? "Fail" : "Success");
		});
		// typ "radio" or "album", lst the device's favourites: the device's first, then the cloud's it lacks
		s.route("/cloudCollection.jsp", (req, res) -> {
			synchronized (UserRoutes.class) {
				Account a = session(req);
				if (a == null) {
					answer(res, null);
					return;
				}
				JSONArray merged = new JSONArray(req.get("lst").length() == 0 ? "[]" : req.get("lst"));
				JSONArray cloud = a.favourites.containsKey(req.get("typ")) ? a.favourites.get(req.get("typ")) : new JSONArray();
				Set<String> ids = new HashSet<String>();
				for (int i = 0; i < merged.length(); i++) {
					ids.add(merged.getJSONObject(i).getString("ChannelID"));
				}
				for (int i = 0; i < cloud.length(); i++) {
					if (ids.add(cloud.getJSONObject(i).getString("ChannelID"))) {
						merged.put(cloud.getJSONObject(i));
					}
				}
				a.favourites.put(req.get("typ"), merged);
				res.result(merged);
			}
		});
	}

	/** Links a QQ identity to a signed-in account (upUserWeiboAccessToken with wpf=qq); false when it can't */
	static synchronized boolean bindQQ(String userName, String token, String openid) {
		Account a = accounts.get(userName);
		String owner = links.get("qq:" + openid);
		if (a == null || !sessions.contains(userName) || (owner != null && !owner.equals(userName))) {
			return false;
		}
		links.remove("qq:" + a.qqId);
		links.put("qq:" + openid, userName);
		a.qqToken = token;
		a.qqId = openid;
		return true;
	}

	private static Account add(String name, String pwd) {
		Account a = new Account();
		a.name = name;
		a.pwd = pwd;
		accounts.put(name, a);
		return a;
	}

	/** The account of the request's userName when it has a session, or null */
	private static Account session(StubServer.Request req) {
		return sessions.contains(req.get("userName")) ? accounts.get(req.get("userName")) : null;
	}

	/** The profile as UserInfoData reads it; integrity is the share of profile fields and photo filled in */
	private static JSONObject info(Account a, String base) throws JSONException {
		JSONObject o = new JSONObject().put("register_name", a.name).put("photo", CatalogRoutes.abs(a.photo, base))
				.put("available_points", "0").put("rank", "0").put("qq_token", a.qqToken).put("qq_id", a.qqId);
		int filled = a.photo.length() > 0 ? 1 : 0;
		for (String k : PROFILE) {
			String v = a.profile.containsKey(k) ? a.profile.get(k) : "";
			o.put(k, v);
			filled += v.length() > 0 ? 1 : 0;
		}
		return o.put("integrity", String.valueOf(filled * 100 / (PROFILE.length + 1)));
	}

	/**
	 * [o] with the account's Sina binding (asked outside our lock, since WeiboRoutes calls bindQQ under its own),
	 * or errcode 100002 for null
	 */
	private static void answer(StubServer.Response res, JSONObject o) throws Exception {
		if (o == null) {
			res.result("100002", new JSONArray());
			return;
		}
		JSONObject sina = WeiboRoutes.sinaBinding(o.getString("register_name"));
		res.result(new JSONArray().put(o.put("sina_weibo_token", sina == null ? "" : sina.getString("sina_weibo_token"))
				.put("sina_weibo_id", sina == null ? "" : sina.getString("sina_weibo_id"))));
	}
}
