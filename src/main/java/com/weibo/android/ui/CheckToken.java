/*
 * Checks on its own thread whether the user's stored Sina token still works by posting it to the
 * Weibo server's oauth2/get_token_info endpoint. It then sends the result to the handler. When
 * expire_in is positive, the token and the consumer secret are set as the Weibo singleton's access
 * token, so later Weibo calls use it.
 */
package com.weibo.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.UserManager;

import com.weibo.net.AccessToken;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.org.json.JSONObject;

/**
 * 向微博查用户的新浪令牌是否还有效，回复 what=10001：arg1 101 有效 (此后发微博用它)，100 没有令牌，
 * 102 失效或查不到。
 */
public class CheckToken extends Thread {
	private final Handler handler;

	public CheckToken(Context context, Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		String token = UserManager.getInstance().getToken();
		// Starts at 100 for no token and becomes 102 before the request. An exception, a
		// non-numeric expire_in or a value of zero or less therefore all leave 102.
		int result = 100;
		if (token.length() > 0) {
			result = 102;
			try {
				Bundle p = new Bundle();
				p.putString("access_token", token);
				JSONObject o = new JSONObject(Utility.openUrl(Weibo.getServerUrl() + "oauth2/get_token_info",
						"POST", p, null));
				if (Long.parseLong(o.getString("expire_in")) > 0) {
					Weibo.getInstance().setAccessToken(new AccessToken(token, Values.SINA_CONSUMER_SECRET));
					result = 101;
				}
			} catch (Exception e) {
				LogUtils.PST(e);
			}
		}
		// The message is sent on every path, so the caller always hears back once the thread ends.
		handler.sendMessage(handler.obtainMessage(10001, result, 0));
	}
}
