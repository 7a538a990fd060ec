/*
 * Runs Weibo API calls and app-server calls off the UI thread. Each public method starts a new
 * Thread and does one blocking GET through Utility.openUrl. It then sends exactly one Message to
 * the handler, which handles it on that handler's own thread. The Message is obtained with arg1 -1
 * before the request and set to 0 only after success, so an exception or bad errcode leaves it as
 * a failure with no data. weibo() calls the Weibo API with the optional token, and app() calls the
 * app server's statuses.jsp.
 */
package com.weibo.android.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.LogUtils;

import com.weibo.net.AccessToken;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.org.json.JSONArray;
import com.weibo.org.json.JSONObject;

/**
 * 微博数据与应用服务器上的微博相关操作。每个方法在后台线程请求，结果发给 handler：
 * arg1 >= 0 成功，-1 失败，数据放在 Bundle 里。
 */
public class StatusesAPI {

	/**
	 * May be null. weibo() then passes a null token to openUrl, as upToken does.
	 */
	private final AccessToken token;

	public StatusesAPI(AccessToken token) {
		this.token = token;
	}

	/** 某用户的微博，回复 what=2，"weibodata"：{statuses:[...]} */
	public void userTimeline_withoutaccesstoken(String appKey, String uid, String sinceId, String maxId, int count,
			int page, int baseApp, int feature, int trimUser, Handler handler) {
		// Numeric arguments go into the Bundle as strings, since openUrl takes String parameters.
		Bundle p = new Bundle();
		p.putString("source", appKey);
		p.putString("uid", uid);
		p.putString("since_id", sinceId);
		p.putString("max_id", maxId);
		p.putString("count", String.valueOf(count));
		p.putString("page", String.valueOf(page));
		p.putString("base_app", String.valueOf(baseApp));
		p.putString("feature", String.valueOf(feature));
		p.putString("trim_user", String.valueOf(trimUser));
		weibo("statuses/user_timeline.json", p, handler, 2, "weibodata");
	}

	/** 话题下的微博，回复 what=3，"topicsdata"：{statuses:[...]} */
	public void getTopicsData_withoutaccesstoken(String appKey, String topic, int count, int page, Handler handler) {
		Bundle p = new Bundle();
		p.putString("source", appKey);
		p.putString("q", topic);
		p.putString("count", String.valueOf(count));
		p.putString("page", String.valueOf(page));
		weibo("search/topics.json", p, handler, 3, "topicsdata");
	}

	/** myUid 与 targetUid 的关注关系，回复 what=6，"show"：{source:{following},target:{...}} */
	public void showBlog(String accessToken, String myUid, String targetUid, Handler handler) {
		Bundle p = new Bundle();
		p.putString("access_token", accessToken);
		p.putString("source_id", myUid);
		p.putString("target_id", targetUid);
		weibo("friendships/show.json", p, handler, 6, "show");
	}

	/** 电台的微博帐号与话题 (action=getRadioWeiboIds)，回复 what=1，"currentIDS"：IDS */
	public void getCurrentDJArray(final String query, final Handler handler) {
		new Thread() {
			public void run() {
				// arg1 -1 is the failure default. sendMessage sits outside the try, so the handler
				// always gets a reply.
				Message msg = handler.obtainMessage(1, -1, 0);
				try {
					JSONObject o = new JSONObject(app(query));
					// optString returns "" for a missing errcode, so its absence counts as
					// failure.
					if ("100000".equals(o.optString("errcode"))) {
						IDS ids = new IDS();
						JSONArray a = o.getJSONArray("result");
						for (int i = 0; i < a.length(); i++) {
							JSONObject e = a.getJSONObject(i);
							CurrentIDS c = new CurrentIDS();
							// optString turns a missing field into "" instead of throwing.
							c.ID = e.optString("ID");
							c.Name = e.optString("Name");
							c.RealName = e.optString("RealName");
							c.Praise_count = e.optString("Praise_count");
							c.OwnerID = e.optString("OwnerID");
							ids.currentIDS.add(c);
						}
						msg.arg1 = 0;
						msg.getData().putSerializable("currentIDS", ids);
					}
				} catch (Exception e) {
					LogUtils.PST(e);
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/** 赞或查赞 (action=appraiseRadio)，回复 what=9，"praise"：服务器的 JSON */
	public void appRaiseRadio(final String query, final Handler handler) {
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage(9, -1, 0);
				try {
					// If app() throws, nothing is put and arg1 stays -1. The reply is passed on
					// unparsed.
					msg.getData().putString("praise", app(query));
					msg.arg1 = 0;
				} catch (Exception e) {
					LogUtils.PST(e);
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 取或存用户的新浪令牌 (action=getUserWeiboAccessToken / upUserWeiboAccessToken)，回复 what=4，
	 * arg1 0 成功；Bundle 为结果的各项 (sina_weibo_token、sina_weibo_id、expires_in、sina_friend_ids、
	 * first_weibo_text、first_weibo_pic)。
	 */
	public void userWeiboAccessToken(final String query, final Handler handler) {
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage(4, -1, 0);
				try {
					JSONObject o = new JSONObject(app(query));
					if ("100000".equals(o.optString("errcode"))) {
						JSONArray a = o.getJSONArray("result");
						// An empty result array still counts as success, with arg1 0 and no keys
						// in the Bundle.
						if (a.length() > 0) {
							JSONObject r = a.getJSONObject(0);
							for (String key : new String[] { "sina_weibo_token", "sina_weibo_id", "expires_in",
									"sina_friend_ids", "first_weibo_text", "first_weibo_pic" }) {
								// A missing key is stored as "".
								msg.getData().putString(key, r.optString(key));
							}
						}
						msg.arg1 = 0;
					}
				} catch (Exception e) {
					LogUtils.PST(e);
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/** 应用服务器的微博操作 */
	private static String app(String query) throws Exception {
		// query is appended as given, so callers must encode it. For example,
		// "action=appraiseRadio&x=1" becomes the server URL plus
		// "statuses.jsp?action=appraiseRadio&x=1".
		return Utility.openUrl(AppServerUtils.getInstance().getServerUrl() + "statuses.jsp?" + query, "GET", null,
				null);
	}

	/** 微博接口，答复原文放在 key 下 */
	private void weibo(final String api, final Bundle params, final Handler handler, final int what, final String key) {
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage(what, -1, 0);
				try {
					// The raw response text is stored under key, and the handler parses it.
					msg.getData().putString(key, Utility.openUrl(Weibo.getServerUrl() + api, "GET", params,
							token == null ? null : token.getToken()));
					msg.arg1 = 0;
				} catch (Exception e) {
					LogUtils.PST(e);
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
