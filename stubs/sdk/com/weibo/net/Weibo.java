// Stand-in for the Sina Weibo SDK's Weibo: sign-in for this device's identity and the calls the app makes, against the stand-in server.
package com.weibo.net;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.CommUtils;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;

public class Weibo {

	private static Weibo instance;
	private static String appKey = "";
	private String redirectUrl = "";
	private AccessToken accessToken;

	public static synchronized Weibo getInstance() {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}

	public static String getAppKey() {
		return appKey;
	}

	/** The Weibo API of the app's server setting */
	public static String getServerUrl() {
		return AppServerUtils.getInstance().getServerUrl() + "weibo/";
	}

	public void setupConsumerConfig(String key, String secret) {
		appKey = key;
	}

	public void setRedirectUrl(String url) {
		redirectUrl = url;
	}

	public void setAccessToken(AccessToken token) {
		accessToken = token;
	}

	public void authorize(Activity activity, WeiboDialogListener listener) {
		authorize(null, activity, listener);
	}

	/**
	 * Signs this device's Weibo identity in at once (the first sign-in makes it) and hands the listener
	 * access_token, uid and expires_in on the main thread; the token is kept for later calls.
	 */
	public void authorize(String[] permissions, Activity activity, final WeiboDialogListener listener) {
		final SharedPreferences sp = activity.getApplicationContext().getSharedPreferences("com_weibo_sdk", 0);
		final Handler h = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				final String url = getServerUrl() + "oauth2/access_token";
				try {
					Bundle p = new Bundle();
					p.putString("client_id", appKey);
					p.putString("redirect_uri", redirectUrl);
					p.putString("grant_type", "local");
					p.putString("uid", sp.getString("uid", ""));
					JSONObject o = new JSONObject(Utility.openUrl(url, "POST", p, null));
					final Bundle values = new Bundle();
					values.putString("access_token", o.getString("access_token"));
					values.putString("uid", o.getString("uid"));
					values.putString("expires_in", o.getString("expires_in"));
					sp.edit().putString("uid", o.getString("uid")).commit();
					accessToken = new AccessToken(o.getString("access_token"), null);
					h.post(new Runnable() {
						public void run() {
							listener.onComplete(values);
						}
					});
				} catch (final WeiboException e) {
					h.post(new Runnable() {
						public void run() {
							listener.onWeiboException(e);
						}
					});
				} catch (final Exception e) {
					h.post(new Runnable() {
						public void run() {
							listener.onError(new DialogError(String.valueOf(e), -1, url));
						}
					});
				}
			}
		}.start();
	}

	/** screen_name, sex ("male"/"female") and profile_image_url of uid, or null. Call off the UI thread. */
	public Bundle showUser(String token, String uid) {
		try {
			Bundle p = new Bundle();
			p.putString("uid", uid);
			JSONObject u = new JSONObject(Utility.openUrl(getServerUrl() + "users/show.json", "GET", p, token));
			Bundle b = new Bundle();
			b.putString("screen_name", u.getString("screen_name"));
			b.putString("sex", "f".equals(u.optString("gender")) ? "female" : "male");
			b.putString("profile_image_url", u.optString("profile_image_url"));
			return b;
		} catch (Exception e) {
			return null;
		}
	}

	/** Posts text (with the picture file picPath when not null) as the token's user. Call off the UI thread. */
	public void update(String appKey, String text, String picPath, AsyncWeiboRunner.RequestListener listener) {
		try {
			Bundle p = new Bundle();
			p.putString("source", appKey);
			p.putString("status", text);
			String api = "statuses/update.json";
			if (picPath != null) {
				api = "statuses/upload.json";
				p.putString("pic", Base64.encodeToString(CommUtils.readAll(new FileInputStream(picPath)), Base64.NO_WRAP));
			}
			listener.onComplete(Utility.openUrl(getServerUrl() + api, "POST", p,
					accessToken == null ? null : accessToken.getToken()));
		} catch (WeiboException e) {
			listener.onError(e);
		} catch (IOException e) {
			listener.onIOException(e);
		}
	}
}
