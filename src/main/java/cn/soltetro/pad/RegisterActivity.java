/*
 * Registration screen built on LoginActivity. It reuses init, read and send to post the same
 * credentials to userRegister.jsp. It adds a password confirmation and maps the server's reply
 * text to either a login or an error toast.
 */
package cn.soltetro.pad;

import android.view.View;
import android.widget.EditText;

import cn.soltetro.pad.lib.SolteTroApplication;
import cn.soltetro.utils.CommUtils;

/** 注册：在服务器上建立帐号 (userRegister.jsp，参数与登录相同)，成功后按登录成功处理 */
public class RegisterActivity extends LoginActivity {

	@Override
	protected void initView() {
		// The boolean from getScreenOrientation picks between the two register layouts. true
		// selects activity_register.
		setContentView(SolteTroApplication.getScreenOrientation() ? R.layout.activity_register
				: R.layout.activity_register_land);
		init(R.string.userregister);
		final EditText password2 = (EditText) findViewById(R.id.password2);
		findViewById(R.id.userRegister).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// read is inherited. When it returns false nothing is sent. The password compared
				// next is the pwd it filled in.
				if (!read()) {
					return;
				} else if (!pwd.equals(password2.getText().toString().replace(" ", ""))) {
					CommUtils.showToast(RegisterActivity.this, R.string.PasswordNotSame);
				} else {
					send("userRegister.jsp", R.string.RegistWait);
				}
			}
		});
	}

	@Override
	protected void onReply(String reply) {
		// Only the exact reply "Success" logs in. Any reply other than "Dup" or "Parameter_Error"
		// is reported as a network failure.
		if (reply.equals("Success")) {
			loginSucceed();
		} else if (reply.equals("Dup")) {
			CommUtils.showToast(this, R.string.DupUserName);
		} else if (reply.equals("Parameter_Error")) {
			CommUtils.showToast(this, R.string.Parameter_Error_Register);
		} else {
			CommUtils.showToast(this, R.string.registerFailedByNet);
		}
	}
}
