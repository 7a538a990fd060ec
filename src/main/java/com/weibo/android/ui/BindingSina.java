/*
 * Binds a Sina account for a logged-in user. authorize opens the Weibo dialog, and AuthListener
 * shows a toast on error. onComplete stores the returned token in UserManager through setToken,
 * then upToken saves it on the app server. The reply either marks the user bound or clears the
 * token and uid. The static helpers and AuthListener are shared with other classes in the package.
 */
package com.weibo.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.soltetro.pad.lib.BaseFragmentActivity;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.UserManager;

import com.weibo.android.api.StatusesAPI;
import com.weibo.net.DialogError;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;

/** 给已登录的用户绑定新浪微博：授权后把令牌存到应用服务器 */
public class BindingSina {

	public void Login(final BaseFragmentActivity activity) {
		authorize(activity, new AuthListener(activity, "绑定失败,请重试") {
			public void onComplete(Bundle values) {
				setToken(values);
				activity.showWaitDialog("请稍后...");
				// A no-argument Handler binds to the looper of the thread running onComplete, so
				// handleMessage runs on that thread.
				upToken(new Handler() {
					public void handleMessage(Message msg) {
						activity.hideWaitDialog();
						if (msg.arg1 == 0) {
							UserManager.getInstance().setBind(true);
							CommUtils.showToast(activity, "绑定成功");
							// Broadcast so other components can refresh their login display.
							activity.sendBroadcast(new Intent("android.login.action.state"));
						} else {
							UserManager.getInstance().setToken("");
							UserManager.getInstance().setuID("");
							CommUtils.showToast(activity, "绑定失败,请重试");
						}
					}
				});
			}
		});
	}

	/** 新浪授权 */
	static void authorize(Activity activity, WeiboDialogListener listener) {
		Weibo weibo = Weibo.getInstance();
		// Reconfigures the shared Weibo singleton before each authorization.
		weibo.setupConsumerConfig(Values.SINA_CONSUMER_KEY, Values.SINA_CONSUMER_SECRET);
		weibo.setRedirectUrl(Values.URL_ACTIVITY_CALLBACK);
		weibo.authorize(activity, listener);
	}

	/** 授权得到的令牌记入 UserManager */
	static void setToken(Bundle values) {
		// Keys missing from values give null, which the UserManager setters store as "".
		UserManager.getInstance().setToken(values.getString("access_token"));
		UserManager.getInstance().setuID(values.getString("uid"));
		UserManager.getInstance().setExpires_in(values.getString("expires_in"));
	}

	/** 把平台 (sina、qq) 的令牌存到应用服务器，回复 what=4，arg1 0 成功 */
	public static void upToken(String platform, String token, String expires, String uid, Handler handler) {
		// The token, expiry and uid are URL-encoded, but platform is not. The parameters plus the
		// common parameters go through GetEncryptPara, and format=json is appended outside it. A
		// null token is enough because only the app server is called.
		new StatusesAPI(null).userWeiboAccessToken("action=upUserWeiboAccessToken&"
				+ CommUtils.GetEncryptPara("wpf=" + platform + "&ats=" + CommUtils.ToEncoder(token) + "&eid="
						+ CommUtils.ToEncoder(expires) + "&uid=" + CommUtils.ToEncoder(uid) + "&"
						+ CommUtils.GetCommonParameter()) + "&format=json", handler);
	}

	/** 把 UserManager 里的新浪令牌存到应用服务器 */
	static void upToken(Handler handler) {
		UserManager um = UserManager.getInstance();
		upToken("sina", um.getToken(), um.getExpires_in(), um.getuID(), handler);
	}

	/** 授权失败时提示 */
	abstract static class AuthListener implements WeiboDialogListener {
		private final Activity activity;
		private final String failed;

		AuthListener(Activity activity, String failed) {
			this.activity = activity;
			this.failed = failed;
		}

		public void onWeiboException(WeiboException e) {
			CommUtils.showToast(activity, failed);
		}

		public void onError(DialogError e) {
			CommUtils.showToast(activity, failed);
		}

		/**
		 * Cancelling the dialog shows nothing.
		 */
		public void onCancel() {
		}
	}
}
