// Stand-in for the Sina Weibo SDK's Utility (with the app's additions): HTTP to the stand-in Weibo API and the compose dialog.
package com.weibo.net;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.soltetro.utils.CommUtils;

import com.weibo.android.model.User;
import com.weibo.android.ui.Values;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Utility {

	private static HttpHeaderFactory auth = new Oauth2AccessTokenHeader();

	public static void setAuthorization(HttpHeaderFactory factory) {
		auth = factory;
	}

	/** GET or POST (form) to url; token, when not empty, goes in the Authorization header. The answer's text. */
	public static String openUrl(String url, String method, Bundle params, String token)
			throws IOException, WeiboException {
		String query = encodeUrl(params);
		boolean get = "GET".equals(method);
		HttpURLConnection conn = (HttpURLConnection) new URL(get && query.length() > 0 ? url + "?" + query : url)
				.openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		conn.setRequestMethod(method);
		if (token != null && token.length() > 0) {
			conn.setRequestProperty("Authorization", auth.getWeiboAuthHeader(token));
		}
		try {
			if (!get) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(query.getBytes("utf-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			InputStream in = code == 200 ? conn.getInputStream() : conn.getErrorStream();
			String body = in == null ? "" : new String(CommUtils.readAll(in), "utf-8");
			if (code != 200) {
				throw new WeiboException("HTTP " + code + " " + body);
			}
			return body;
		} finally {
			conn.disconnect();
		}
	}

	private static String encodeUrl(Bundle params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (String key : params.keySet()) {
				String v = params.getString(key);
				if (v != null) {
					sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(key, "utf-8")).append('=')
							.append(URLEncoder.encode(v, "utf-8"));
				}
			}
		}
		return sb.toString();
	}

	/** "@name " for each DJ of the screen whose name is his Weibo name, otherwise the name */
	public static String GetDJName() {
		StringBuilder sb = new StringBuilder();
		for (User u : Values.djUsers) {
			sb.append(u.isFromDJ() != 0 ? "@" : "").append(u.getName()).append(' ');
		}
		return sb.toString();
	}

	public static void lock(View v) {
		v.setEnabled(false);
	}

	public static void unlock(View v) {
		v.setEnabled(true);
	}

	/**
	 * The compose dialog: text starts with content; "发送" posts it (with picPath when not null) as the user the
	 * Weibo instance holds the token of. A toast tells the outcome; listener, when not null, gets the answer too.
	 */
	public static void share2weibo(final Context context, String content, final String picPath,
			final AsyncWeiboRunner.RequestListener listener, int mode, String title) {
		final EditText edit = new EditText(context);
		edit.setText(content);
		edit.setSelection(edit.getText().length());
		new AlertDialog.Builder(context).setTitle(title).setView(edit)
				.setPositiveButton("发送", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						final String text = edit.getText().toString();
						final Handler h = new Handler(Looper.getMainLooper());
						new Thread() {
							public void run() {
								Weibo.getInstance().update(Weibo.getAppKey(), text, picPath,
										new AsyncWeiboRunner.RequestListener() {
									public void onComplete(String response) {
										tell("发送成功");
										if (listener != null) {
											listener.onComplete(response);
										}
									}

									public void onIOException(IOException e) {
										tell("发送失败");
										if (listener != null) {
											listener.onIOException(e);
										}
									}

									public void onError(WeiboException e) {
										tell("发送失败");
										if (listener != null) {
											listener.onError(e);
										}
									}

									private void tell(final String s) {
										h.post(new Runnable() {
											public void run() {
												Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
											}
										});
									}
								});
							}
						}.start();
					}
				}).setNegativeButton("取消", null).show();
	}
}
