/*
 * Copies the Sina token, uid and expiry from a reply message into UserManager and returns a status
 * code saying whether this worked.
 */
package com.weibo.android.ui;

import android.os.Bundle;
import android.os.Message;

import cn.soltetro.utils.UserManager;

/** 应用服务器为用户存的新浪令牌 */
public class GetToken {

	/** 从 getUserWeiboAccessToken 的回复取令牌存入 UserManager：0 成功，-1 请求失败，-2 用户没有令牌 */
	public static int GetTokenInfo(Message msg) {
		// A negative arg1 marks a failed request, so the data bundle is read only when the request
		// got an answer.
		if (msg.arg1 < 0) {
			return -1;
		}
		Bundle b = msg.getData();
		String token = b.getString("sina_weibo_token");
		if (token == null || token.length() == 0) {
			return -2;
		}
		UserManager.getInstance().setToken(token);
		UserManager.getInstance().setuID(b.getString("sina_weibo_id"));
		UserManager.getInstance().setExpires_in(b.getString("expires_in"));
		return 0;
	}
}
