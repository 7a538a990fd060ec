/*
 * Shows one radio programme's details: its name, next air times, an introduction that can expand,
 * its DJs, its station, past recordings, a comment entry, a praise button and a play-or-reserve
 * button. An incoming intent carries a URL and an id. initLocalData builds a ProgramDetailsPage on
 * a worker thread, and mHandler then fills the views through initData, which calls addDjInfo and
 * initAlarm. addDjInfo starts two kinds of Weibo lookups; their replies return on mHandler and are
 * kept in djName and ids, which Raidse2WeiBo reads when a praise is also posted as a Weibo status.
 * Praise state lives in praise_status_flag and is set from replies in raiseHandler and
 * raiseQueryHandler, and most handlers read entry 0 of mPage.mData.
 */
package cn.soltetro.pad;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.pad.alarm.AddedTimer;
import cn.soltetro.pad.lib.SolteTroApplication;
import cn.soltetro.pad.lib.BaseSecondFragmentActivity;
import cn.soltetro.pad.lib.SecondActivityTitleFragment;
import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.DjData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.ProgramDetailsPage;
import cn.soltetro.protocol.ProgramDetailsPageData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.UserManager;

import com.weibo.android.api.IDS;
import com.weibo.android.api.StatusesAPI;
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
import java.util.Vector;

/**
 * The activity is its own click listener for the comment entry, the station button and
 * bt_play_nexttime, and onClick dispatches them by view id.
 */
@SuppressLint("HandlerLeak")
public class ProgramInformation extends BaseSecondFragmentActivity implements OnClickListener{
	
	/** 获取主播微博昵称完成的消息 */
	public final int BindSuccessNoShowMessage = 1002;
	
	/**
	 * Intent extra keys read by initIntent: S_URL gives the URL handed to ProgramDetailsPage, and
	 * S_ID gives the programme id used both for building the page and for its refresh.
	 */
	public static final String S_URL = "URL";
	public static final String S_ID = "ID";

	// 节目详情界面
	private LinearLayout KeepMovingLayout, WeakUPLayout;
	// 赞layout
	private LinearLayout ThinkIsGoodLayout;
	/**
	 * nullLayout is shown by message 261 when no page data is there, and hidden by initData once
	 * at least one entry exists.
	 */
	private RelativeLayout more_spec_layout, nullLayout;
	private RelativeLayout iv_dj_photo_layout;
	private ImageButton more_spec;
	// DJLayout
	private LinearLayout mLinearLayout;
	// 标题
	private SecondActivityTitleFragment fragment;
	// URL,用于获取收听历史节目信息
	private String url;
	// 唤醒,预约按钮的文字
	private TextView nexttime_text;
	// more文字按钮
	private TextView more_text;
	
	/**
	 * Praise state: "-1" while unknown or while a request is pending, "0" when not yet praised,
	 * and any other value is the server's my_praise, which counts as praised. initIntent resets it
	 * to "-1", and only the two praise handlers set it from a reply.
	 */
	private String praise_status_flag = "-1";
	
	// 节目id
	private String id;

	// 节目名称控件
	private TextView tv_program_name;
	// 节目开始时间
	private TextView tv_start_time;
	// 节目结束时间
	private TextView tv_end_time;
	// 唤醒/预约
	private Button bt_play_nexttime;
	// 电台图标
	private ImageView iv_channel_logo;
	// 电台按钮
	private Button bt_channel;
	// 节目简介布局
	private LinearLayout ll_introduction;
	// 节目简介
	private TextView tv_introduction_details;
	// 判断多少行的控件
	private TextView tmp_textview;

	// 用于容纳主持人
	private LinearLayout ll_djs;

	// 主持人布局
	private LinearLayout ll_djs_detail;

	// 历史节目根布局
	private LinearLayout ll_history_programs;
	// 历史节目布局
	private LinearLayout ll_history_pro_detail;

	private ImageView ThinkIsGoodImage;
	private TextView zanText;
	private ImageView WeakUPLayoutImage;

	// 评论布局
	private LinearLayout programComment;
	// 评论个数
	private TextView comment_count;
	/**
	 * Weibo guide entries for the current station, set by mHandler case 1 and reset to null by
	 * initIntent; GetTopic and GetDefaultContent scan them by entry name.
	 */
	private IDS ids;
	private ScrollView sv1, sv;

	private ImageView nexttime_image;

	/**
	 * Sent by the worker thread in initLocalData once mPage has been assigned.
	 */
	private final int InitLocalDataFinish = 100;

	/**
	 * Weibo screen names of this programme's DJs, added one at a time by BindSuccessNoShowMessage
	 * replies and joined into @-mentions by Raidse2WeiBo; a name already present is not added
	 * again.
	 */
	private Vector<String> djName = new Vector<String>();

