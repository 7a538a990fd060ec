// Stand-in server routes (see StubServer): album pages, DJ details and programme details from catalog.json.
package cn.soltetro.stub;

import org.json.JSONArray;
import org.json.JSONObject;

/** album.jsp (amd, pno: pages of 10 chapters), dj.jsp (id), program.jsp (id). */
class AlbumRoutes {

	static final int PAGE_SIZE = 10;

	static void register(final StubServer s) {
		s.route("/album.jsp", (req, res) -> {
			JSONObject a = CatalogRoutes.find(s.catalog, "albums", req.get("amd"));
			JSONArray ids = a.getJSONArray("chapters");
			int page = Math.max(1, Integer.parseInt("0" + req.get("pno").replaceAll("[^0-9]", "")));
			JSONArray chapters = new JSONArray();
			for (int i = (page - 1) * PAGE_SIZE; i < Math.min(ids.length(), page * PAGE_SIZE); i++) {
				chapters.put(CatalogRoutes.chapter(s.catalog, ids.getString(i), req.base, true));
			}
			JSONObject data = new JSONObject().put("album", CatalogRoutes.album(s.catalog, a.getString("id"), req.base))
					.put("mList", chapters);
			if (page * PAGE_SIZE < ids.length()) {
				data.put("moreData", new JSONObject().put("id", String.valueOf(page + 1)));
			}
			res.result(new JSONArray().put(new JSONObject().put("mData", data)));
		});
		s.route("/dj.jsp", (req, res) -> {
			String id = req.get("id");
			JSONArray programs = new JSONArray();
			JSONArray aods = new JSONArray();
			JSONArray all = s.catalog.getJSONArray("programs");
			for (int i = 0; i < all.length(); i++) {
				JSONObject p = all.getJSONObject(i);
				if (CatalogRoutes.has(p.getJSONArray("dj"), id)) {
					programs.put(CatalogRoutes.program(s.catalog, p.getString("id"), req.base, true));
					aods(s.catalog, p, req.base, aods);
				}
			}
			res.result(new JSONArray().put(new JSONObject().put("dj", CatalogRoutes.dj(s.catalog, id, req.base))
					.put("program", programs).put("aodListData", new JSONObject().put("mList", aods))));
		});
		s.route("/program.jsp", (req, res) -> {
			JSONObject p = CatalogRoutes.find(s.catalog, "programs", req.get("id"));
			JSONObject program = CatalogRoutes.program(s.catalog, p.getString("id"), req.base, true);
			JSONArray aods = new JSONArray();
			aods(s.catalog, p, req.base, aods);
			res.result(new JSONArray().put(new JSONObject().put("program", program).put("radio", program.get("radio"))
					.put("dj", program.get("dj"))
					.put("mData", new JSONObject().put("mList", aods).put("programName", p.getString("name")))));
		});
	}

	/** the programme's listening history: its on-demand items */
	private static void aods(JSONObject catalog, JSONObject program, String base, JSONArray into) throws Exception {
		JSONArray ids = program.getJSONArray("aods");
		for (int i = 0; i < ids.length(); i++) {
			into.put(CatalogRoutes.aod(catalog, ids.getString(i), base));
		}
	}
}
