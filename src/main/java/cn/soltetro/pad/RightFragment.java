/*
 * Drives the account side panel: login entry points for a plain account, Sina Weibo and QQ, the
 * logged-in profile (avatar, name, sex, points, level stars, profile completeness), Sina and QQ
 * binding icons, and shortcuts to timer play, flow monitor, history and the forum. Background work
 * (the password login thread, QQ SDK callbacks, UserManager and CommUtils requests) reports back
 * by posting message codes to one main-thread Handler, whose switch updates the UserManager
 * singleton and the views. onResume and the ReFresh_Login_State broadcast run the same refresh,
 * which acts on login and bind changes only when UserManager reports one and then stores the new
 * state as the old one. Views are found in onCreateView, the handler, receiver and click listeners
 * are set up in onActivityCreated before the automatic login starts, and the level-digit list is
 * filled in onStart.
 */
package cn.soltetro.pad;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.pad.lib.SolteTroApplication;
import cn.soltetro.pad.lib.BaseFragment;
import cn.soltetro.pad.lib.BaseFragmentActivity;
import cn.soltetro.protocol.UploadUserInfoData;
import cn.soltetro.protocol.UserInfoData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PrefUtils;
import cn.soltetro.utils.UserManager;

import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.android.model.User;
import com.weibo.android.ui.BindingSina;
import com.weibo.android.ui.LoginSina;
import com.weibo.android.ui.MicroblogDJ;
import com.weibo.android.ui.Values;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login, bind and profile state mostly lives in the UserManager singleton, which this fragment
 * both reads and writes; its own fields cache QQ profile strings, the Sina screen name and the
 * auto-login flag.
 */
public class RightFragment extends BaseFragment {
	/**
	 * Broadcast action that makes the registered receiver call ResumeByBroadcast; it is registered
	 * in onActivityCreated and unregistered in onDestroy.
	 */
	public static final String ReFresh_Login_State = "android.login.action.state";
	/**
	 * A 4x5 colour matrix in row order, where the fifth entry of each row is an offset: red, green
	 * and blue each lose 30 and alpha loses 20, so a pixel with red 200 and alpha 255 becomes red
	 * 170 and alpha 235, darkening the pressed icon.
	 */
	public static final float BT_SELECTED[] = new float[] { 1, 0, 0, 0, -30,
			0, 1, 0, 0, -30, 0, 0, 1, 0, -30, 0, 0, 0, 1, -20 };
	/**
	 * The identity matrix with zero offsets, which puts the icon's original colours back when the
	 * finger lifts.
	 */
	public static final float BT_NOT_SELECTED[] = new float[] { 1, 0, 0, 0, 0,
			0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0 };

	private ImageView userHeadImage, sexIamge, levelIamge, lowerImage, upImage,
			bind_imageView, bind_imageView_qq, bind_imageView_weixin,
			imagePosition1, imagePosition2, imagePosition3, imagePosition4,
			imagePosition5, imagePosition6, imagePosition7, imagePosition8,
			imagePosition9;
	private TextView userName, userIntegrationText, userName1, woName,
			needIntegrationText;
	private Button cancelBtn, unBind;
	// 个人信息UI
	private LinearLayout userMessageLayout, userLoginLayout;
	/**
	 * Shows profile completeness; callers set it only with values in 0..100.
	 */
	private ProgressBar progress;

	private Button detialBtn;
	// 用户登录UI
	private RelativeLayout radioLogin, woLogin, qqWeiBoLogin, radioRegister,
			cancelLayout, levelLayout, timePlay, flowMonitor, history,platform;
	private LinearLayout bingLayout;
	private SharedPreferences preferences;
	private BroadcastReceiver mReceiver;

	private TextView progressText;

	/**
	 * Created on the main thread in onActivityCreated; worker threads and SDK callbacks post
	 * result codes to it, so every view change in handleMessage runs on the UI thread.
	 */
	private Handler handler;

	/**
	 * Used to request the QQ simple user info, receive login results forwarded from
	 * onActivityResult, and log out of QQ when the user cancels the account.
	 */
	private Tencent mTencent;

	/**
	 * The QQ profile and credential fields are filled either by the BaseUiListener and
	 * BaseApiListener callbacks or by copying from UserManager in onResume, and are read when the
	 * getQQMessageSuccess message logs in to the server.
	 */
	private String head = "";// 头像
	private String openid = "";// id
	private String qqtoken = "";
	private String qqName = "";
	private String sex = "";
	/**
	 * Sina screen name, updated by GetSinaName and BindSuccess messages and handed to MicroblogDJ
	 * when the bound Sina icon is tapped.
	 */
	private String weiboName = "";

	private static final String APP_ID = "YOUR_QQ_APP_ID";
	private static final String SCOPE = "get_simple_userinfo"
			+ ",get_info"
			+ ",add_weibo,add_t"
			+ " del_t,add_pic_t,get_repost_list"
			+ ",get_other_info get_fanslist"
			+ "get_idollist,add_idol,del_idol"
			+ ",add_share,check_page_fans";

	/**
	 * Star drawables indexed by digit, so levels.get(d) is the image for digit d from 0 to 9;
	 * initLevel reads only these first ten indices.
	 */
	private ArrayList<Integer> levels = new ArrayList<Integer>();// 星的集合

	/**
	 * Message codes passed to CommUtils and the login thread and matched in the handler switch; as
	 * compile-time constants they must stay distinct from each other and from the literal cases
	 * 330, 331, 1330, 1331 and 1001, or the switch would not compile.
	 */
	private final int unBindSuccess = 100;// 解绑成功
	private final int unBindFailed = 101;// 解绑失败
	private final int unBindQQSuccess = 200;// qq成功解绑
	private final int unBindQQFailed = 201;// qq解绑失败
	private final int LoginSuccess = 102;// 登陆成功
	private final int BindSuccess = 103;// 绑定成功
	private final int BindFailed = 104;// 绑定失败
	private final int BindSuccessNoShowMessage = 105;// 绑定成功，不弹吐司
	private final int BindFailedNoShowMessage = 106;// 绑定失败不弹吐司
	/**
	 * Negative codes report the QQ profile fetch, posted by the BaseUiListener and BaseApiListener
	 * callbacks.
	 */
	private final int getQQMessageSuccess = -103;// 获取qq个人信息成功
	private final int getQQMessageFailed = -104;// 获取qq个人信息失败

	/**
	 * Set true only by initLogin before a saved-credential login, so the 1330 case skips its
	 * success toast; initUserMassage sets it back to false when no Sina token is present.
	 */
	private boolean isAutoLogin = false;
	public final int GetSinaName = 108;// 获取新浪微博昵称

	/**
	 * A public no-argument constructor lets the framework re-create the fragment.
	 */
	public RightFragment() {

	}

	/** 初始化 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the framework attaches the returned view.
		View view = inflater.inflate(R.layout.right, null);
		// View fields must be looked up here, before setBgOrSrc uses them and before
		// onActivityCreated attaches listeners to them.
		getViewById(view);
		setBgOrSrc();
		return view;
	}

	/** 设置背景或图片 */
	private void setBgOrSrc() {
		// Loads every static image through the CommUtils image cache; the Sina icon starts in its
		// unbound look until profile data says otherwise.
		CommUtils.setCacheImageResource(getActivity(), lowerImage,
				R.drawable.comm_0050);
		CommUtils.setCacheImageResource(getActivity(), upImage,
				R.drawable.comm_0050);
		CommUtils.setCacheImageResource(getActivity(), userHeadImage,
				R.drawable.newuser);
		CommUtils.setCacheImageResource(getActivity(), sexIamge,
				R.drawable.comm_0037);
		CommUtils.setCacheImageResource(getActivity(), imagePosition1,
				R.drawable.comm_00391);
		CommUtils.setCacheImageResource(getActivity(), imagePosition2,
				R.drawable.comm_0039);
		CommUtils.setCacheImageResource(getActivity(), imagePosition3,
				R.drawable.comm_0040);
		CommUtils.setCacheImageResource(getActivity(), imagePosition4,
				R.drawable.comm_0041);
		CommUtils.setCacheImageResource(getActivity(), imagePosition5,
				R.drawable.comm_0034);
		CommUtils.setCacheImageResource(getActivity(), imagePosition6,
				R.drawable.comm_0036);
		CommUtils.setCacheImageResource(getActivity(), imagePosition7,
				R.drawable.comm_0033);
		CommUtils.setCacheImageResource(getActivity(), imagePosition8,
				R.drawable.comm_0032);
		CommUtils.setCacheImageResource(getActivity(), imagePosition9,
				R.drawable.comm_0031);
		CommUtils.setCacheImageResource(getActivity(), bind_imageView, R.drawable.sina_unbind);
	}

