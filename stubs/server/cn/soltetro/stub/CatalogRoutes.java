// Stand-in server routes (see StubServer): the category tree and the item JSON every catalogue page shares.
package cn.soltetro.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/** Builds list items (type 1 category ... 7 chapter) from catalog.json with absolute URLs for the asking client. */
class CatalogRoutes {

	static void register(final StubServer s) {
		// category.jsp?id=0 gives the root categories, id=<root> its children, id=<child> the items it holds
		s.route("/category.jsp", (req, res) -> {
			JSONArray out = new JSONArray();
			String id = req.get("id");
			JSONArray cats = s.catalog.getJSONArray("categories");
			for (int i = 0; i < cats.length(); i++) {
				JSONObject c = cats.getJSONObject(i);
				if (c.getString("parent_id").equals(id)) {
					out.put(category(c, req.base));
				} else if (c.getString("id").equals(id) && c.has("items")) {
					JSONArray items = c.getJSONArray("items");
					for (int j = 0; j < items.length(); j++) {
						out.put(item(s.catalog, items.getString(j), req.base));
					}
				}
			}
			res.result(out);
		});
		// the ad list: this stand-in lists no ads, so every ad position stays hidden
		s.route("/ad.jsp", (req, res) -> res.result(new JSONArray()));
		// a plain picture for every logo: one solid colour taken from the name
		s.route("/img/", (req, res) -> {
			BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(new Color(Color.HSBtoRGB((req.path.hashCode() & 0xff) / 255f, 0.5f, 0.8f)));
			g.fillRect(0, 0, 96, 96);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			res.send(200, "image/png", out.toByteArray());
		});
	}

	/** Does the array of ids hold id? */
	static boolean has(JSONArray ids, String id) throws JSONException {
		for (int i = 0; i < ids.length(); i++) {
			if (ids.getString(i).equals(id)) {
				return true;
			}
		}
		return false;
	}

	static JSONObject find(JSONObject catalog, String list, String id) throws JSONException {
		JSONArray a = catalog.getJSONArray(list);
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).getString("id").equals(id)) {
				return a.getJSONObject(i);
			}
		}
		throw new JSONException("no " + list + " " + id);
	}

	/** "radio:r1" and the like */
	static JSONObject item(JSONObject catalog, String ref, String base) throws JSONException {
		String kind = ref.substring(0, ref.indexOf(':'));
		String id = ref.substring(ref.indexOf(':') + 1);
		switch (kind) {
		case "radio":
			return radio(catalog, id, base);
		case "program":
			return program(catalog, id, base, true);
		case "dj":
			return dj(catalog, id, base);
		case "aod":
			return aod(catalog, id, base);
		case "album":
			return album(catalog, id, base);
		default:
			return chapter(catalog, id, base, true);
		}
	}

	static JSONObject category(JSONObject c, String base) throws JSONException {
		JSONObject o = copy(c, 1).put("url", base + "category.jsp").put("logo", abs(c.getString("logo"), base));
		o.remove("items");
		return o;
	}

	static JSONObject radio(JSONObject catalog, String id, String base) throws JSONException {
		JSONObject r = find(catalog, "radios", id);
		JSONObject o = station(r, base);
		o.put("playUrlList", new JSONArray().put(new JSONObject().put("url", MediaRoutes.streamUrl(r, base)).put("fluency", "100")));
		JSONArray programs = new JSONArray();
		JSONArray ids = r.getJSONArray("programs");
		for (int i = 0; i < ids.length(); i++) {
			programs.put(program(catalog, ids.getString(i), base, false));
		}
		return o.put("programList", programs);
	}

	/** The station's own fields with its page and logo, without its programmes and stream kind */
	private static JSONObject station(JSONObject r, String base) throws JSONException {
		JSONObject o = copy(r, 2).put("url", base + "radio.jsp").put("logo", abs(r.getString("logo"), base));
		o.remove("programs");
		o.remove("stream");
		return o;
	}

	static JSONObject program(JSONObject catalog, String id, String base, boolean withRadio) throws JSONException {
		JSONObject p = find(catalog, "programs", id);
		JSONObject o = copy(p, 3).put("url", base + "program.jsp").put("intro", p.getString("introduction"));
		o.remove("aods");
		o.remove("radio");
		JSONArray djs = new JSONArray();
		JSONArray ids = p.getJSONArray("dj");
		for (int i = 0; i < ids.length(); i++) {
			djs.put(dj(catalog, ids.getString(i), base));
		}
		o.put("dj", djs);
		if (withRadio) {
			JSONObject r = find(catalog, "radios", p.getString("radio"));
			o.put("radio", station(r, base).put("playUrlList",
					new JSONArray().put(new JSONObject().put("url", MediaRoutes.streamUrl(r, base)))));
		}
		return o;
	}

	static JSONObject dj(JSONObject catalog, String id, String base) throws JSONException {
		JSONObject d = find(catalog, "djs", id);
		return copy(d, 4).put("url", base + "dj.jsp").put("logo", abs(d.getString("logo"), base));
	}

	static JSONObject aod(JSONObject catalog, String id, String base) throws JSONException {
		JSONObject a = find(catalog, "aods", id);
		return copy(a, 5).put("url", base + "media/aod/" + id + ".mp3").put("logo", abs(a.getString("logo"), base))
				.put("duration", duration(a.getInt("seconds"))).put("comment_count", "" + BrowseRoutes.count("aod", id));
	}

	static JSONObject album(JSONObject catalog, String id, String base) throws JSONException {
		JSONObject a = find(catalog, "albums", id);
		JSONObject o = copy(a, 6).put("url", base + "album.jsp").put("logo", abs(a.getString("logo"), base));
		o.remove("chapters");
		return o;
	}

	static JSONObject chapter(JSONObject catalog, String id, String base, boolean withAlbum) throws JSONException {
		JSONObject c = find(catalog, "chapters", id);
		JSONObject album = album(catalog, c.getString("album"), base);
		String comments = "" + BrowseRoutes.count("chapter", id);
		JSONObject o = copy(c, 7).put("url", base + "media/chapter/" + id + ".mp3").put("logo", album.getString("logo"))
				.put("duration", duration(c.getInt("seconds"))).put("comment_count", comments).put("comment_list", comments)
				.put("size", MediaRoutes.frames(c.getInt("seconds")) * MediaRoutes.MP3_FRAME / 1024 + "KB");
		o.remove("album");
		if (withAlbum) {
			o.put("album", album);
		}
		return o;
	}

	static String duration(int seconds) {
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	static String abs(String path, String base) {
		return path.length() == 0 || path.startsWith("http") ? path : base + path;
	}

	/** A copy of the catalogue entry with its list type. */
	static JSONObject copy(JSONObject o, int type) throws JSONException {
		JSONObject c = new JSONObject(o.toString());
		c.remove("seconds");
		return c.put("type", type).put("show_type", 0);
	}
}
