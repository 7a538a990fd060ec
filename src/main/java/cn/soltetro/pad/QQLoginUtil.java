/*
 * Starts QQ authorization and passes the result to a BaseUiListener of the RightFragment in
 * right_frame, so that fragment must already be attached when Login is called.
 */
package cn.soltetro.pad;

import cn.soltetro.pad.lib.BaseFragmentActivity;

import com.tencent.tauth.Tencent;

/**
 * QQ 登录：QQ 授权交给右侧面板自己的 BaseUiListener，由它取昵称、头像和性别，再以第三方帐号 (tpf=qq) 登录本应用。
 */
public class QQLoginUtil {

	static final String APP_ID = "YOUR_QQ_APP_ID";

	public void Login(BaseFragmentActivity activity) {
		RightFragment panel = (RightFragment) activity.getSupportFragmentManager().findFragmentById(R.id.right_frame);
		Tencent.createInstance(APP_ID, activity).login(activity, "get_simple_userinfo", panel.new BaseUiListener());
	}
}