	/** 初始化 */
	public void onStart() {
		// Runs before onResume, so initUserMassage and initLevel called from there find the digit
		// images in place.
		super.onStart();
		// 初始化级别星数据
		levels.add(R.drawable.comm_0092);// 0
		levels.add(R.drawable.comm_0083);// 1
		levels.add(R.drawable.comm_0084);
		levels.add(R.drawable.comm_0085);
		levels.add(R.drawable.comm_0086);
		levels.add(R.drawable.comm_0087);
		levels.add(R.drawable.comm_0088);
		levels.add(R.drawable.comm_0089);
		levels.add(R.drawable.comm_0090);
		levels.add(R.drawable.comm_0091);// 9
	}

	/** 初始化 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Every preference key this fragment uses ("qqLogin", "head", "qqName", "tpf", "ats",
		// "uid") lives in the private "SolteTro" file, opened through the application context.
		preferences = SolteTroApplication.mContext.getSharedPreferences(
				"SolteTro", Context.MODE_PRIVATE);
		// The receiver is created only once, so this registration and the unregister in onDestroy
		// refer to the same object.
		initReceiver();
		IntentFilter intentFilter = new IntentFilter(ReFresh_Login_State);
		getActivity().registerReceiver(mReceiver, intentFilter);
		// 这是回调信息，将不同的线程转到主线程中
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Messages can arrive from worker threads after the fragment is detached or its
				// activity is closing; dropping them avoids casting and touching a missing
				// activity.
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				switch (msg.what) {
				// 获取用户信息成功刷新ui
				case 330:
					((SolteTroMainActivity) getActivity()).hideWaitDialog();
					// Code 330 means UserManager's user-info page data is ready: it becomes the
					// current profile list, and the first record supplies the Sina token and uid.
					UserManager.getInstance().setUserInfoData(
							UserManager.getInstance().getmUserInfoPageData());
					// 绑定数据
					if (UserManager.getInstance().getUserInfoData().size() > 0) {
						UserInfoData info = UserManager.getInstance()
								.getUserInfoData().get(0);
						UserManager.getInstance().setToken(
								info.sina_weibo_token);
						UserManager.getInstance().setuID(info.sina_weibo_id);
					}
					// Third-party logins and plain account logins refresh the panel through
					// different methods.
					if (UserManager.getInstance().isMyLoginByThird()) {
						initUserMassageByThird();
					} else {
						initUserMassage();
					}
					break;
				// Code 331 only dismisses the wait dialog and leaves the views as they are.
				case 331:
					((SolteTroMainActivity) getActivity()).hideWaitDialog();
					break;
				// 第三方登录成功
				case 1330:
					((SolteTroMainActivity) getActivity()).hideWaitDialog();
					// Code 1330 means a third-party login finished; the login page data becomes
					// the profile list.
					UserManager.getInstance().setUserInfoData(
							UserManager.getInstance().getLoginPageData());
					ArrayList<UserInfoData> loginData = UserManager
							.getInstance().getLoginPageData();
					// The "qqLogin" preference decides which kind of third-party login this was:
					// QQ when it is true, Sina otherwise.
					if (preferences.getBoolean("qqLogin", false)) {
						UserManager.getInstance().setQQLogin(true);
					} else {
						UserManager.getInstance().setSinaLogin(true);
					}
					// Saving the register name and writing the credentials with "1" as the fifth
					// value is what makes initLogin take its third-party branch on the next start.
					if (loginData != null) {
						if (loginData.size() > 0) {
							UserInfoData loginInfo = loginData.get(0);
							PrefUtils.setPrefString(getActivity(), SolteTroApplication.userNameKey,
									loginInfo.register_name);
							CommUtils.WriteRegisterINFO(loginInfo.register_name,
									loginInfo.resister_password, "0", "0", "1");
							// This profile request completes with code 330, which fills in the
							// rest of the panel.
							UserManager.getInstance().getUserInfo(handler,
									(BaseFragmentActivity)getActivity());
						}
						UserManager.getInstance().setLogin(true);
						UserManager.getInstance().setOldLoginState(true);
						UserManager.getInstance().setMyLoginByThird(true);
						initLoginFinishByThirdLayout();
					}
					// isAutoLogin is true only when initLogin started the login, so a silent
					// start-up login shows no toast.
					if (!isAutoLogin) {
						LogUtils.ShowToast(getActivity(),
								getString(R.string.LoginSucceed), Toast.LENGTH_LONG);
					}
					break;
				// 第三方登录失败
				case 1331:
					((SolteTroMainActivity) getActivity()).hideWaitDialog();
					break;
				// QQ profile fetched: storing the flag, avatar and name lets initLogin's
				// third-party branch read them on the next start; then the app server is asked to
				// log in with the QQ token and openid.
				case getQQMessageSuccess:// qq登陆成功
					// 保存qq记录
					preferences.edit().putBoolean("qqLogin", true).commit();
					preferences.edit().putString("head", head).commit();
					preferences.edit().putString("qqName", qqName).commit();
					UserManager.getInstance().userLoginByThirdParty(
							preferences, handler,RightFragment.this, "qq", qqtoken, openid);
					break;
				case getQQMessageFailed:
					((SolteTroMainActivity) getActivity()).hideWaitDialog();
					LogUtils.ShowToast(getActivity(),
							getString(R.string.LoginFaild),
							Toast.LENGTH_LONG);
					break;
				// The Sina unbind succeeded: the UI and UserManager go back to the unbound state,
				// and the old bind state is cleared too so the next refresh sees no change.
				case unBindSuccess:
					CommUtils.showToast(getActivity(), "解绑成功");
					((SolteTroMainActivity) getActivity()).hideWaitDialog();
					woName.setText("");
					unBind.setText(getMyResources().getString(R.string.bind));
					CommUtils.setCacheImageResource(getActivity(),
							bind_imageView, R.drawable.sina_unbind);
					UserManager.getInstance().setBind(false);
					UserManager.getInstance().setToken("");
					UserManager.getInstance().setuID("");
					UserManager.getInstance().setOldBindState(false);
					break;
				case unBindFailed:
					CommUtils.showToast(getActivity(), "解绑失败,请重试");
					((SolteTroMainActivity) getActivity()).hideWaitDialog();
					break;
				// The WeChat icon follows the QQ binding everywhere in this class, so a QQ unbind
				// resets both icons.
				case unBindQQSuccess:
					UserManager.getInstance().setBindQQ(false);
					CommUtils.showToast(getActivity(), "成功解绑");
					CommUtils.setCacheImageResource(getActivity(),
							bind_imageView_qq, R.drawable.qq_unbind);
					CommUtils.setCacheImageResource(getActivity(),
							bind_imageView_weixin, R.drawable.weixin_unbind);
					break;
				// Besides the toast, the failure branch copies any attached screen_name into
				// weiboName.
				case unBindQQFailed:
					CommUtils.showToast(getActivity(), "解绑失败,请重试");
					Bundle failBundle = msg.getData();
					if (failBundle != null) {
						weiboName = failBundle.getString("screen_name");
					}
					break;
				// LoginSuccess comes from the password login thread: the panel switches to its
				// logged-in layout with placeholders, and the profile request that follows ends in
				// code 330, which fills it.
				case LoginSuccess:
					((SolteTroMainActivity) getActivity()).hideWaitDialog();
					UserManager.getInstance().getUserInfo(handler,
							(BaseFragmentActivity)getActivity());
					UserManager.getInstance().setLogin(true);
					UserManager.getInstance().setOldLoginState(true);
					initLoginFinishLayout();
					break;
				// GetSinaName results only update the cached screen name and change no view.
				case GetSinaName:
					Bundle nBundle = msg.getData();
					if (nBundle != null) {
						weiboName = nBundle.getString("screen_name");
					}
					break;

				case 1001:
					if (msg.arg1 == 1
							|| (msg.arg1 != 1 && msg.arg1 == 0)) {

					}
					break;
				// New Sina binding: when the server profile has no nickname, the Sina name and sex
				// are uploaded; when it has no photo, the Sina avatar is downloaded and uploaded.
				// Blank displayed fields are then filled from the same bundle.
				case BindSuccess:
					CommUtils.showToast(getActivity(), "绑定成功");
					((SolteTroMainActivity) getActivity()).hideWaitDialog();

					Bundle bundle = msg.getData();
					if (getUserInfoData().nickname.equals("")) {
						UserManager.getInstance().UpUserInfo(
								handler,
								getUploadData(bundle.getString("screen_name"),
										bundle.getString("sex")),
								(BaseFragmentActivity)getActivity());
					}
					if (getUserInfoData().photo.equals("")) {
						CommUtils.DownAndUpFile(
								bundle.getString("profile_image_url"),
								(BaseFragmentActivity)getActivity());
					}
					if (bundle != null) {
						weiboName = bundle.getString("screen_name");
						woName.setText(bundle.getString("screen_name"));
						if (userName.getText().toString().equals("")) {
							userName.setText(bundle.getString("screen_name"));
							getUserInfoData().nickname = bundle
									.getString("screen_name");
						}
						UserInfoData infoData = getUserInfoData();
						if (infoData.photo.equals("")) {
							CommUtils.SetImage(userHeadImage,
									bundle.getString("profile_image_url"));
							getUserInfoData().photo = bundle
									.getString("profile_image_url");
						}
					}
					break;
				// Same as BindSuccess but without the toast and without updating weiboName; used
				// when a binding that already exists is refreshed.
				case BindSuccessNoShowMessage:
					((SolteTroMainActivity) getActivity()).hideWaitDialog();
					bundle = msg.getData();
					if (getUserInfoData().nickname.equals("")) {
						UserManager.getInstance().UpUserInfo(
								handler,
								getUploadData(bundle.getString("screen_name"),
										bundle.getString("sex")),
								(BaseFragmentActivity)getActivity());
					}
					if (getUserInfoData().photo.equals("")) {
						CommUtils.DownAndUpFile(
								bundle.getString("profile_image_url"),
								(BaseFragmentActivity)getActivity());
					}
					if (bundle != null) {
						woName.setText(bundle.getString("screen_name"));
						if (userName.getText().toString().equals("")) {
							userName.setText(bundle.getString("screen_name"));
							getUserInfoData().nickname = bundle
									.getString("screen_name");
						}
						UserInfoData infoData = getUserInfoData();
						if (infoData.photo.equals("")) {
							CommUtils.SetImage(userHeadImage,
									bundle.getString("profile_image_url"));
							getUserInfoData().photo = bundle
									.getString("profile_image_url");
						}

					}
					break;
				// With BindFailed only a toast is shown; BindFailedNoShowMessage below is dropped
				// without any output.
				case BindFailed:
					CommUtils.showToast(getActivity(), "绑定失败,请重试");
					break;
				case BindFailedNoShowMessage:
					break;
				default:
					break;
				}
			}
		};
		// Must run after the handler exists, because the login thread and the third-party login
		// both post their results to it.
		initLogin();
		// 腾讯对象
		mTencent = Tencent.createInstance(APP_ID, getActivity());
		// 定时播放
		timePlay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityUtils.startTimerPlaySetActivity(getActivity());
			}
		});
		// 流量监控
		flowMonitor.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityUtils.startActivity(getActivity(), FlowMonitor.class);
			}
		});
		// 历史播放
		history.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityUtils.startHistoryPlayActivity(getActivity());
			}
		});
		// 论坛
		platform.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// Opens the forum activity, passing the URL from CommUtils.getUrl as the page
					// extra together with a title.
					String urlDiscuss = CommUtils.getUrl();
					Intent intent = new Intent(getActivity(),
							SolteTro_Forum.class);
					intent.putExtra(SolteTroApplication.GET_ACTION_PAGE, urlDiscuss);
					intent.putExtra("cn.soltetro.pad.action_title", getString(R.string.user_talk));
					ActivityUtils.startActivity(getActivity(), intent);
			}
		});
		// radio登录
		radioLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A plain account login clears the QQ flag so that a later 1330 result is not
				// taken for a QQ login.
				ActivityUtils.startLoginActivity(getActivity());
				preferences.edit().putBoolean("qqLogin", false).commit();
			}
		});
		// 微博登录
		woLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the flag before the Sina login means that its 1330 result is recorded
				// as a Sina login.
				preferences.edit().putBoolean("qqLogin", false).commit();
				LoginSina sina = new LoginSina();
				sina.Login((BaseFragmentActivity)getActivity());
			}
		});
		// QQ微博登录
		qqWeiBoLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This path leaves "qqLogin" alone; the flag becomes true only when the QQ profile
				// fetch succeeds and getQQMessageSuccess is handled.
				QQLoginUtil qq = new QQLoginUtil();
				qq.Login((BaseFragmentActivity)getActivity());
			}
		});
		// radio注册
		radioRegister.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the QQ flag before registering, as the other non-QQ entry points do.
				preferences.edit().putBoolean("qqLogin", false).commit();
				ActivityUtils.startRegisterActivity(getActivity());
			}
		});
		// 绑定QQ
		bind_imageView_qq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// If QQ is not bound, the bind flow starts; if it is bound and the user did not
				// log in through a third party, a confirmed unbind follows; a bound QQ on a
				// third-party login leaves the tap with no effect.
				if (!UserManager.getInstance().isBindQQ()) {
					QQBindUtil qb = new QQBindUtil();
					qb.Login((BaseFragmentActivity)getActivity());
				} else if (!UserManager.getInstance().isMyLoginByThird()) {
					new AlertDialog.Builder(getActivity())
							.setTitle(
									getMyResources().getString(R.string.prompt))
							.setMessage(
									getMyResources().getString(
											R.string.isunbind))
							.setPositiveButton(
									getMyResources().getString(R.string.yes),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The QQ-specific codes send the result to the handler
											// cases that reset both the QQ and WeChat icons.
											CommUtils.unBindWeiBo("qq",handler,
													unBindQQSuccess,
													unBindQQFailed);
										}
									})
							.setNegativeButton(
									getMyResources().getString(R.string.no),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				}
			}
		});
		// 绑定微信
		bind_imageView_weixin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The WeChat icon uses the same QQ bind state and the same QQ bind and unbind
				// calls as the QQ icon.
				if (!UserManager.getInstance().isBindQQ()) {
					QQBindUtil qb = new QQBindUtil();
					qb.Login((BaseFragmentActivity)getActivity());
				} else if (!UserManager.getInstance().isMyLoginByThird()) {
					new AlertDialog.Builder(getActivity())
							.setTitle(
									getMyResources().getString(R.string.prompt))
							.setMessage(
									getMyResources().getString(
											R.string.isunbind))
							.setPositiveButton(
									getMyResources().getString(R.string.yes),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											CommUtils.unBindWeiBo("qq",handler,
													unBindQQSuccess,
													unBindQQFailed);
										}
									})
							.setNegativeButton(
									getMyResources().getString(R.string.no),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).show();
				}
			}
		});
		// 绑定新浪
		bind_imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 如果已绑定进入DJ微博
				if (UserManager.getInstance().isBind()) {
					User ui = new User();
					ui.setUid(UserManager.getInstance().getuID());
					Log.d("*", "weiboName:" + weiboName);
					ui.setName(weiboName);
					// The static flag is set before the activity starts, since MicroblogDJ is
					// launched right after.
					Values.personalWeibo = 1;
					Intent toDJ = new Intent(getActivity(), MicroblogDJ.class);
					toDJ.putExtra("com.weibo.android.user", ui);
					getActivity().startActivity(toDJ);
				} else {
					BindingSina bind = new BindingSina();
					bind.Login((BaseFragmentActivity)getActivity());
				}
			}
		});
		detialBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), UserDetailActivity.class);
				getActivity().startActivity(intent);
				// Must be called right after startActivity so that the slide-in animation applies
				// to this transition.
				getActivity().overridePendingTransition(R.anim.push_right_in,
						R.anim.no_anim);
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The logout runs only after the user confirms in the dialog.
				new AlertDialog.Builder(getActivity())
						.setTitle(
								getMyResources().getString(R.string.prompt))
						.setMessage(
								getMyResources().getString(
										R.string.iscancel))
						.setPositiveButton(
								getMyResources().getString(R.string.yes),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										// The saved password is cleared first, then the layout
										// reset, which also calls UserManager.userCancel, then the
										// QQ session ends and the QQ flag is cleared.
										initUserPassword();
										initLoginCancelLayout();
										mTencent.logout(getActivity());
										preferences.edit().putBoolean("qqLogin", false).commit();
									}
								})
						.setNegativeButton(
								getMyResources().getString(R.string.no),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
									}
								}).show();
			}
		});
	}

	/** 获取UI实例 */
	private void getViewById(View view) {
		lowerImage = (ImageView) view.findViewById(R.id.lowerImage);
		upImage = (ImageView) view.findViewById(R.id.upImage);
		imagePosition1 = (ImageView) view.findViewById(R.id.imagePosition1);
		imagePosition2 = (ImageView) view.findViewById(R.id.imagePosition2);
		imagePosition3 = (ImageView) view.findViewById(R.id.imagePosition3);
		imagePosition4 = (ImageView) view.findViewById(R.id.imagePosition4);
		imagePosition5 = (ImageView) view.findViewById(R.id.imagePosition5);
		imagePosition6 = (ImageView) view.findViewById(R.id.imagePosition6);
		imagePosition7 = (ImageView) view.findViewById(R.id.imagePosition7);
		imagePosition8 = (ImageView) view.findViewById(R.id.imagePosition8);
		imagePosition9 = (ImageView) view.findViewById(R.id.imagePosition9);
		bind_imageView = (ImageView) view.findViewById(R.id.bind_imageView);
		bind_imageView_qq = (ImageView) view
				.findViewById(R.id.bind_imageView_qq);
		bind_imageView_weixin = (ImageView) view
				.findViewById(R.id.bind_imageView_weixin);
		userHeadImage = (ImageView) view.findViewById(R.id.userHeadImage);
		userName = (TextView) view.findViewById(R.id.userName);
		sexIamge = (ImageView) view.findViewById(R.id.sexIamge);
		userIntegrationText = (TextView) view
				.findViewById(R.id.userIntegrationText);
		cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		userName1 = (TextView) view.findViewById(R.id.userName1);
		// 注销
		cancelLayout = (RelativeLayout) view.findViewById(R.id.cancelLayout);
		levelLayout = (RelativeLayout) view.findViewById(R.id.levelLayout);
		levelIamge = (ImageView) view.findViewById(R.id.levelIamge);
		needIntegrationText = (TextView) view
				.findViewById(R.id.needIntegrationText);
		userMessageLayout = (LinearLayout) view
				.findViewById(R.id.userMessageLayout);
		userLoginLayout = (LinearLayout) view
				.findViewById(R.id.userLoginLayout);
		progress = (ProgressBar) view.findViewById(R.id.progress);
		progressText = (TextView) view.findViewById(R.id.progressText);
		detialBtn = (Button) view.findViewById(R.id.detialBtn);
		// 向右展开
		radioLogin = (RelativeLayout) view.findViewById(R.id.radioLogin);
		woLogin = (RelativeLayout) view.findViewById(R.id.woLogin);
		qqWeiBoLogin = (RelativeLayout) view.findViewById(R.id.qqWeiBoLogin);
		radioRegister = (RelativeLayout) view.findViewById(R.id.radioRegister);
		// 绑定
		bingLayout = (LinearLayout) view.findViewById(R.id.bingLayout);
		woName = (TextView) view.findViewById(R.id.woName);
		unBind = (Button) view.findViewById(R.id.unBind);
		// 定时播放
		timePlay = (RelativeLayout) view.findViewById(R.id.timePlay);
		// 流量监控
		flowMonitor = (RelativeLayout) view.findViewById(R.id.flowMonitor);
		// 历史播放
		history = (RelativeLayout) view.findViewById(R.id.history);
		// 论坛
		platform = (RelativeLayout) view.findViewById(R.id.platform);
		// Only the Sina icon gets the press-darkening effect.
		bind_imageView.setOnTouchListener(new ImageOnTouchListener());
	}

