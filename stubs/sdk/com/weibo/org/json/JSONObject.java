// Stand-in for the org.json copy bundled with the Sina Weibo SDK: a thin class over Android's org.json.
package com.weibo.org.json;

public class JSONObject {
	private final org.json.JSONObject o;

	JSONObject(org.json.JSONObject o) {
		this.o = o;
	}

	public JSONObject(String source) throws JSONException {
		try {
			o = new org.json.JSONObject(source);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public boolean has(String name) {
		return o.has(name);
	}

	/** Any value, given as text (numbers, booleans and objects too) */
	public String getString(String name) throws JSONException {
		try {
			return o.getString(name);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public String optString(String name) {
		return o.isNull(name) ? "" : o.optString(name);
	}

	public JSONObject getJSONObject(String name) throws JSONException {
		try {
			return new JSONObject(o.getJSONObject(name));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public JSONArray getJSONArray(String name) throws JSONException {
		try {
			return new JSONArray(o.getJSONArray(name));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	@Override
	public String toString() {
		return o.toString();
	}
}
