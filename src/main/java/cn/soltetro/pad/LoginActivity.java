/*
 * Collects a user name and password and posts them on a worker thread to userLogin.jsp, at the
 * address AppServerUtils supplies. The reply text comes back to onReply on the main thread as
 * message 0. On "Success" it stores the account, marks the user logged in and asks UserManager for
 * the profile through the same handler. Message 330 then copies the loaded profile into
 * UserManager and falls through to 331, which broadcasts the login-state action and finishes the
 * screen. Other known replies and any failure end in a toast.
 */
package cn.soltetro.pad;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import cn.soltetro.pad.lib.BaseSecondFragmentActivity;
import cn.soltetro.pad.lib.SecondActivityTitleFragment;
import cn.soltetro.pad.lib.SolteTroApplication;
import cn.soltetro.protocol.UserInfoData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PrefUtils;
import cn.soltetro.utils.UserManager;

/**
 * 用户登录：用户名和密码发往 userLogin.jsp (与 RightFragment.login 相同)，成功后记下帐号 (下次启动自动登录)，
 * 取用户资料，再通知各页面 ("android.login.action.state")。
 */
public class LoginActivity extends BaseSecondFragmentActivity {

	protected EditText userName, password;
	protected String name = "", pwd = "";

	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message closes the wait dialog first; for 330 and 331, that is the dialog
			// loginSucceed opened.
			hideWaitDialog();
			switch (msg.what) {
			case 330:// 用户资料
				UserManager um = UserManager.getInstance();
				um.setUserInfoData(um.getmUserInfoPageData());
				if (um.getUserInfoData().size() > 0) {
					// Token and id come from the first profile entry only.
					UserInfoData info = um.getUserInfoData().get(0);
					um.setToken(info.sina_weibo_token);
					um.setuID(info.sina_weibo_id);
				}
			// There is no break after 330: after copying the profile it also broadcasts and
			// finishes, just like a plain 331.
			case 331:
				sendBroadcast(new Intent(RightFragment.ReFresh_Login_State));
				ActivityUtils.finishActivity(LoginActivity.this);
				break;
			case 0:// 服务器的答复
				onReply((String) msg.obj);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	protected void initView() {
		setContentView(SolteTroApplication.getScreenOrientation() ? R.layout.activity_login
				: R.layout.activity_login_land);
		init(R.string.user_login);
		findViewById(R.id.loginBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (read()) {
					send("userLogin.jsp", R.string.LoginWait);
				}
			}
		});
	}

	protected void init(int title) {
		((SecondActivityTitleFragment) getSupportFragmentManager().findFragmentById(R.id.title))
				.setTitleText(getString(title));
		userName = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
	}

	/** 读出用户名和密码 (去掉空格)，有一项为空时提示 */
	protected boolean read() {
		name = userName.getText().toString().trim();
		// Unlike the name, the password loses every space, inner ones too, e.g. "ab c" becomes
		// "abc".
		pwd = password.getText().toString().replace(" ", "");
		if (name.length() == 0 || pwd.length() == 0) {
			CommUtils.showToast(this, R.string.InputPasswordAndUserName);
			return false;
		}
		return true;
	}

	/** 用户名作为公共参数 userName、密码作为 pwd 发往 page，答复 (去掉空白) 交给 onReply */
	protected void send(final String page, int wait) {
		showWaitDialog(getString(wait));
		new Thread() {
			public void run() {
				CommUtils.setThreadPriorityNormal();
				String reply = "";
				try {
					// The name goes into preferences before the request, so it is kept even if the
					// login then fails.
					PrefUtils.setPrefString(LoginActivity.this, SolteTroApplication.userNameKey, name);
					// pwd is appended to the common parameters, and the whole query is encrypted
					// together.
					String para = CommUtils.GetEncryptPara(CommUtils.GetCommonParameter() + "&pwd="
							+ CommUtils.ToEncoder(pwd));
					// The reply bytes are decoded as UTF-8 and the blanks stripped, so onReply can
					// compare exact words such as "Success".
					reply = CommUtils.ReplaceBlank(new String(CommUtils.GetHttpURLData(AppServerUtils.getInstance()
							.getServerIpFromServer(), page, para), "utf-8"));
				} catch (Exception e) {
					LogUtils.PST(e);
				}
				// Any exception leaves the reply empty, which onReply treats as a network failure.
				handler.obtainMessage(0, reply).sendToTarget();
			}
		}.start();
	}

	protected void onReply(String reply) {
		// Only these four exact strings are recognised; anything else, including an empty reply,
		// shows the network-failure toast.
		if (reply.equals("Success")) {
			loginSucceed();
		} else if (reply.equals("Fail")) {
			CommUtils.showToast(this, R.string.LoginFaild);
		} else if (reply.equals("Parameter_Error")) {
			CommUtils.showToast(this, R.string.Parameter_Error);
		} else if (reply.equals("NoActiv")) {
			CommUtils.showToast(this, R.string.NoActiv);
		} else {
			CommUtils.showToast(this, R.string.loginFailedByNet);
		}
	}

	/** 登录成功：记下帐号供下次自动登录 (RightFragment.initLogin)，再取用户资料 (330/331) */
	protected void loginSucceed() {
		CommUtils.WriteRegisterINFO(name, pwd, "1", "1", "0");
		UserManager.getInstance().setLogin(true);
		CommUtils.showToast(this, R.string.LoginSucceed);
		// A second wait dialog covers the profile request; the handler's first step closes it.
		showWaitDialog();
		UserManager.getInstance().getUserInfo(handler, this);
	}
}