	/** 绑定得到的数据刷新ui */
	private void initUserMassage() {
		// Does nothing when no profile record is loaded; otherwise it fills the panel from the
		// first record.
		if (UserManager.getInstance().getUserInfoData().size() > 0) {
			UserInfoData infoData = UserManager.getInstance().getUserInfoData()
					.get(0);
			CommUtils.SetImage(userHeadImage, infoData.photo);
			userName.setText(infoData.nickname);
			// The account name line is shown only for plain account logins.
			if (UserManager.getInstance().isMyLoginByThird() == false) {
				if (!TextUtils
						.isEmpty(UserManager.getInstance().getUserName())) {
					userName1.setText(UserManager.getInstance().getUserName());
				} else {
					userName1.setText("");
				}
			}
			// The completeness text shows the raw number even when it is outside 0..100; only the
			// progress bar checks the range below.
			progressText.setText("资料完成度　"
					+ (CommUtils.IntegerObject(infoData.integrity)) + "%");
			// Any sex value other than "female", the empty string included, shows the male icon.
			if (infoData.sex.equals("female")) {
				// 女
				CommUtils.setCacheImageResource(SolteTroApplication.mContext,
						sexIamge, R.drawable.comm_0060);
			} else {
				// 男
				CommUtils.setCacheImageResource(SolteTroApplication.mContext,
						sexIamge, R.drawable.comm_0058);
			}
			userIntegrationText.setText("积分:" + infoData.available_points);
			// 新浪
			if (!TextUtils.isEmpty(infoData.sina_weibo_token)) {
				UserManager.getInstance().setBind(true);
				UserManager.getInstance().setOldBindState(true);
				CommUtils.getWeiboScreenName(getActivity(),
						infoData.sina_weibo_token, infoData.sina_weibo_id,
						handler, BindSuccessNoShowMessage,
						BindFailedNoShowMessage);
				unBind.setText(getMyResources().getString(R.string.unbind));
				CommUtils.setCacheImageResource(getActivity(), bind_imageView,
						R.drawable.sina_bind);
			} else {
				// 不是自动登录
				isAutoLogin = false;
				CommUtils.setCacheImageResource(getActivity(), bind_imageView,
						R.drawable.sina_unbind);
				unBind.setText(getMyResources().getString(R.string.bind));
				woName.setText("");
			}
			// QQ
			if (!TextUtils.isEmpty(infoData.qq_token)) {
				UserManager.getInstance().setBindQQ(true);
				UserManager.getInstance().qqtoken = infoData.qq_token;
				UserManager.getInstance().openid = infoData.qq_id;
				CommUtils.setCacheImageResource(getActivity(),
						bind_imageView_qq, R.drawable.qq_bind);
				CommUtils.setCacheImageResource(getActivity(),
						bind_imageView_weixin, R.drawable.weixin_bind);
			} else {
				CommUtils.setCacheImageResource(getActivity(),
						bind_imageView_qq, R.drawable.qq_unbind);
				CommUtils.setCacheImageResource(getActivity(),
						bind_imageView_weixin, R.drawable.weixin_unbind);
			}
			// A blank rank skips the level stars and leaves the previous image.
			if (!TextUtils.isEmpty(infoData.rank.trim())) {
				initLevel(CommUtils.IntegerObject(infoData.rank));
			}
			// An integrity outside 0..100, such as 120, leaves the bar at its previous value;
			// initUserMassageByThird resets it to 0 instead.
			int integrity = (CommUtils.IntegerObject(infoData.integrity));
			if (integrity >= 0 && integrity <= 100) {
				progress.setProgress(integrity);
			}
		}
	}

