/*
 * Runs Weibo API calls with the current user's Sina token on new threads and posts each result to
 * the given handler, with the response under "data". It also has static helpers over a post list
 * and the station's topics.
 */
package com.weibo.net;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.UserManager;

import com.weibo.android.api.CurrentIDS;
import com.weibo.android.model.Status;
import com.weibo.android.ui.Values;

import java.io.IOException;
import java.util.ArrayList;

/** 以当前用户的新浪令牌做的微博操作，结果发给 handler (arg1 1 成功，0 失败) */
public class WeiboUtils {

	public WeiboUtils(Context context) {
	}

	/** list 里是否已有这条微博 */
	public static boolean isExist(ArrayList<Status> list, Status status) {
		for (Status s : list) {
			// Linear scan that compares ids with equals, so each check costs one pass over the
			// list.
			if (s.getId().equals(status.getId())) {
				return true;
			}
		}
		return false;
	}

	/** 电台话题 "#话题# " */
	public static String GetTopic() {
		StringBuilder sb = new StringBuilder();
		if (Values.ids != null) {
			for (CurrentIDS c : Values.ids.currentIDS) {
				if (c.Name.indexOf("sina_topic") >= 0) {
					// Example: topic ids t1 and t2 give "#t1# #t2# ". With no station loaded, or
					// no topic entries, the result is an empty string.
					sb.append('#').append(c.ID).append("# ");
				}
			}
		}
		return sb.toString();
	}

	/** 用户资料，回复 what=1003，"data"：用户的 JSON */
	public void user_show(String uid, Handler handler) {
		Bundle p = new Bundle();
		p.putString("uid", uid);
		request("users/show.json", "GET", p, handler, 1003);
	}

	/** 关注 uids (逗号分隔)，回复 what=1001 */
	public void friendships_create(final String uids, final Handler handler) {
		new Thread() {
			public void run() {
				// arg1 starts at 1 and drops to 0 if any single follow fails. "data" holds the
				// reply of the last follow that succeeded. Example: for "a,b" with b failing, arg1
				// is 0 and data is a's reply.
				Message msg = handler.obtainMessage(1001, 1, 0);
				for (String uid : uids.split(",")) {
					try {
						Bundle p = new Bundle();
						p.putString("uid", uid.trim());
						msg.getData().putString("data", Utility.openUrl(Weibo.getServerUrl()
								+ "friendships/create.json", "POST", p, UserManager.getInstance().getToken()));
					} catch (Exception e) {
						LogUtils.PST(e);
						msg.arg1 = 0;
					}
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/** 发一条微博，回复 what=1002 */
	public void RaiseWeibo(String appKey, String text, Handler handler) {
		Bundle p = new Bundle();
		p.putString("source", appKey);
		p.putString("status", text);
		request("statuses/update.json", "POST", p, handler, 1002);
	}

	private void request(final String api, final String method, final Bundle params, final Handler handler,
			final int what) {
		new Thread() {
			public void run() {
				// arg1 stays 0 unless openUrl returns. Only IOException and WeiboException are
				// caught, and the message is sent in both cases.
				Message msg = handler.obtainMessage(what, 0, 0);
				try {
					msg.getData().putString("data", Utility.openUrl(Weibo.getServerUrl() + api, method, params,
							UserManager.getInstance().getToken()));
					msg.arg1 = 1;
				} catch (IOException e) {
					LogUtils.PST(e);
				} catch (WeiboException e) {
					LogUtils.PST(e);
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
