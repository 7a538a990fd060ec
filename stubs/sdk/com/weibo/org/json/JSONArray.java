// Stand-in for the org.json copy bundled with the Sina Weibo SDK: a thin class over Android's org.json.
package com.weibo.org.json;

public class JSONArray {
	private final org.json.JSONArray a;

	JSONArray(org.json.JSONArray a) {
		this.a = a;
	}

	public int length() {
		return a.length();
	}

	public JSONObject getJSONObject(int index) throws JSONException {
		try {
			return new JSONObject(a.getJSONObject(index));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	@Override
	public String toString() {
		return a.toString();
	}
}