	/**
	 * ResumeByBroadcast repeats this body step for step, so a change here normally needs the same
	 * change there.
	 */
	public void onResume() {

		super.onResume();

		// While logged in with Sina bound and a token present, the screen name is re-fetched on
		// every resume; no failure code is passed.
		if (UserManager.getInstance().isLogin()
				&& UserManager.getInstance().isBind()
				&& !UserManager.getInstance().getToken().equals("")) {
			CommUtils.getWeiboScreenName(getActivity(), UserManager
					.getInstance().getToken(), UserManager.getInstance()
					.getuID(), handler, GetSinaName, 0);
		}
		// The layout is rebuilt only when UserManager reports a change, and setOldLoginState then
		// stores the state just shown so the next resume skips this block.
		if (UserManager.getInstance().isLogin()) {
			if (UserManager.getInstance().isLoginStateChange()) {
				userMessageLayout.setVisibility(View.VISIBLE);
				userLoginLayout.setVisibility(View.GONE);
				CommUtils.setCacheImageResource(
						SolteTroApplication.mContext, userHeadImage,
						R.drawable.temp);
				userName.setText("");
				sexIamge.setVisibility(View.VISIBLE);
				userIntegrationText.setVisibility(View.GONE);
				levelLayout.setVisibility(View.GONE);
				bingLayout.setVisibility(View.VISIBLE);
				cancelLayout.setVisibility(View.GONE);// 注销
				cancelBtn.setVisibility(View.VISIBLE);
				UserManager.getInstance().setOldLoginState(
						UserManager.getInstance().isLogin());
				// 登录完成 刷新页面
				initUserMassage();
			}
		} else {
			// Logged-out change: the login entry points come back and the profile, bind and logout
			// areas are hidden.
			if (UserManager.getInstance().isLoginStateChange()) {
				// 没有登录，显示
				userMessageLayout.setVisibility(View.GONE);
				userLoginLayout.setVisibility(View.VISIBLE);
				CommUtils.setCacheImageResource(
						SolteTroApplication.mContext, userHeadImage,
						R.drawable.temp);
				userName.setText(getMyResources().getString(R.string.nologin));
				sexIamge.setVisibility(View.GONE);
				userIntegrationText.setVisibility(View.GONE);
				levelLayout.setVisibility(View.GONE);
				bingLayout.setVisibility(View.GONE);
				cancelLayout.setVisibility(View.GONE);
				cancelBtn.setVisibility(View.GONE);
				UserManager.getInstance().setOldLoginState(
						UserManager.getInstance().isLogin());
			}
		}
		// 绑定新浪微博
		if (UserManager.getInstance().isBind()) {
			if (UserManager.getInstance().isBindStateChange()) {
				UpToken(0);
			}
		} else {
			if (UserManager.getInstance().isBindStateChange()) {
				CommUtils.setCacheImageResource(getActivity(), bind_imageView,
						R.drawable.sina_unbind);
				unBind.setText(getMyResources().getString(R.string.bind));
				woName.setText("");
				UserManager.getInstance().setOldBindState(
						UserManager.getInstance().isBind());
			}
		}
		// A third-party login finished elsewhere leaves its QQ data in UserManager; it is copied
		// here once, and the flag is cleared first so the copy happens only once.
		if (UserManager.getInstance().isLoginByThird()) {
			UserManager.getInstance().setLoginByThird(false);
			head = UserManager.getInstance().head;
			openid = UserManager.getInstance().openid;
			qqtoken = UserManager.getInstance().qqtoken;
			qqName = UserManager.getInstance().qqName;
			sex = UserManager.getInstance().sex;
			initLoginFinishByThirdLayout();
			initUserMassageByThird();
		}

		// Another screen edited the profile, so it is fetched again (result code 330) and the flag
		// is cleared.
		if (UserManager.getInstance().isChangeUserInfo()) {
			UserManager.getInstance().getUserInfo(handler,
					(BaseFragmentActivity)getActivity());
			UserManager.getInstance().setChangeUserInfo(false);
		}
		// QQ and WeChat icons are updated on every resume, not only when a change is reported.
		if (UserManager.getInstance().isBindQQ()) {
			CommUtils.setCacheImageResource(getActivity(), bind_imageView_qq,
					R.drawable.qq_bind);
			CommUtils.setCacheImageResource(getActivity(),
					bind_imageView_weixin, R.drawable.weixin_bind);
		} else {
			CommUtils.setCacheImageResource(getActivity(), bind_imageView_qq,
					R.drawable.qq_unbind);
			CommUtils.setCacheImageResource(getActivity(),
					bind_imageView_weixin, R.drawable.weixin_unbind);
		}
	}

