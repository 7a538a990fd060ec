/*
 * Logs in with Sina as a chain of callbacks. Authorization values go to BindingSina.setToken, and
 * then a third-party login ("sina" with UserManager's token and uid) runs against the app server.
 * When that succeeds, the token is uploaded, UserManager's login flags are set and a broadcast
 * tells other screens. Any reply other than 1330 from the login step ends the chain with the wait
 * dialog hidden and a failure toast.
 */
package com.weibo.android.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.soltetro.pad.R;
import cn.soltetro.pad.lib.BaseFragmentActivity;
import cn.soltetro.pad.lib.SolteTroApplication;
import cn.soltetro.protocol.UserInfoData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.PrefUtils;
import cn.soltetro.utils.UserManager;

import java.util.ArrayList;

/**
 * 用新浪微博帐号登录本应用：授权后第三方登录 (tpf=sina)，把令牌存到应用服务器，再通知各页面
 * ("android.login.action.state")。
 */
public class LoginSina {

	public void Login(final BaseFragmentActivity activity) {
		final String failed = activity.getString(R.string.LoginFaild);
		BindingSina.authorize(activity, new BindingSina.AuthListener(activity, failed) {
			public void onComplete(Bundle values) {
				BindingSina.setToken(values);
				activity.showWaitDialog("正在登录声途电台...");
				SharedPreferences prefs = activity.getSharedPreferences("SolteTro", Context.MODE_PRIVATE);
				// The saved preference is set to show that this login is not a QQ login before the
				// third-party login reads the same preferences.
				prefs.edit().putBoolean("qqLogin", false).commit();
				UserManager.getInstance().userLoginByThirdParty(prefs, new Handler() {
					public void handleMessage(Message msg) {
						if (msg.what != 1330) {
							activity.hideWaitDialog();
							CommUtils.showToast(activity, failed);
							return;
						}
						UserManager um = UserManager.getInstance();
						ArrayList<UserInfoData> data = um.getLoginPageData();
						um.setUserInfoData(data);
						// The first user record, when one exists, supplies the register name and
						// password that are saved. An empty list skips this, but login still goes
						// on to the token upload.
						if (data.size() > 0) {
							PrefUtils.setPrefString(activity, SolteTroApplication.userNameKey, data.get(0).register_name);
							CommUtils.WriteRegisterINFO(data.get(0).register_name, data.get(0).resister_password,
									"0", "0", "1");
						}
						BindingSina.upToken(new Handler() {
							public void handleMessage(Message msg) {
								activity.hideWaitDialog();
								UserManager um = UserManager.getInstance();
								// Bind is true only when the upload replies with arg1 0. The other
								// flags, the success toast and the broadcast happen whatever the
								// upload result.
								um.setBind(msg.arg1 == 0);
								um.setSinaLogin(true);
								um.setMyLoginByThird(true);
								um.setLoginByThird(true);
								um.setLogin(true);
								CommUtils.showToast(activity, activity.getString(R.string.LoginSucceed));
								activity.sendBroadcast(new Intent("android.login.action.state"));
							}
						});
					}
				}, null, "sina", UserManager.getInstance().getToken(), UserManager.getInstance().getuID());
			}
		});
	}
}
