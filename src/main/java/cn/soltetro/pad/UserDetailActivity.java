/*
 * Profile screen. It fills the form from the first UserInfoData held by UserManager, or from an
 * empty one. On save it copies the trimmed fields into an UploadUserInfoData and uploads it. The
 * wait dialog shown then is hidden by the handler when UserManager replies, with 340 for success
 * and 341 for failure.
 */
package cn.soltetro.pad;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.soltetro.pad.lib.BaseSecondFragmentActivity;
import cn.soltetro.pad.lib.SecondActivityTitleFragment;
import cn.soltetro.pad.lib.SolteTroApplication;
import cn.soltetro.protocol.UploadUserInfoData;
import cn.soltetro.protocol.UserInfoData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.UserManager;

/** 个人资料：显示头像和帐号，修改昵称、性别、生日、兴趣、行业、职业 (UserManager.UpUserInfo，340/341) */
public class UserDetailActivity extends BaseSecondFragmentActivity {

	private EditText nickname, birthday, interest, industry, occupation;
	private RadioGroup sex;

	/**
	 * Every message hides the wait dialog, but only 340 and 341 show a toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideWaitDialog();
			if (msg.what == 340) {
				CommUtils.showToast(UserDetailActivity.this, R.string.modi_ok);
			} else if (msg.what == 341) {
				CommUtils.showToast(UserDetailActivity.this, R.string.modi_error);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SolteTroApplication.getScreenOrientation() ? R.layout.user_detail : R.layout.user_detail_land);
		((SecondActivityTitleFragment) getSupportFragmentManager().findFragmentById(R.id.title))
				.setTitleText(getString(R.string.myinfo));
		nickname = (EditText) findViewById(R.id.nickname);
		birthday = (EditText) findViewById(R.id.birthday);
		interest = (EditText) findViewById(R.id.interest);
		industry = (EditText) findViewById(R.id.industry);
		occupation = (EditText) findViewById(R.id.occupation);
		sex = (RadioGroup) findViewById(R.id.sex);
		// An empty UserInfoData is used when no profile is loaded, so the fields below start from
		// its defaults.
		UserInfoData info = UserManager.getInstance().getUserInfoData().size() > 0 ? UserManager.getInstance()
				.getUserInfoData().get(0) : new UserInfoData();
		CommUtils.SetImage((ImageView) findViewById(R.id.headImage), info.photo);
		((TextView) findViewById(R.id.username)).setText(UserManager.getInstance().getUserName());
		nickname.setText(info.nickname);
		// An empty sex leaves both buttons unchecked. Child 1 is female, and any other non-empty
		// value checks child 0.
		if (info.sex.length() > 0) {
			((RadioButton) sex.getChildAt(info.sex.equals("female") ? 1 : 0)).setChecked(true);
		}
		birthday.setText(info.birthday);
		interest.setText(info.interest);
		industry.setText(info.industry);
		occupation.setText(info.occupation);
		findViewById(R.id.saveBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UploadUserInfoData d = new UploadUserInfoData();
				d.unk = nickname.getText().toString().trim();
				// Reverses the mapping above. With neither button checked, an empty sex is sent.
				d.usx = ((RadioButton) sex.getChildAt(1)).isChecked() ? "female"
						: ((RadioButton) sex.getChildAt(0)).isChecked() ? "male" : "";
				d.ubd = birthday.getText().toString().trim();
				d.uir = interest.getText().toString().trim();
				d.uit = industry.getText().toString().trim();
				d.uop = occupation.getText().toString().trim();
				// Shown before the upload starts. The handler hides it when either result arrives.
				showWaitDialog();
				UserManager.getInstance().UpUserInfo(handler, d, UserDetailActivity.this);
			}
		});
	}
}