	/** 登录放回后刷新ui */
	private void initLoginFinishLayout() {
		// Temporary logged-in layout with a placeholder avatar and empty name, shown until the 330
		// profile message fills it.
		userMessageLayout.setVisibility(View.VISIBLE);
		userLoginLayout.setVisibility(View.GONE);
		CommUtils.setCacheImageResource(SolteTroApplication.mContext,
				userHeadImage, R.drawable.temp);
		userName.setText("");
		sexIamge.setVisibility(View.VISIBLE);
		userIntegrationText.setVisibility(View.GONE);
		levelLayout.setVisibility(View.GONE);
		bingLayout.setVisibility(View.VISIBLE);
		cancelLayout.setVisibility(View.GONE);
		cancelBtn.setVisibility(View.VISIBLE);
	}

	/** 注销 */
	private void initLoginCancelLayout() {
		// 没有登录，显示
		userMessageLayout.setVisibility(View.GONE);
		// The logged-out layout, with the default avatar, a prompt in place of points, and both QQ
		// and WeChat icons reset.
		userLoginLayout.setVisibility(View.VISIBLE);
		CommUtils.setCacheImageResource(SolteTroApplication.mContext,
				userHeadImage, R.drawable.newuser);
		userName.setText(getMyResources().getString(R.string.nologin));
		sexIamge.setVisibility(View.GONE);
		userIntegrationText.setVisibility(View.VISIBLE);
		userIntegrationText.setText("登录体验更多惊喜");
		levelLayout.setVisibility(View.GONE);
		bingLayout.setVisibility(View.GONE);
		cancelLayout.setVisibility(View.GONE);
		cancelBtn.setVisibility(View.GONE);
		CommUtils.setCacheImageResource(SolteTroApplication.mContext,
				bind_imageView_qq, R.drawable.qq_unbind);
		CommUtils.setCacheImageResource(SolteTroApplication.mContext,
				bind_imageView_weixin, R.drawable.weixin_unbind);
		// Clearing UserManager's login state comes last, after the views have been reset.
		UserManager.getInstance().userCancel();
	}

	/** 自动登录 */
	private void initLogin() {
		// Example: a saved value "name|pwd|1|0|0" becomes "name&pwd&1&0&0", which splits into 5
		// parts; info[4] is "0" and info[2] is "1", so login("name", "pwd") runs. Any exception is
		// logged and the automatic login is skipped.
		try {
			String infos = CommUtils.ReadRegisterINFO();
			// An empty value means nothing is saved, so no automatic login happens.
			if (!infos.equals("")) {
				infos = infos.replace("|", "&");
				String[] info = infos.split("&");
				// For 3- and 4-part values, the third part "1" alone triggers a password login.
				if (info.length == 3) {
					if (info[2].equals("1")) {
						isAutoLogin = true;
						login(info[0], info[1]);
					}
				} else if (info.length == 4) {
					if (info[2].equals("1")) {
						isAutoLogin = true;
						login(info[0], info[1]);
					}
				} else if (info.length == 5) {
					// 判断是否为第三方登陆
					if (info[4].equals("0")) {
						// radio登陆
						if (info[2].equals("1")) {
							// The flag is set before login so that the later success path shows no
							// toast.
							isAutoLogin = true;
							login(info[0], info[1]);
						}
					} else {
						// 第三方登陆
						if (info[4].equals("1")) {
							// The third-party token, access value and uid are read from
							// preferences, together with the avatar and name saved by the
							// getQQMessageSuccess case.
							String qq_token = preferences.getString("tpf", "");
							String qq_access = preferences.getString("ats", "");
							String openId = preferences.getString("uid", "");
							head = preferences.getString("head", "");
							qqName = preferences.getString("qqName", "");
							isAutoLogin = true;
							// The result comes back to the handler, like an interactive
							// third-party login does.
							UserManager.getInstance().userLoginByThirdParty(
									preferences, handler, this, qq_token, qq_access,
									openId);
						}
					}

				}
			}
		} catch (Exception e) {
			LogUtils.PST(e);
		}
	}