	// 使用异步获取节目信息并刷新界面
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The worker thread and the network replies can still deliver after the activity
			// starts finishing, since nothing here cancels them; returning keeps them away from a
			// closing screen.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			// First pass: draws whatever the page holds right after construction, then asks it to
			// refresh for this id; if it is still empty, a wait dialog shows until message 260 or
			// 261 hides it.
			case InitLocalDataFinish:
				initData();
				mPage.refresh(id);
				if (mPage == null || mPage.mData.size() == 0) {
					showWaitDialog();
				}
				break;
			// 260: new page data is in; redraw everything and, for a logged-in user, query the
			// praise state with flag 0, whose reply goes to raiseQueryHandler. Without a login
			// praise_status_flag stays "-1".
			case 260:
				hideWaitDialog();
				initData();
				if (UserManager.getInstance().isLogin()) {
					if (mPage.mData.size() > 0) {
						ProgramDetailsPageData data = mPage.mData.get(0);
						// 获取赞数据
						SendRaiseQuery2Server(data.program.id, 0);
					}
				}
				break;
			// 261: nothing new arrived; the empty view shows only when there is still nothing to
			// display.
			case 261:
				hideWaitDialog();
				if (mPage == null || mPage.mData.size() == 0) {
					nullLayout.setVisibility(View.VISIBLE);
				} else {
					nullLayout.setVisibility(View.GONE);
				}
				break;
			// Reply of getWeiboScreenName for one DJ. initData runs on both 100 and 260, so each
			// DJ's name can be requested twice, and the contains check keeps each name once.
			case BindSuccessNoShowMessage:{
				Bundle bl = msg.getData();
				if (bl != null && bl.getString("screen_name") != null && !djName.contains(bl.getString("screen_name"))) {
					djName.add(bl.getString("screen_name"));
				}
				break;
			}
			// 请求Weibo引导微博数据
			case 1:
				// A negative arg1 marks a failed lookup and leaves ids as it was, null after
				// initIntent.
				if (msg.arg1 >= 0) {
					// Kept in a field so GetTopic and GetDefaultContent can build the post
					// text later; it stays null until this reply arrives, and then both return
					// empty strings.
					ids = (IDS) msg.getData().getSerializable("currentIDS");
					// Only debug logging follows; the entries are used later, when a praise is
					// posted.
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
			default:
				break;
			}
		}
	};

	public Handler raiseHandler = new Handler() {
		public void handleMessage(Message msg) {
			LogUtils.DebugLog("用户get: " + msg.what + " msg.arg1: " + msg.arg1 + "msg.getData(): " +  msg.getData());
			if (isFinishing()) {
				return;
			}
			hideWaitDialog();
			switch (msg.what) {
			// 9 is the only reply handled; the wait dialog shown by SendRaise2Server was already
			// hidden above for any message.
			case 9:
				// Until a good reply says otherwise the praise did not happen, so a failed one
				// shows as not praised and can be tried again.
				praise_status_flag = "0";
				ThinkIsGoodImage.setImageResource(R.drawable.good);
				try {
					if (msg.arg1 >= 0) {
						Bundle bund = msg.getData();
						JSONObject jsonObj = new JSONObject(
								bund.getString("praise"));
						// Any errcode other than "100000" counts as failure, so the icon stays on
						// good and the flag stays "0"; a reply with no errcode is read as success.
						if (jsonObj.has("errcode")) {
							if (!jsonObj.getString("errcode").equals(
									"100000")) {
								CommUtils.showToast(ProgramInformation.this, "赞失败");
								return;
							}
						}
						JSONArray ja = jsonObj.getJSONArray("result");
						LogUtils.DebugLog("raiseHandler = " + msg.getData());

						// Only the first result element is read, and its my_praise string becomes
						// the flag: "1" shows 已赞过 and the yellow icon, while "0" leaves the plain
						// icon set above.
						JSONObject o = ja.getJSONObject(0);
						praise_status_flag = o.getString("my_praise");
						if (!praise_status_flag.equals("0")) {
							zanText.setText("已赞过");
							ThinkIsGoodImage.setImageResource(R.drawable.yellow_zan);
						}
					} else {
						CommUtils.showToast(ProgramInformation.this, "赞失败");
					}
				} catch (JSONException e) {
					LogUtils.PST(e);
				}
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Handles the silent status query from SendRaiseQuery2Server with the same parsing as
	 * raiseHandler. There is no dialog to hide, no toast and no reset first, so a failed or error
	 * reply leaves praise_status_flag at "-1" and praise taps keep showing the connecting toast.
	 */
	public Handler raiseQueryHandler = new Handler() {
		public void handleMessage(Message msg) {
			LogUtils.DebugLog("用户get: " + msg.what + " msg.arg1: " + msg.arg1 + "msg.getData(): " +  msg.getData());
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 9:
				try {
					if (msg.arg1 >= 0) {
						Bundle bund = msg.getData();
						JSONObject jsonObj = new JSONObject(
								bund.getString("praise"));
						if (jsonObj.has("errcode")) {
							if (!jsonObj.getString("errcode").equals(
									"100000")) {
								return;
							}
						}
						JSONArray ja = jsonObj.getJSONArray("result");
						LogUtils.DebugLog("raiseHandler = " + msg.getData());

						JSONObject o = ja.getJSONObject(0);
						praise_status_flag = o.getString("my_praise");
						if (!praise_status_flag.equals("0")) {
							zanText.setText("已赞过");
							ThinkIsGoodImage.setImageResource(R.drawable.yellow_zan);
						}
					} 
				} catch (JSONException e) {
					LogUtils.PST(e);
				}
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getScreenOrientation false selects the landscape layout and true the portrait one; later
		// code repeats this test to choose layouts and behaviour.
		if (!SolteTroApplication.getScreenOrientation()) {
			setContentView(R.layout.program_infomation_8_2_landscape);
		} else if (SolteTroApplication.getScreenOrientation()) {
			setContentView(R.layout.program_infomation_8_2);
		}

		// The title fragment is declared in the layout, so it can be found once setContentView has
		// run.
		fragment = (SecondActivityTitleFragment) getSupportFragmentManager()
				.findFragmentById(R.id.title);
		fragment.setTitleText("节目信息");
		mLinearLayout = (LinearLayout) findViewById(R.id.RelativeLayoutDJ);
		// 赞的Layout
		ThinkIsGoodLayout = (LinearLayout) findViewById(R.id.ThinkisGood);
		// 开始微博互动的Layout
		KeepMovingLayout = (LinearLayout) findViewById(R.id.KeepMoving);
		iv_dj_photo_layout = (RelativeLayout) findViewById(R.id.iv_dj_photo_layout);
		// 唤醒
		WeakUPLayout = (LinearLayout) findViewById(R.id.bt_play_nexttime_lqayout);
		// 唤醒文字，节目播放时显示为 播放
		nexttime_text = (TextView)findViewById(R.id.nexttime_text);
		nullLayout = (RelativeLayout)findViewById(R.id.nullLayout);
		more_spec_layout = (RelativeLayout)findViewById(R.id.more_spec_layout);
		more_spec = (ImageButton)findViewById(R.id.more_spec);
		tv_program_name = (TextView) findViewById(R.id.tv_program_name);
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);
		bt_play_nexttime = (Button) findViewById(R.id.bt_play_nexttime);
		iv_channel_logo = (ImageView) findViewById(R.id.iv_channel_logo);
		bt_channel = (Button) findViewById(R.id.bt_channel);
		ll_introduction = (LinearLayout) findViewById(R.id.ll_introduction);
		tv_introduction_details = (TextView) findViewById(R.id.tv_introduction_details);
		tmp_textview = (TextView) findViewById(R.id.tmp_textview);
		ll_djs = (LinearLayout) findViewById(R.id.ll_djs);
		ll_djs_detail = (LinearLayout) findViewById(R.id.ll_djs_detail);
		ll_history_programs = (LinearLayout) findViewById(R.id.ll_history_programs);
		ll_history_pro_detail = (LinearLayout) findViewById(R.id.ll_history_pro_detail);
		more_text = (TextView)findViewById(R.id.more_text);
		zanText = (TextView) findViewById(R.id.zanTextPro);
		sv1 = (ScrollView)findViewById(R.id.sv1);
		sv = (ScrollView)findViewById(R.id.sv);
		ThinkIsGoodImage = (ImageView) findViewById(R.id.ThinkisGoodImage);
		WeakUPLayoutImage = (ImageView) findViewById(R.id.bt_play_nexttime_lqayout_image);

		programComment = (LinearLayout) findViewById(R.id.programComment);
		comment_count = (TextView) findViewById(R.id.comment_count);
		
		OnTouchListener ontouc =  new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) { 
					CommUtils.setViewBackgroundResource(v, R.drawable.comm_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) { 
					CommUtils.setViewBackgroundResource(v, R.drawable.comm_unpressed);
				}
				return false;
			}
		};
		
		
		// 默认不可用
		bt_play_nexttime.setClickable(false);
		
		// The channel and more buttons stay inert, with the false drawables, until initData
		// enables them after data arrives.
		bt_channel.setClickable(false);
		more_spec.setClickable(false);
		bt_play_nexttime.setCompoundDrawablesWithIntrinsicBounds(null, null,
				getResources().getDrawable(R.drawable.clock_false), null);
		bt_channel.setCompoundDrawablesWithIntrinsicBounds(null, null,
		// 电台图片
				getResources().getDrawable(R.drawable.pro_info_channel_bg_false),
				null);

		// Order matters here. The listeners are set before the intent is read, and initIntent
		// needs ThinkIsGoodImage, which was found above. The more_spec_layout listener set just
		// below replaces the one setClickListener gave it.
		setClickListener();
		// 从首页列表获取传入的参数并初始化数据
		initIntent(getIntent());
		

		more_spec_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// more_show_flag true means the text is collapsed. Expanding lifts the line limit,
				// so the text view is as tall as its lines.
				if(more_show_flag){
					more_show_flag = false;
					tv_introduction_details.setMaxLines(Integer.MAX_VALUE);
					tv_introduction_details.setEllipsize(null);
					CommUtils.setCacheImageResource(ProgramInformation.this, more_spec, R.drawable.more_spec_close);
					more_text.setText(getString(R.string.more_tips_close));
				}else {
					more_show_flag = true;
					// Collapsing fixes the view at 4 lines with an ellipsis. This handler and the
					// text-tap handler below share more_show_flag, so either one decides the
					// other's next action.
					tv_introduction_details.setLines(4);
					tv_introduction_details.setEllipsize(TextUtils.TruncateAt.END);
					CommUtils.setCacheImageResource(ProgramInformation.this, more_spec, R.drawable.more_spec);
					more_text.setText(getString(R.string.more_tips));
				}
			}
		});
		// Stays unclickable until initData finds, in portrait, an introduction longer than 80
		// characters.
		tv_introduction_details.setClickable(false);
		tv_introduction_details.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Rebuilds the text instead of changing line limits. It is reachable only after
				// initData made the view clickable, which needs an introduction over 80
				// characters, so substring(0, 80) below stays inside the string.
				ProgramDetailsPageData data = mPage.mData.get(0);
				if(more_show_flag){
					more_show_flag = false;
					// 显示全部简介
					String tempstring = "        " + data.program.introduction;
					int textlong = tempstring.length();
					tempstring = tempstring + "【收起】";
					SpannableString tSS = new SpannableString(tempstring);
		        	tSS.setSpan(new ForegroundColorSpan(0xff0000ff), textlong, textlong + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv_introduction_details.setText(tSS);
					tv_introduction_details.setEllipsize(null);
					CommUtils.setCacheImageResource(ProgramInformation.this, more_spec, R.drawable.more_spec_close);
					more_text.setText(getString(R.string.more_tips_close));
				}else {
					more_show_flag = true;
					// 截取前80个字符
					String tempstring = "        " + data.program.introduction;
					// The 80 characters include the 8-space indent, so 72 characters of the
					// introduction show; with "..." the length is 83, and 【展开】 is coloured from 83
					// to 87.
					tempstring = tempstring.substring(0, 80) + "...";
					int textlong = tempstring.length();
					tempstring = tempstring + "【展开】";
					SpannableString tSS = new SpannableString(tempstring);
		        	tSS.setSpan(new ForegroundColorSpan(0xff0000ff), textlong, textlong + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv_introduction_details.setText(tSS);
					CommUtils.setCacheImageResource(ProgramInformation.this, more_spec, R.drawable.more_spec);
					more_text.setText(getString(R.string.more_tips));
				}
			}
		});
		// Hidden until initData finds a long introduction.
		more_spec_layout.setVisibility(View.GONE);
	}

	
	
    /** 获取当前播放模式的描述 */
    private String getCurPlayModeString() {
        // Falls back to playmode_01 when the mode matches none of the order, loop or random
        // constants.
        int mPlayMode = PlayManager.getInstance().getPlayMode();

        String ret = getString(R.string.playmode_01);
        if (mPlayMode == PlayManager.PLAYMODE_ORDER) {
            ret = getString(R.string.playmode_02);
        } else if (mPlayMode == PlayManager.PLAYMODE_LOOP) {
            ret = getString(R.string.playmode_03);
        } else if (mPlayMode == PlayManager.PLAYMODE_RANDOM) {
            ret = getString(R.string.playmode_04);
        }
        return ret;
    }
	
	
	

	/**
	 * Called from initData each time the page is drawn, so it empties the DJ row first. It
	 * replaces the listeners that setClickListener put on the praise, interaction, DJ photo and
	 * wake-up views with ones that use entry 0, which initData has checked exists.
	 */
	private void addDjInfo() {
		ProgramDetailsPageData data = mPage.mData.get(0);
		if (data.radio != null) {
			// The logo and the Weibo guide lookup need the station; without one ids stays null,
			// and posts get no topic or source tag.
			CommUtils.SetImage(iv_channel_logo, data.radio.logo, 2);
			
			InitMicroBlog(data.radio.id);
		}
		
		if (data.program != null) {
				mLinearLayout.removeAllViews();
				// 赞的操作
				ThinkIsGoodLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!UserManager.getInstance().isLogin()) {
							CommUtils.LoginDialog(ProgramInformation.this, getString(R.string.send_comment_no_login));
							return;
						}
						
						// "-1" means the status is unknown or a request is in flight, so the tap
						// only shows a toast.
						if (praise_status_flag.equals("-1")) {
							LogUtils.ShowToast(getApplicationContext(), R.string.repeat_praise_info_connect_to_sever, Toast.LENGTH_LONG);
						} else if (praise_status_flag.equals("0")) {

							// Set to "-1" before sending so a second tap cannot send a duplicate
							// praise; raiseHandler then sets the value the server returns, or "0"
							// when the praise fails.
							praise_status_flag = "-1";	
							
							// 添加赞操作
							if (mPage.mData.size() > 0) 
							{
								// Flag 1 submits the praise. The icon turns yellow at once, and
								// raiseHandler switches it back to the plain icon when the praise
								// fails. The Weibo post goes out only when a login token is
								// stored.
								SendRaise2Server(data.program.id, 1);
								Raidse2WeiBo();
								ThinkIsGoodImage.setImageResource(R.drawable.yellow_zan);
							}
						} else {
							LogUtils.ShowToast(getApplicationContext(), R.string.repeat_praise_info, Toast.LENGTH_LONG);
							ThinkIsGoodImage.setImageResource(R.drawable.yellow_zan);
						}
					}
				});
				// 开始微博互动的操作
				KeepMovingLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Uses the data captured when this listener was set, unlike the DJ photo
						// listener, which rereads entry 0 on each tap.
						if (data.radio == null) {
							LogUtils.ShowToast(ProgramInformation.this, getString(R.string.no_radio_info), Toast.LENGTH_SHORT);
							return;
						}
						ActivityUtils.startMicroBlogMainActivity(ProgramInformation.this, data.radio.id);
					}
				});
				// DJ头像跳转到电台信息页面
				iv_dj_photo_layout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ProgramDetailsPageData data = mPage.mData.get(0);
						if (data.radio == null) {
							LogUtils.ShowToast(ProgramInformation.this, getString(R.string.no_radio_info), Toast.LENGTH_SHORT);
							return;
						}
						ActivityUtils.startRadioDetailsActivity(ProgramInformation.this, data.radio);
					}
				});

				WeakUPLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 当前时间属于该节目时间段时为播放，否则为预约
						LogUtils.DebugLog("isToPlay: " + isToPlay);
						// Same play-or-reserve logic as the bt_play_nexttime case in onClick;
						// isToPlay comes from initAlarm.
						if (mPage.mData.size() > 0) {
							// 播放
							if (isToPlay) {
									RadioData d = mPage.mData.get(0).radio;
									ActivityUtils.startPlayActivity(ProgramInformation.this, RadioListData.createListData(d), 0);
							} else {
								// 预约
								if (mPage.mData.get(0).radio == null) {
									LogUtils.ShowToast(
											ProgramInformation.this
													.getBaseContext(),
											getString(R.string.no_radio_info),
											Toast.LENGTH_SHORT);
									return;
								}
								ProgramDetailsPageData data = mPage.mData.get(0);
								
								// AddedTimer.Add gets the button and the page entry; a result of
								// -1 or 1 shows the clock image, and any other result shows
								// clock_false.
								int alarmState = AddedTimer.Add(ProgramInformation.this, bt_play_nexttime, data);
								if (alarmState == -1 || alarmState == 1) {
									WeakUPLayoutImage.setImageResource(R.drawable.clock);
								} else {
									WeakUPLayoutImage.setImageResource(R.drawable.clock_false);
								}
							}
						}

					}

				});
				
				// For each DJ a screen-name lookup goes out to mHandler, and a header view is
				// inflated from the layout that matches the orientation.
				if(data.dj != null && data.dj.size() > 0){
				  for (int i = 0; i < data.dj.size(); i++) {
					  
					  DjData dj1 = data.dj.get(i);
					  CommUtils.getWeiboScreenName(this, UserManager.getInstance().getToken(), dj1.sina_weibo_id, mHandler, BindSuccessNoShowMessage, 0);
					  
					if (!SolteTroApplication.getScreenOrientation()) {
						final View view = View.inflate(this,
								R.layout.pro_info_dj_header_image_landspace, null);
						RelativeLayout layout = (RelativeLayout) view
								.findViewById(R.id.dj_detail_layout);
						final DjData dj = data.dj.get(i);
						ImageView iv_dj_photo = (ImageView) view
								.findViewById(R.id.iv_dj_photo);
						LogUtils.DebugLog("DJ_PIC" + dj.logo + "+++");
						CommUtils.SetImage(iv_dj_photo, dj.logo, 2);
						// The list index is stored in the tag and read back on touch. Returning
						// true consumes every touch event, and d.onClick runs only on ACTION_UP.
						view.setTag(i);
						view.setOnTouchListener(new OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if (event.getAction() == MotionEvent.ACTION_UP) {
									Integer index = (Integer) v.getTag();
									DjData d = data.dj.get(index);
									if(d != null){
										d.onClick(ProgramInformation.this);
									}
								}
								return true;
							}
						});
						mLinearLayout.addView(view);
					} else {
						final View view = View.inflate(this, R.layout.pro_info_dj_header_image,
								null);
						RelativeLayout layout = (RelativeLayout) view
								.findViewById(R.id.dj_detail_layout);
						final DjData dj = data.dj.get(i);
						ImageView iv_dj_photo = (ImageView) view
								.findViewById(R.id.iv_dj_photo);
						LogUtils.DebugLog("DJ_PIC" + dj.logo + "+++");
						CommUtils.SetImage(iv_dj_photo, dj.logo, 2);
						// 切换到个人主页
						view.setTag(i);
						view.setOnTouchListener(new OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if (event.getAction() == MotionEvent.ACTION_UP) {
									Integer index = (Integer) v.getTag();
									DjData d = data.dj.get(index);
									if(d != null){
										d.onClick(ProgramInformation.this);
									}
								}
								return true;
							}
						});
						mLinearLayout.addView(view);
					}
				  }
			}
		}

	}

	/** 向服务器提交赞 */
	private void SendRaise2Server(String id, int flag) {
		showWaitDialog("请稍后...");
		// Builds ari (the id), aro ("program") and arv (the flag) plus the common parameters,
		// encrypts that string, then wraps it in the plain action and format fields; the reply
		// goes to raiseHandler, which hides the wait dialog.
		StatusesAPI statusApi = new StatusesAPI(null);
		String para1 = CommUtils.GetCommonParameter();

		String raiseType = "program";
		String paraRaise = "ari=" + CommUtils.ToEncoder(id) + "&aro="
				+ CommUtils.ToEncoder(raiseType) + "&arv="
				+ CommUtils.ToEncoder(Integer.toString(flag)) + "&" + para1;
		paraRaise = CommUtils.GetEncryptPara(paraRaise); // 加密
		paraRaise = "action=appraiseRadio" + "&" + paraRaise + "&format=json";
		LogUtils.DebugLog("paraRaise = " + paraRaise);
		statusApi.appRaiseRadio(paraRaise, raiseHandler);
	}
	
	/** 向服务器查询赞状态，不显示等待框 */
	private void SendRaiseQuery2Server(String id, int flag) {
		// Same request as SendRaise2Server; its caller passes flag 0 to read the state. The reply
		// goes to raiseQueryHandler, and no wait dialog is shown.
		StatusesAPI statusApi = new StatusesAPI(null);
		String para1 = CommUtils.GetCommonParameter();

		String raiseType = "program";
		String paraRaise = "ari=" + CommUtils.ToEncoder(id) + "&aro="
				+ CommUtils.ToEncoder(raiseType) + "&arv="
				+ CommUtils.ToEncoder(Integer.toString(flag)) + "&" + para1;
		paraRaise = CommUtils.GetEncryptPara(paraRaise); // 加密
		paraRaise = "action=appraiseRadio" + "&" + paraRaise + "&format=json";
		LogUtils.DebugLog("paraRaise = " + paraRaise);
		statusApi.appRaiseRadio(paraRaise, raiseQueryHandler);
	}
	

	/**
	 * 查询是否预约
	 */
	private void initAlarm() {
		// Needs a station and the next play time of entry 0; nothing changes when the page is
		// empty or has no station.
		if (mPage.mData.size() > 0 && mPage.mData.get(0).radio != null) {
			ProgramDetailsPageData data = mPage.mData.get(0);

			int alarmState = AddedTimer.checkAlarm(this, data.radio.id, data.program.getNextProgramPlayTimeData().start_time);

			LogUtils.DebugLog("查询是否预约 ：" + alarmState);
			// checkAlarm results map to images the opposite way from AddedTimer.Add in the click
			// handlers: here -1 or 1 give clock_false and 2 gives clock, and any other value
			// leaves the image as it was.
			if (alarmState == -1 || alarmState == 1) {
				WeakUPLayoutImage.setImageResource(R.drawable.clock_false);
			} else if (alarmState == 2) {
				WeakUPLayoutImage.setImageResource(R.drawable.clock);
			}
			LogUtils.DebugLog("节目开始时间："
					+ data.program.getNextProgramPlayTimeData().start_time);
			LogUtils.DebugLog("节目结束时间："
					+ data.program.getNextProgramPlayTimeData().end_time);
			try {
				// When the current time falls between start and end, the button switches to play;
				// otherwise isToPlay is false and taps reserve. A ParseException leaves isToPlay
				// unchanged.
				if (CommUtils.isCurrentTimeBetween(data.program.getNextProgramPlayTimeData().start_time, 
						data.program.getNextProgramPlayTimeData().end_time)) {
					WeakUPLayoutImage.setImageResource(R.drawable.bt_demand_arr);
					nexttime_text.setText("播放");
					isToPlay = true;
				}else {
					isToPlay = false;
				}
			} catch (ParseException e) {
				LogUtils.PST(e);
			}
		}
	}

	/**
	 * A reused activity gets a new programme here, and initIntent resets the shared state and
	 * starts a new load.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		initIntent(intent);
		super.onNewIntent(intent);
	}

	/**
	 * True while the current time lies inside the next broadcast slot; set only by initAlarm and
	 * read by both play/reserve handlers.
	 */
	private boolean isToPlay = false;
	/**
	 * 从intent获取参数
	 */
	private void initIntent(Intent intent) {
		// Names and Weibo ids from the previous program are cleared so a reused activity does not
		// @-mention the old DJs or tag the old station.
		djName.clear();
		ids = null;
		// Another programme's praise state is unknown until its own status reply.
		praise_status_flag = "-1";
		ThinkIsGoodImage.setImageResource(R.drawable.good);
		// Without extras nothing is loaded and mPage keeps whatever it held before.
		Bundle b = intent.getExtras();
		if (b != null) {
			url = b.getString(S_URL);
			LogUtils.DebugLog("My_program_S_URL:" + url);
			id = b.getString(S_ID);
			LogUtils.DebugLog("My_program_S_ID:" + id);
			initLocalData(url, id);
		} else {
			LogUtils.DebugLog("请传入正确的参数：URL ID");
		}
	}

	/** 刷新界面的初始化操作 */
	private void initData() {
		// Fills every section from entry 0 and does nothing when there are no entries, leaving
		// nullLayout to message 261. It runs for the first local load and again for each refresh.
		if (mPage.mData.size() > 0) {
			nullLayout.setVisibility(View.GONE);
			ProgramDetailsPageData data = mPage.mData.get(0);
			// 节目名称
			LogUtils.DebugLog("节目名称：" + data.program.name);
			tv_program_name.setText(data.program.name);
			comment_count.setText(data.program.comment_count);
			tv_start_time.setText(data.program.getNextProgramPlayTimeData().start_time);
			tv_end_time.setText(data.program.getNextProgramPlayTimeData().end_time);

			// An empty introduction leaves ll_introduction as it was. Otherwise the character
			// count decides whether the text is cut short.
			if (!"".equals(data.program.introduction)) {
				tv_introduction_details.setText(data.program.introduction);
				tmp_textview.setText(data.program.introduction);
				LogUtils.DebugLog("节目简介：" + data.program.introduction);
				// This is a character count, not a line count; it is compared with 80 below.
				textViewLine = tmp_textview.getText().toString().length();
				tmp_textview.setVisibility(View.GONE);
				tv_introduction_details.setOnTouchListener(this);
				tmp_textview.setOnTouchListener(this);
				if(textViewLine > 80){
					// Portrait cuts the text to a teaser with a tappable label. Landscape shows
					// the full text, unclickable, though more_spec_layout is still made visible.
					if(SolteTroApplication.getScreenOrientation()){
						more_spec_layout.setVisibility(View.VISIBLE);
						more_spec.setClickable(true);
						tv_introduction_details.setClickable(true);
						// 截取前80个字符
						String tempstring = "        " + data.program.introduction;
						
						tempstring = tempstring.substring(0, 80) + "...";
						int textlong = tempstring.length();
						tempstring = tempstring + "【展开】";
						SpannableString tSS = new SpannableString(tempstring);
			        	tSS.setSpan(new ForegroundColorSpan(0xff0000ff), textlong, textlong + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						tv_introduction_details.setText(tSS);
					}else {
						more_spec_layout.setVisibility(View.VISIBLE);
						more_spec.setClickable(false);
						tv_introduction_details.setClickable(false);
						String tempstring = "        " + data.program.introduction;
						SpannableString tSS = new SpannableString(tempstring);
						tv_introduction_details.setText(tSS);
					}
				
				}else {
					tv_introduction_details.setClickable(false);
					more_spec_layout.setVisibility(View.GONE);
					more_spec.setClickable(false);
				}
				
				ll_introduction.setVisibility(View.VISIBLE);
			}
			// addDjInfo reads the same entry 0 and installs listeners that use it.
			addDjInfo();

			// 当收听历史数据存在且大于0时才进行填充
			if (data.mData.mList != null && data.mData.mList.size() > 0) {

				// Cleared first because initData can run more than once per load.
				ll_history_pro_detail.removeAllViews();

				for (int i = 0; i < data.mData.mList.size(); i++) {

					View view = View.inflate(this, R.layout.pro_info_history_item, null);
					GeneralBaseData hisPro = data.mData.mList.get(i);
					// 收听历史标号
					TextView tv_history_index = (TextView) view.findViewById(R.id.tv_history_index);
					// Rows are numbered from 1.
					tv_history_index.setText((i + 1) + "");
					// 节目名称
					TextView tv_program_name = (TextView) view.findViewById(R.id.tv_program_name);
					tv_program_name.setText(hisPro.name);
					// 时长
					TextView tv_history_pro_length = (TextView) view.findViewById(R.id.tv_history_pro_length);
					// Each history entry is cast to AodData here and in the details handler, so
					// entries must be AodData or the cast throws.
					tv_history_pro_length.setText(getResources().getString(R.string.duration_time) + ((AodData) hisPro).duration);

					// 播放按钮
					final Button iv_play_hsitory = (Button) view.findViewById(R.id.click_item);

					// 详细
					final Button iv_detail = (Button) view.findViewById(R.id.click_details);

					// 设置点击事件
					iv_detail.setTag(i);

					iv_detail.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Integer index = (Integer) v.getTag();
							AodData d = (AodData) data.mData.mList.get(index);
							if(d != null){
								d.onClick(ProgramInformation.this);
							}
						}
					});

					iv_play_hsitory.setTag(i);

					iv_play_hsitory.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Integer index = (Integer) v.getTag();
							// Passes the whole history list together with the tapped index.
							ActivityUtils.startPlayActivity(ProgramInformation.this, data.mData, index);
						}
					});

					ll_history_pro_detail.addView(view);

				}
				ll_history_programs.setVisibility(View.VISIBLE);
			} else {
				// 此处存在一种情况：节目没有历史收听
				if(!SolteTroApplication.getScreenOrientation()){
					// With no history, landscape still shows the section and portrait hides it.
					ll_history_programs.setVisibility(View.VISIBLE);
				}else if(SolteTroApplication.getScreenOrientation()){
					ll_history_programs.setVisibility(View.GONE);
				}
			}

			// 此处为设置后可点击
			bt_play_nexttime.setClickable(true);
			// From here on the play/reserve and station buttons respond, and the station button
			// shows its enabled image.
			bt_channel.setClickable(true);
			bt_channel.setCompoundDrawablesWithIntrinsicBounds(null, null,
					// 电台图片
					getResources().getDrawable(R.drawable.pro_info_channel_bg),
					null);

			// 初始化预约闹钟
			initAlarm();
		}
	}

	/**
	 * Handles only the comment entry, the station button and bt_play_nexttime. The other views
	 * given this listener by setClickListener fall to default and do nothing until addDjInfo, or
	 * onCreate for more_spec_layout, gives them their own listeners.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.programComment:

			if (mPage.mData.size() > 0) {
				ProgramData data = mPage.mData.get(0).program;
				// Opens comments with the programme id, its name and the "program" type.
				ActivityUtils.startCommentActivity(this, data.id, data.name, "program");
			}
			break;
		case R.id.bt_channel:
			if (mPage.mData.size() > 0) {
				// 未找到该电台信息
				if (mPage.mData.get(0).radio == null) {
					LogUtils.ShowToast(ProgramInformation.this, getString(R.string.no_radio_info), Toast.LENGTH_SHORT);
					return;
				}

				ProgramDetailsPageData data = mPage.mData.get(0);
				ActivityUtils.startRadioDetailsActivity(this, data.radio);
			}
			break;
		case R.id.bt_play_nexttime:
			// 先验证时间，如果当前时间大于开始，且小于结束，变播放，点击进入播放界面。未成功验证，则预约时间。
			LogUtils.DebugLog("isToPlay: " + isToPlay);
			if (mPage.mData.size() > 0) {
				// 播放
				if (isToPlay) {
						RadioData d = mPage.mData.get(0).radio;
						ActivityUtils.startPlayActivity(ProgramInformation.this, RadioListData.createListData(d), 0);
				} else {
					// 预约
					if (mPage.mData.get(0).radio == null) {
						LogUtils.ShowToast(ProgramInformation.this, getString(R.string.no_radio_info), Toast.LENGTH_SHORT);
						return;
					}
					ProgramDetailsPageData data = mPage.mData.get(0);
					int alarmState = AddedTimer.Add(ProgramInformation.this, bt_play_nexttime, data);
					if (alarmState == -1 || alarmState == 1) {
						WeakUPLayoutImage.setImageResource(R.drawable.clock);
					} else {
						WeakUPLayoutImage.setImageResource(R.drawable.clock_false);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Character count of the introduction, set in initData and compared there with 80.
	 */
	private int textViewLine = 1;
	/**
	 * True while the introduction is collapsed; both expand handlers toggle it.
	 */
	private boolean more_show_flag = true;

	/** 对已有的控件设置监听器 */
	private void setClickListener() {
		// Several of these are replaced later: more_spec_layout in onCreate, and the praise,
		// interaction, DJ photo and wake-up layouts in addDjInfo.
		bt_channel.setOnClickListener(this);
		bt_play_nexttime.setOnClickListener(this);

		ThinkIsGoodLayout.setOnClickListener(this);
		KeepMovingLayout.setOnClickListener(this);
		iv_dj_photo_layout.setOnClickListener(this);
		WeakUPLayout.setOnClickListener(this);
		more_spec_layout.setOnClickListener(this);

		// 增加评论事件
		programComment.setOnClickListener(this);
		sv.setOnTouchListener(this);
		sv1.setOnTouchListener(this);
	}

	/**
	 * Adds nothing to the base class's onResume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Runs only when a login token is stored. The content is the topic tags, then the default text
	 * with "#1" replaced by the app's Weibo name, then either @-mentions of the collected DJ names
	 * or the programme name, then the weibo_from value.
	 */
	private void Raidse2WeiBo(){
		if(!TextUtils.isEmpty(UserManager.getInstance().getToken())){
			// The OAuth2 header and the access token are set on the shared Weibo instance before
			// the post is handed to updateRaiseThread.
			Utility.setAuthorization(new Oauth2AccessTokenHeader());
			AccessToken accessToken = new AccessToken(UserManager.getInstance()
					.getToken(), Values.SINA_CONSUMER_SECRET);
			final Weibo weibo = Weibo.getInstance();
			weibo.setAccessToken(accessToken);
			StringBuffer content = new StringBuffer();
			// 添加话题标签
			content.append(GetTopic());
						
			// Names arrive one reply at a time, so a praise sent before any reply uses the
			// programme name instead; names A and B give " @A @B".
			String djNameStr = "";
			for (int i = 0; i < djName.size(); i++) {
				 djNameStr = djNameStr + " @"+ djName.get(i);
			}
			
			String t;
			if (!TextUtils.isEmpty(djNameStr)) {
				t = getString(R.string.weibo_default_content1).replaceAll("#1", Values.AppWeiboName);
				t = t + djNameStr;
				
			} else {
				t = getString(R.string.weibo_default_content1).replaceAll("#1", Values.AppWeiboName);
				if (mPage.mData.size() > 0) {
					ProgramDetailsPageData data = mPage.mData.get(0);
					t = t + data.program.name;
				}
			}
			content.append(t);
						
			// 添加标识标签
			content.append(GetDefaultContent());
			
			LogUtils.DebugLog(content.toString());
			CommUtils.updateRaiseThread(weibo, Weibo.getAppKey(),
					content.toString(), new MyRequestListener());
		}
	}

	/**
	 * 根据电台id初始化微博
	 * 
	 * @param ChannelID
	 */
	private void InitMicroBlog(String ChannelID) {
		// Asks for the station's Weibo guide entries. chi carries the station id, which is
		// encrypted with the common parameters, and the reply is delivered to mHandler.
		String para1 = CommUtils.GetCommonParameter();
		StatusesAPI statusApi = new StatusesAPI(null);

		String paraDj = "chi=" + CommUtils.ToEncoder(ChannelID) + "&" + para1;
		String paraRealDj = CommUtils.GetEncryptPara(paraDj); // 加密
		paraRealDj = "action=getRadioWeiboIds" + "&" + paraRealDj + "&"
				+ "format=json";
		LogUtils.DebugLog("paraRealDj =" + paraRealDj);
		statusApi.getCurrentDJArray(paraRealDj, mHandler);
	}

	/** 获取topic字段添加在文本的最前面 */
	public String GetTopic() {
		// Each entry whose name contains "sina_topic" adds "#ID# ", so IDs X and Y give "#X# #Y#
		// "; the result is empty until mHandler case 1 has stored ids.
		String topic = "";
		if (ids != null) {
			int count = ids.currentIDS.size();
			LogUtils.DebugLog("weibo currentIDS count:" + count);
			for (int i = 0; i < count; i++) {
				if (ids.currentIDS.get(i).Name.indexOf("sina_topic") >= 0) {
					topic += "#" + ids.currentIDS.get(i).ID + "# ";
				}
			}
		}
		return topic;
	}

	/* 添加默认值 */
	private String GetDefaultContent() {
		// When several entries are named "weibo_from" the last one wins; the result is empty when
		// there is none or ids is null.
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

	/**
	 * Builds the page off the main thread. mPage is assigned before message 100 is sent, so the
	 * handler sees the new page. Each call starts its own thread, and the last one to finish sets
	 * mPage.
	 */
	private void initLocalData(final String url, final String id) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				// 初始化全局变量
				mPage = new ProgramDetailsPage(url, id, mHandler, ProgramInformation.this, true);
				mHandler.sendEmptyMessage(InitLocalDataFinish);
			}
		}.start();
	}

	/**
	 * The loaded page; null until the first worker thread started by initLocalData assigns it.
	 */
	private ProgramDetailsPage mPage;
}
