/*
 * Shows a DJ's details page: it picks a portrait or landscape layout, finds the views either in
 * the activity or in a header inflated into the sticky list, then builds a DjDetailsPage on a
 * worker thread and posts InitLocalDataFinish to mHandler. mHandler fills the views from the first
 * DjDetailsPageData through initData, calls mPage.refresh, and on message 240 redraws the page and
 * asks the server for the praise state. praise_status_flag is shared by onClick, raiseHandler and
 * raiseQueryHandler. Weibo IDs that arrive as message 1 go into the static ids, which GetTopic and
 * GetDefaultContent read when a praise is also posted to Weibo.
 */
package cn.soltetro.pad;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.pad.lib.SolteTroApplication;
import cn.soltetro.pad.lib.BaseSecondFragmentActivity;
import cn.soltetro.pad.lib.SecondActivityTitleFragment;
import cn.soltetro.protocol.DjDetailsPage;
import cn.soltetro.protocol.DjDetailsPageData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.UserManager;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.weibo.android.api.IDS;
import com.weibo.android.api.StatusesAPI;
import com.weibo.android.model.User;
import com.weibo.android.ui.MicroblogDJ;
import com.weibo.android.ui.Values;
import com.weibo.net.AccessToken;
import com.weibo.net.MyRequestListener;
import com.weibo.net.Oauth2AccessTokenHeader;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.org.json.JSONArray;
import com.weibo.org.json.JSONException;
import com.weibo.org.json.JSONObject;

import java.text.ParseException;
import java.util.ArrayList;