	/** 清除用户保存到本地的密码信息 */
	private void initUserPassword() {
		// Of the fields initLogin reads, the third must be "1" for a password auto-login and the
		// fifth "1" for a third-party one; this call passes the saved name with an empty password,
		// "0" as the third argument and "2" as the fifth.
		try {
			String infos = CommUtils.ReadRegisterINFO();
			if (!infos.equals("")) {
				infos = infos.replace("|", "&");
				String[] info = infos.split("&");
				CommUtils.WriteRegisterINFO(info[0], "", "0", "0", "2");
			}
		} catch (Exception e) {
			LogUtils.PST(e);
		}
	}

	/** 登陆 */
	private void login(final String userName, final String password) {
		// Runs the network login off the main thread and reports the result only through the
		// handler.
		new Thread() {
			@Override
			public void run() {
				CommUtils.setThreadPriorityNormal();
				Message msg;
				try {
					// The user name is saved to preferences before the request, whether or not the
					// login succeeds.
					PrefUtils.setPrefString(getActivity(), SolteTroApplication.userNameKey,
							userName);
					// The server host comes from AppServerUtils and is resolved here, on the
					// worker thread.
					InetAddress serverAddr = InetAddress
							.getByName(AppServerUtils.getInstance()
									.getServerIpFromServer());
					// Spaces are removed from the password before encoding, so "ab c" is sent as
					// "abc"; the full parameter string is then encrypted.
					String Parameter = CommUtils.GetCommonParameter()
							+ "&pwd=" + CommUtils.ToEncoder(password.replace(" ", ""));
					Parameter = CommUtils.GetEncryptPara(Parameter);
					byte[] SearchResult = CommUtils.GetHttpURLData(serverAddr
							.getHostAddress(), "userLogin.jsp",
							Parameter);
					msg = handler.obtainMessage();
					if (SearchResult == null || SearchResult.length <= 0) {
						msg.what = -2;
					}
					String reply = CommUtils
							.ReplaceBlank(new String(SearchResult, "utf-8"));
					// Replies map to codes: "Fail" to -3, "Parameter_Error" to -4, "NoActiv" to -5
					// and "Success" to LoginSuccess. The handler has cases only for LoginSuccess,
					// so the others reach its default branch.
					if (reply.equals("Fail")) {
						msg.what = -3;
					} else if (reply
							.equals("Parameter_Error")) {
						msg.what = -4;
					} else if (reply
							.equals("NoActiv")) {
						msg.what = -5;
					} else if (reply.equals("Success")) {
						msg.what = LoginSuccess;
					}
					handler.sendMessage(msg);
				} catch (Exception e) {
					// Any failure, including a failed lookup or request, posts -1.
					LogUtils.PST(e);
					msg = handler.obtainMessage();
					msg.what = -1;
					handler.sendMessage(msg);
				}
			}

		}.start();
	}

	/** 获取并显示登录级别 */
	private void initLevel(int level) {
		// Levels of 100 or more leave the image unchanged.
		if (level < 100) {
			Bitmap level1 = CommUtils.getCacheImageResource(getActivity(),
					R.drawable.comm_0082);
			Bitmap level2 = null;
			// For level 37, tens is 3 and ones is 7, so the prefix image, digit 3 and digit 7 are
			// joined; for level 5, tens is 0 and no tens digit is loaded.
			int tens = level / 10;
			int ones = level % 10;
			if (tens > 0) {
				level2 = CommUtils.getCacheImageResource(getActivity(),
						levels.get(tens));
			}
			Bitmap level3 = CommUtils.getCacheImageResource(getActivity(),
					levels.get(ones));
			Bitmap level4;
			// With three images, all three are joined; with no tens digit, only the prefix and the
			// ones digit are.
			if (level1 != null && level2 != null && level3 != null) {
				level4 = CommUtils.add3Bitmap(level1, level2, level3);
				levelIamge.setImageBitmap(level4);
			} else if (level1 != null && level3 != null) {
				level3 = CommUtils.add2Bitmap(level1, level3);
				levelIamge.setImageBitmap(level3);
			}
		}
	}

	/** 更新绑定token */
	private void UpToken(int state) {
		// State 0 refreshes a binding that exists by fetching the screen name and showing the
		// bound look; state -1 clears the binding in both the UI and UserManager. Both record the
		// old bind state so the change is handled only once.
		switch (state) {// 根据 state 判断当前的操作是那种,若是0为更新数据
		case 0:
			CommUtils.getWeiboScreenName(getActivity(), UserManager
					.getInstance().getToken(), UserManager.getInstance()
					.getuID(), handler, BindSuccessNoShowMessage,
					BindFailedNoShowMessage);
			unBind.setText(getMyResources().getString(R.string.unbind));
			CommUtils.setCacheImageResource(getActivity(), bind_imageView,
					R.drawable.sina_bind);
			UserManager.getInstance().setOldBindState(
					UserManager.getInstance().isBind());
			break;
		case -1:
			unBind.setText(getMyResources().getString(R.string.bind));
			CommUtils.setCacheImageResource(getActivity(), bind_imageView,
					R.drawable.sina_unbind);
			UserManager.getInstance().setBind(false);
			UserManager.getInstance().setToken("");
			UserManager.getInstance().setuID("");
			UserManager.getInstance().setOldBindState(false);
			break;
		}
	}

	/** 第三方登录后刷新ui */
	private void initLoginFinishByThirdLayout() {
		// QQ logins show the bind area; Sina logins hide it.
		userMessageLayout.setVisibility(View.VISIBLE);
		userLoginLayout.setVisibility(View.GONE);
		if (UserManager.getInstance().isQQLogin()) {
			bingLayout.setVisibility(View.VISIBLE);
		} else {
			bingLayout.setVisibility(View.GONE);
		}
		cancelLayout.setVisibility(View.GONE);// 注销
		cancelBtn.setVisibility(View.VISIBLE);
		userName.setText("");
		sexIamge.setVisibility(View.VISIBLE);
		userIntegrationText.setVisibility(View.GONE);
		levelLayout.setVisibility(View.GONE);
	}

