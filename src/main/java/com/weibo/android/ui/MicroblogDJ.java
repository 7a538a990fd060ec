/*
 * Shows the microblog timeline of one station, programme or host, passed in as a User, and lets a
 * logged-in listener praise it, follow it or send it a message through a Sina Weibo account.
 * onCreate reads the User, builds the views, loads the first page into the static weiboListItem
 * and, when logged in, starts an automatic token check. Network results come back as Messages to
 * several Handlers. Each Handler updates the shared list, the praise and follow flags or the
 * header views. Actions that need an authorized account store their kind in weiboAction first, and
 * checkTokenNotify, getTokenHandler or AuthDialogListener reads it later to decide what to run
 * once a token is confirmed.
 */
package com.weibo.android.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.pad.R;
import cn.soltetro.pad.lib.SolteTroApplication;
import cn.soltetro.pad.lib.BaseSecondFragmentActivity;
import cn.soltetro.pad.lib.PullToRefreshListView;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.UserManager;

import com.weibo.android.api.CurrentIDS;
import com.weibo.android.api.StatusesAPI;
import com.weibo.android.model.Status;
import com.weibo.android.model.StatusAdapter;
import com.weibo.android.model.User;
import com.weibo.net.AccessToken;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.DialogError;
import com.weibo.net.MyRequestListener;
import com.weibo.net.Oauth2AccessTokenHeader;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboUtils;
import com.weibo.org.json.JSONArray;
import com.weibo.org.json.JSONException;
import com.weibo.org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class MicroblogDJ extends BaseSecondFragmentActivity implements AsyncWeiboRunner.RequestListener {
	private static final String AD_LOC_ID = "86008";
	public final static String S_ID = "ID";
	private final int unBindSuccess = 100;
	private final int unBindFailed = 101;
	private static final int CANCEL_DIALOG = 0x000a;

	private ImageButton BackButton;
	private ImageButton unbind;
	private ImageButton SendButton;
	/**
	 * The timeline rows live in a static list that every instance shares, so onCreate clears it.
	 * The adapter is given this same list object, and the detail screen is opened with only an
	 * index into it.
	 */
	public static ArrayList<Status> weiboListItem = new ArrayList<Status>();
	private StatusAdapter adapter;
	private StatusesAPI statusApi;
	private User user;
	private ImageView djHeader;
	private String DJID = "";
	private TextView tv_msg;
	private LinearLayout loading;

	/**
	 * Number of statuses asked for on each page request, by both the first load and load-more.
	 */
	private int wbNumber = 10;
	/**
	 * Index into weiboListItem of the last tapped row, sent to the detail screen as "MBITEM".
	 */
	private int pClick=0;

	private LinearLayout headerTotal;
	private LinearLayout praise_layout;
	private LinearLayout attention_layout;

	private RelativeLayout LayoutProgressBar = null;

	private TextView tv_praise_status;
	private TextView tv_attention_status;
	private TextView tv_total_praise_num;
	private TextView tv_total_attention_num;
	private TextView tv_radio_name;
	private TextView tv_program_name;
	private TextView title;
	private LinearLayout footer;
	/**
	 * Praise state as the click handler reads it: "-1" means unknown or a request is still
	 * pending, so clicks are ignored; "0" means the user may praise; any other value means already
	 * praised. It stays "-1" until raiseHandler parses a server reply, which onResume triggers
	 * with SendRaise2Server(0).
	 */
	private String praise_status_flag="-1";
	/**
	 * True once the account is known to follow this user, either from the friendship lookup or
	 * after a successful follow; while true, attention_layout clicks do nothing.
	 */
	private boolean attention_status_flag=false;

	/**
	 * Not null after onCreate, because GetmRaiseNum returns an empty record when nothing matches.
	 * raiseHandler writes the server's praise_count into it.
	 */
	private CurrentIDS ids_DJ; //按照每节目来统计
	/**
	 * Set while a load-more request is in flight so repeated footer taps send only one request;
	 * RefreshComplete clears it.
	 */
	private boolean lock = false;
	private Button talk_to_ta;
	
	private ImageView isattentionImage;     //横屏未关注图片
	private ImageView ispraiseImage;    //横屏未点赞图片

	private PullToRefreshListView listview;
	private final int BindSuccessNoShowMessage = 100;

	/**
	 * Assigned only in AuthView, and read by upHandler, which runs only after AuthView's
	 * authorization dialog has completed and UpToken has answered.
	 */
	private Weibo weibo;
	private RelativeLayout DjLayout;
	
	/** 微博主题列表 */ 
	private static final int WEIBO_ID_TIMELINE = 2;
	/** 点赞结果 */
	private static final int WEIBO_ID_RAISE = 9;

	/**
	 * Handles the screen-name lookup started from onResume and from the login broadcast. Messages
	 * that arrive after the activity has started finishing are dropped.
	 */
	public Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case BindSuccessNoShowMessage:
				Bundle bundle = msg.getData();
				if (bundle != null) {
					String weiboName = bundle.getString("screen_name");
					// The name is replaced at most once. Setting fromDJ to 1 also stops onResume
					// and the receiver from asking for it again.
					if (user.isFromDJ() == 0) {
						// 设置电台名字
						user.setName(weiboName);
						// 更新了一次就不更新了
						user.setFromDJ(1);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Needs user to be set already, because it reads the uid into DJID and fills the title and
	 * header from it, so onCreate calls it only after reading the intent extra.
	 */
	private void InitView() {
		BackButton = (ImageButton) findViewById(R.id.BtnBack);
		SendButton = (ImageButton) findViewById(R.id.BtnSend);
		unbind = (ImageButton) findViewById(R.id.unbind);
		// The unbind button appears only in personal-weibo mode (personalWeibo == 1), and only
		// when the account is bound but the user did not log in through Sina itself.
		if (Values.personalWeibo == 1) {
			if (UserManager.getInstance().isBind()
					&& !UserManager.getInstance().isSinaLogin()) {
				unbind.setVisibility(View.VISIBLE);
			} else {
				unbind.setVisibility(View.GONE);
			}
		} else {
			unbind.setVisibility(View.GONE);
		}

		// The adapter holds the static list itself, so later changes to weiboListItem appear after
		// notifyDataSetChanged in RefreshComplete.
		adapter = new StatusAdapter(this);
		LayoutProgressBar = (RelativeLayout) findViewById(R.id.RelativeLayoutForProgressBar);
		listview = (PullToRefreshListView) findViewById(R.id.weibo_list_view);
		// 刷新标记
		adapter.setItems(weiboListItem);
		// 添加更多的标记
		footer = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.foot, null);
		tv_msg = (TextView) footer.findViewById(R.id.tv_msg);
		loading = (LinearLayout) footer.findViewById(R.id.loading);
		listview.addFooterView(footer);
		tv_msg.setVisibility(View.GONE);

		// 新版加内容
		if (SolteTroApplication.getScreenOrientation()) {
			// When getScreenOrientation() is true, the header widgets come from a separately
			// inflated layout that becomes a list header. Otherwise the same widget fields are
			// bound to views inside the activity layout.
			headerTotal = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.weibo_dj_header_main_sub, null);
			djHeader = (ImageView) headerTotal.findViewById(R.id.dj_header); // 现场直播电台头容器
			talk_to_ta = (Button) headerTotal.findViewById(R.id.talk_to_ta); // 跟他聊天按钮
			praise_layout = (LinearLayout) headerTotal
					.findViewById(R.id.praise_layout); // 赞的布局容器
			attention_layout = (LinearLayout) headerTotal
					.findViewById(R.id.attention_layout); // 关注的布局容器
			tv_praise_status = (TextView) headerTotal
					.findViewById(R.id.tv_praise_staus); // 赞的前面的文字信息
			tv_attention_status = (TextView) headerTotal
					.findViewById(R.id.tv_attention_status); // 关注的前面的文字信息
			tv_total_praise_num = (TextView) headerTotal
					.findViewById(R.id.tv_praise_total_num); // 赞的总数
			tv_total_praise_num.setText("");
			tv_total_attention_num = (TextView) headerTotal
					.findViewById(R.id.tv_attention_total_num); // 关注的总数
			tv_total_attention_num.setText("");
			tv_radio_name = (TextView) headerTotal
					.findViewById(R.id.tv_radio_name); // 电台名字控件
			tv_program_name = (TextView) headerTotal
					.findViewById(R.id.tv_program_name); // 节目名字
			listview.setHeaderDividersEnabled(false);
			// The header is attached only in DJ mode (personalWeibo == 0); in personal mode the
			// header widgets are still bound but never shown.
			if (Values.personalWeibo == 0) {
				listview.addHeaderView(headerTotal);
			}
		} else {
			DjLayout = (RelativeLayout) findViewById(R.id.DjLayout);// 现场直播-电台header
			ispraiseImage = (ImageView) findViewById(R.id.ispraiseImage);// 是否赞的图标
			isattentionImage = (ImageView) findViewById(R.id.isattentionImage);// 是否关注的图标   
			djHeader = (ImageView) findViewById(R.id.dj_header); // 现场直播电台头容器
			talk_to_ta = (Button) findViewById(R.id.talk_to_ta); // 跟他聊天按钮
			praise_layout = (LinearLayout) findViewById(R.id.praise_layout); // 赞的布局容器
			attention_layout = (LinearLayout) findViewById(R.id.attention_layout); // 关注的布局容器
			tv_praise_status = (TextView) findViewById(R.id.tv_praise_staus); // 赞的前面的文字信息
			tv_attention_status = (TextView) findViewById(R.id.tv_attention_status); // 关注的前面的文字信息
			tv_total_praise_num = (TextView) findViewById(R.id.tv_praise_total_num); // 赞的总数
			tv_total_praise_num.setText("");
			tv_total_attention_num = (TextView) findViewById(R.id.tv_attention_total_num); // 关注的总数
			tv_total_attention_num.setText("");
			tv_radio_name = (TextView) findViewById(R.id.tv_radio_name); // 电台名字控件
			tv_program_name = (TextView) findViewById(R.id.tv_program_name); // 节目名字
			// In the other branch, the header block in the activity layout is hidden instead, for
			// any mode other than 0.
			if(Values.personalWeibo != 0)
				DjLayout.setVisibility(View.GONE);
		}
		listview.setAdapter(adapter);
		statusApi = new StatusesAPI(null);
		// DJID is the uid used by every timeline request, so InitMicroBlog must not run before
		// this line.
		DJID = user.getUid();
		LogUtils.DebugLog("weibo current click dj:" + DJID);
		ProgressBarGone();

		LogUtils.DebugLog("当前节目：" + user.getCurrentProgramme());
		tv_radio_name.setText(user.getCurrentProgramme()); // 电台节目
		// 头像
		CommUtils.SetImage(djHeader, user.getAvatar_large(), 2);

		LogUtils.DebugLog("当前节目DJ：" + user.getName());
		tv_program_name.setText(user.getName()); // 标题显示当前工作的节目名

		title = (TextView) findViewById(R.id.title); // 标题显示DJ名
		title.setText(user.getName());
		
		listview.setOnTouchListener(this);
		

	}

	/**
	 * Requests the newest wbNumber statuses without an access token and sends the reply to
	 * djHandler. Because addBlogData2Array skips statuses already in the list, a pull-to-refresh
	 * merges new posts instead of replacing the list.
	 */
	private void InitMicroBlog() {
		statusApi.userTimeline_withoutaccesstoken(Values.SINA_CONSUMER_KEY,
				DJID, "0", "0", wbNumber, 1, 0, 0, 0, djHandler);
	}

	// 监听设置部分
	private void ButtonListener() {
		// Only swaps the pressed and unpressed background of the back and send buttons. The other
		// cases have no effect.
		View.OnTouchListener listener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (v.getId()) {
				case R.id.BtnBack:
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						CommUtils.setViewBackgroundResource(v,
								R.drawable.comm_pressed);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						CommUtils.setViewBackgroundResource(v,
								R.drawable.comm_unpressed);
					}
					break;

				case R.id.praise_layout:
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
					}
					break;
				case R.id.attention_layout:
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
					}
					break;
				case R.id.talk_to_ta:
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
					}
					break;
				case R.id.BtnSend:
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						CommUtils.setViewBackgroundResource(v,
								R.drawable.comm_pressed);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						CommUtils.setViewBackgroundResource(v,
								R.drawable.comm_unpressed);
					}

					break;
				default:
					break;
				}
				// Returning false leaves the touch event unconsumed, so the click listeners on the
				// same views still fire.
				return false;
			}
		};
		// 赞、关注、微聊响应事件
		View.OnClickListener click_listener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.praise_layout:// 赞响应
					if (!UserManager.getInstance().isLogin()) {
						CommUtils.LoginDialog(MicroblogDJ.this,
								getString(R.string.send_blog_no_login));
						break;
					}
					// A "-1" state means the praise state is still unknown or a praise is already
					// being sent, so the tap is ignored.
					if (praise_status_flag.equals("-1")) {
						break;
					} else if (praise_status_flag.equals("0")) {// 能点赞
						// The flag is set to "-1" before the requests go out, which blocks a
						// second praise until raiseHandler sets it again.
						praise_status_flag="-1";
						SendRaise2Server(1);//赞一下服务器端
						Raidse2WeiBo();//赞一下微博
					} else {
						LogUtils.ShowToast(
								getApplicationContext(),
								R.string.repeat_praise_info,1);
					}
					break;
				case R.id.attention_layout:// 关注响应
					// Following is started only when the account is not already known to follow;
					// the tap then goes through the token check with the follow action.
					if (!attention_status_flag) {
						bindWeibo(BindWeiboAttention);
					}
					break;
				case R.id.talk_to_ta:// 微聊响应
					 bindWeibo(BindWeiboSendMsg);
					break;
				default:
					break;
				}
			}
		};

		talk_to_ta.setOnTouchListener(listener);
		praise_layout.setOnClickListener(click_listener);
		attention_layout.setOnClickListener(click_listener);
		talk_to_ta.setOnClickListener(click_listener);

		BackButton.setOnTouchListener(listener);
		// Hides the progress bar before finishing, which also unlocks the send button.
		BackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ProgressBarGone();
				ActivityUtils.finishActivity(MicroblogDJ.this);

			}
		});

		SendButton.setOnTouchListener(listener);
		SendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Sending a message goes through the same login and token check as the talk
				// button; the share screen opens only after the token is confirmed.
				bindWeibo(BindWeiboSendMsg);
			}
		});

		unbind.setOnTouchListener(listener);
		unbind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(MicroblogDJ.this)
						.setTitle(getMyResources().getString(R.string.prompt))
						.setMessage(
								getMyResources()
										.getString(R.string.isunbind))
						.setPositiveButton(
								getMyResources().getString(R.string.yes),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// The result arrives in unBindHandler as unBindSuccess or
										// unBindFailed.
										CommUtils.unBindWeiBo("sina", unBindHandler, unBindSuccess, unBindFailed);
									}
								})
						.setNegativeButton(
								getMyResources().getString(R.string.no),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();

			}
		});
		listview.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull-to-refresh reloads the first page through djHandler.
				InitMicroBlog();
			}
		});
		// 列表点击响应事件
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Header and footer rows are skipped, and header rows are subtracted to get the list
				// index. For example, with one header row, position 3 maps to weiboListItem index 2.
				int i = arg2 - listview.getHeaderViewsCount();
				if (i >= 0 && i < weiboListItem.size()) {
					pClick = i;
					Intent intent = new Intent(MicroblogDJ.this,MicroblogDetails.class);
					// Only the list index and the source tag are passed, not the Status itself.
					intent.putExtra("MBITEM", pClick);
					intent.putExtra("FROM", "DJWB");
					intent.putExtra("token", UserManager.getInstance().getToken());
					startActivity(intent);
				}
			}
		});
		tv_msg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The footer text is hidden and the spinner shown until RefreshComplete swaps them
				// back.
				if (!lock) {
					lock = true;
					tv_msg.setVisibility(View.GONE);
					loading.setVisibility(View.VISIBLE);
					// Same request as InitMicroBlog, except that the fourth argument is the id of
					// the last row instead of "0", with moreHandler receiving the reply.
					statusApi.userTimeline_withoutaccesstoken(Values.SINA_CONSUMER_KEY,
							DJID, "0", getDJMaxID(), wbNumber, 1, 0, 0, 0, moreHandler);
				}
			}
		});
	}

	/**
	 * 获取最小id
	 * 
	 * @return
	 */
	private String getDJMaxID() {
		// Returns the id of the last row, which after RefreshComplete's sort is the oldest post,
		// or "0" when the list is empty.
		return weiboListItem.size() > 0 ? weiboListItem
				.get(weiboListItem.size() - 1).getId() : "0";
	}

	/**
	 * Parses the "statuses" array of a timeline reply and appends each status that parses and is
	 * not already in the list. For example, if 10 statuses come back and 3 are already shown, 7
	 * are added. If none are added, a "no more" toast is shown. A JSONException stops the loop,
	 * but rows already added stay.
	 */
	private void addBlogData2Array(String data) {
		try {
			int oldSize = weiboListItem.size();
			JSONArray array = (new JSONObject(data)).getJSONArray("statuses");
			int len = array.length();
			for (int i = 0; i < len; i++) {
				Status status = new Status(this);
				int ret = status.parseWeiboStatus(array.getJSONObject(i));
				if (ret >= 0) {
					try {
						if (array.getJSONObject(i).has("retweeted_status")) {
							JSONObject retweetedJson = array.getJSONObject(i)
									.getJSONObject("retweeted_status");
							Status retweeted = new Status(this);
							// A status whose retweet fails to parse is dropped entirely. An
							// exception while reading the retweet is only logged, and the status
							// is kept without it.
							if (retweeted.parseWeiboStatus(retweetedJson) < 0) {
								continue;
							}
							status.setRetweeted_status(retweeted);
						}
					} catch (Exception ex) {
						LogUtils.PST(ex);
					}
					// Duplicate detection is left to WeiboUtils.isExist, so refreshes and
					// overlapping pages don't double rows.
					if (!WeiboUtils.isExist(weiboListItem, status)) {
						weiboListItem.add(status);
					}
				}
			}
			// Compared with the size before parsing, so this covers both an empty reply and a
			// reply made only of duplicates.
			if (oldSize == weiboListItem.size()) {
				LogUtils.ShowToast(getApplicationContext(), getString(R.string.no_more),1);
			}
		} catch (JSONException e) {
			LogUtils.PST(e);
		}
	}

	/**
	 * On success the stored binding, token and uid are cleared and the screen is closed; on
	 * failure only the wait dialog is hidden.
	 */
	public Handler unBindHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case unBindSuccess:
				CommUtils.showToast(MicroblogDJ.this,"解绑成功");
				hideWaitDialog();
				UserManager.getInstance().setBind(false);
				UserManager.getInstance().setToken("");
				UserManager.getInstance().setuID("");
				finish();
				break;
			case unBindFailed:
				CommUtils.showToast(MicroblogDJ.this,"解绑失败,请重试");
				hideWaitDialog();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 按用户ID和赞的类型查找对应的赞数记录
	 */
	private CurrentIDS GetmRaiseNum(String userid, String queryName) {
		// Linear scan of Values.ids.currentIDS for the entry whose Name equals queryName and whose
		// ID equals userid. The first match is returned.
		if (Values.ids != null && !TextUtils.isEmpty(userid)) {
			for (int i = 0; i < Values.ids.currentIDS.size(); i++) {
				if (Values.ids.currentIDS.get(i).Name.equals(queryName)&& userid.equals(Values.ids.currentIDS.get(i).ID)) {
					return Values.ids.currentIDS.get(i);
				}
			}
		}
		// With no ids loaded, an empty uid or no match, a fresh empty record is returned instead
		// of null.
		return new CurrentIDS();
	}

	/**
	 * Handles the reply to both the praise request (mRaiseCount 1) and the status query
	 * (mRaiseCount 0). It sets praise_status_flag, the praised look and the total count, and
	 * always ends by hiding the progress bar.
	 */
	public Handler raiseHandler = new Handler() {// 点赞

				public void handleMessage(Message msg) {
					LogUtils.DebugLog("用户get: " + msg.what + " msg.arg1: " + msg.arg1 + "msg.getData(): " + msg.getData());
					switch (msg.what) {
					case WEIBO_ID_RAISE:// 处理点击赞的后事
						// A praise that fails allows praising again. A reply that parses sets the flag
						// from the server below.
						if (mRaiseCount == 1) {
							praise_status_flag = "0";
						}
						if (msg.arg1 >= 0) {
							JSONObject jsonObj;
							try {
								jsonObj = new JSONObject(msg.getData().getString("praise"));
								if (jsonObj.has("errcode")) {
									LogUtils.DebugLog("jsonObj.getString(errcode) = " + jsonObj.getString("errcode"));
									// Any errcode other than "100000" stops handling without
									// touching the praise views. The flag keeps the value set
									// above ("0" after a praise attempt, otherwise unchanged).
									if(!jsonObj.getString("errcode").equals("100000")){
										CancelDialog();
										break;
									}
								}
								JSONArray array = jsonObj.getJSONArray("result");
								LogUtils.DebugLog("raiseHandler = "+ msg.getData());
								// Only the first element of "result" is read; an empty array
								// throws and is handled by the catch.
								JSONObject jsonObjRadio = array.getJSONObject(0);
								praise_status_flag = jsonObjRadio.getString("my_praise");
								LogUtils.DebugLog("raiseHandler praise_status_flag: "+ praise_status_flag);
								if (tv_total_praise_num != null) {
									// After a praise the praised look is shown whatever the server
									// returns for my_praise. After a status query it is shown only
									// when my_praise is not "0".
									if (mRaiseCount == 1 || !praise_status_flag.equals("0")) {
										if (SolteTroApplication.getScreenOrientation()){
											CommUtils.setViewBackgroundResource(praise_layout,R.drawable.weibo_praise_status_yes_bg);
											tv_praise_status.setText(R.string.praised);
										}else{
											CommUtils.setCacheImageResource(MicroblogDJ.this, ispraiseImage, R.drawable.heart_normal);
											tv_praise_status.setText(R.string.praised);
										}
									}
									// The total is stored in ids_DJ as well as shown, so the
									// record looked up in onCreate follows the latest count.
									ids_DJ.Praise_count = jsonObjRadio.getString("praise_count");
									LogUtils.DebugLog("praise_count = "+ jsonObjRadio.getString("praise_count"));
									tv_total_praise_num.setText(ids_DJ.Praise_count+ " "+ getResources().getString(R.string.have_praised));
								}
							} catch (JSONException e) {
								LogUtils.PST(e);
								CancelDialog();
								break;
							}
						}
						CancelDialog();
						break;
					default:
						break;
					}
				}
			};
	
	/**
	 * 1 for a real praise, 0 for a status query. raiseHandler reads it to tell the two replies
	 * apart, so it is set before the request is sent.
	 */
	private int mRaiseCount = 0;//赞的次数
	/**
	 * Builds the appraiseRadio request and sends it to raiseHandler. The owner id, praise type and
	 * count are URL-encoded and joined with the common parameters, and the whole string is
	 * encrypted. Only "action" and "format" stay in plain text around it.
	 */
	private void SendRaise2Server(int raiseCount) {//处理点击赞的事件
		mRaiseCount = raiseCount;
		String para1 = CommUtils.GetCommonParameter();
		String raiseType = "";
		// The type is taken by substring in this order, so a raise type containing both "dj" and
		// "program" is sent as "program". A type matching none of the three is sent as an empty
		// string.
		if (user.getRaiseType().indexOf("program") >= 0) {
			raiseType = "program";
		} else if (user.getRaiseType().indexOf("dj") >= 0) {
			raiseType = "dj";
		} else if (user.getRaiseType().indexOf("radio") >= 0) {
			raiseType = "radio";
		}
		LogUtils.DebugLog("用户getUid: " + user.getUid());
		LogUtils.DebugLog("用户getOwnerID(): " + user.getOwnerID());
		String paraRaise = "ari=" + CommUtils.ToEncoder(user.getOwnerID()) + "&aro="+ CommUtils.ToEncoder(raiseType) + "&arv="+ CommUtils.ToEncoder(Integer.toString(raiseCount)) + "&" + para1;
		paraRaise = CommUtils.GetEncryptPara(paraRaise);
		paraRaise = "action=appraiseRadio&" + paraRaise + "&format=json";
		LogUtils.DebugLog("paraRaise = " + paraRaise);
		statusApi.appRaiseRadio(paraRaise, raiseHandler);
	}
	
	/**
	 * 处理DJ微博列表数据
	 */
	public Handler djHandler = new Handler() {
		// Reply to the first-page or pull-to-refresh request. Success and failure both end in
		// RefreshComplete, so the pull-to-refresh header and the footer always reset.
		public void handleMessage(Message msg) {
			LogUtils.DebugLog("DJ weibo handleMessage msg.what: " + msg.what
					+ " msg.arg1: " + msg.arg1);
			switch (msg.what) {
			case WEIBO_ID_TIMELINE:
				// arg1 below zero means the request failed, and a failure toast is shown.
				if (msg.arg1 >= 0) {
					addBlogData2Array(msg.getData().getString("weibodata"));
					RefreshComplete();
				} else {
					LogUtils.ShowToast(MicroblogDJ.this,
							getString(R.string.get_weibo_data_faild), 1);
					RefreshComplete();
				}
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Reply to a load-more request from the footer; a successful page is merged and sorted like
	 * the first one.
	 */
	public Handler moreHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WEIBO_ID_TIMELINE:
				if (msg.arg1 >= 0) {
					addBlogData2Array(msg.getData().getString("weibodata"));
					RefreshComplete();
				} else {
					LogUtils.ShowToast(MicroblogDJ.this,
							getString(R.string.get_weibo_data_faild), 1);
				}
				break;
			}
		}
	};
	/**
	 * 检查登录和微博授权后执行对应操作
	 */
	public void bindWeibo(int action) {
		
		// Entry point for every action that needs a Sina token. A logged-out user gets the login
		// dialog. Otherwise the action is stored and the token is either fetched from the app
		// server (reply in getTokenHandler case 4) or, if one is already stored, checked directly.
		if (!UserManager.getInstance().isLogin()) {
			CommUtils.LoginDialog(this,getString(R.string.send_blog_no_login));
		} else {
			ProgressBarVisibility();
			// Stored before any request is sent, because the replies are handled later by
			// checkTokenNotify, getTokenHandler and AuthDialogListener, which read this field to
			// choose what to do.
			weiboAction = action;
			if (UserManager.getInstance().getToken().length() <= 0) {// 过去没有token
				String para1 = CommUtils.GetCommonParameter();
				StatusesAPI statusApi = new StatusesAPI(null);
				String paraRealToken = CommUtils.GetEncryptPara(para1);
				paraRealToken = "action=getUserWeiboAccessToken&"
						+ paraRealToken + "&format=json";
				LogUtils.DebugLog("get paraRealToken =" + paraRealToken);
				statusApi.userWeiboAccessToken(paraRealToken, getTokenHandler);
			} else {// 已经授权过
				ProgressBarGone();
				// With a stored token the progress bar is hidden at once, and CheckToken reports
				// to getTokenHandler.
				vaildToken();
			}
		}
	}

	/**
	 * Last action passed to bindWeibo: one of the BindWeibo constants below.
	 */
	private int weiboAction;

	private final static int BindWeiboSendMsg = 2;// 发微聊消息
	private final static int BindWeiboAutoGetToken = 3;// 自动获取
	private final static int BindWeiboAttention = 4;// 点击关注
	private final static int BindWeiboRaise = 5;// 点击赞

	/* 微博授权结果处理函数 */
	public Handler getTokenHandler = new Handler() {
		// Central handler for the token check, follow, friendship and profile replies. Replies
		// that arrive after the activity has started finishing are dropped.
		public void handleMessage(Message msg) {
			LogUtils.DebugLog("token msg.arg1=" + msg.arg1);
			if(isFinish()){
				LogUtils.DebugLog("DJWB getTokenHandler isFinished");
				return;
			}
			switch (msg.what) {
			// Reply to friendships_create: with arg1 1 the follow succeeded, the followed look is
			// shown and the profile is reloaded to refresh the follower count.
			case 1001:
				if (msg.arg1 == 1) {
					if (SolteTroApplication.getScreenOrientation()){
						CommUtils.setViewBackgroundResource(attention_layout,R.drawable.weibo_attention_status_yes_bg);
						tv_attention_status.setText(R.string.attented);
					}else{
						CommUtils.setCacheImageResource(MicroblogDJ.this, isattentionImage, R.drawable.eye_down);
						tv_attention_status.setText(R.string.attented);
					}
					attention_status_flag=true;
					WeiboUtils wu1 = new WeiboUtils(MicroblogDJ.this);
					wu1.user_show(user.getUid(), getTokenHandler);
				} else if (msg.arg1 == 0) {// 微博授权异常
				}
				CancelDialog();
				break;
			// Result of CheckToken: only arg1 101 counts as a valid token. Anything else leads
			// checkTokenNotify to authorization or silence.
			case 10001:
				if (msg.arg1 == 101) {
					checkTokenNotify(true);
				} else {
					checkTokenNotify(false);
				}
				break;
			// Profile reply from user_show. The followers_count field updates the fan total; a
			// parse failure leaves the old count in the text.
			case 1003:// 获取weiboUserShow的值
				if (msg.arg1 == 1) {
					LogUtils.DebugLog(msg.getData().toString());
					try {
						JSONObject userJson = new JSONObject(msg.getData().getString("data"));
						user.setFollowersCount(CommUtils.convert2int(userJson.getString("followers_count")));
					} catch (JSONException e) {
						LogUtils.PST(e);
					}
					tv_total_attention_num.setText(user.getFollowersCount()+ " "+ getResources().getString(R.string.fans));// 总粉丝数
				} else if (msg.arg1 == 0) {// 微博授权异常
				}
				CancelDialog();
				break;

			// Friendship lookup from showBlog during the automatic check. The "following" value of
			// "source" sets attention_status_flag and the matching look. The profile is then
			// requested even if parsing failed.
			case 6:
				try {
					JSONObject friendship = new JSONObject(msg.getData().getString("show"));
					LogUtils.DebugLog("msg.getData().getString() "	+ msg.getData().getString("show"));
					JSONObject source = new JSONObject(friendship.getString("source"));
					LogUtils.DebugLog("source.getString().toLowerCase()="					+ source.getString("following").toLowerCase());
					attention_status_flag =	Boolean.parseBoolean(source.getString("following").toLowerCase());
					LogUtils.DebugLog("attention_status_flag " + attention_status_flag);
					if (attention_status_flag) {
						if (SolteTroApplication.getScreenOrientation()){
							CommUtils.setViewBackgroundResource(attention_layout,R.drawable.weibo_attention_status_yes_bg);
							tv_attention_status.setText(R.string.attented);
						}else{
							CommUtils.setCacheImageResource(MicroblogDJ.this, isattentionImage, R.drawable.eye_down);
							tv_attention_status.setText(R.string.attented);
						}
					} else {
						if (SolteTroApplication.getScreenOrientation()){
							CommUtils.setViewBackgroundResource(attention_layout,R.drawable.weibo_attention_status_no_bg);
							tv_attention_status.setText(R.string.not_attented);
						}else{
							CommUtils.setCacheImageResource(MicroblogDJ.this, isattentionImage, R.drawable.eye_normal);
							tv_attention_status.setText(R.string.not_attented);
						}
					}
				} catch (JSONException e) {
					LogUtils.PST(e);
				}
				WeiboUtils wu = new WeiboUtils(MicroblogDJ.this);
				wu.user_show(user.getUid(), getTokenHandler);
				break;
			// Reply to the token request from bindWeibo. If the token can't be read, manual
			// authorization opens, except for the automatic check at startup; otherwise the token
			// is checked.
			case 4: // 获取自己的weibotoken值
				if (GetToken.GetTokenInfo(msg) < 0) {// 自动获取失败的话：
					if (weiboAction != BindWeiboAutoGetToken) {
						AuthView();
					}
					CancelDialog();
				} else {
					vaildToken();
				}
				break;

			default:
				break;
			}
		}
	};

	
	/**
	 * 此功能为打开微薄
	 */
	public Handler openWeiboWithTokenHandler = new Handler() {// 根据授权后，点击不同项目反映
		// Runs on the thread that built the activity, so CancelDialog can be used from request
		// callbacks. After authorization only the send-message action opens a screen here; other
		// actions fall to default.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BindWeiboSendMsg:
				CancelDialog();
				Utility.share2weibo(MicroblogDJ.this, Utility.GetDJName(),
						null, null, 1, getString(R.string.send_microblog));
				break;
			case CANCEL_DIALOG:
				ProgressBarGone();
				break;
			default:
				break;

			}
		}
	};

	/**
	 * 校验微博token
	 * */
	private void vaildToken() {
		// CheckToken runs as a thread and reports to getTokenHandler with code 10001.
		CheckToken ct = new CheckToken(this, getTokenHandler);
		ct.start();
	}

	boolean isFinish(){
		return super.isFinishing();
	}
	
	/**
	 * 停止加载转圈
	 */
	private void CancelDialog() {
		// Posts instead of calling ProgressBarGone directly, so the progress bar is hidden on the
		// handler's thread even when this is called from a listener callback.
		Message msg = new Message();
		msg.what = CANCEL_DIALOG;
		openWeiboWithTokenHandler.sendMessage(msg);
	}

	/**
	 * Locks the send button while a request is running, so a second tap does not start another
	 * one.
	 */
	private void ProgressBarVisibility() {
		LayoutProgressBar.setVisibility(View.VISIBLE);
		Utility.lock(SendButton);
	}

	private void ProgressBarGone() {
		LayoutProgressBar.setVisibility(View.GONE);
		Utility.unlock(SendButton);

	}

	/**
	 * Sorts newest first by creation time, then re-enables the "load more" footer. Posts with equal
	 * times compare as equal.
	 */
	private void RefreshComplete() {
		 // Sorts newest first. For example, with u1 created at time 100 and u2 at 200, compare
		 // returns 200 compared with 100, a positive value, so u2 goes first.
		 Collections.sort(weiboListItem, new Comparator<Status>() {  
		  
	            public int compare(Status u1, Status u2) {  
	                return Long.valueOf(new Date(u2.getCreatedAt()).getTime()).compareTo(  
	                        new Date(u1.getCreatedAt()).getTime());  
	            }  
	          
	        });
		// The footer is restored and the lock cleared here, which is what allows the next
		// load-more tap.
		adapter.notifyDataSetChanged();
		listview.onRefreshComplete();
		loading.setVisibility(View.GONE);
		tv_msg.setVisibility(View.VISIBLE);
		lock = false;
	}

	public Handler upHandler = new Handler() {
		// Reply to UpToken. With code 4 and arg1 0 the account is marked bound, the ids in
		// sina_friend_ids are followed and a first post with a picture is sent through the Weibo
		// instance set in AuthView.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:// 绑定微博
				if (msg.arg1 == 0) {
					CommUtils.showToast(MicroblogDJ.this,"绑定成功");
					// !!!设置为已经绑定
					UserManager.getInstance().setBind(true);
					// 加关注
					Bundle bundle = msg.getData();
					if (bundle != null) {
						String sina_friend_ids = bundle.getString("sina_friend_ids");
						WeiboUtils wu = new WeiboUtils(MicroblogDJ.this);
						wu.friendships_create(sina_friend_ids, this);
						String first_weibo_text = bundle.getString("first_weibo_text");
						String first_weibo_pic = bundle.getString("first_weibo_pic");
						try {
							CommUtils.DownImageFileToWeibo(weibo,Weibo.getAppKey(), first_weibo_text,first_weibo_pic, new MyRequestListener());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					CommUtils.showToast(MicroblogDJ.this,"绑定失败");
				}
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Uploads the freshly authorized token, its expiry and the Sina uid to the app server in the
	 * same encrypted form as the other requests. The reply goes to upHandler.
	 */
	private void UpToken() {
		String para1 = CommUtils.GetCommonParameter();
		StatusesAPI statusApi = new StatusesAPI(null);
		String paraUpToken = "wpf=sina&ats="
				+ CommUtils.ToEncoder(UserManager.getInstance().getToken())
				+ "&eid="
				+ CommUtils.ToEncoder(UserManager.getInstance()
						.getExpires_in()) + "&uid="
				+ CommUtils.ToEncoder(UserManager.getInstance().getuID()) + "&"
				+ para1;
		String paraRealToken = CommUtils.GetEncryptPara(paraUpToken);
		paraRealToken = "action=upUserWeiboAccessToken&" + paraRealToken
				+ "&format=json";
		LogUtils.DebugLog("up paraRealToken =" + paraRealToken);
		statusApi.userWeiboAccessToken(paraRealToken, upHandler);
	}

	/**
	 * Builds the praise post from the topic, the default text with #1 replaced by the app's weibo
	 * name and #2 by the user's name, and the source suffix. It posts it with getTokenHandler as
	 * the reply handler.
	 */
	private void RaiseMicroBlog() {// 赞
		StringBuffer content = new StringBuffer();

		content.append(WeiboUtils.GetTopic());
		String t = getString(R.string.weibo_default_content).replaceAll("#1",Values.AppWeiboName);
		t = t.replaceAll("#2", user.getName());
		content.append(t);
		content.append(Values.SendWeiboFrom);
		LogUtils.DebugLog(content.toString());
		WeiboUtils wu = new WeiboUtils(this);
		wu.RaiseWeibo(Weibo.getAppKey(),content.toString(),  getTokenHandler);
	}

	/**
	 * Hides the progress bar and opens the Sina authorization dialog on the shared Weibo instance;
	 * AuthDialogListener receives the outcome.
	 */
	private void AuthView() {
		CancelDialog();
		weibo = Weibo.getInstance();
		weibo.setupConsumerConfig(Values.SINA_CONSUMER_KEY,
				Values.SINA_CONSUMER_SECRET);
		weibo.setRedirectUrl(Values.URL_ACTIVITY_CALLBACK);

		weibo.authorize(null, this, new AuthDialogListener());
	}

	/**
	 * Receives the result of the authorization dialog. Only a completed dialog stores credentials,
	 * and every other outcome marks the account unbound.
	 */
	class AuthDialogListener implements WeiboDialogListener {
		@Override
		public void onComplete(Bundle values) {

			UserManager.getInstance().setToken(values.getString("access_token"));
			UserManager.getInstance().setuID(values.getString("uid"));
			UserManager.getInstance().setExpires_in(
					values.getString("expires_in"));
			// The new token is stored before UpToken runs, because UpToken reads it back from
			// UserManager.
			UpToken();
			Message msgToken = new Message();
			Bundle bundle = new Bundle();
			// Reuses the stored action as the message code, so openWeiboWithTokenHandler can
			// continue what the user first asked for.
			msgToken.what = weiboAction;
			bundle.putString("token", UserManager.getInstance().getToken());
			msgToken.setData(bundle);
			openWeiboWithTokenHandler.sendMessage(msgToken);
		}

		@Override
		public void onError(DialogError e) {
			UserManager.getInstance().setBind(false);
		}

		@Override
		public void onCancel() {
			UserManager.getInstance().setBind(false);
		}

		@Override
		public void onWeiboException(WeiboException e) {
			UserManager.getInstance().setBind(false);
		}
	}

	/**
	 * Runs the stored action once the token check has finished, unless the activity is finishing.
	 * A valid token marks the account bound and dispatches on weiboAction. An invalid one opens
	 * authorization, except for the automatic check started from onCreate.
	 */
	private void checkTokenNotify(boolean state) {
		if(!isFinish()){
			// 针对跳转授权页面处理
			if (state) {// 直接授权成功！！
				UserManager.getInstance().setBind(true);// 保存用户已经绑定的结果
				if (weiboAction == BindWeiboSendMsg) {
					CancelDialog();
					String name = Utility.GetDJName();
					// When the screen name was already set from Weibo (fromDJ is 1), the message
					// is addressed to "@" and that name instead of the default name from Utility.
					if (user.isFromDJ() == 1) {
						name = "@" + user.getName();
					}
					Utility.share2weibo(this, name, null, null, 1, getString(R.string.send_microblog));
				} else if (weiboAction == BindWeiboAutoGetToken) {
					if (!TextUtils.isEmpty(UserManager.getInstance().getToken())) {
						statusApi.showBlog(UserManager.getInstance().getToken(),
								UserManager.getInstance().getuID(), user.getUid(), getTokenHandler);
					}
				} else if (weiboAction == BindWeiboAttention) {
					WeiboUtils wu = new WeiboUtils(this);
					wu.friendships_create(user.getUid(), getTokenHandler);
				} else if (weiboAction == BindWeiboRaise) {
					SendRaise2Server(1);
					RaiseMicroBlog();
				}

			} else {
				// The automatic check at startup never opens the authorization dialog; it only
				// hides the progress bar.
				if (weiboAction != BindWeiboAutoGetToken) {
					AuthView();
				}
				CancelDialog();
			}
		}
		
	}

	private BroadcastReceiver mReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears rows left by an earlier instance, because the list is static.
		if (weiboListItem != null) {
			weiboListItem.clear();
		}

		// The layout is chosen from the same flag InitView checks, so the view ids it looks up
		// exist in the layout in use.
		if (SolteTroApplication.getScreenOrientation()) {
			setContentView(R.layout.weibo_djwb);
		} else {
			setContentView(R.layout.weibo_djwb_hor);
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.login.action.state");
		// On a login-state broadcast, the screen-name lookup is repeated with the new token, under
		// the same condition as in onResume.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// 无token//非DJ的不需要在之后进行更新了
				if (!TextUtils.isEmpty(UserManager.getInstance().getToken())
						&& user.isFromDJ() == 0) {
					CommUtils.getWeiboScreenName(MicroblogDJ.this, UserManager.getInstance().getToken(), user.getUid(), mHandler, BindSuccessNoShowMessage, 0);
				}
			}
		};
		registerReceiver(mReceiver, intentFilter);
		
		showADFragment(AD_LOC_ID, R.id.adfragment);
		
		// The User must be passed under this key; the next lines read it without a null check.
		user = (User) getIntent().getSerializableExtra("com.weibo.android.user");
		LogUtils.d("*", "uid:" + user.getUid());
		// Looks up the praise record by uid and raise type before InitView, which needs user as
		// well.
		ids_DJ = GetmRaiseNum(user.getUid(), user.getRaiseType());
		
		InitView();
		InitMicroBlog();
		if (UserManager.getInstance().isLogin()) {
			// A logged-in user gets a silent token check, which leads to the friendship lookup
			// that fills the follow state and fan count.
			bindWeibo(BindWeiboAutoGetToken);
		}
		ButtonListener();
	}


	@Override
	protected void onDestroy() {
		CancelDialog();
		// Resets the mode flag, so the next screen opens in DJ mode unless a caller sets personal
		// mode again.
		Values.personalWeibo = 0;
		super.onDestroy();
		// Unregisters the receiver registered in onCreate.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	@Override
	protected void onResume() {
		// Makes the talk button tappable again each time the screen returns to the front.
		talk_to_ta.setClickable(true);
		super.onResume();

		if (UserManager.getInstance().isLogin()) {
			// A praise count of 0 only queries the current praise state and total, which moves
			// praise_status_flag out of "-1".
			SendRaise2Server(0);
		}

		// 无token//非DJ的不需要在之后进行更新了
		if (!TextUtils.isEmpty(UserManager.getInstance().getToken())
				&& user.isFromDJ() == 0) {
			CommUtils.getWeiboScreenName(this, UserManager.getInstance().getToken(),user.getUid(), mHandler, BindSuccessNoShowMessage, 0);
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	public void onComplete(String response) {
		// The three RequestListener callbacks only hide the progress bar, whatever the outcome.
		CancelDialog();
	}

	@Override
	public void onIOException(IOException e) {
		CancelDialog();
	}

	@Override
	public void onError(WeiboException e) {
		CancelDialog();
	}

	private Resources getMyResources() {
		// Reads resources through the application context, not through this activity.
		return SolteTroApplication.mContext.getResources();
	}
	private void Raidse2WeiBo() {// 赞
		// Runs only with a stored token. It installs that token on the shared Weibo instance and
		// posts the same praise text that RaiseMicroBlog builds, through a separate thread helper.
		if (!TextUtils.isEmpty(UserManager.getInstance().getToken())) {
			Utility.setAuthorization(new Oauth2AccessTokenHeader());
			AccessToken accessToken = new AccessToken(UserManager.getInstance().getToken(), Values.SINA_CONSUMER_SECRET);

			Weibo weibo = Weibo.getInstance();
			weibo.setAccessToken(accessToken);
			StringBuffer content = new StringBuffer();

			content.append(WeiboUtils.GetTopic()); // 生成微博主题
			String t = getString(R.string.weibo_default_content).replaceAll("#1", Values.AppWeiboName); // 应用微博名替换
			t = t.replaceAll("#2", user.getName());// 节目名字替换
			content.append(t);// 微聊内容
			content.append(Values.SendWeiboFrom);
			LogUtils.DebugLog(content.toString());
			CommUtils.updateRaiseThread(weibo, Weibo.getAppKey(),
					content.toString(), new MyRequestListener());
		}
	}
}
