// Stand-in for the Tencent Open SDK's Tencent: QQ sign-in that completes at once for this device's QQ identity.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.soltetro.utils.AppServerUtils;

import org.json.JSONObject;

import java.util.UUID;

public class Tencent {

	private final String appId;
	private final SharedPreferences prefs;
	/** The signed-in session is the process's, shared by every instance, as createInstance hands out one SDK. */
	private static String accessToken = "";

	private Tencent(String appId, Context context) {
		this.appId = appId;
		prefs = context.getApplicationContext().getSharedPreferences("com_tencent_sdk", 0);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	private String openId() {
		String id = prefs.getString("openid", "");
		if (id.length() == 0) {
			id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			prefs.edit().putString("openid", id).commit();
		}
		return id;
	}

	/** Signs this device's QQ identity in and hands listener access_token, openid and expires_in on the main thread. */
	public int login(Activity activity, String scope, final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				try {
					accessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase();
					listener.onComplete(new JSONObject().put("ret", 0).put("openid", openId())
							.put("access_token", accessToken).put("expires_in", "7776000").put("pay_token", "")
							.put("appid", appId));
				} catch (Exception e) {
					listener.onError(new UiError(-1, String.valueOf(e), null));
				}
			}
		});
		return 0;
	}

	public void logout(Context context) {
		accessToken = "";
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** The signed-in identity's profile for "user/get_simple_userinfo", on a worker thread. */
	public void requestAsync(final String graphPath, Bundle params, String httpMethod, final IRequestListener listener,
			final Object state) {
		new Thread() {
			public void run() {
				if (accessToken.length() == 0) {
					listener.onHttpStatusException(new com.tencent.open.HttpStatusException("http status code error:401"),
							state);
				} else if (!"user/get_simple_userinfo".equals(graphPath)) {
					listener.onUnknowException(new Exception("unsupported " + graphPath), state);
				} else {
					try {
						String id = openId();
						String figure = AppServerUtils.getInstance().getServerUrl() + "img/qq_" + id + ".png";
						listener.onComplete(new JSONObject().put("ret", 0).put("msg", "")
								.put("nickname", "QQ用户" + id.substring(id.length() - 4)).put("gender", "男")
								.put("figureurl_qq_1", figure).put("figureurl_qq_2", figure), state);
					} catch (Exception e) {
						listener.onUnknowException(e, state);
					}
				}
			}
		}.start();
	}
}