	/** 第三方登陆刷新ui */
	protected void initUserMassageByThird() {
		// Does nothing until a profile record is loaded.
		if (UserManager.getInstance().getUserInfoData().size() > 0) {
			// The QQ branch fills a missing server nickname or photo from the QQ profile and
			// uploads it; the Weibo branch only displays the stored data.
			if (UserManager.getInstance().isQQLogin()) {// QQ登陆
				userName.setText("");
				userName1.setText("");
				// 获取UserInfo信息及绑定情况
				UserInfoData infoData = getUserInfoData();
				// An empty nickname is replaced by the QQ name, which is uploaded together with
				// the QQ sex and written into the cached record.
				if (!infoData.nickname.equals("")) {
					userName.setText(infoData.nickname);
				} else {
					UserManager.getInstance().UpUserInfo(handler,
							getUploadData(qqName, sex),
							(BaseFragmentActivity)getActivity());
					userName.setText(qqName);
					getUserInfoData().nickname = qqName;
				}
				// 新浪
				if (!TextUtils.isEmpty(infoData.sina_weibo_token)) {
					UserManager.getInstance().setBind(true);
					UserManager.getInstance().setOldBindState(true);
					CommUtils.getWeiboScreenName(getActivity(),
							infoData.sina_weibo_token, infoData.sina_weibo_id,
							handler, BindSuccessNoShowMessage,
							BindFailedNoShowMessage);
					unBind.setText(getMyResources().getString(R.string.unbind));
					CommUtils.setCacheImageResource(getActivity(),
							bind_imageView, R.drawable.sina_bind);
				} else {
					CommUtils.setCacheImageResource(getActivity(),
							bind_imageView, R.drawable.sina_unbind);
					unBind.setText(getMyResources().getString(R.string.bind));
					woName.setText("");
				}
				// QQ
				if (!TextUtils.isEmpty(infoData.qq_token)) {
					UserManager.getInstance().setBindQQ(true);
					UserManager.getInstance().qqtoken = infoData.qq_token;
					UserManager.getInstance().openid = infoData.qq_id;
					CommUtils.setCacheImageResource(getActivity(),
							bind_imageView_qq, R.drawable.qq_bind);
					CommUtils.setCacheImageResource(getActivity(),
							bind_imageView_weixin, R.drawable.weixin_bind);
				} else {
					CommUtils.setCacheImageResource(getActivity(),
							bind_imageView_qq, R.drawable.qq_unbind);
					CommUtils.setCacheImageResource(getActivity(),
							bind_imageView_weixin, R.drawable.weixin_unbind);
				}

				if (infoData.sex.equals("female")) {
					// 女
					CommUtils.setCacheImageResource(
							SolteTroApplication.mContext, sexIamge,
							R.drawable.comm_0060);
				} else {
					// 男
					CommUtils.setCacheImageResource(
							SolteTroApplication.mContext, sexIamge,
							R.drawable.comm_0058);
				}
				// With no stored photo, the QQ avatar URL is shown, uploaded through
				// DownAndUpFile, and saved into the cached record.
				if (!infoData.photo.equals("")) {
					CommUtils.SetImage(userHeadImage, infoData.photo);
				} else {
					CommUtils.SetImage(userHeadImage, head);
					CommUtils.DownAndUpFile(head,
							(BaseFragmentActivity)getActivity());
					getUserInfoData().photo = head;
				}
				progressText.setText("资料完成度　"
						+ (CommUtils.IntegerObject(infoData.integrity)) + "%");
				// Out-of-range completeness resets the bar to 0 here.
				int integrity = (CommUtils.IntegerObject(infoData.integrity));
				if (integrity >= 0 && integrity <= 100) {
					progress.setProgress(integrity);
				} else {
					progress.setProgress(0);
				}
			} else {// weibo登陆
				// Sina login: a stored token re-fetches the screen name but does not change the
				// Sina icon or button text.
				UserInfoData infoData = getUserInfoData();// 获取UserInfo信息
				if (!infoData.nickname.equals("")) {
					userName.setText(infoData.nickname);
				} else {
					userName.setText("");
				}
				if (!infoData.photo.equals("")) {
					CommUtils.SetImage(userHeadImage, infoData.photo);
				}
				userName1.setText("");

				if (infoData.sex.equals("female")) {
					// 女
					CommUtils.setCacheImageResource(
							SolteTroApplication.mContext, sexIamge,
							R.drawable.comm_0060);
				} else {
					// 男
					CommUtils.setCacheImageResource(
							SolteTroApplication.mContext, sexIamge,
							R.drawable.comm_0058);
				}
				userIntegrationText.setText("积分:" + infoData.available_points);
				// 新浪
				if (!TextUtils.isEmpty(infoData.sina_weibo_token)) {
					UserManager.getInstance().setBind(true);
					UserManager.getInstance().setOldBindState(true);
					CommUtils.getWeiboScreenName(getActivity(),
							infoData.sina_weibo_token, infoData.sina_weibo_id,
							handler, BindSuccessNoShowMessage,
							BindFailedNoShowMessage);
				}
				// A blank rank leaves the level stars as they were.
				if (!TextUtils.isEmpty(infoData.rank.trim())) {
					initLevel(CommUtils.IntegerObject(infoData.rank));
				}
				progressText.setText("资料完成度　"
						+ (CommUtils.IntegerObject(infoData.integrity)) + "%");
				int integrity = (CommUtils.IntegerObject(infoData.integrity));
				if (integrity >= 0 && integrity <= 100) {
					progress.setProgress(integrity);
				} else {
					progress.setProgress(0);
				}
			}
		}
	}

	/**
	 * The QQ SDK gets its login result through this forward; without it, BaseUiListener would
	 * never be called.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Uses the application context, so strings resolve even while the fragment is detached.
	 */
	private Resources getMyResources() {
		return SolteTroApplication.mContext.getResources();
	}

	/** 获取用户昵称，如果UserInfoData中昵称存在就用。否则用bind中的昵称 */
	private String getUser_nick(String bindName) {
		// A stored nickname wins over the one from binding; when it is empty, bindName is used.
		UserInfoData data = getUserInfoData();
		String name = bindName;
		if (!data.nickname.equals("")) {
			name = data.nickname;
		}
		return name;
	}

	/** 获取用户性别 */
	private String getUser_sex(String sex_bind) {
		// A stored sex wins over the one from binding in the same way.
		UserInfoData data = getUserInfoData();
		String sex = sex_bind;
		if (!data.sex.equals("")) {
			sex = data.sex;
		}
		return sex;
	}

	/**
	 * Builds the profile upload from the stored record, filling nickname and sex from the
	 * arguments only where the record has none.
	 */
	private UploadUserInfoData getUploadData(String nick, String sex) {
		UserInfoData data = getUserInfoData();
		UploadUserInfoData upddata = new UploadUserInfoData();
		upddata.unk = getUser_nick(nick);
		upddata.usx = getUser_sex(sex);
		upddata.ubd = data.birthday;
		upddata.uir = data.interest;
		upddata.uit = data.industry;
		upddata.uop = data.occupation;
		return upddata;
	}

	// 使用此数据之前请先判断有没有个人信息 即UserManager.getInstance().isLogin()
	private UserInfoData getUserInfoData() {
		// When no record is loaded, a new empty object is returned, so writes to it, such as the
		// nickname assignments in the handler, are not kept anywhere.
		UserInfoData data;
		if (UserManager.getInstance().getUserInfoData().size() > 0) {
			data = UserManager.getInstance().getUserInfoData().get(0);
		} else {
			data = new UserInfoData();
		}
		return data;
	}

