/*
 * Binds QQ to the current account in two asynchronous steps. First, QQ authorization runs with the
 * get_simple_userinfo scope. Then BindingSina.upToken sends the token, expiry and openid to the
 * server, and its Handler reports the result on arg1. Only on success does it update UserManager
 * and broadcast ReFresh_Login_State so other screens can redraw their login state.
 */
package cn.soltetro.pad;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.soltetro.pad.lib.BaseFragmentActivity;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.UserManager;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.android.ui.BindingSina;

import org.json.JSONObject;

/** 给已登录的用户绑定 QQ：QQ 授权后把令牌存到应用服务器 (upUserWeiboAccessToken，wpf=qq)，再通知各页面 */
public class QQBindUtil {

	public void Login(final BaseFragmentActivity activity) {
		// Uses the same APP_ID as QQLoginUtil. A cancelled authorization does nothing and shows no
		// message.
		Tencent.createInstance(QQLoginUtil.APP_ID, activity).login(activity, "get_simple_userinfo", new IUiListener() {
			public void onComplete(JSONObject values) {
				final String token = values.optString("access_token");
				final String openid = values.optString("openid");
				// The wait dialog stays up until the upload Handler runs, and that Handler hides
				// it on success and on failure alike.
				activity.showWaitDialog("请稍后...");
				BindingSina.upToken("qq", token, values.optString("expires_in"), openid, new Handler() {
					public void handleMessage(Message msg) {
						activity.hideWaitDialog();
						// Any nonzero arg1 counts as a failure, and the local bind state is left
						// unchanged.
						if (msg.arg1 != 0) {
							CommUtils.showToast(activity, "绑定失败,请重试");
							return;
						}
						UserManager.getInstance().setBindQQ(true);
						UserManager.getInstance().qqtoken = token;
						UserManager.getInstance().openid = openid;
						CommUtils.showToast(activity, "绑定成功");
						// Sent after UserManager is updated, so receivers that read it see the new
						// QQ token and openid.
						activity.sendBroadcast(new Intent(RightFragment.ReFresh_Login_State));
					}
				});
			}

			public void onError(UiError e) {
				CommUtils.showToast(activity, "绑定失败,请重试");
			}

			public void onCancel() {
			}
		});
	}
}
