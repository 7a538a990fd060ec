// Stand-in for the Flurry analytics SDK: the members the app calls, doing nothing.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {

	public static void setUserId(String userId) {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void logEvent(String eventId, boolean timed) {
	}

	public static void endTimedEvent(String eventId) {
	}
}