	/**
	 * Darkens the touched image while the finger is down and restores it on release.
	 */
	private class ImageOnTouchListener implements
			android.view.View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ImageView imageView = (ImageView) v;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				imageView.getDrawable().setColorFilter(
						new ColorMatrixColorFilter(BT_SELECTED));
				v.setBackgroundDrawable(v.getBackground());
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				imageView.getDrawable().setColorFilter(
						new ColorMatrixColorFilter(BT_NOT_SELECTED));
				v.setBackgroundDrawable(v.getBackground());
			}
			// Returning false leaves the event to the view's click listener, so the tap still
			// opens Sina binding or the Weibo page.
			return false;
		}
	};

	/**
	 * QQ login callback: a completed login starts the profile fetch; errors and cancels are only
	 * logged.
	 */
	public class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(JSONObject response) {
			doComplete(response);
		}

		/**
		 * Shows the wait dialog, keeps the access token and openid, then asks for the simple user
		 * info, whose result goes to BaseApiListener.
		 */
		protected void doComplete(JSONObject values) {
			((SolteTroMainActivity) getActivity())
					.showWaitDialog("正在登录优听Radio...");
			try {
				qqtoken = values.getString("access_token");
				openid = values.getString("openid");
				mTencent.requestAsync("user/get_simple_userinfo", null,
						"GET",
						new BaseApiListener("get_simple_userinfo", false),
						null);
			} catch (JSONException e) {
				// A response without the token or openid ends the flow with getQQMessageFailed,
				// which dismisses the dialog.
				LogUtils.PST(e);
				Message msg = handler.obtainMessage();
				msg.what = getQQMessageFailed;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onError(UiError e) {
			LogUtils.d("*", "Error");
		}

		@Override
		public void onCancel() {
			LogUtils.d("*", "cancel");
		}
	}

	/**
	 * Receives the QQ simple-user-info result; every failure callback posts getQQMessageFailed, so
	 * the wait dialog is always dismissed.
	 */
	private class BaseApiListener implements IRequestListener {

		private String mScope = "all";
		private Boolean mNeedReAuth = false;

		public BaseApiListener(String scope, boolean needReAuth) {
			mScope = scope;
			mNeedReAuth = needReAuth;
		}

		@Override
		public void onComplete(JSONObject response, Object state) {
			LogUtils.e("*", response.toString());
			doComplete(response, state);
		}

		/**
		 * Profile fields are stored before getQQMessageSuccess is posted, because the handler
		 * saves them to preferences and uses them in the server login.
		 */
		protected void doComplete(JSONObject response, Object state) {
			try {
				// 获取到用户的QQ头像
				head = response.getString("figureurl_qq_2");
				// The figureurl_qq_2 avatar is used, with a fallback to figureurl_qq_1 when it is
				// empty.
				if (TextUtils.isEmpty(head)) {
					head = response.getString("figureurl_qq_1");
				}
				qqName = response.getString("nickname");
				// Only the gender value "男" becomes "male"; any other value becomes "female".
				if (response.getString("gender").equals("男")) {
					sex = "male";
				} else {
					sex = "female";
				}
				Message msg = handler.obtainMessage();
				msg.what = getQQMessageSuccess;
				handler.sendMessage(msg);
			} catch (JSONException e) {
				LogUtils.PST(e);
				Message msg = handler.obtainMessage();
				msg.what = getQQMessageFailed;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onIOException(final IOException e, Object state) {
			Message msg = handler.obtainMessage();
			msg.what = getQQMessageFailed;
			handler.sendMessage(msg);
		}

		@Override
		public void onMalformedURLException(final MalformedURLException e,
				Object state) {
			Message msg = handler.obtainMessage();
			msg.what = getQQMessageFailed;
			handler.sendMessage(msg);
		}

		@Override
		public void onJSONException(final JSONException e, Object state) {
			Message msg = handler.obtainMessage();
			msg.what = getQQMessageFailed;
			handler.sendMessage(msg);
		}

		@Override
		public void onConnectTimeoutException(
				final ConnectTimeoutException e, Object state) {
			Message msg = handler.obtainMessage();
			msg.what = getQQMessageFailed;
			handler.sendMessage(msg);
		}

		@Override
		public void onSocketTimeoutException(final SocketTimeoutException e,
				Object state) {
			Message msg = handler.obtainMessage();
			msg.what = getQQMessageFailed;
			handler.sendMessage(msg);
		}

		@Override
		public void onUnknowException(Exception e, Object state) {
			Message msg = handler.obtainMessage();
			msg.what = getQQMessageFailed;
			handler.sendMessage(msg);
		}

		@Override
		public void onHttpStatusException(HttpStatusException e, Object state) {
			Message msg = handler.obtainMessage();
			msg.what = getQQMessageFailed;
			handler.sendMessage(msg);
		}

		@Override
		public void onNetworkUnavailableException(
				final NetworkUnavailableException e, Object state) {
			Message msg = handler.obtainMessage();
			msg.what = getQQMessageFailed;
			handler.sendMessage(msg);
		}
	}

	// 初始化广播
	private void initReceiver() {
		// The receiver is built only once; each broadcast runs the same refresh as onResume.
		if (mReceiver == null) {
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					ResumeByBroadcast();
				}
			};
		}
	}

	/**
	 * Unregisters the receiver registered in onActivityCreated, which would otherwise leak along
	 * with this fragment.
	 */
	public void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			getActivity().unregisterReceiver(mReceiver);
		}
	}

	/***
	 * 公共更新函数,只刷新程序中的新变化
	 */
	public void ResumeByBroadcast() {

		// Same refresh as onResume, for the ReFresh_Login_State broadcast: it acts on login and
		// bind changes reported by UserManager, takes over a third-party login result once,
		// reloads an edited profile, and always updates the QQ and WeChat icons.
		if (UserManager.getInstance().isLogin()
				&& UserManager.getInstance().isBind()
				&& !UserManager.getInstance().getToken().equals("")) {
			CommUtils.getWeiboScreenName(getActivity(), UserManager
					.getInstance().getToken(), UserManager.getInstance()
					.getuID(), handler, GetSinaName, 0);
		}
		if (UserManager.getInstance().isLogin()) {
			if (UserManager.getInstance().isLoginStateChange()) {
				userMessageLayout.setVisibility(View.VISIBLE);
				userLoginLayout.setVisibility(View.GONE);
				CommUtils.setCacheImageResource(
						SolteTroApplication.mContext, userHeadImage,
						R.drawable.temp);
				userName.setText("");
				sexIamge.setVisibility(View.VISIBLE);
				userIntegrationText.setVisibility(View.GONE);
				levelLayout.setVisibility(View.GONE);
				bingLayout.setVisibility(View.VISIBLE);
				cancelLayout.setVisibility(View.GONE);// 注销
				cancelBtn.setVisibility(View.VISIBLE);
				UserManager.getInstance().setOldLoginState(
						UserManager.getInstance().isLogin());
				// 登录完成 刷新页面
				initUserMassage();
			}
		} else {
			if (UserManager.getInstance().isLoginStateChange()) {
				// 没有登录，显示
				userMessageLayout.setVisibility(View.GONE);
				userLoginLayout.setVisibility(View.VISIBLE);
				CommUtils.setCacheImageResource(
						SolteTroApplication.mContext, userHeadImage,
						R.drawable.temp);
				userName.setText(getMyResources().getString(R.string.nologin));
				sexIamge.setVisibility(View.GONE);
				userIntegrationText.setVisibility(View.GONE);
				levelLayout.setVisibility(View.GONE);
				bingLayout.setVisibility(View.GONE);
				cancelLayout.setVisibility(View.GONE);
				cancelBtn.setVisibility(View.GONE);
				UserManager.getInstance().setOldLoginState(
						UserManager.getInstance().isLogin());
			}
		}
		// 绑定新浪微博
		if (UserManager.getInstance().isBind()) {
			if (UserManager.getInstance().isBindStateChange()) {
				UpToken(0);
			}
		} else {
			if (UserManager.getInstance().isBindStateChange()) {
				CommUtils.setCacheImageResource(getActivity(), bind_imageView,
						R.drawable.sina_unbind);
				unBind.setText(getMyResources().getString(R.string.bind));
				woName.setText("");
				UserManager.getInstance().setOldBindState(
						UserManager.getInstance().isBind());
			}
		}
		if (UserManager.getInstance().isLoginByThird()) {
			UserManager.getInstance().setLoginByThird(false);
			head = UserManager.getInstance().head;
			openid = UserManager.getInstance().openid;
			qqtoken = UserManager.getInstance().qqtoken;
			qqName = UserManager.getInstance().qqName;
			sex = UserManager.getInstance().sex;
			initLoginFinishByThirdLayout();
			initUserMassageByThird();
		}

		if (UserManager.getInstance().isChangeUserInfo()) {
			UserManager.getInstance().getUserInfo(handler,
					(BaseFragmentActivity)getActivity());
			UserManager.getInstance().setChangeUserInfo(false);
		}
		if (UserManager.getInstance().isBindQQ()) {
			CommUtils.setCacheImageResource(getActivity(), bind_imageView_qq,
					R.drawable.qq_bind);
			CommUtils.setCacheImageResource(getActivity(),
					bind_imageView_weixin, R.drawable.weixin_bind);
		} else {
			CommUtils.setCacheImageResource(getActivity(), bind_imageView_qq,
					R.drawable.qq_unbind);
			CommUtils.setCacheImageResource(getActivity(),
					bind_imageView_weixin, R.drawable.weixin_unbind);
		}
	}

}
