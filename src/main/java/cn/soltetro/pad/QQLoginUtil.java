package cn.soltetro.pad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import cn.soltetro.pad.lib.BaseFragmentActivity;
import cn.soltetro.protocol.UserInfoData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.PrefUtils;
import cn.soltetro.utils.UserManager;

import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ 登录：QQ 授权后取昵称、头像和性别 (记入 UserManager 与配置 "qqLogin"、"head"、"qqName")，以第三方帐号
 * (tpf=qq) 登录本应用 (1330/1331)，再通知各页面；右侧面板据 isLoginByThird 显示第三方登录的样子。
 */
public class QQLoginUtil {

	static final String APP_ID = "YOUR_QQ_APP_ID";
	private static final int getQQMessageSuccess = -103;// 获取qq个人信息成功
	private static final int getQQMessageFailed = -104;// 获取qq个人信息失败

	public void Login(final BaseFragmentActivity activity) {
		final Tencent tencent = Tencent.createInstance(APP_ID, activity);
		final UserManager um = UserManager.getInstance();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				SharedPreferences prefs = activity.getSharedPreferences("SolteTro", Context.MODE_PRIVATE);
				if (msg.what == getQQMessageSuccess) {
					prefs.edit().putBoolean("qqLogin", true).putString("head", um.head).putString("qqName", um.qqName)
							.commit();
					um.userLoginByThirdParty(prefs, this, null, "qq", um.qqtoken, um.openid);
					return;
				}
				activity.hideWaitDialog();
				if (msg.what != 1330) {
					CommUtils.showToast(activity, R.string.LoginFaild);
					return;
				}
				ArrayList<UserInfoData> data = um.getLoginPageData();
				um.setUserInfoData(data);
				if (data.size() > 0) {
					PrefUtils.setPrefString(activity, "userName", data.get(0).register_name);
					CommUtils.WriteRegisterINFO(data.get(0).register_name, data.get(0).resister_password, "0", "0", "1");
				}
				um.setQQLogin(true);
				um.setMyLoginByThird(true);
				um.setLoginByThird(true);
				um.setLogin(true);
				CommUtils.showToast(activity, R.string.LoginSucceed);
				activity.sendBroadcast(new Intent(RightFragment.ReFresh_Login_State));
			}
		};
		tencent.login(activity, "get_simple_userinfo", new IUiListener() {
			public void onComplete(JSONObject values) {
				um.qqtoken = values.optString("access_token");
				um.openid = values.optString("openid");
				activity.showWaitDialog("正在登录声途电台...");
				tencent.requestAsync("user/get_simple_userinfo", null, "GET", new IRequestListener() {
					public void onComplete(JSONObject response, Object state) {
						// QQ 头像、昵称和性别
						um.head = response.optString("figureurl_qq_2", response.optString("figureurl_qq_1"));
						um.qqName = response.optString("nickname");
						um.sex = response.optString("gender").equals("男") ? "male" : "female";
						handler.sendEmptyMessage(getQQMessageSuccess);
					}

					public void onIOException(IOException e, Object state) {
						handler.sendEmptyMessage(getQQMessageFailed);
					}

					public void onMalformedURLException(MalformedURLException e, Object state) {
						handler.sendEmptyMessage(getQQMessageFailed);
					}

					public void onJSONException(JSONException e, Object state) {
						handler.sendEmptyMessage(getQQMessageFailed);
					}

					public void onConnectTimeoutException(ConnectTimeoutException e, Object state) {
						handler.sendEmptyMessage(getQQMessageFailed);
					}

					public void onSocketTimeoutException(SocketTimeoutException e, Object state) {
						handler.sendEmptyMessage(getQQMessageFailed);
					}

					public void onUnknowException(Exception e, Object state) {
						handler.sendEmptyMessage(getQQMessageFailed);
					}

					public void onHttpStatusException(HttpStatusException e, Object state) {
						handler.sendEmptyMessage(getQQMessageFailed);
					}

					public void onNetworkUnavailableException(NetworkUnavailableException e, Object state) {
						handler.sendEmptyMessage(getQQMessageFailed);
					}
				}, null);
			}

			public void onError(UiError e) {
				CommUtils.showToast(activity, R.string.LoginFaild);
			}

			public void onCancel() {
			}
		});
	}
}