public class DJDetailsActivity_New extends BaseSecondFragmentActivity implements
		OnClickListener {
	/**
	 * Intent extra keys read by initIntent: the page URL and the DJ id.
	 */
	public final static String S_URL = "URL";
	public final static String S_ID = "ID";
	/**
	 * Message code passed to CommUtils.getWeiboScreenName; mHandler reads "screen_name" from that
	 * message's Bundle into weiboName.
	 */
	public final int BindSuccessNoShowMessage = 1002;
	/**
	 * Posted with a 5000 ms delay from onCreate, so the talk image becomes visible five seconds
	 * after the page is created.
	 */
	private final int Show_Talk_Image = 1001;

	private SecondActivityTitleFragment fragment;
	private DjDetailsPage mPage;
	private ImageView iv_dj_photo;
	private ImageView dj_talk;
	private RelativeLayout failLayout;
	private TextView tv_name;
	private ImageView iv_dj_gender_indicator;
	private TextView tv_dj_introduction;
	private LinearLayout iv_sina_weibo_logo;
	private TextView zanText;
	private ImageView zanImageView;
	private LinearLayout zanYiXia;
	private ImageView iv_dj_rank;

	private LinearLayout ll_introduction;
	private LinearLayout ll_program_wrapper;
	private StickyListHeadersListView stickyList;
	private View headView;
	private DjInfoListAdapter_New mAdapter;

	/**
	 * Praise state: "-1" means not known yet or a praise request is in flight, "0" means not
	 * praised, and any other value (the server's my_praise) means already praised.
	 */
	private String praise_status_flag = "-1";
	/**
	 * Posted by the loader thread in initLocalData once mPage has been built.
	 */
	private final int InitLocalDataFinish = 100;
	/**
	 * Static, so it is shared by every instance; it is replaced on each message 1 and read by
	 * GetTopic and GetDefaultContent.
	 */
	private static IDS ids;
	/**
	 * Empty until BindSuccessNoShowMessage arrives; whether it is empty selects the Weibo text in
	 * Raidse2WeiBo and the display name in onClick.
	 */
	private String weiboName = "";
	private LinearLayout djComment;
	private TextView comment_count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// false selects the landscape layout, whose views sit directly in the activity; true
		// selects the layout whose views sit in headView, which becomes a list header.
		if (!SolteTroApplication.getScreenOrientation()) {
			setContentView(R.layout.dj_information_landscape_new);
		} else if (SolteTroApplication.getScreenOrientation()) {
			setContentView(R.layout.dj_information_new);
		}
		InitHeaderViewOrNo = 0;
		stickyList = (StickyListHeadersListView) findViewById(R.id.list);
		// InitHeaderViewOrNo was just set to 0, so headView is inflated on every onCreate, in both
		// layouts.
		if (InitHeaderViewOrNo == 0) {
			headView = LayoutInflater.from(this).inflate(
					R.layout.dj_info_list_header, null);
		}
		if (!SolteTroApplication.getScreenOrientation()) {
			iv_dj_photo = (ImageView) findViewById(R.id.iv_dj_photo);
			dj_talk = (ImageView) findViewById(R.id.talkImage);
			dj_talk.setVisibility(View.INVISIBLE);
			failLayout = (RelativeLayout) findViewById(R.id.failLayout);
			tv_name = (TextView) findViewById(R.id.tv_name);
			iv_dj_gender_indicator = (ImageView) findViewById(R.id.iv_dj_gender_indicator);
			tv_dj_introduction = (TextView) findViewById(R.id.tv_dj_introduction);
			tv_dj_introduction
					.setMovementMethod(ScrollingMovementMethod.getInstance());
			iv_sina_weibo_logo = (LinearLayout) findViewById(R.id.iv_sina_weibo_logo);
			zanYiXia = (LinearLayout) findViewById(R.id.zanYiXia);
			zanText = (TextView) findViewById(R.id.zanText);
			iv_dj_rank = (ImageView) findViewById(R.id.iv_dj_rank);
			ll_introduction = (LinearLayout) findViewById(R.id.ll_introduction);
			ll_program_wrapper = (LinearLayout) findViewById(R.id.ll_program_wrapper);
			zanImageView = (ImageView) findViewById(R.id.zanImageView);

			djComment = (LinearLayout) findViewById(R.id.djComment);
			comment_count = (TextView) findViewById(R.id.comment_count);
			// In landscape the list has no header; it stays without an adapter until initData
			// creates one.
			stickyList.setAdapter(null);
			InitHeaderViewOrNo = 1;
		} else if (SolteTroApplication.getScreenOrientation()) {
			iv_dj_photo = (ImageView) headView.findViewById(R.id.iv_dj_photo);
			dj_talk = (ImageView) headView.findViewById(R.id.talkImage);
			dj_talk.setVisibility(View.INVISIBLE);
			// failLayout is looked up in the activity, not in headView, in this branch too.
			failLayout = (RelativeLayout) findViewById(R.id.failLayout);
			tv_name = (TextView) headView.findViewById(R.id.tv_name);
			iv_dj_gender_indicator = (ImageView) headView
					.findViewById(R.id.iv_dj_gender_indicator);
			tv_dj_introduction = (TextView) headView
					.findViewById(R.id.tv_dj_introduction);
			tv_dj_introduction
					.setMovementMethod(ScrollingMovementMethod.getInstance());
			iv_sina_weibo_logo = (LinearLayout) headView
					.findViewById(R.id.iv_sina_weibo_logo);
			zanYiXia = (LinearLayout) headView.findViewById(R.id.zanYiXia);
			zanText = (TextView) headView.findViewById(R.id.zanText);
			iv_dj_rank = (ImageView) headView.findViewById(R.id.iv_dj_rank);
			ll_introduction = (LinearLayout) headView
					.findViewById(R.id.ll_introduction);
			ll_program_wrapper = (LinearLayout) headView
					.findViewById(R.id.ll_program_wrapper);
			zanImageView = (ImageView) headView.findViewById(R.id.zanImageView);
			djComment = (LinearLayout) headView.findViewById(R.id.djComment);
			comment_count = (TextView) headView.findViewById(R.id.comment_count);

			// The flag was reset to 0 above, so the header is added once per onCreate and the flag
			// then marks it as attached.
			if (InitHeaderViewOrNo == 0) {
				stickyList.addHeaderView(headView);
				InitHeaderViewOrNo = 1;
			}
			stickyList.setAdapter(null);
		}
		fragment = (SecondActivityTitleFragment) getSupportFragmentManager()
				.findFragmentById(R.id.title);
		fragment.setTitleText("DJ信息");
		// Shows the talk image five seconds after creation.
		mHandler.sendEmptyMessageDelayed(Show_Talk_Image, 5000);
		setClickListener();
		// Runs after all view lookups because initIntent writes to zanText and zanImageView.
		initIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// When the activity is reused, praise state and Weibo name are reset and the page is
		// reloaded from the new extras.
		initIntent(intent);
		super.onNewIntent(intent);
	}

	/**
	 * Kept so mHandler can call mPage.refresh(id) after local data loads.
	 */
	private String url = "";
	private String id = "";
	private int InitHeaderViewOrNo = 0;

	/**
	 * Clears the previous DJ's praise state and Weibo name before loading. With no extras it only
	 * logs, and url, id and mPage keep their old values.
	 */
	private void initIntent(Intent intent) {
		this.weiboName = "";
		praise_status_flag = "-1";
		zanText.setText("赞一下");
		zanImageView.setImageResource(R.drawable.good);
		Bundle b = intent.getExtras();
		if (b != null) {
			url = b.getString(S_URL);
			id = b.getString(S_ID);

			LogUtils.DebugLog("DJDetailsActivity.initIntent: url: " + url
					+ " id: " + id);
			// Loading runs on a worker thread; the result comes back through mHandler.
			initLocalData(url, id);
		} else {
			LogUtils.DebugLog("请传入正确的参数：" + S_URL + " " + S_ID);
		}
	}

	/**
	 * Runs after the local load and again on message 240. Only the first element of mPage.mData is
	 * used; when mData is empty no view changes.
	 */
	private void initData() {

		if (mPage.mData.size() > 0) {
			failLayout.setVisibility(View.GONE);
			final DjDetailsPageData data = mPage.mData.get(0);
			CommUtils.SetImage(iv_dj_photo, data.dj.logo, 2);
			tv_name.setText(data.dj.name);
			comment_count.setText(data.dj.comment_count);

			// 请求数据获取当前主播的微博ID
			if (data.program != null && data.program.size() > 0) {
				if (data.program.get(0).radio != null) {
					// Asks for the Weibo IDs of the first program's channel; the reply reaches
					// mHandler as message 1 and fills ids.
					InitMicroBlog(data.program.get(0).radio.id);
				}
			}
			// 获取微博名称
			CommUtils.getWeiboScreenName(this, UserManager.getInstance()
					.getToken(), data.dj.sina_weibo_id, mHandler,
					BindSuccessNoShowMessage, 0);
			// A sex other than "male" or "female" leaves the gender indicator as it was.
			if ("male".equals(data.dj.sex)) {
				CommUtils.setCacheImageResource(this,
						iv_dj_gender_indicator, R.drawable.male);
			} else if ("female".equals(data.dj.sex)) {
				CommUtils.setCacheImageResource(this,
						iv_dj_gender_indicator,
						R.drawable.pro_info_dj_female);
			}
			tv_dj_introduction.setText(data.dj.intro);
			// Any rank other than "star", including null, gets the plain DJ indicator.
			if ("star".equals(data.dj.rank)) {
				CommUtils.setCacheImageResource(this, iv_dj_rank,
						R.drawable.indicator_star_dj);
			} else {
				CommUtils.setCacheImageResource(this, iv_dj_rank,
						R.drawable.indicator_dj);
			}

			ArrayList<ProgramData> program = data.program;
			if (program != null && program.size() > 0) {
				// Old rows are removed first so the program list is not doubled when initData runs
				// again after a refresh.
				ll_program_wrapper.removeAllViews();
				for (int i = 0; i < program.size(); i++) {
					View view = View.inflate(this,
							R.layout.dj_program_item, null);
					RelativeLayout rl_playing_indicator = (RelativeLayout) view
							.findViewById(R.id.rl_playing_indicator);
					rl_playing_indicator.setVisibility(View.INVISIBLE);

					ProgramData prog = program.get(i);
					try {
						// The playing indicator shows only for a program whose start and end times
						// include now; a parse error is logged and the indicator stays hidden.
						if (CommUtils.isCurrentTimeBetween(prog.start_time,
								prog.end_time)) {
							rl_playing_indicator.setVisibility(View.VISIBLE);
						}
					} catch (ParseException e) {
						LogUtils.PST(e);
					}// 判断是否是正在播放的列表
					TextView tv_channel_name = (TextView) view
							.findViewById(R.id.tv_channel_name);

					TextView tv_program_name = (TextView) view
							.findViewById(R.id.tv_program_name);
					tv_program_name.setText(prog.name);

					TextView tv_start_time = (TextView) view
							.findViewById(R.id.tv_start_time);
					Button prog_details = (Button) view
							.findViewById(R.id.click_item);
					// With an empty start_time the radio name goes into the time view and the
					// channel-name view keeps its inflated text.
					if (prog.start_time.length() <= 0) {
						tv_start_time.setText(prog.radio.name);
					} else {
						tv_channel_name.setText(prog.radio.name);
						tv_start_time.setText(prog.start_time + "-"
								+ prog.end_time);
					}
					// 进入节目详情点击事件
					prog_details.setTag(Integer.valueOf(i));
					// The listener reads the row index back from the tag; since data is captured,
					// it looks up the list as loaded when the row was built.
					prog_details.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Integer index = (Integer) v.getTag();
							ProgramData d = data.program.get(index);
							if (d != null) {
								d.onClick(DJDetailsActivity_New.this);
							}
						}
					});
					ll_program_wrapper.addView(view);
				}
				ll_introduction.setVisibility(View.VISIBLE);
			} else {
				ll_introduction.setVisibility(View.GONE);
			}

			if (data.aodListData.mList != null
					&& data.aodListData.mList.size() > 0) {
				// The adapter is created once, with the first aodListData. Later loads pass it
				// their own list before notifying it.
				if (mAdapter == null) {
					mAdapter = new DjInfoListAdapter_New(this, data.aodListData);
					stickyList.setAdapter(mAdapter);
				} else {
					mAdapter.setAodListData(data.aodListData);
					mAdapter.notifyDataSetChanged();
				}
			}

		}
	}

	/**
	 * 各种事件监听器
	 */
	private void setClickListener() {
		// The Weibo logo and the talk image both lead to the same MicroblogDJ screen in onClick.
		iv_sina_weibo_logo.setOnClickListener(this);
		dj_talk.setOnClickListener(this);
		zanYiXia.setOnClickListener(this);
		djComment.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.djComment:
			// mPage is null until the loader thread finishes, so early taps do nothing.
			if (mPage != null && mPage.mData.size() > 0) {
				DjDetailsPageData data = mPage.mData.get(0);
				ActivityUtils.startCommentActivity(this, data.dj.id,
						data.dj.name, "dj");
			}
			break;
		case R.id.zanYiXia:
			// Without a login only the login dialog appears and no request is sent.
			if (!UserManager.getInstance().isLogin()) {
				CommUtils.LoginDialog(DJDetailsActivity_New.this,
						getString(R.string.send_comment_no_login));
			} else {
				// "-1": the state is not known yet or an earlier praise is still waiting for its
				// reply, so only a toast is shown.
				if (this.praise_status_flag.equals("-1")) {
					LogUtils.ShowToast(getApplicationContext(),
							R.string.repeat_praise_info_connect_to_sever,
							Toast.LENGTH_LONG);
				} else if (this.praise_status_flag.equals("0")) {
					// Set to "-1" before sending, so further taps while waiting only toast;
					// raiseHandler sets the flag again when the reply arrives.
					this.praise_status_flag = "-1";
					if (mPage.mData.size() > 0) {
						DjDetailsPageData data = mPage.mData.get(0);
						// Sends arv=1; SendRaiseQuery2Server sends the same action with 0.
						SendRaise2Server(data.dj.id, 1);
						// 微博点赞
						Raidse2WeiBo();
						//点赞变黄
						zanImageView.setImageResource(R.drawable.yellow_zan);
					}
				} else {
					// Any other flag value means already praised: a toast, and the icon is set
					// yellow again.
					LogUtils.ShowToast(getApplicationContext(),
							R.string.repeat_praise_info, Toast.LENGTH_LONG);
					//点赞变黄
					zanImageView.setImageResource(R.drawable.yellow_zan);
				}

			}
			break;
		case R.id.iv_sina_weibo_logo:
		// Both views fall through to the same code.
		case R.id.talkImage:
			if (mPage != null && mPage.mData.size() > 0) {
				DjDetailsPageData data = mPage.mData.get(0);
				if (data != null) {
					User user = new User();
					String uid = data.dj.sina_weibo_id;
					String id = data.dj.id;
					String name = data.dj.name;
					user.setFromDJ(0);
					// With a known Weibo name, that name replaces the DJ name and setFromDJ gets
					// -1 instead of 0.
					if (!TextUtils.isEmpty(weiboName)) {
						name = this.weiboName;
						user.setFromDJ(-1);
					}
					String url = data.dj.logo;
					LogUtils.DebugLog("用户id：" + uid);
					LogUtils.DebugLog("用户名：" + name);
					LogUtils.DebugLog("用户头像地址：" + url);
					user.setUid(uid);
					user.setOwnerID(id);
					user.setName(name);
					user.setAvatar_large(url);
					user.setRaiseType("dj");
					ArrayList<ProgramData> program = data.program;
					if (program != null && program.size() > 0) {
						ProgramData prog = program.get(0);
						if (prog != null) {
							user.setCurrentProgramme(prog.name);
						}
					}
					// Cleared first so the list holds only this user when MicroblogDJ starts.
					Values.djUsers.clear();
					Values.djUsers.add(user);
					Intent intent = new Intent(this, MicroblogDJ.class);
					intent.putExtra("com.weibo.android.user", user);
					startActivity(intent);
				}
			}
			break;
		default:
			break;
		}
	}

	private void Raidse2WeiBo() {
		// Without a token nothing is posted to Weibo.
		if (!TextUtils.isEmpty(UserManager.getInstance().getToken())) {
			Utility.setAuthorization(new Oauth2AccessTokenHeader());
			AccessToken accessToken = new AccessToken(UserManager.getInstance()
					.getToken(), Values.SINA_CONSUMER_SECRET);
			Weibo weibo = Weibo.getInstance();
			weibo.setAccessToken(accessToken);
			StringBuffer content = new StringBuffer();
			// GetTopic gives an empty string unless exactly one topic ID is stored.
			content.append(this.GetTopic());
			String t;
			// With a Weibo name, "#1" becomes Values.AppWeiboName and "#2" the screen name;
			// without one, the other template gets "#1" replaced and the DJ's name appended.
			if (!TextUtils.isEmpty(this.weiboName)) {
				t = getString(R.string.weibo_default_content).replaceAll("#1",
						Values.AppWeiboName);
				t = t.replaceAll("#2", this.weiboName);
			} else {
				t = getString(R.string.weibo_default_content1).replaceAll("#1",
						Values.AppWeiboName);
				if (mPage.mData.size() > 0) {
					DjDetailsPageData data = mPage.mData.get(0);
					t = t + data.dj.name;
				}
				
			}
			// Final text is topic, then the template text, then the "weibo_from" value from
			// GetDefaultContent.
			content.append(t);
			content.append(this.GetDefaultContent());
			LogUtils.DebugLog(content.toString());
			CommUtils.updateRaiseThread(weibo, Weibo.getAppKey(),
					content.toString(), new MyRequestListener());
		}
	}

	
	private void SendRaise2Server(String id, int flag) {
		// The wait dialog is hidden by raiseHandler on any reply that arrives while the activity
		// is not finishing.
		showWaitDialog("请稍后...");
		StatusesAPI statusApi = new StatusesAPI(null);
		String para1 = CommUtils.GetCommonParameter();
		String raiseType = "dj";
		// ari carries the DJ id, aro the type "dj" and arv the flag, followed by the common
		// parameters; all of this is encrypted as one string.
		String paraRaise = "ari=" + CommUtils.ToEncoder(id) + "&aro="
				+ CommUtils.ToEncoder(raiseType) + "&arv="
				+ CommUtils.ToEncoder(Integer.toString(flag)) + "&" + para1;
		paraRaise = CommUtils.GetEncryptPara(paraRaise);
		// action and format are added after encryption, so they stay outside the encrypted part.
		paraRaise = "action=appraiseRadio&" + paraRaise + "&format=json";
		LogUtils.DebugLog("paraRaise = " + paraRaise);
		statusApi.appRaiseRadio(paraRaise, raiseHandler);
	}

	/**
	 * 在线获取赞过与否的状态，不显示互动窗口
	 */
	private void SendRaiseQuery2Server(String id, int flag) {
		// Builds the same request as SendRaise2Server but shows no dialog and sends the reply to
		// raiseQueryHandler.
		StatusesAPI statusApi = new StatusesAPI(null);
		String para1 = CommUtils.GetCommonParameter();
		String raiseType = "dj";
		String paraRaise = "ari=" + CommUtils.ToEncoder(id) + "&aro="
				+ CommUtils.ToEncoder(raiseType) + "&arv="
				+ CommUtils.ToEncoder(Integer.toString(flag)) + "&" + para1;
		paraRaise = CommUtils.GetEncryptPara(paraRaise);
		paraRaise = "action=appraiseRadio&" + paraRaise + "&format=json";
		LogUtils.DebugLog("paraRaise = " + paraRaise);
		statusApi.appRaiseRadio(paraRaise, raiseQueryHandler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Asks again on each resume, for example after the login dialog or on return from
		// MicroblogDJ; on the first resume mPage is usually still null, and message 240 asks
		// instead.
		if (UserManager.getInstance().isLogin() && mPage != null
				&& mPage.mData != null && mPage.mData.size() > 0) {
			DjDetailsPageData data = mPage.mData.get(0);
			SendRaiseQuery2Server(data.dj.id, 0);

		}
	}

	private void InitMicroBlog(String ChannelID) {
		String para1 = CommUtils.GetCommonParameter();
		StatusesAPI statusApi = new StatusesAPI(null);
		// chi carries the channel id; the reply reaches mHandler as message 1.
		String paraDj = "chi=" + CommUtils.ToEncoder(ChannelID) + "&" + para1;
		String paraRealDj = CommUtils.GetEncryptPara(paraDj);
		paraRealDj = "action=getRadioWeiboIds&" + paraRealDj + "&format=json";
		LogUtils.DebugLog("paraRealDj =" + paraRealDj);
		statusApi.getCurrentDJArray(paraRealDj, mHandler);
	}

	/**
	 * Collects every ID whose Name contains "sina_topic" as "#ID# ". Example: one match with ID X
	 * gives "#X# "; zero or two matches give "".
	 */
	public String GetTopic() {
		String topic = "";
		if (ids != null) {
			int n = 0;
			int count = ids.currentIDS.size();
			LogUtils.DebugLog("weibo currentIDS count:" + count);
			for (int i = 0; i < count; i++) {
				if (ids.currentIDS.get(i).Name.indexOf("sina_topic") >= 0) {
					n++;
					topic += "#" + ids.currentIDS.get(i).ID + "# ";
				}
			}
			if (n != 1)
				topic = "";
		}
		return topic;
	}

	/**
	 * Needs an exact "weibo_from" name; if several entries match, the last one wins, and with none
	 * the result is "".
	 */
	private String GetDefaultContent() {
		String result = "";
		if (ids != null) {
			for (int i = 0; i < ids.currentIDS.size(); i++) {
				if (ids.currentIDS.get(i).Name.equals("weibo_from")) {
					result = ids.currentIDS.get(i).ID;
				}
			}
		}
		return result;

	}

	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Messages that arrive after the activity starts finishing are dropped.
			if (!DJDetailsActivity_New.this.isFinishing()) {
				switch (msg.what) {
				// Shows the locally loaded data at once, shows a wait dialog only when there is
				// none, then asks mPage to refresh for the current id.
				case InitLocalDataFinish:
					initData();
					if (mPage == null || mPage.mData.size() == 0) {
						showWaitDialog();
					}
					mPage.refresh(id);
					break;
				// The fail layout shows only when nothing has been loaded, so content already on
				// screen stays visible.
				case 241:
					hideWaitDialog();
					if (mPage == null || mPage.mData.size() == 0) {
						failLayout.setVisibility(View.VISIBLE);
					} else {
						failLayout.setVisibility(View.GONE);
					}
					break;
				// Redraws from the refreshed data and, when logged in, asks for the praise state.
				case 240:
					hideWaitDialog();
					failLayout.setVisibility(View.GONE);
					initData();
					// 在线获取点赞的状态
					if (UserManager.getInstance().isLogin()
							&& mPage.mData.size() > 0) {
						DjDetailsPageData data = mPage.mData.get(0);
						SendRaiseQuery2Server(data.dj.id, 0);

					}
					break;
				case Show_Talk_Image:
					dj_talk.setVisibility(View.VISIBLE);
					break;
				case 1: {
					// A negative arg1 leaves the previous ids in place.
					if (msg.arg1 >= 0) {
						ids = (IDS) msg.getData().getSerializable("currentIDS");
						int count = ids.currentIDS.size();
						LogUtils.DebugLog("weibodata DJ count: " + count);
						for (int i = 0; i < count; i++) {
							LogUtils.DebugLog("weibodata ID "
									+ ids.currentIDS.get(i).ID);
							LogUtils.DebugLog("weibodata Name "
									+ ids.currentIDS.get(i).Name);
							LogUtils.DebugLog("weibodata RealName "
									+ ids.currentIDS.get(i).RealName);
							LogUtils.DebugLog("weibodata Praise_count "
									+ ids.currentIDS.get(i).Praise_count);
							LogUtils.DebugLog("weibodata OwnerID "
									+ ids.currentIDS.get(i).OwnerID);
						}
					} else {
						LogUtils.DebugLog("Miro 获取微博引导失败");
					}
					break;
				}
				case BindSuccessNoShowMessage: {
					Bundle bundle = msg.getData();
					if (bundle != null) {
						// Bundle.getString gives null when the key is missing, which the
						// TextUtils.isEmpty checks treat as no name.
						weiboName = bundle.getString("screen_name");
					}
					break;
				}
				}
			}
		}
	};

	/**
	 * Receives the reply to SendRaise2Server; the wait dialog is hidden before the message code is
	 * checked.
	 */
	public Handler raiseHandler = new Handler() {
		public void handleMessage(Message msg) {
			LogUtils.DebugLog("用户get: " + msg.what + " msg.arg1: " + msg.arg1
					+ "msg.getData(): " + msg.getData());

			if (!DJDetailsActivity_New.this.isFinishing()) {
				hideWaitDialog();
				switch (msg.what) {
				// 9 is the only code handled; for any other code the flag stays "-1".
				case 9:
					// Until a good reply says otherwise the praise did not happen, so a failed
					// one shows as not praised and can be tried again.
					praise_status_flag = "0";
					zanImageView.setImageResource(R.drawable.good);
					if (msg.arg1 >= 0) {
						try {
							JSONObject jsonObj = new JSONObject(msg.getData()
									.getString("praise"));
							// A reply without errcode is treated as success. Any errcode other
							// than "100000" aborts before the flag is set from the reply.
							if (jsonObj.has("errcode")) {
								if (!jsonObj.getString("errcode").equals(
										"100000")) {
									CommUtils.showToast(
											DJDetailsActivity_New.this, "赞失败");
									return;
								}
							}
							// Only the first element of "result" is read; a my_praise other than
							// "0" shows the praised text and yellow icon. A JSONException is
							// logged and leaves the flag at "0".
							JSONArray array = jsonObj.getJSONArray("result");
							LogUtils.DebugLog("raiseHandler = " + msg.getData());
							JSONObject jsonObjRadio = array.getJSONObject(0);
							praise_status_flag = jsonObjRadio
									.getString("my_praise");
							if (!praise_status_flag.equals("0")) {
								zanText.setText("已赞过");
								zanImageView
										.setImageResource(R.drawable.yellow_zan);
							}
						} catch (JSONException e) {
							LogUtils.PST(e);
						}
					} else {
						// For a negative arg1 the flag is already "0", so the user can tap again.
						CommUtils.showToast(DJDetailsActivity_New.this, "赞失败");
					}
					break;
				}
			}
		}
	};

	/**
	 * 向服务器获取点赞状态不提示任何互动信息
	 */
	public Handler raiseQueryHandler = new Handler() {
		// Same parsing as raiseHandler but with no dialog or toast. An errcode mismatch, a
		// negative arg1 or a parse error leaves the flag unchanged, so it stays "-1" if it was
		// unknown.
		public void handleMessage(Message msg) {
			LogUtils.DebugLog("用户get: " + msg.what + " msg.arg1: " + msg.arg1
					+ "msg.getData(): " + msg.getData());

			if (!DJDetailsActivity_New.this.isFinishing()) {
				switch (msg.what) {
				case 9:
					if (msg.arg1 >= 0) {
						try {
							JSONObject jsonObj = new JSONObject(msg.getData()
									.getString("praise"));
							if (jsonObj.has("errcode")) {
								if (!jsonObj.getString("errcode").equals(
										"100000")) {
									return;
								}
							}
							JSONArray array = jsonObj.getJSONArray("result");
							LogUtils.DebugLog("raiseHandler = " + msg.getData());
							JSONObject jsonObjRadio = array.getJSONObject(0);
							// The flag leaves its initial "-1" either here or when raiseHandler
							// gets a reply.
							praise_status_flag = jsonObjRadio
									.getString("my_praise");
							if (!praise_status_flag.equals("0")) {
								zanText.setText("已赞过");
								zanImageView
										.setImageResource(R.drawable.yellow_zan);
							}
						} catch (JSONException e) {
							LogUtils.PST(e);
						}
					}
					break;
				}
			}
		}
	};

	/**
	 * DjDetailsPage is built on a worker thread with mHandler; InitLocalDataFinish is posted only
	 * after mPage is assigned, so the handler's initData sees it set.
	 */
	private void initLocalData(final String url, final String id) {
		new Thread() {
			public void run() {
				super.run();
				mPage = new DjDetailsPage(url, id, mHandler,
						DJDetailsActivity_New.this);
				mHandler.sendEmptyMessage(InitLocalDataFinish);
			}
		}.start();
	}
}
