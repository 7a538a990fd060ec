// Stand-in server routes (see StubServer): the player's picture and web pages for the item playing.
package cn.soltetro.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashSet;

/**
 * playpage.jsp?rtp=radio|chapter|aod&rid=<id>: a picture page (page_type 1) with the item's logos, changing every
 * 5 s, then a web page (page_type 2) about the item; no pages for anything else. playpage.html is that web page.
 */
class PlayRoutes {

	static void register(final StubServer s) {
		s.route("/playpage.jsp", (req, res) -> {
			JSONArray pages = new JSONArray();
			JSONObject item = find(s.catalog, req.get("rtp"), req.get("rid"));
			if (item != null) {
				String page = req.base + "playpage.html?rtp=" + req.get("rtp") + "&rid=" + req.get("rid");
				JSONArray action = new JSONArray().put(new JSONObject().put("url", page).put("title", item.getString("name")));
				JSONArray pictures = new JSONArray();
				for (String logo : logos(s.catalog, req.get("rtp"), item)) {
					pictures.put(new JSONObject().put("url", CatalogRoutes.abs(logo, req.base)).put("actionList", action));
				}
				pages.put(new JSONObject().put("page_type", 1).put("interval", 5).put("mList", pictures));
				pages.put(new JSONObject().put("page_type", 2).put("interval", 0)
						.put("mList", new JSONArray().put(new JSONObject().put("url", page))));
			}
			res.result(pages);
		});
		s.route("/playpage.html", (req, res) -> {
			JSONObject item = find(s.catalog, req.get("rtp"), req.get("rid"));
			String body = item == null ? "<p>没有这个节目</p>"
					: "<h3>" + item.getString("name") + "</h3><p>" + item.optString("intro") + "</p>";
			res.send(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>"
					+ body + "</body></html>").getBytes("utf-8"));
		});
	}

	/** The station, the chapter's album or the on-demand item; null when the catalogue has none */
	private static JSONObject find(JSONObject catalog, String rtp, String rid) {
		try {
			switch (rtp) {
			case "radio":
				return CatalogRoutes.find(catalog, "radios", rid);
			case "chapter":
				return CatalogRoutes.find(catalog, "albums", CatalogRoutes.find(catalog, "chapters", rid).getString("album"));
			case "aod":
				return CatalogRoutes.find(catalog, "aods", rid);
			default:
				return null;
			}
		} catch (JSONException e) {
			return null;
		}
	}

	/** The item's logo, then those of the DJs of the station's programmes or of the programme holding the aod */
	private static LinkedHashSet<String> logos(JSONObject catalog, String rtp, JSONObject item) throws JSONException {
		LinkedHashSet<String> logos = new LinkedHashSet<String>();
		logos.add(item.getString("logo"));
		JSONArray programs = catalog.getJSONArray("programs");
		for (int i = 0; i < programs.length(); i++) {
			JSONObject p = programs.getJSONObject(i);
			String id = item.getString("id");
			if (rtp.equals("radio") ? p.getString("radio").equals(id)
					: rtp.equals("aod") && CatalogRoutes.has(p.getJSONArray("aods"), id)) {
				for (int j = 0; j < p.getJSONArray("dj").length(); j++) {
					logos.add(CatalogRoutes.find(catalog, "djs", p.getJSONArray("dj").getString(j)).getString("logo"));
				}
			}
		}
		return logos;
	}
}
