// Stand-in for the org.json copy bundled with the Sina Weibo SDK: a checked exception.
package com.weibo.org.json;

public class JSONException extends Exception {
	private static final long serialVersionUID = 1L;

	public JSONException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
