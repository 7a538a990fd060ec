/*
 * Runs the full-screen player screen. It hands the intent's play list to the shared PlayManager
 * singleton and registers mHandler with it. It then redraws the progress bar, buttons, volume bar
 * and status tips as PlayManager and the page-loading objects post messages back. Above the
 * controls a ViewPager shows the pages of a PlayPageList: picture pages cycle their images on a
 * timed message, and web pages load their URL the first time they are selected. By play type it
 * also fetches comments or, for live radio, a chain of microblog timelines requested one source at
 * a time and merged into a static list. preparePlayData must run before anything touches a view
 * field, because init() binds them all there; onDestroy detaches the handlers and nulls mHandler
 * so late messages are dropped.
 */
package cn.soltetro.pad;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ViewSwitcher.ViewFactory;

import cn.soltetro.pad.bean.RadioItemBean;
import cn.soltetro.pad.downloadmanager.DownloadManager;
import cn.soltetro.pad.lib.SolteTroApplication;
import cn.soltetro.pad.lib.BaseSecondFragmentActivity;
import cn.soltetro.pad.lib.SDCardStateInterface;
import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.ChapterDetailsPage;
import cn.soltetro.protocol.ChapterDetailsPageData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.CommentData;
import cn.soltetro.protocol.CommentPage;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.PlayPageItem;
import cn.soltetro.protocol.PlayPageItemData;
import cn.soltetro.protocol.PlayPageList;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioDetailsPage;
import cn.soltetro.protocol.UpPageListData;
import cn.soltetro.protocol.UploadCommentData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.PrefUtils;
import cn.soltetro.utils.UserManager;
import cn.soltetro.utils.WebViewDownLoadListener;

import com.weibo.android.api.IDS;
import com.weibo.android.api.StatusesAPI;
import com.weibo.android.model.Status;
import com.weibo.android.ui.Values;
import com.weibo.net.WeiboUtils;
import com.weibo.org.json.JSONArray;
import com.weibo.org.json.JSONException;
import com.weibo.org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 播放类
 */
@SuppressLint({"SetJavaScriptEnabled", "HandlerLeak"})
public class NewPlayActivity extends BaseSecondFragmentActivity 
implements OnClickListener, OnTouchListener, OnTimeSetListener,SDCardStateInterface {

	// Extra keys read in preparePlayData: the caller puts a serialized BaseListData under
	// PLAY_DATA and the item index to start under PLAY_INDEX.
	public static String PLAY_DATA = "PlayData";
	public static String PLAY_INDEX = "PlayIndex";

	// Static, so merged microblog statuses outlive a single instance of this screen. initCommentUI
	// clears it when a radio item starts, continueDownTopicAndWeibo appends to it while skipping
	// statuses WeiboUtils.isExist already finds, and getDJMaxID scans it from the end.
	public static ArrayList<Status> weiboTopicItem = new ArrayList<Status>();

	// Returned by the progress bar's touch listener: true consumes every touch, so the bar cannot
	// be dragged. updateState sets it true on state 17 and false on state 18, and being static the
	// last value carries over to the next instance.
	public static boolean enableSeekbar = false; // MediaPlay seek	

	private ImageButton backBtn;
	private ImageView imageView;
	private LinearLayout info_layout;
	// 声音调节框相关
	private ImageView diaoh;
	// onKeyDown posts hideVolumeBar here with a 3000 ms delay, after
	// removeCallbacksAndMessages(null), so each volume key press restarts the countdown instead of
	// stacking hides.
	private Handler vioceHandler = new Handler(); // 3秒事件
	// Set to 1 when voiceButton opened the volume bar. While it is 1, volume keys do not schedule
	// the auto-hide, so the bar stays until it is toggled off.
	private int ifShowVioceByBtn = 0; // 是否点击声音调节按钮调节声音
	private ImageView save_icon, save_imageview_layout;
	private RelativeLayout rl_volume_bar_area; // 声音调节条所在区域
	private LinearLayout program_layout;
	private SeekBar sb_volume; // 声音调节条
	private TextView controlheight;

	private RelativeLayout comment_layout;
	private RelativeLayout comment_close_layout;
	private ImageView comment_photo, comment_close;
	private TextView comment_nickname;
	private TextView comment_createtime;
	private TextView comment_content;

	private TextView tv_play_length;
	private TextView current_time;
	private TextView program_name, tv_dj_name;
	private SeekBar sb_progress_indicator;
	private RelativeLayout rl_progress_indicator_wrapper;
	private ImageButton voiceButton;
	private TextView tv_play_type;
	private LinearLayout more_menuLayout, ll_flow_layout,
	ll_dj_name;
	private LinearLayout ll_sleep_layout;
	private LinearLayout play_vehicle;
	private LinearLayout ll_program_name;

	private MyImageBtn iv_first, iv_second, iv_third, iv_four,
	iv_five;

	private LinearLayout more_saveLayout;
	private LinearLayout albumLayout;

	private ListView chapterListView;
	private PlayChapterAdapter chapterAdapter;
	private PlayRadioAdapter radioAdapter;
	private RadioDetailsPage mRadioDetailsPage;
	// mPlayPageList is the list that is requested from the server; mPlayPageList_local is the
	// working copy the pager draws and whose current page and image indexes the timer and swipe
	// handlers move.
	private PlayPageList mPlayPageList, mPlayPageList_local;
	private ChapterDetailsPage mChapterDetailsPage;
	private CommentPage commPage;
	private TextView stopTimeText;
	private ImageView stopTimeImage;
	private RelativeLayout state_layout;
	private TextView textView_state;
	private ProgressBar loadingCircle; // 加载 动画

	// Scale of the progress bar: initSeekbar writes a percentage, and onStopTrackingTouch divides
	// the progress by getMax() to get a 0..1 fraction.
	private static final int PROGRESS_INDICATOR_MAX = 100;
	// Loaded from preferences in preparePlayData; while any is true, init() shows the help
	// overlay. Tapping the overlay writes false to the preferences, and the fields pick that up at
	// the next preparePlayData.
	private boolean isFirstDisplay_aod = true;
	private boolean isFirstDisplay_radio = true;
	private boolean isFirstDisplay_volume = true;

	// Preference keys in a fixed order: index 0 goes with isFirstDisplay_aod, 1 with
	// isFirstDisplay_radio, 2 with isFirstDisplay_volume, both when reading and when clearing
	// them.
	private String[] firstDisplay = new String[] { "first_display_play_aod",
		"first_display_play_radio", "first_display_volume" };

	// Replaced in initVolumeBar by the music stream's real maximum; onKeyDown uses it as the upper
	// bound for a raise.
	private int volume_bar_max = 15;

	// 帮助提醒
	private RelativeLayout helpLayout, guideLayout;
	private ImageView helpImage1, helpImage2, helpImage3;

	private ViewPager viewPager;
	private ViewGroup group;
	private ImageView[] imageViews;

	// Index of the pager page on screen. It drives which indicator dot is lit, is set by
	// onPageSelected and LoadUrl, and is reset to 0 in onCreate.
	private int pCircle = 0;
	private static final int MSG_WHAT_PLAY_IMAGE = 123;
	// 1 while the user is dragging the progress thumb; initSeekbar then skips setProgress so
	// playback updates do not pull the thumb out from under the finger.
	private int seekbarTouching = 0;

	// Handled by pHandler, not mHandler: its value equals the progress-update code 1001 that
	// mHandler handles, so keeping it on its own handler keeps removeMessages in cancelToHideTips
	// from dropping progress updates.
	private final int DISAPPEAR_TIPS = 1001; // 隐藏播放状态提示
	private final int DISAPPEAR_TIPS_TIME = 3 * 1000; // 播放状态提示显示时间

	// Posted on mHandler 8000 ms after a comment or microblog status is shown in the overlay; each
	// new display removes the pending one first, so the overlay always gets the full 8 seconds.
	public final int hideCommoutLayout = 10215; // 隐藏评论栏

	// Fraction 0..1 where the user last released the thumb. initSeekbar keeps the bar there until
	// playback passes it, and it is reset to 0 by state -9 and when a new list item is chosen.
	// Example: a release at 40 of 100 stores 0.4, and while the real ratio is 40 or below the bar
	// shows 40.
	private double seekToPlace = 0;
	// Both 0/1 flags: showVolume says whether the volume bar is shown, and showMenu whether the
	// side menu was opened with iv_five. updataStopTimeText does nothing while showMenu is 0.
	private int showVolume = 0;
	private int showMenu = 0;

	// mHandler receives PlayManager state, page-list and comment replies; pHandler only hides the
	// status tip.
	private Handler mHandler;
	private Handler pHandler;
	Runnable hideVolumeBar;
	
    // mHandler answers DownImageSucess and DownImageFail with toasts after a single picture is
    // saved through CommUtils.DownImageFile, and answers downImageOK by rebuilding the pager
    // pages.
    public static final int DownImageFail = 100002;
    public static final int DownImageSucess = 100001;
    public static final int downImageOK = 10001;
    public static final int downImageFail = 10002;

	// URL of the network picture on screen, set by startPlayImageAnim; the downImage button saves
	// this URL.
	private String toDownImageUrl = "";
	
	// Both handlers are built with the no-argument Handler constructor, which binds them to the
	// looper of the thread creating the activity, so their messages run on that thread.
	public NewPlayActivity() {
		mHandler = new Handler() { // 播放状态及数据回调

			@Override
			public void handleMessage(Message msg) {
				// Messages that arrive after finish() has begun, or after onDestroy() (a rotation),
				// are dropped, so views are not touched on a closing screen.
				if (isFinishing() || mHandler == null) {
					LogUtils
					.DebugLog("PlayActivity handleMessage isFinishing what: "
							+ msg.what);
					return;
				}

				// Codes arrive from several senders (PlayManager, page lists, comment and
				// microblog requests, image loading); each case only touches views or restarts the
				// next request.
				switch (msg.what) {
				// Message 1 carries the list of microblog sources. On success it is stored in the
				// shared Values.ids, and when it is not empty the sequential fetch starts at index
				// 0. An empty list stops here, so no statuses are fetched or shown.
				case 1: // 微博ID列表
					if (msg.arg1 >= 0) {
						Values.ids = (IDS) msg.getData().getSerializable("currentIDS");
						int count = Values.ids.currentIDS.size();
						LogUtils.DebugLog("weibodata DJ count: " + count);
						for (int i = 0; i < count; i++) {
							LogUtils.DebugLog("weibodata ID " + Values.ids.currentIDS.get(i).ID);
							LogUtils.DebugLog("weibodata Name " + Values.ids.currentIDS.get(i).Name);
							LogUtils.DebugLog("weibodata RealName " + Values.ids.currentIDS.get(i).RealName);
							LogUtils.DebugLog("weibodata Praise_count " + Values.ids.currentIDS.get(i).Praise_count);
							LogUtils.DebugLog("weibodata OwnerID " + Values.ids.currentIDS.get(i).OwnerID);
						}
						if (count > 0) {
							m_DownDJIndex = 0;
							LogUtils.DebugLog("Miro 从自己服务器获取数据成功");
							startDownWeiboAndTopic();
						}
					} else {
						LogUtils.DebugLog("Miro 获取微博引导失败");
					}
					break;
				// Timeline (2) and topic (3) replies both append to the weiboItem buffer. A failed
				// reply (negative arg1) still calls continueDownTopicAndWeibo, so one failing
				// source does not stall the sources after it.
				case 2:// 微博
					if (msg.arg1 >= 0) {
						String data = msg.getData().getString("weibodata");
						LogUtils.DebugLog("weibodata"+data);
						addTopicOrWeiboData2Array(data,weiboItem);
					}
					continueDownTopicAndWeibo();
					break;
				case 3:// 专题
					if (msg.arg1 >= 0) {
						String data = msg.getData().getString("topicsdata");
						LogUtils.DebugLog("topicsdata"+data);
						addTopicOrWeiboData2Array(data,weiboItem);
					}
					continueDownTopicAndWeibo();
					break;
				// obj is the remaining-time text that updataStopTimeText appends under the stop
				// time.
				case 104: // 定时停止倒数
				{
					updataStopTimeText((String) msg.obj);
				}
				break;
				// Advances the current picture page to its next image, and startPlayImageAnim
				// posts this message again after the page interval. The picture cycle therefore
				// keeps itself going until stopPlayImageAnim removes the pending message.
				case MSG_WHAT_PLAY_IMAGE:
					// 显示下一个页面
					mPlayPageList_local.toNextImageIndex();
					// 显示下一个图片
					startPlayImageAnim();
					break;
				case 211:
					program_name.setText("获取点播节目信息失败");
					break;
				case 230:
					LogUtils.DebugLog("Comment 获取评论成功");
					initCommentData();
					break;
				case 231:
					LogUtils.DebugLog("Comment 获取评论失败");
					break;
				case 270:
					initProgromData();
					break;
				// Collects every image URL of every picture page in list order and asks the shared
				// bitmap loader to fetch them, with mHandler as the reply target.
				case 340: { // 下载翻页图片
					ArrayList<String> urlList = new ArrayList<String>();
					for (int i = 0; i < mPlayPageList.getList().size(); i++) {
						PlayPageItem item = mPlayPageList.getList().get(i);
						if (item.getPageType() == PlayPageItem.TYPE_PIC && item.mList != null) {
							for (int j = 0; j < item.mList.size(); j++) {
								urlList.add(item.mList.get(j).url);
							}
						}
					}
					SolteTroApplication.getFinalBitmap().downImage(urlList, "", 0, mHandler);
				}
				break;
				case 370:
					initChapterData();
					break;
				// arg1 chooses the kind of update: 0 and 3 refresh the progress bar, 1 passes the
				// player state in arg2 to updateState, 5 refreshes the buttons, and 12 shows the
				// network speed only when logging is on.
				case 1000: { // 播放状态变化
					if (msg.arg1 == 0) {
						initSeekbar();
					} else if (msg.arg1 == 3) {
						initSeekbar();
					} else if (msg.arg1 == 1) {
						updateState(msg.arg2);
					} else if (msg.arg1 == 5) {
						updateButtonState();
					} else if (msg.arg1 == 12) {
						if(LogUtils.LOG_ON)CommUtils.showToast(NewPlayActivity.this, "网速：" + msg.arg2 + " K/S");
					}

					break;
				}
				case 1001: // 更新进度条
					initSeekbar();
					break;
				case 1105:
					initAlbumData();
					break;
				// Rebuilds the pager from scratch: clears the switcher and page lists, installs a
				// new adapter, copies the fetched items into the local list, then recreates the
				// views. The clears must come first because initPlayPageData appends to playViews
				// and pageViews, so without them every page would appear twice.
				case downImageOK: {
					playViews.clear();
					viewPager.removeAllViews();
					pageViews.clear();
					viewPager.setAdapter(new GuidePageAdapter());
					viewPager.setOnPageChangeListener(new GuidePageChangeListener());
					initPlayPageListLocal();
					initPlayPageData();
				}
				break;
				// Timeout of the comment overlay scheduled by initCommentData or
				// continueDownTopicAndWeibo.
				case hideCommoutLayout:
					comment_layout.setVisibility(View.GONE);
					comment_close_layout.setVisibility(View.GONE);
					break;	
				case DownImageSucess :
					CommUtils.showToast(NewPlayActivity.this, "图片下载完成，下载路径为:" + SolteTroApplication.gFileFolderDownImage);
					break;
				case DownImageFail:
					CommUtils.showToast(NewPlayActivity.this, "图片下载失败");
					break;
				default:
					break;
				}
			}
		};
		// Unlike mHandler it does not check isFinishing, so a tip hide that is still pending runs
		// even on a closing screen.
		pHandler = new Handler() {
			public void handleMessage(Message msg) {
				LogUtils.DebugLog("RECONNECT_DELAY_MESSAGE");
				switch (msg.what) {
				case DISAPPEAR_TIPS: // 隐藏播放状态提示
					state_layout.setVisibility(View.GONE);
					textView_state.setVisibility(View.GONE);
					break;
				}
				super.handleMessage(msg);
			}
		};
		// Posted by onKeyDown through vioceHandler; it lowers the thread priority setting back to
		// normal before hiding the bar.
		hideVolumeBar  = new Runnable() {

			@Override
			public void run() {
				CommUtils.setThreadPriorityNormal();
				hideVioce();
			}
		};
	}

	// Treats time as whole seconds and formats it as hours:minutes:seconds, with each part passed
	// through CommUtils.getDoubleTime. Example: 3725 gives hour 1, minute (3725-3600)/60 = 2,
	// second 3725-3600-120 = 5.
	private void setSeekTimeText(TextView tv, int time) {
		int hour = (time) / 3600;
		int minute = (time - hour * 3600) / 60;
		int second = time - hour * 3600 - minute * 60;
		tv.setText(CommUtils.getDoubleTime(String.valueOf(hour))
				+ ":" + CommUtils.getDoubleTime(String.valueOf(minute))
				+ ":" + CommUtils.getDoubleTime(String.valueOf(second)));
	}

	// Live radio has no progress bar, so nothing is done for it. Other types show the position and
	// duration and move the bar by percentage, unless the user is dragging.
	private void initSeekbar() {
		PlayManager pm = PlayManager.getInstance();
	   if (pm.getPlayType() != PlayManager.PLAYTYPE_RADIO_LISTPLAY) {
		int total_length = pm.getLastPlayDuration();
		int current_progress = pm.getLastPlayPosition();

		setSeekTimeText(current_time, current_progress);
		setSeekTimeText(tv_play_length, total_length);

		// ratio is a percentage in integer arithmetic. Example: position 90 of duration 300 gives
		// 9000/300 = 30. With seekToPlace 0.5, 30 is at most 50, so the bar stays at 50 until
		// playback passes the released place. A duration of 0 leaves ratio at 0 and avoids
		// dividing by zero.
		int ratio = 0;
		if (total_length != 0) {
			ratio = current_progress * 100 / total_length;
		}

		// 拖动后播放进度未超过拖动位置时，保持拖动位置
		if (ratio <= seekToPlace * 100 && seekToPlace != 0) {
			ratio = (int) (seekToPlace * 100);
		}
		if (seekbarTouching == 0) {
			sb_progress_indicator.setProgress(ratio);
		}
	   }	
	}

	// Returns the current item only when it is a RadioData, otherwise null; callers check for null
	// before using it.
	private RadioData getPlayRadioData() {
		GeneralBaseData data = PlayManager.getInstance()
		.getCurPlayData();
		if (data != null) {
			if (data instanceof RadioData) {
				data = (RadioData) data;
			} else {
				data = null;
			}
		}
		return (RadioData) data;
	}

	// Shows the current program name and its DJ names joined with trailing spaces, then rebuilds
	// the program list adapter. It runs right after the request in initUpListView and again when
	// message 270 arrives, so a null current program must only skip the name update.
	private void initProgromData() {
		ProgramData programData = mRadioDetailsPage
		.getCurProgram();

		if (programData != null) {
			program_name.setText(" " + programData.name);
			if (programData.dj != null) {
				String djNameString = "";
				for (int djloop = 0; djloop < programData.dj
				.size(); djloop++) {
					djNameString += programData.dj.get(djloop).name
					+ " ";
				}
				tv_dj_name.setText(" " + djNameString);
			}
		}
		radioAdapter = new PlayRadioAdapter(this, mRadioDetailsPage
				.getProgramList());// 不支持在列表中控制播放
		chapterListView.setAdapter(radioAdapter);
	}

	// Runs on message 370; only the album name of the first entry is shown, and an empty result
	// leaves the title unchanged.
	private void initChapterData() {

		if (mChapterDetailsPage.mData.size() > 0) {
			LogUtils.DebugLog("process initData");
			ChapterDetailsPageData data = mChapterDetailsPage.mData
			.get(0);
			LogUtils.DebugLog("process initData data.aod.name="
					+ data.chapter.name);

			program_name.setText(data.chapter.album.name);
		}
	}

	// Shows the first returned comment in the overlay for 8 seconds. Removing any pending hide
	// before posting a new one restarts the timer instead of letting an older hide close the new
	// comment early.
	private void initCommentData() {
		LogUtils
		.DebugLog("CommentData commPage.mData size"
				+ commPage.mData.size());
		if (commPage.mData.size() > 0) {
			LogUtils.DebugLog("CommentData initData");
			CommentData data = commPage.mData.get(0);
			comment_layout.setVisibility(View.VISIBLE);
			comment_close_layout.setVisibility(View.VISIBLE);
			mHandler.removeMessages(hideCommoutLayout);
			mHandler.sendEmptyMessageDelayed(hideCommoutLayout, 8000);
			// PIXELS_Defined is a shared static that SetImage may read, so it is set just before
			// the photo is loaded.
			CommUtils.PIXELS_Defined = 3;
			CommUtils.SetImage(comment_photo, data.photo, 4);
			LogUtils.DebugLog("CommentData initData data.nickname="
					+ data.nickname);
			comment_nickname.setText(data.nickname);
			comment_createtime.setText(data.create_time);
			comment_content.setText(data.content);
		}
	}

	// When the list's type field is 2, the list is cast to AlbumChaptersListData and its album
	// name becomes the title; the chapter list is rebuilt for any type.
	private void initAlbumData() {
		PlayManager pm = PlayManager.getInstance();
		BaseListData d = pm.getPlayListData();
		LogUtils.d("soltetro", "initAlbumData d: " + d);
		if (d.type == 2) {
			AlbumChaptersListData ad = (AlbumChaptersListData) d;
			program_name.setText(ad.album.name);
		}

		chapterAdapter = new PlayChapterAdapter(this,
				PlayManager.getInstance().getPlayListData());
		chapterListView.setAdapter(chapterAdapter);
	}

	// Network items show their name and the play list; local recordings go to initRecordData. Any
	// exception, including a failed cast when the current item is not an AodData, is swallowed and
	// the list stays as it was.
	private void initAodListData() {
		try {
			PlayManager pm = PlayManager.getInstance();
			AodData d = (AodData) pm.getCurPlayData();
			if (!d.isLocalFile()) { // 非手机录音

				program_name.setText(d.name);
				BaseListData playListData = pm.getPlayListData();
				chapterAdapter = new PlayChapterAdapter(this,
						playListData);
				chapterListView.setAdapter(chapterAdapter);
			} else { // 手机录音
				initRecordData();
			}
		} catch (Exception e) {
		}
	}

	// Picks the layout from the screen orientation and makes the hardware volume keys act on the
	// music stream. The pager gets its adapter before preparePlayData, so the pages it builds are
	// picked up by notifyDataSetChanged.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (SolteTroApplication.getScreenOrientation()) {
			setContentView(R.layout.new_play);
		} else {
			setContentView(R.layout.play_land);
		}
		// 设置声音大小调节通道
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Paired with detach in onDestroy; SD card changes come back through update(boolean).
		SDCardBroadcastReceiver.getInstance().attach(this); // 监听SD卡状态
		pCircle = 0;
		viewPager = (ViewPager) this.findViewById(R.id.playviewpager);
		viewPager.setAdapter(new GuidePageAdapter());
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());

		preparePlayData(this.getIntent(), savedInstanceState);
	}

	// Local recordings have no comments or downloads, so the first two buttons are greyed and the
	// program name row is hidden; the list still shows the whole play list.
	private void initRecordData() {
		iv_first.setBackGround(R.drawable.play_forbit_to_page);
		iv_first.setImageResource(this, R.drawable.first_grey);

		iv_second.setBackGround(R.drawable.play_forbit_to_page);
		iv_second.setImageResource(this,R.drawable.second_grey);
		ll_program_name.setVisibility(View.GONE);

		PlayManager pm = PlayManager.getInstance();
		BaseListData playListData = pm.getPlayListData();
		chapterAdapter = new PlayChapterAdapter(this, playListData);
		chapterListView.setAdapter(chapterAdapter);
	}

	// 翻页
	// ///////////////////////////////////////////////////////////////////
	private ArrayList<ImageSwitcher> playViews = new ArrayList<ImageSwitcher>();
	// playViews, webViews, webViewIsLoads and pageViews are parallel lists indexed by page
	// position. A picture page has an ImageSwitcher and a null WebView, a web page has a null
	// switcher and a WebView, and a load flag of 0 means the page's URL has not been loaded yet.
	private ArrayList<WebView> webViews;
	private ArrayList<Integer> webViewIsLoads;
	private ArrayList<View> pageViews = new ArrayList<View>();
	// firstDownX and firstDownY hold where the finger went down on a picture page so ACTION_UP can
	// tell a tap from a swipe; pageViewIsMoved is only reset here.
	private int pageViewIsMoved = 0;
	private float firstDownX = 0;
	private float firstDownY = 0;

	// Wraps a page in a fill-parent LinearLayout, so the pager holds a container rather than the
	// switcher or WebView directly.
	private LinearLayout newEmptyLayout(View view) {
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout
		.addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		return linearLayout;
	}

	// Builds one page view per item of the local list and appends it to the shared lists. webViews
	// and webViewIsLoads are recreated on every call, while playViews and pageViews are not, so a
	// caller that rebuilds must clear those two first, as the downImageOK case does.
	private void initPlayPageData() {
		webViewIsLoads = new ArrayList<Integer>();
		webViews = new ArrayList<WebView>();

		// downImage is bound here and not in init(), so startPlayImageAnim can only run after this
		// method. The save needs an SD card and reports back through DownImageSucess or
		// DownImageFail on mHandler.
		downImage = (ImageButton) findViewById(R.id.downImage);
		downImage.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {

				if (CommUtils.HaveSdcard()) {
					CommUtils.DownImageFile(toDownImageUrl, mHandler);
					CommUtils.showToast(NewPlayActivity.this, "下载图片");
				} else {
					CommUtils.showToast(NewPlayActivity.this, R.string.no_sdcard_or_size);
				}
			}
			
		});
		for (int i = 0; i < mPlayPageList_local.getList().size(); i++) {
			PlayPageItem item = mPlayPageList_local.getList().get(i);
			if (item.getPageType() == PlayPageItem.TYPE_PIC) {
				// Each switched-in picture is a white, stretch-to-fill ImageView, and pictures
				// cross-fade over 1.5 s between 30% and full opacity.
				ImageSwitcher playView = new ImageSwitcher(this);
				playView.setFactory(new ViewFactory() {
					@Override
					public View makeView() {
						ImageView img = new ImageView(NewPlayActivity.this);
						img.setBackgroundColor(0xFFFFFFFF);
						img.setScaleType(ImageView.ScaleType.FIT_XY);
						img.setLayoutParams(new ImageSwitcher.LayoutParams(
								ImageSwitcher.LayoutParams.FILL_PARENT,
								ImageSwitcher.LayoutParams.FILL_PARENT));
						return img;
					}
				});
				AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
				alphaAnimation.setDuration(1500);
				AlphaAnimation alphaAnimation2 = new AlphaAnimation(1.0f, 0.3f);
				alphaAnimation2.setDuration(1500);
				playView.setInAnimation(alphaAnimation);
				playView.setOutAnimation(alphaAnimation2);
				playViews.add(playView);
				WebView webview = null;
				webViewIsLoads.add(0);
				webViews.add(webview);
				LinearLayout picLinearLayout = newEmptyLayout(playView);
				pageViews.add(picLinearLayout);
				// Tells a tap from a swipe by the straight-line distance between down and up. The
				// threshold is 1/48 of the screen width in portrait or the height otherwise;
				// example: a 1280 px width gives 26 px, so a 10 px move is a tap.
				playView.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int act = event.getAction();
						if (act == MotionEvent.ACTION_DOWN) {
							pageViewIsMoved = 0;
							firstDownX = event.getX();
							firstDownY = event.getY();
						} else if (act == MotionEvent.ACTION_UP) {
							float x = event.getX();
							float y = event.getY();
							// 判断用户滑动及单击事件

							float moveLong = (float) Math.sqrt(Math
									.abs(x - firstDownX)
									* Math.abs(x - firstDownX)
									+ Math.abs(y - firstDownY)
									* Math.abs(y - firstDownY));
							int miniMoveLong = 0;
							if (SolteTroApplication.getScreenOrientation()) {
								miniMoveLong = CommUtils.getScreenWidth() / 48;
							} else {
								miniMoveLong = CommUtils.getScreenHeight() / 48;
							}
							// A tap goes to the page list's click handling, closes the portrait
							// side menu and the volume bar, and is consumed. Anything longer
							// returns false, so the ViewPager still gets the swipe.
							if (moveLong < miniMoveLong) {
								// 点击
								mPlayPageList_local.OnClick(NewPlayActivity.this);
								showMenu = 0;
								if (SolteTroApplication.getScreenOrientation()) {
									more_menuLayout
									.setVisibility(View.GONE);
								}
								hideVioce();
								return true;
							}
						}// END 判断用户滑动及单击事件
						return false;
					}
				});
				// Setting a click listener makes the view clickable, so it claims ACTION_DOWN and
				// the touch listener above still receives the matching ACTION_UP.
				playView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			} else if (item.getPageType() == PlayPageItem.TYPE_WEBVIEW) {
				LogUtils.DebugLog("item.getPageType() == PlayPageItem.TYPE_WEBVIEW ");
				WebView webview = new WebView(this);
				webview.getSettings().setJavaScriptEnabled(true);
				webview.setHorizontalScrollBarEnabled(false);
				webview.setBackgroundColor(0);
				webview.setVerticalScrollBarEnabled(false);
				webview.getSettings().setJavaScriptEnabled(true);
				webview.setBackgroundResource(R.drawable.pic_webview_bg);
				// 下载
				webview.setDownloadListener(new WebViewDownLoadListener(this));
				webViews.add(webview);
				webViewIsLoads.add(0);
				LinearLayout webviewLinearLayout = newEmptyLayout(webview);
				pageViews.add(webviewLinearLayout);

				// A null entry keeps playViews aligned with pageViews, so page index i picks the
				// right switcher in startPlayImageAnim.
				playViews.add(null);
			}
		}

		// pageViews changed in place, so the adapter must be told before the pager asks for its
		// count again.
		if (viewPager.getAdapter() != null) {
			viewPager.getAdapter().notifyDataSetChanged();
		}
		// Page 0 is loaded at once only if it is a web page, since LoadUrl checks the type; then
		// the current page's picture cycle starts.
		loadFirstWebView();
		startPlayImageAnim();

		// One indicator dot per page is added only when there are two or more pages; each is 20×3
		// dp with 5 dp side margins, and the dot at pCircle is lit. The array is sized even for
		// fewer pages, so InitCircle's length check covers those cases.
		imageViews = new ImageView[pageViews.size()];
		group = (ViewGroup) findViewById(R.id.viewGroup);
		if (group != null) {
			group.removeAllViews();
		}
		if (pageViews.size() >= 2) {
			for (int i = 0; i < pageViews.size(); i++) {
				imageView = new ImageView(this);
				int dotWidth = CommUtils.dip2px(getApplicationContext(), 20);
				int dotHeight = CommUtils.dip2px(getApplicationContext(), 3);
				int dotMargin = CommUtils.dip2px(getApplicationContext(), 5);
				LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
						dotWidth, dotHeight);
				layout.setMargins(dotMargin, 0, dotMargin, 0);
				imageView.setLayoutParams(layout);
				imageView.setPadding(20, 0, 20, 0);
				imageViews[i] = imageView;
				if (i == pCircle) {
					CommUtils.setViewBackgroundResource(
							imageViews[i],R.drawable.ic_indicator_on);
				} else {
					CommUtils.setViewBackgroundResource(
							imageViews[i],R.drawable.ic_indicator_off);
				}
				group.addView(imageViews[i]);
			}
		}
	}

	// Needs initPlayPageData to have built webViews; with no pages it does nothing.
	private void loadFirstWebView() {
		if (webViews != null && webViews.size() > 0) {
			LoadUrl(0);
		}
	}

	// Loads the first URL of a web page once, with the common parameters added. Setting its flag
	// to 1 keeps later selections of the same page from reloading it. Indexes outside the page,
	// flag or WebView lists, picture pages and pages without URLs are ignored.
	private void LoadUrl(int index) {
		if (index < mPlayPageList_local.getList().size()) {
			PlayPageItem item = mPlayPageList_local.getList().get(index);
			if (item.mList != null && item.mList.size() > 0) {
				LogUtils.DebugLog("LoadUrl url " + item.mList.get(0).url
						+ "webViewIsLoads.size(): " + webViewIsLoads.size() + "index "
						+ index);
				if (item.getPageType() == PlayPageItem.TYPE_WEBVIEW
						&& index < webViewIsLoads.size() && index < webViews.size()) {
					if (webViewIsLoads.get(index) == 0
							&& webViews.get(index) != null) {
						pCircle = index;
						webViews.get(index).requestFocus(View.FOCUS_DOWN);
						webViews.get(index).loadUrl(
								CommUtils.addCommonParameter2Url(item.mList
										.get(0).url));
						webViewIsLoads.set(index, 1);
					}
				}
			}
		}
	}

	// Shows the current image of the current picture page and schedules the next one. The save
	// button is shown only for network pictures; empty pages, a missing image item and non-picture
	// pages hide it and start no timer.
	private void startPlayImageAnim() {
		if (mPlayPageList_local != null) {
			PlayPageItem pageItem = mPlayPageList_local
					.getCurPlayPageItem();
			if (pageItem != null
					&& pageItem.getPageType() == PlayPageItem.TYPE_PIC) {
				if (pageItem.mList.size() < 1) {
					downImage.setVisibility(View.GONE);
					return;
				}
				PlayPageItemData imageItem = mPlayPageList_local
						.getCurPlayPageItemData();
				if (imageItem == null) {
					downImage.setVisibility(View.GONE);
					return;
				}
				String url = imageItem.url;
				if (!TextUtils.isEmpty(url)) {
					ImageSwitcher playView = null;
					if (mPlayPageList_local.getCurPageIndex() < playViews.size()) {
						playView = playViews.get(mPlayPageList_local
								.getCurPageIndex());
					}
					if (playView != null) {
						// A URL without "http" gets one of three bundled pictures chosen by
						// CommUtils.convert2int(url) % 3. Example: a result of 7 gives 1, so
						// playpage02. A negative result gives a negative remainder, which falls to
						// the default picture.
						int r = url.indexOf("http");
						if (r < 0) { // 不是网络地址，用预置图片顶替
							downImage.setVisibility(View.GONE);
							int index = CommUtils.convert2int(url) % 3;
							int resId = R.drawable.playpage01;
							switch (index) {
							case 1:
								resId = R.drawable.playpage02;
								break;
							case 2:
								resId = R.drawable.playpage03;
								break;
							case 0:
							default:
								resId = R.drawable.playpage01;
							break;
							}

							Bitmap bitmap = CommUtils
						    .getCacheImageResource(this,resId);
							if (bitmap != null) {
								playView.setImageDrawable(CommUtils
										.convertBitmap2Drawable(bitmap));
							}
						} else { // 网络图片
							downImage.setVisibility(View.VISIBLE);
							toDownImageUrl = url;
							SolteTroApplication
									.getFinalBitmap().display(
											playView, url);
						}
					}
				}
				// Only pages with more than one image cycle. The pending message is removed before
				// a new one is posted, so just one advance is ever queued. Example: an interval of
				// 5 posts the next advance after 5000 ms.
				if (pageItem.mList.size() > 1) {
					stopPlayImageAnim();
					Message msg = new Message();
					msg.what = MSG_WHAT_PLAY_IMAGE;
					long delayTime = pageItem.interval * 1000L;
					mHandler.sendMessageDelayed(msg, delayTime);
				}
			} else {
				downImage.setVisibility(View.GONE);
			}
		}
	}

	// Must run before leaving a page or the screen, or a queued advance would move the local
	// list's image index on a page that is no longer shown.
	private void stopPlayImageAnim() {
		mHandler.removeMessages(MSG_WHAT_PLAY_IMAGE);
	}

	// Serves the views in pageViews directly, with each view as its own key. The inherited
	// getItemPosition reports every page as unchanged, so existing pages are not recreated on
	// notifyDataSetChanged; the downImageOK case installs a new adapter to rebuild them.
	class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * The bounds check covers pages removed from pageViews while the pager still held them.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			if (position < pageViews.size()) {
				((ViewPager) container).removeView(pageViews.get(position));
			}
		}

		/**
		 * Adds the stored view itself, so a page keeps its state, such as a loaded web page, while
		 * it is attached.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void finishUpdate(View arg) {
		}

		@Override
		public void restoreState(Parcelable arg, ClassLoader arg1) {
		}

		/**
		 * Returns no state, so the pager position is not restored by the framework.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg) {
		}
	}

	class GuidePageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Order matters: the previous page's pending image advance is stopped before the local
		 * list's page index changes, so it cannot advance the new page. Then the new page's URL is
		 * loaded if needed and its picture cycle started.
		 */
		@Override
		public void onPageSelected(int position) {
			pCircle = position;
			GuideVISIBLE();
			InitCircle();
			stopPlayImageAnim();
			mPlayPageList_local.setCurPageIndex(position);
			LoadUrl(pCircle);
			startPlayImageAnim();
		}

	}

	// Reruns the whole setup with the new intent, so a new play list replaces the current one on
	// this screen.
	@Override
	protected void onNewIntent(Intent intent) {
		preparePlayData(intent, null);
		super.onNewIntent(intent);
	}

	// ////////////////////////////////////////////////////////////////
	private void init() {
		// Binds every view field and sets its first visibility; preparePlayData calls this before
		// anything else touches the views.
		stopTimeImage = (ImageView) findViewById(R.id.stopTimeImage);
		stopTimeText = (TextView) findViewById(R.id.stopTimeText);
		diaoh = (ImageView) findViewById(R.id.diaoh);
		albumLayout = (LinearLayout) findViewById(R.id.albumLayout);
		chapterListView = (ListView) findViewById(R.id.chapterListView);
		ll_program_name = (LinearLayout) findViewById(R.id.ll_program_name);
		controlheight = (TextView) findViewById(R.id.controlheight);
		save_imageview_layout = (ImageView) findViewById(R.id.save_imageview_layout);
		voiceButton = (ImageButton) findViewById(R.id.iv_volume_controler_show);
		backBtn = (ImageButton) findViewById(R.id.backBtn);
		program_name = (TextView) findViewById(R.id.program_name);
		tv_dj_name = (TextView) findViewById(R.id.tv_dj_name);

		info_layout = (LinearLayout) findViewById(R.id.info_layout);
		comment_close_layout = (RelativeLayout) findViewById(R.id.comment_close_layout);
		comment_layout = (RelativeLayout) findViewById(R.id.rl_inner);
		comment_photo = (ImageView) findViewById(R.id.iv_photo);
		comment_nickname = (TextView) findViewById(R.id.tv_nickname);
		comment_createtime = (TextView) findViewById(R.id.tv_create_time);
		comment_content = (TextView) findViewById(R.id.tv_content);
		comment_close = (ImageView) findViewById(R.id.comment_close);

		guideLayout = (RelativeLayout) findViewById(R.id.viewGroupLayout);

		program_layout = (LinearLayout) findViewById(R.id.program_layout);
		ll_flow_layout = (LinearLayout) findViewById(R.id.ll_flow);
		play_vehicle = (LinearLayout) findViewById(R.id.play_vehicle_layout);
		ll_sleep_layout = (LinearLayout) findViewById(R.id.ll_sleep);

		rl_volume_bar_area = (RelativeLayout) findViewById(R.id.rl_volume_bar_area);
		state_layout = (RelativeLayout) findViewById(R.id.playstate_layout);

		rl_volume_bar_area.setVisibility(View.GONE); // 初始化隐藏声音调节条布局
		voiceButton.setImageResource(R.drawable.volume_controler_hide);
		// 声音调节处理开始
		sb_volume = (SeekBar) findViewById(R.id.sb_volume);
		initVolumeBar(sb_volume); // 初始化音量调节条

		save_icon = (ImageView) findViewById(R.id.savebtn);
		ll_dj_name = (LinearLayout) findViewById(R.id.ll_dj_name);
		more_menuLayout = (LinearLayout) findViewById(R.id.ll_collection_sleep_flow);
		more_saveLayout = (LinearLayout) findViewById(R.id.ll_collection);
		rl_progress_indicator_wrapper = (RelativeLayout) findViewById(R.id.ll_progress_indicator_wrapper);

		tv_play_length = (TextView) findViewById(R.id.tv_play_length);
		current_time = (TextView) findViewById(R.id.current_time);

		sb_progress_indicator = (SeekBar) findViewById(R.id.sb_progress_indicator);
		sb_progress_indicator.setMax(PROGRESS_INDICATOR_MAX);
		sb_progress_indicator
		.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			// Turns the release position into a fraction, example 37 of 100 gives 0.37, stores it
			// in seekToPlace and asks PlayManager to seek there. The spinner shows unless paused,
			// and clearing seekbarTouching last lets initSeekbar move the bar again.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int sMax = sb_progress_indicator.getMax();
				int dest = seekBar.getProgress();
				double persent = (double) dest / sMax;
				LogUtils.DebugLog("MediaPlay persent: " + persent);
				seekToPlace = persent;
				PlayManager pm = PlayManager.getInstance();
				if (!pm.isPause()) {
					setLoadingCircleVisibility(View.VISIBLE);
				}
				PlayManager.getInstance().seek(persent);
				seekbarTouching = 0;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				seekbarTouching = 1;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
		// Returning enableSeekbar decides whether the bar's own dragging runs: true consumes the
		// touch and blocks it.
		sb_progress_indicator.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				return enableSeekbar;
			}
		});
		tv_play_type = (TextView) findViewById(R.id.tv_play_type);
		textView_state = (TextView) findViewById(R.id.textView_state);

		iv_first = (MyImageBtn) findViewById(R.id.iv_fist);
		iv_first.setBackGround(R.drawable.play_btn_up);
		iv_first.setImageResource(this, R.drawable.play_to_other_page);

		iv_second = (MyImageBtn) findViewById(R.id.iv_second);
		iv_second.setBackGround(R.drawable.play_btn_up);
		iv_second.setImageResource(this, R.drawable.record_real);

		iv_third = (MyImageBtn) findViewById(R.id.iv_third);
		iv_third.setBackGround(R.drawable.play_btn_press_big);
		iv_third.setImageResource(this, R.drawable.play_pause);

		iv_four = (MyImageBtn) findViewById(R.id.iv_four);
		iv_four.setBackGround(R.drawable.play_btn_up);
		iv_four.setImageResource(this, R.drawable.play_weibo);

		iv_five = (MyImageBtn) findViewById(R.id.iv_five);
		iv_five.setBackGround(R.drawable.play_btn_up);
		iv_five.setImageResource(this, R.drawable.play_more);

		loadingCircle = (ProgressBar) this
				.findViewById(R.id.roundbar_isloading);

		// In landscape the side menu stays visible; only portrait hides it.
		if (SolteTroApplication.getScreenOrientation()) { // 竖屏
			more_menuLayout.setVisibility(View.GONE);
		}
		state_layout.setVisibility(View.GONE);
		more_saveLayout.setVisibility(View.VISIBLE);
		comment_layout.setVisibility(View.GONE);
		comment_close_layout.setVisibility(View.GONE);

		// A tap on the background closes the portrait side menu and the volume bar.
		RelativeLayout play_layout = (RelativeLayout) findViewById(R.id.play_layout);
		play_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				showMenu = 0;
				if (SolteTroApplication.getScreenOrientation()) {
					more_menuLayout.setVisibility(View.GONE);
				}
				hideVioce();
			}
		});
		// These run after all fields are bound because each reads or updates views.
		initSeekbar();
		InterceptPageView();
		updateButtonState();
		setClickListener();
		setOnTouchListener();

		checkTypeToVisibleOrGone();

		chapterListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Radio rows open the program's details. List types restart playback from the
				// tapped row of the adapter's data list, and clear seekToPlace so the old release
				// point cannot pin the new item's bar.
				PlayManager pm = PlayManager.getInstance();
				/**
				 * 播放列表点击响应
				 */
				switch (pm.getPlayType()) {
				case PlayManager.PLAYTYPE_RADIO_LISTPLAY: {
					LogUtils.d("*", "列表：" + position);

					ActivityUtils.startProgramDetailsActivity(
							NewPlayActivity.this, mRadioDetailsPage
							.getProgramList().get(position));
				}
				break;
				case PlayManager.PLAYTYPE_DEMAND_LISTPLAY:
				case PlayManager.PLAYTYPE_AOD_LISTPLAY:
				case PlayManager.PLAYTYPE_RECORD_LISTPLAY: {
					PlayChapterAdapter pca = (PlayChapterAdapter) chapterListView
							.getAdapter();
					if (pca != null) {
						seekToPlace = 0;
						pm.play(pca.getDataList(), position,NewPlayActivity.this);
					}
					initCommentCount();
				}
				break;
				default:
					break;
				}
			}

		});

		// The overlay is prepared only while at least one first-display flag is still set.
		if (isFirstDisplay_aod || isFirstDisplay_radio
				|| isFirstDisplay_volume) {
			initHelpLayout();
		}
	}

	// Delayed 1000 ms on mHandler so iv_second has been laid out and its position and width are
	// real; onDestroy's removeCallbacksAndMessages drops it if the screen closes first.
	public void initHelpLayout() {
		helpLayout = (RelativeLayout) findViewById(R.id.help_layout);
		helpImage1 = (ImageView) findViewById(R.id.help_click_to_set_volume);
		helpImage2 = (ImageView) findViewById(R.id.help_click_to_record_or_download);
		helpImage3 = (ImageView) findViewById(R.id.help_click_to_weibo);
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				// margin centres a 73 dp hint under iv_second. Example: iv_second at x 400 and 120
				// px wide with 73 dp at 110 px gives 400 + 60 - 55 = 405.
				int[] location = new int[2];
				iv_second.getLocationInWindow(location);
				int margin = location[0] + iv_second.getWidth() / 2
						- CommUtils.dip2px(NewPlayActivity.this, 73) / 2;

				PlayManager pm = PlayManager.getInstance();
				int playType = pm.getPlayType();
				if (isFirstDisplay_volume) {
					helpLayout.setVisibility(View.VISIBLE);
					helpImage1.setVisibility(View.VISIBLE);
					CommUtils.setViewBackgroundResource(helpImage1,
							R.drawable.help_click_to_set_volume);
				}

				// On-demand play types get the download hint under the second button; live radio
				// below gets the record hint there plus the microblog hint at the right edge, with
				// the same margin from the right.
				if (isFirstDisplay_aod
						&& (playType == PlayManager.PLAYTYPE_AOD_LISTPLAY || playType == PlayManager.PLAYTYPE_DEMAND_LISTPLAY)) {
					helpLayout.setVisibility(View.VISIBLE);
					helpImage2.setVisibility(View.VISIBLE);
					helpImage3.setVisibility(View.GONE);
					CommUtils.setViewBackgroundResource(helpImage2,
							R.drawable.help_click_to_download);

					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);

					lp.bottomMargin = 18;
					lp.leftMargin = margin;
					lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

					helpImage2.setLayoutParams(lp);
				}

				if (isFirstDisplay_radio
						&& playType == PlayManager.PLAYTYPE_RADIO_LISTPLAY) {
					helpLayout.setVisibility(View.VISIBLE);
					helpImage3.setVisibility(View.VISIBLE);
					helpImage2.setVisibility(View.VISIBLE);
				
					CommUtils.setViewBackgroundResource(helpImage3,
							R.drawable.help_click_to_weibo);
					CommUtils.setViewBackgroundResource(helpImage2,
							R.drawable.help_click_to_record);

					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					
					lp.bottomMargin = 18;
					lp.leftMargin = margin;
					lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					helpImage2.setLayoutParams(lp);

					RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
			
					lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
					lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					lp2.bottomMargin = 18;
					lp2.rightMargin = margin;
					helpImage3.setLayoutParams(lp2);
				}
				// Tapping the overlay goes to onClick's help_layout case, which clears the
				// preference of each hint that was shown.
				helpLayout.setOnClickListener(NewPlayActivity.this);
			}
		}, 1000);
	}

	// 设置为不支持翻页
	private void InterceptPageView() {
		// Making these panels clickable lets them consume taps, so touches on them do not fall
		// through to the pager underneath.
		info_layout.setClickable(true);
		more_menuLayout.setClickable(true);
		rl_progress_indicator_wrapper.setClickable(true);
	}

	// The activity's onTouch only swaps pressed backgrounds and returns false, so the click
	// listeners still fire. The side menu rows get it only in landscape.
	private void setOnTouchListener() {
		iv_first.setOnTouchListener(this);
		iv_first.comment_count.setOnTouchListener(this);
		iv_second.setOnTouchListener(this);
		iv_third.setOnTouchListener(this);
		iv_four.setOnTouchListener(this);
		iv_five.setOnTouchListener(this);
		if (!SolteTroApplication.getScreenOrientation()) {
			ll_flow_layout.setOnTouchListener(this);
			ll_sleep_layout.setOnTouchListener(this);
			more_saveLayout.setOnTouchListener(this);
		}
	}

	// 显示播放状信息
	private void setTips(int err, String tips) {
		// err 0 uses the normal background and any other value the error background; the tip stays
		// until hideTips or updateState hides it.
		state_layout.setVisibility(View.VISIBLE);
		textView_state.setVisibility(View.VISIBLE);
		textView_state.setText(tips);
		if (err == 0) {
			CommUtils.setViewBackgroundResource(
					state_layout,R.drawable.play_state_bg);
		} else {
			CommUtils.setViewBackgroundResource(
					state_layout,R.drawable.play_state_error_bg);
		}
	}

	// 发送消息：隐藏播放状态提示
	private void sendToHideTips() {
		// 发送一条空消息,3秒后执行，即3秒后发送空消息，更新UI
		pHandler.sendEmptyMessageDelayed(DISAPPEAR_TIPS, DISAPPEAR_TIPS_TIME);
	}

	// 取消发送消息：隐藏播放状态提示
	private void cancelToHideTips() {
		// 取消上一条空消息发送
		pHandler.removeMessages(DISAPPEAR_TIPS);
	}

	// 取消以前事件，重新发送
	private void hideTips() {
		// Removing before sending leaves one pending hide, with its 3 seconds counted from this
		// latest call.
		cancelToHideTips();
		sendToHideTips();
	}

	// Refreshes the title, buttons and list highlights and hides any old tip, then reacts to the
	// state code. Most tips appear only when LogUtils.LOG_ON is set; state 6 and the slow-network
	// toast of state 11 appear in any case.
	private void updateState(int playState) {
		updateTitle();
		updateButtonState();
		if (radioAdapter != null) {
			radioAdapter.notifyDataSetChanged();
		}

		if (chapterAdapter != null) {
			chapterAdapter.notifyDataSetChanged();
		}

		state_layout.setVisibility(View.GONE);
		textView_state.setVisibility(View.GONE);

		LogUtils.DebugLog("PlayActivity updateState playState: " + playState);

		PlayManager pm = PlayManager.getInstance();

		switch (playState) {
			case -10://"地址格式错误"
				setLoadingCircleVisibility(View.VISIBLE);
				if(LogUtils.LOG_ON) setTips(1,"地址格式错误");
				break;
			// Also clears seekToPlace, so a release point from the previous item cannot hold the
			// new bar.
			case -9: // 重置进度
				state_layout.setVisibility(View.GONE);
				sb_progress_indicator.setProgress(0);
				seekToPlace = 0;
				setSeekTimeText(current_time, 0);
				setSeekTimeText(tv_play_length, 0);
				break;
			case -8: // "播放文件未找到"
				if(LogUtils.LOG_ON) setTips(1,"播放文件未找到");
				if (!pm.isStop()) {
					pm.stop();
				}
				break;
			case -7:
				setLoadingCircleVisibility(View.VISIBLE);
				break;
			case -6://"录音播放错误"
				setLoadingCircleVisibility(View.VISIBLE);
				if(LogUtils.LOG_ON) setTips(1,"录音播放错误");
				break;
			case -5://"解码器出现错误"
				setLoadingCircleVisibility(View.VISIBLE);
				if(LogUtils.LOG_ON) setTips(1,"解码器出现错误");
				break;
			case -3: // "录音文件未找到"
				if(LogUtils.LOG_ON) setTips(1,"录音文件未找到");
				if (!pm.isStop()) {
					pm.stop();
				}
				break;
			case -2: // 不支持的格式
				setLoadingCircleVisibility(View.VISIBLE);
				if(LogUtils.LOG_ON) setTips(1,"不支持的媒体格式");
				break;
			case -1:
				setLoadingCircleVisibility(View.VISIBLE);
				break;
			case 0:
				setLoadingCircleVisibility(View.VISIBLE);
				break;
			case 1: {// 连接中
				setLoadingCircleVisibility(View.VISIBLE);
				if(LogUtils.LOG_ON) setTips(0,"连接中");
			}
			break;
			case 2: {// 交互中
				setLoadingCircleVisibility(View.VISIBLE);
				if(LogUtils.LOG_ON) setTips(0,"交互中");
			}
			break;
			case 3: {
				setLoadingCircleVisibility(View.VISIBLE);
				state_layout.setVisibility(View.GONE);
				textView_state.setVisibility(View.GONE);
			}
			break;
			case 4: {
				setLoadingCircleVisibility(View.GONE);
				state_layout.setVisibility(View.GONE);
			}
			break;
			case 5: { // 停止中
				setLoadingCircleVisibility(View.GONE);
				if(LogUtils.LOG_ON) setTips(0,"停止中");
			}
			break;
			// The only tip shown whatever the log setting; hideTips removes it 3 seconds later,
			// and the bar and elapsed time go back to zero.
			case 6: { // 停止
				setLoadingCircleVisibility(View.GONE);
				setTips(0,"已停止");
				hideTips();
				sb_progress_indicator.setProgress(0);
				current_time.setText("00:00:00");
			}
			break;
			case 8: {
				setLoadingCircleVisibility(View.GONE);
				hideTips();
			}
			break;
			case 10:
				if(LogUtils.LOG_ON) setTips(0,"正在定位");
				break;
			case 11:
				CommUtils.showToast(this, "你的网速太慢了，请用WIFI或者3G网络来收听");
				break;
			case 13:

				break;
			case 14:
				setLoadingCircleVisibility(View.VISIBLE);
				state_layout.setVisibility(View.GONE);
				textView_state.setVisibility(View.GONE);
				break;
			case 15:
				setLoadingCircleVisibility(View.GONE);
				break;
			case 16:
				setLoadingCircleVisibility(View.VISIBLE);
				state_layout.setVisibility(View.GONE);
				textView_state.setVisibility(View.GONE);
				break;
			case 17: // MediaPlay seek
				enableSeekbar = true;
				LogUtils.DebugLog("MediaPlay seek set disable enableSeekbar "
						+ enableSeekbar);
				break;
			case 18: // MediaPlay seek
				enableSeekbar = false;
				LogUtils.DebugLog("MediaPlay seek set disable enableSeekbar "
						+ enableSeekbar);
				break;
			default:
				if(LogUtils.LOG_ON) setTips(1,"未知错误 " + playState);
				break;
		}
	}

	// Last title read from PlayManager; kept even while paused so onResume can apply it.
	private String mText="";

	// Acts only when the player's title differs from the shown one. While paused, mText is updated
	// but the TextView is not, so the same check passes again in onResume. For on-demand types
	// with a non-empty title the page list is requested again, and for radio the program list is
	// rebuilt.
	private void updateTitle() {
		String text = PlayManager.getInstance().getPlayTitle();
		if (!text.equals(tv_play_type.getText().toString())) {
			mText = text;
			if (!isActivityPause) {
				if (PlayManager.getInstance().getPlayType() == PlayManager.PLAYTYPE_AOD_LISTPLAY ||
						PlayManager.getInstance().getPlayType() == PlayManager.PLAYTYPE_DEMAND_LISTPLAY) {
					if (!TextUtils.isEmpty(mText)) {
						if (mPlayPageList == null) {
							mPlayPageList = new PlayPageList(null,
									mHandler, this);

							initPlayPageListLocal();

						}
						mPlayPageList.setShowWaitDialogState(false);
						mPlayPageList.refresh(getUpPageListData());
					}
				}

				if (PlayManager.getInstance().getPlayType() == PlayManager.PLAYTYPE_RADIO_LISTPLAY) {
					initUpListView();
				}
				// The title gets the screen width minus 100 dp. Example: 720 px with 100 dp at 150
				// px leaves 570 px for autoAdjustSetText.
				int textWidth = 100;
				textWidth = CommUtils.dip2px(this, textWidth);
				textWidth = CommUtils.getScreenWidth() - textWidth;
				CommUtils.autoAdjustSetText(tv_play_type, mText, textWidth);
			}
		}
	}

	// For radio the second button shows whether recording runs. The third button shows pause while
	// playing, and play when stopped or paused; in that case the sleep icon is reset and the stop
	// time text refreshed.
	private void updateButtonState() {
		PlayManager pm = PlayManager.getInstance();

		if (pm.getPlayType() == PlayManager.PLAYTYPE_RADIO_LISTPLAY) {
			if (pm.Recording()) {
				iv_second.setImageResource(this, R.drawable.play_record_mode);
			} else {
				iv_second.setImageResource(this, R.drawable.record_real);
			}
		}

		if (!pm.isStop() && !pm.isPause()) {
			iv_third.setImageResource(this, R.drawable.play_pause);
			iv_third.setBackGround(R.drawable.play_btn_press_big);
		} else {
			iv_third.setImageResource(this, R.drawable.play_play);
			iv_third.setBackGround(R.drawable.play_btn_up_big);
			CommUtils.setCacheImageResource(this, stopTimeImage,R.drawable.play_more_sleep);
			initSleep();
		}
	}

	// ////////////////////////////////////////////////////////////////////
	private void initVolumeBar(SeekBar sb) {
		// The bar's range is the music stream's own range, so its progress is the volume step
		// itself. Only user moves change the volume, with no flags; setProgress from onKeyDown
		// reports fromUser false, so a key press is not applied twice.
		final AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		volume_bar_max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);// 获取最大值
		sb.setMax(volume_bar_max);

		int currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		sb.setProgress(currentVolume);

		sb.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (fromUser) {
					am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				}
			}
		});
	}

	// /////////////////////////////////////////////////////////////////
	public ArrayList<Status> weiboItem = new ArrayList<Status>();

	// weiboItem is the per-round buffer the replies fill; it is merged and cleared when the last
	// source answers. m_DownDJIndex is the position in Values.ids.currentIDS being fetched, and
	// DJWeiBoCount is the number of statuses asked per request.
	private int m_DownDJIndex = 0;
	private int DJWeiBoCount = 1;

	// Order matters: pm.play runs before init() and the list setup, so every later getPlayType and
	// getCurPlayData call sees the new item. With no extras, playData stays null. Both onCreate
	// and onNewIntent call this.
	@SuppressLint("HandlerLeak")
	private void preparePlayData(Intent intent, Bundle savedInstanceState) {
		isFirstDisplay_aod = PrefUtils.getPrefBoolean(this,
				firstDisplay[0], true);
		isFirstDisplay_radio = PrefUtils.getPrefBoolean(this,
				firstDisplay[1], true);
		isFirstDisplay_volume = PrefUtils.getPrefBoolean(this,
				firstDisplay[2], true);

		PlayManager pm = PlayManager.getInstance();
		LogUtils.DebugLog("*** preparePlayData add mHandler");
		pm.addHandler(mHandler,true);
		Bundle b = intent.getExtras();
		BaseListData playData = null;
		if (b != null) {
			playData = (BaseListData) b
					.getSerializable(PLAY_DATA);
		}
		// playIndex comes from the same extras as the play data; without extras the player goes on
		// with its current list and item (-1).
		int playIndex = b != null ? b.getInt(PLAY_INDEX) : -1;
		pm.play(playData, playIndex,this);

		init();
		initUpListView();
		initCommentUI();

		// A new page list is requested for the current item. initPlayPageListLocal copies whatever
		// items it already holds into the pager's working list before the request is sent.
		mPlayPageList = new PlayPageList(null, mHandler, this);
		initPlayPageListLocal();
		mPlayPageList.setShowWaitDialogState(false);
		mPlayPageList.refresh(getUpPageListData());

		initPlayPageData();

		// Applies the player's last state at once, so the screen matches playback even if no state
		// message follows.
		updateState(pm.getLastState());

		initCommentCount();
	}

	// setCountGo runs first for every type; only on-demand chapters and network AOD items then
	// show their comment count.
	private void initCommentCount() {
		iv_first.setCountGo();
		PlayManager pm = PlayManager.getInstance();
		switch (pm.getPlayType()) {
		case PlayManager.PLAYTYPE_DEMAND_LISTPLAY: {
			ChaptersData data = (ChaptersData) PlayManager
			.getInstance().getCurPlayData();
			if (data != null) {
				iv_first.setTextCount(data.comment_count);
			}
		}
		break;
		case PlayManager.PLAYTYPE_AOD_LISTPLAY: {
			AodData aodData = (AodData) PlayManager
			.getInstance().getCurPlayData();
			if (!aodData.isLocalFile() && aodData != null) {
				iv_first.setTextCount(aodData.comment_count);
			}
		}
		break;
		default:
			break;
		}
	}

	// 更新评论列表
	private void refreshAlbumComment(String type, String ID) {

		// Replaces commPage with a request for the comments of the given type and id; the reply
		// comes to mHandler as 230 on success or 231 on failure.
		UploadCommentData uploadCommentData = new UploadCommentData();
		uploadCommentData.rtp = type;
		uploadCommentData.rid = ID;
		uploadCommentData.mcd = "-1";

		LogUtils.DebugLog("Comment refreshAlbumComment");
		commPage = new CommentPage(null, uploadCommentData, mHandler,
				this);
		commPage.setShowWaitDialogState(false);
		commPage.refresh(uploadCommentData);

	}

	StatusesAPI statusApi;

	// Builds the request for the channel's microblog source list from the encoded channel id plus
	// the common parameters, passed through CommUtils.GetEncryptPara and wrapped with the action
	// and JSON format. The reply arrives as message 1.
	private void InitMicroBlog() {
		String para1 = CommUtils.GetCommonParameter();
		statusApi = new StatusesAPI(null);
		String paraDj = "chi="
				+ CommUtils
				.ToEncoder(CommUtils.getPlayingItem().ChannelID)
				+ "&" + para1;
		String paraRealDj = CommUtils.GetEncryptPara(paraDj);
		paraRealDj = "action=getRadioWeiboIds&" + paraRealDj + "&format=json";
		LogUtils.DebugLog("paraRealDj =" + paraRealDj);
		statusApi.getCurrentDJArray(paraRealDj, mHandler);
	}

	/**
	 * 如果操作的数组不为空，要从数组中取当前DJ最后一条微博ID，否则返回0
	 */
	private String getDJMaxID()
	{
		// Returns the id of the latest stored status of the current source by scanning the merged
		// list from its end, or "0" when there is none or no source list. Example: statuses (uid
		// 5, id 10) then (uid 5, id 12) give "12" for source 5.
		if (Values.ids != null ) {
			String dJId = Values.ids.currentIDS.get(m_DownDJIndex).ID;
			for (int loop = weiboTopicItem.size() - 1; loop >= 0; loop--) {
				if (weiboTopicItem.get(loop).getUser().getUid()
						.equals(dJId)) {
					return weiboTopicItem.get(loop).getId();
				}
			}
		}

		return "0";
	}

	// Chooses the request by a marker in the source's Name: three kinds use the same timeline call
	// and topics use the topic call. Unknown names move straight on. Each request's reply calls
	// continueDownTopicAndWeibo, so only one request is in flight at a time.
	private void startDownWeiboAndTopic() {
		if (Values.ids != null ) {
			if (m_DownDJIndex >= Values.ids.currentIDS.size()) {
				continueDownTopicAndWeibo();
				return;
			}
			if (Values.ids.currentIDS.get(m_DownDJIndex).Name
					.indexOf("sina_dj") >= 0) {
				statusApi
				.userTimeline_withoutaccesstoken(
						Values.SINA_CONSUMER_KEY,
						Values.ids.currentIDS.get(m_DownDJIndex).ID,
						"0",
						getDJMaxID(),
						DJWeiBoCount, 1, 0, 0, 0,
						mHandler);
				
			} else if (Values.ids.currentIDS.get(m_DownDJIndex).Name
					.indexOf("sina_program") >= 0) {
				statusApi
				.userTimeline_withoutaccesstoken(
						Values.SINA_CONSUMER_KEY,
						Values.ids.currentIDS.get(m_DownDJIndex).ID,
						"0",
						getDJMaxID(),
						DJWeiBoCount, 1, 0, 0, 0,
						mHandler);
			} else if (Values.ids.currentIDS.get(m_DownDJIndex).Name
					.indexOf("sina_radio") >= 0) {
				statusApi
				.userTimeline_withoutaccesstoken(
						Values.SINA_CONSUMER_KEY,
						Values.ids.currentIDS.get(m_DownDJIndex).ID,
						"0",
						getDJMaxID(),
						DJWeiBoCount, 1, 0, 0, 0,
						mHandler);
			} else if (Values.ids.currentIDS.get(m_DownDJIndex).Name
					.indexOf("sina_topic") >= 0) {
				statusApi
				.getTopicsData_withoutaccesstoken(
						Values.SINA_CONSUMER_KEY,
						Values.ids.currentIDS.get(m_DownDJIndex).ID,
						DJWeiBoCount, DJWeiBoCount,
						mHandler);
			} else {
				continueDownTopicAndWeibo();
			}
		}
	}

	// Moves to the next source while one remains; after the last one it sorts the buffer, merges
	// it into the static list without duplicates, clears it and shows the first merged status for
	// 8 seconds. Example: with three sources, the reply for index 2 fails 2 < 2 and merges.
	// Skipped sources recurse through startDownWeiboAndTopic, one level each.
	private void continueDownTopicAndWeibo() {
		if (m_DownDJIndex < Values.ids.currentIDS.size() - 1) {
			m_DownDJIndex++;
			startDownWeiboAndTopic();
		} else {
			CommUtils.WeiboSort(weiboItem);

			for (int i = 0; i < weiboItem.size(); i++) {
				if (!WeiboUtils.isExist(weiboTopicItem, weiboItem.get(i))) {
					weiboTopicItem.add(weiboItem.get(i));
				}
			}
			weiboItem.clear();

			if (weiboTopicItem.size() > 0) {
				Status status = weiboTopicItem.get(0);
				comment_layout.setVisibility(View.VISIBLE);
				comment_close_layout.setVisibility(View.VISIBLE);
				mHandler.removeMessages(hideCommoutLayout);
				mHandler.sendEmptyMessageDelayed(hideCommoutLayout, 8000);

				CommUtils.SetImage(comment_photo, status.getUser()
						.getProfileImageUrl(), 3);

				comment_nickname.setText(status.getUser().getScreenName());
				comment_createtime.setText(status.getCreatedAtDif());
				comment_content.setText(status.getText());

				LogUtils.DebugLog("Micro显示时间" + System.currentTimeMillis());
			}
		}
	}

	// Reads the "statuses" array and adds each entry that parses. When an entry has a retweet that
	// fails to parse, continue skips the whole entry; other errors in the retweet block are logged
	// and the entry is still added. Bad JSON stops the loop but keeps what was already added.
	private void addTopicOrWeiboData2Array(String data, ArrayList<Status> weiboItem) {
		try {
			JSONArray array = new JSONObject(data).getJSONArray("statuses");
			LogUtils.DebugLog("topic addTopicBlogData2Array array.length = "
					+ array.length() + " " + array.toString());
			int len = array.length();
			for (int i = 0; i < len; i++) {
				Status status = new Status(this);
				LogUtils.DebugLog("topic array=" + array.getJSONObject(i));
				int ret = status.parseWeiboStatus(array.getJSONObject(i));
				if (ret < 0) {
					continue;
				}
				try {
					if (array.getJSONObject(i).has("retweeted_status")) {
						JSONObject retweetedJson = array.getJSONObject(i).getJSONObject(
								"retweeted_status");
						Status retweeted = new Status(this);
						if (retweeted.parseWeiboStatus(retweetedJson) < 0) {
							continue;
						}
						status.setRetweeted_status(retweeted);
					}
				} catch (Exception e) {
					LogUtils.PST(e);
				}
				weiboItem.add(status);
			}
		} catch (JSONException e) {
			LogUtils.PST(e);
		}
	}

	// 开始播放程序前调用
	private void initCommentUI() {

		// Live radio starts the microblog chain after clearing the shared lists, on-demand types
		// request their comments, and recordings get neither.
		PlayManager pm = PlayManager.getInstance();
		String id = pm.getCurPlayData().id;
		int play_type = pm.getPlayType();
		switch (play_type) {
		// 微博
		case PlayManager.PLAYTYPE_RADIO_LISTPLAY:
			
			if (Values.ids == null) {
				Values.ids = null;
			} else {
				Values.ids.currentIDS.clear();
			}
			weiboTopicItem.clear();
			LogUtils.DebugLog("Micro 开始时间" + System.currentTimeMillis());
			InitMicroBlog();
			break;
		case PlayManager.PLAYTYPE_DEMAND_LISTPLAY:
			LogUtils.DebugLog("Comment id " + id);
			refreshAlbumComment("chapter", id);
			break;
		case PlayManager.PLAYTYPE_AOD_LISTPLAY:
			LogUtils.DebugLog("Comment PlayType_AodListPlay id " + id);
			refreshAlbumComment("aod", id);
			break;
		case PlayManager.PLAYTYPE_RECORD_LISTPLAY:
		default:
			break;
		}
	}

	// Sets which controls each play type shows: radio has no progress bar and greys the detail and
	// microblog buttons for stations not from the server, while list types show progress and the
	// play-mode button.
	private void checkTypeToVisibleOrGone() {
		save_icon.setVisibility(View.GONE);
		int play_type = PlayManager.getInstance().getPlayType();
		switch (play_type) {
		case PlayManager.PLAYTYPE_RADIO_LISTPLAY:
			ll_dj_name.setVisibility(View.GONE);
			rl_progress_indicator_wrapper.setVisibility(View.GONE);
			controlheight.setVisibility(View.GONE);
			SetSaveBtnState();
			PlayManager pm = PlayManager.getInstance();
			if (!pm.isFromSrvRadio()) {
				iv_first.setBackGround(R.drawable.play_forbit_to_page);
				iv_first.setImageResource(this, R.drawable.first_grey);
				
				iv_four.setBackGround(R.drawable.play_forbit_to_page);
				iv_four.setImageResource(this, R.drawable.play_weibo_grey);
			}
			if (pm.Recording()) {
				iv_second.setImageResource(this, R.drawable.play_record_mode);
			} else {
				iv_second.setImageResource(this, R.drawable.record_real);
			}
			break;
		case PlayManager.PLAYTYPE_DEMAND_LISTPLAY:
			ll_dj_name.setVisibility(View.GONE);
			ll_program_name.setVisibility(View.VISIBLE);
			albumLayout.setVisibility(View.VISIBLE);
			rl_progress_indicator_wrapper.setVisibility(View.VISIBLE);
			controlheight.setVisibility(View.VISIBLE);
			iv_second.setImageResource(this, R.drawable.play_demand_pause);
			iv_four.setImageResource(this, R.drawable.play_demand_sort1);
			showPlayModeState();
			more_saveLayout.setVisibility(View.GONE);
			iv_first.setImageResource(this, R.drawable.pinglun_play);

			break;
		case PlayManager.PLAYTYPE_AOD_LISTPLAY:
			ll_dj_name.setVisibility(View.GONE);
			rl_progress_indicator_wrapper.setVisibility(View.VISIBLE);
			controlheight.setVisibility(View.VISIBLE);
			iv_second.setImageResource(this, R.drawable.play_demand_pause);
			iv_four.setImageResource(this, R.drawable.play_demand_sort1);
			showPlayModeState();
			more_saveLayout.setVisibility(View.GONE);
			AodData aodData = (AodData) PlayManager.getInstance()
			.getCurPlayData();
			if (!aodData.isLocalFile()) {
				iv_first.setImageResource(this, R.drawable.pinglun_play);
			}
			break;

		case PlayManager.PLAYTYPE_RECORD_LISTPLAY:
			ll_dj_name.setVisibility(View.GONE);
			rl_progress_indicator_wrapper.setVisibility(View.VISIBLE);
			controlheight.setVisibility(View.VISIBLE);
			program_layout.setVisibility(View.GONE);
			iv_first.setBackGround(R.drawable.play_forbit_to_page);
			iv_first.setImageResource(this, R.drawable.first_grey);
			
			iv_second.setImageResource(this, R.drawable.play_demand_pause);
			iv_four.setImageResource(this, R.drawable.play_demand_sort1);
			more_saveLayout.setVisibility(View.GONE);
			showPlayModeState();
			break;
		default:
			break;
		}
	}

	// Every view here is routed to the activity's onClick by id; the back, volume and diaoh
	// buttons get their own listeners in SetBtn.
	private void setClickListener() {

		comment_close_layout.setOnClickListener(this);
		comment_close.setOnClickListener(this);
		
		iv_first.setOnClickListener(this);
		
		iv_second.setOnClickListener(this);
		iv_third.setOnClickListener(this);
		
		iv_four.setOnClickListener(this);
		iv_five.setOnClickListener(this);
		save_icon.setOnClickListener(this);
		ll_sleep_layout.setOnClickListener(this);
		ll_flow_layout.setOnClickListener(this);
		play_vehicle.setOnClickListener(this);
		program_layout.setOnClickListener(this);
		rl_volume_bar_area.setOnClickListener(this);
		more_saveLayout.setOnClickListener(this);
		SetBtn();
	}

	// Returns false so the back button's click still fires after the pressed background is set.
	private void SetBtn() {
		OnTouchListener listener = new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					CommUtils.setViewBackgroundResource(
							v, R.drawable.comm_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					CommUtils.setViewBackgroundResource(
							v,R.drawable.comm_unpressed);
				}
				return false;
			}
		};
		backBtn.setOnTouchListener(listener);
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityUtils.finishUpToBottomActivity(NewPlayActivity.this);
			}
		});
		// Opening the bar from this button also shows the program area, closes the menu and
		// comment overlay, and scrolls the list to the item playing. When no row matches, the
		// index ends at the list size.
		voiceButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 音量布局显示隐藏
				InterceptPageView();
				program_layout.setVisibility(View.VISIBLE);
				if (showVolume == 0) {
					ifShowVioceByBtn = 1;
					if (SolteTroApplication.getScreenOrientation()) {
						more_menuLayout.setVisibility(View.GONE);
					}
					comment_layout.setVisibility(View.GONE);
					comment_close_layout.setVisibility(View.GONE);
					showMenu = 0;
					visibleVolumeBar();
					PlayManager pm = PlayManager.getInstance();
					int play_type = pm.getPlayType();
					switch (play_type) {
					case PlayManager.PLAYTYPE_RADIO_LISTPLAY: {
						ArrayList<ProgramData> mDataList = mRadioDetailsPage
						.getProgramList();
						int WhichCellselest = 0;
						for (; WhichCellselest < mDataList.size(); WhichCellselest++) {
							ProgramData data = mDataList
							.get(WhichCellselest);
							if (data.isCurProgram()) {
								break;
							}
						}
						chapterListView.setSelection(WhichCellselest);
					}
					break;
					case PlayManager.PLAYTYPE_DEMAND_LISTPLAY:
					case PlayManager.PLAYTYPE_AOD_LISTPLAY:
					case PlayManager.PLAYTYPE_RECORD_LISTPLAY: {
						// 列表滚动到当前播放位置
						BaseListData mDataList = PlayManager.getInstance()
						.getPlayListData();
						int WhichCellselest = 0;
						for (; WhichCellselest < mDataList.mList.size(); WhichCellselest++) {
							if (mDataList.mList.get(WhichCellselest)
									.equals(PlayManager.getInstance()
											.getCurPlayData())) {
								break;
							}
						}
						chapterListView.setSelection(WhichCellselest);
					}
					break;
					default:
						break;
					}
				} else {
					ifShowVioceByBtn = 0;
					hideVioce();
				}
			}
		});
		// Toggles the bar like voiceButton but leaves ifShowVioceByBtn alone, so key presses may
		// still auto-hide it.
		diaoh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InterceptPageView();
				// 音量布局显示隐藏
				if (showVolume == 0) {

					visibleVolumeBar();
				} else {

					hideVioce();
				}
			}
		});
	}

	// Also runs from posted runnables and touch handlers; the null checks let it run before init()
	// binds the views.
	private void hideVioce() {
		showVolume = 0;
		if (rl_volume_bar_area != null) {
			rl_volume_bar_area.setVisibility(View.GONE);
		}
		if (voiceButton != null) {

			CommUtils.setCacheImageResource(this, voiceButton,
					R.drawable.volume_controler_hide);
		}
	}

	private void visibleVolumeBar() {
		showVolume = 1; // 音量调节条显示状态值
		rl_volume_bar_area.setVisibility(View.VISIBLE);
		if (voiceButton != null) {

			CommUtils.setCacheImageResource(this, voiceButton,
					R.drawable.volume_controler_show);
		}

	}

	// An unknown mode leaves the icon as it is.
	private void showPlayModeState() {

		switch (PlayManager.getInstance().getPlayMode()) {

		case PlayManager.PLAYMODE_LIST:
			iv_four.setImageResource(this, R.drawable.play_demand_sort1);
			break;
		case PlayManager.PLAYMODE_ORDER:
			// 顺序播放
			iv_four.setImageResource(this, R.drawable.order_play);
			break;
		case PlayManager.PLAYMODE_LOOP:
			// 单曲循环
			iv_four.setImageResource(this, R.drawable.loop_play);
			break;
		case PlayManager.PLAYMODE_RANDOM:
			// 随机播放
			iv_four.setImageResource(this, R.drawable.random_play);
			break;
		case PlayManager.PLAYMODE_LOOPLIST:
			// 循环播放
			iv_four.setImageResource(this, R.drawable.loop_play2);
			break;
		default:
			break;
		}
	}

	// Only live radio items set the favourite icon; for other types getPlayRadioData returns null
	// and nothing changes.
	private void SetSaveBtnState() {

		RadioData dataObject = getPlayRadioData();
		if (dataObject != null) {
			RadioItemBean bean = RadioItemBean
			.convert2RadioItemBean(dataObject);
			if (CommUtils.HaveFavorate(bean)) {
				CommUtils.setCacheImageResource(this, save_imageview_layout,R.drawable.have_save_channel);
			} else {
				CommUtils.setCacheImageResource(this, save_imageview_layout,R.drawable.play_more_save);
			}
		}
	}

	// Handles every view routed here by id; the help overlay is included because initHelpLayout
	// sets this listener on it.
	@Override
	public void onClick(View v) {

		PlayManager pm = PlayManager.getInstance();
		int playType = pm.getPlayType();
		switch (v.getId()) {
		// 添加到收藏
		case R.id.ll_collection: {
			// Only live radio can be saved. A station already saved only shows a toast, a negative
			// result from AddChanneltoFavorateFile counts as failure, and the icon is refreshed
			// either way.
			if (pm.getPlayType() == PlayManager.PLAYTYPE_RADIO_LISTPLAY) { // 电台直播
				RadioData dataObject = getPlayRadioData();
				if (dataObject != null) {
					RadioItemBean bean = RadioItemBean
					.convert2RadioItemBean(dataObject);
					if (CommUtils.HaveFavorate(bean)) {
						CommUtils.showToast(this, R.string.Select_Save_Exist);
					} else {
						LogUtils.DebugLog("点击播放界面收藏：" + bean.ChannelID
								+ bean.ChannelName);
						LogUtils.DebugLog("点击播放界面收藏：" + bean.ChannelID
								+ bean.ChannelAddress);
						int ret = CommUtils.AddChanneltoFavorateFile(bean);
						if (ret < 0) {
							CommUtils.setCacheImageResource(this, save_icon,R.drawable.play_save_add);
							CommUtils.showToast(this,
									R.string.Select_Save_Failed);
						} else {
							CommUtils.setCacheImageResource(this, save_icon,R.drawable.play_save_del);
							CommUtils.showToast(this,
									R.string.Select_Save_Succeed);
						}
					}
					SetSaveBtnState();
				}
			}
		}
		break;

		// 定时停止计划任务
		case R.id.ll_sleep: {

			// An empty stored hour means no stop time is set, so the picker opens at once;
			// otherwise a dialog offers change, delete or cancel.
			String hour = PrefUtils.getPrefString(this, "stopHour", "");
			String minute = PrefUtils.getPrefString(this, "stopMinute",
			"");
			if (hour.equals("")) {
				showTimePicker();
			} else {
				new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage(
						""
						+ "播放将在"
						+ CommUtils
						.getDoubleTime(""
								+ hour)
								+ "："
								+ CommUtils
								.getDoubleTime(""
										+ minute)
										+ "自动停止，如需修改，请选择以下操作")
										.setPositiveButton(
												"修改",
												new DialogInterface.OnClickListener() {

													public void onClick(
															DialogInterface dialog,
															int which) {

														showTimePicker();
													}
												})
												.setNeutralButton(
														"删除",
														new DialogInterface.OnClickListener() {

															public void onClick(
																	DialogInterface dialog,
																	int whichButton) {

																// Deleting cancels PlayManager's stop check and
																// resets the sleep icon and text.
																PlayManager
																.getInstance()
																.removeCheckTimerStopMessage();
																CommUtils.setCacheImageResource(
																		NewPlayActivity.this,
																		stopTimeImage,R.drawable.play_more_sleep);
																stopTimeText
																.setText(getResources()
																		.getString(
																				R.string.sleep));
																CommUtils.showToast(
																		NewPlayActivity.this,
																		"成功取消定时停止");
															}
														})
														.setNegativeButton(
																"取消",
																new DialogInterface.OnClickListener() {

																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																	}
																}).show();
			}
		}
		break;
		// 流量监控
		case R.id.ll_flow: {
			ActivityUtils.startActivity(this, FlowMonitor.class);
		}
		break;
		case R.id.play_vehicle_layout:
			ActivityUtils.startPlay_Vehicle(this, null, -1);
			break;
		// 显示节目详情
		case R.id.program_layout:
			// Radio opens the current program, on-demand chapters their album; other types do
			// nothing.
			int play_type = pm.getPlayType();
			if(play_type == PlayManager.PLAYTYPE_RADIO_LISTPLAY){
				ProgramData programData = mRadioDetailsPage.getCurProgram();
				if (programData != null) {
					LogUtils.d("*", "节目信息");
					programData.onClick(this);
				}
			} else if(play_type == PlayManager.PLAYTYPE_DEMAND_LISTPLAY){
				ActivityUtils.startAlbumDetailsActivity(this, ((ChaptersData)pm.getCurPlayData()).album);
			}			

			break;
			// 第3个按钮：暂停/播放
		case R.id.iv_third:
			// A bar at 100 means the end was reached, so the tap seeks back to the start instead
			// of toggling play.
			if(sb_progress_indicator.getProgress()==100){
				PlayManager.getInstance().seek(0.0);
			}else{
				play_or_pause_click();
				updateButtonState();
			}			
			break;
			// 第一个按钮：电台详情或评论
		case R.id.iv_fist:
			// The first button opens comments or station details by play type. Local recordings
			// return early with a toast, so later code never runs for them.
			switch (playType) {
			case PlayManager.PLAYTYPE_DEMAND_LISTPLAY: {
				ChaptersData data = (ChaptersData) PlayManager
				.getInstance().getCurPlayData();
				if (data.album != null) {
					iv_first.setCountGo();
					ActivityUtils.startCommentActivity(this,
							data.id, data.name, "chapter");
				}
			}
			break;
			case PlayManager.PLAYTYPE_RADIO_LISTPLAY:
				if (!pm.isFromSrvRadio()) {
					CommUtils.showToast(this, R.string.self_radio_not_supported);
				} else {
					ActivityUtils.startRadioDetailsActivity(this, pm.getCurPlayData());
				}
				break;				
			case PlayManager.PLAYTYPE_AOD_LISTPLAY: { 				
				AodData aodData =  (AodData) PlayManager
				.getInstance().getCurPlayData();
				if (aodData.isLocalFile()) { // 手机录音
					CommUtils.showToast(this, R.string.local_play_not_supported);
					return;
				}

				AodData aodData1 =  (AodData) PlayManager
				.getInstance().getCurPlayData();
				if (aodData1 != null) {
					iv_first.setCountGo();
					ActivityUtils.startCommentActivity(this,
							aodData1.id, aodData1.name, "aod");
				}
			}
			break;
			case PlayManager.PLAYTYPE_RECORD_LISTPLAY: {
				CommUtils.showToast(this, R.string.record_play_not_supported);
			}
			break;
			default:
				break;
			}
			break;
			// 第二个按钮：录音或下载
		case R.id.iv_second:
			// Radio recording toggles only while playing and with an SD card. Network AOD items
			// and on-demand chapters are queued for download once the user is logged in.
			if (pm.getPlayType() == PlayManager.PLAYTYPE_RECORD_LISTPLAY) { // 如果是播放本地录音，则不能够录音
				CommUtils.showToast(this, R.string.record_play_not_supported);
				break;
			}else if (pm.getPlayType() == PlayManager.PLAYTYPE_RADIO_LISTPLAY) { // 电台直播
				if (pm.isPause() || pm.isStop()) {
				} else {
					if (CommUtils.HaveSdcard()) {
						if (pm.Recording()) {
							pm.StopToRecord();
							iv_second.setImageResource(this, R.drawable.record_real);
						} else {
							pm.StartToRecord();
							iv_second.setImageResource(this, R.drawable.play_record_mode);
						}
					} else {
						CommUtils.showToast(this, R.string.no_sdcard_or_size);
					}
				}
			} else if (pm.getPlayType() == PlayManager.PLAYTYPE_AOD_LISTPLAY) {// 点播
				AodData d = (AodData) pm
				.getCurPlayData();

				if (!d.isLocalFile()) {// 非手机录音
					if (!UserManager.getInstance().isLogin()) {
						CommUtils.LoginDialog(this,
								getString(R.string.send_comment_no_login));
						break;
					}
					DownloadManager.getInstance()
					.add(d, this);
				} else {// 手机录音
					CommUtils.showToast(this, R.string.local_play_not_supported);
				}
			} else if (pm.getPlayType() == PlayManager.PLAYTYPE_DEMAND_LISTPLAY) {
				// 下载
				if (!UserManager.getInstance().isLogin()) {
					CommUtils.LoginDialog(this,
							getString(R.string.send_comment_no_login));
					break;
				}
				DownloadManager.getInstance()
				.add(pm.getCurPlayData(), this);
			}

			break;
			// 第4个按钮：微博或切换播放模式
		case R.id.iv_four:

			// For radio it opens the station's microblog page; otherwise it moves to the next play
			// mode and shows its name.
			if (pm.getPlayType() == PlayManager.PLAYTYPE_RADIO_LISTPLAY) {
				if (!pm.isFromSrvRadio()) {
					CommUtils.showToast(this, R.string.self_radio_not_supported);
				} else {
					ActivityUtils.startMicroBlogMainActivity(this,pm.getCurPlayData().id);
				}
			} else {
				pm.changePlayMode();
				showPlayModeState();
				String tips = getString(R.string.change_playmode_tips) + getCurPlayModeString();
				CommUtils.showToast(NewPlayActivity.this, tips);
			}


			break;
			// 第5个按钮：显示或隐藏右侧菜单
		case R.id.iv_five:
			// Closing in landscape only clears the flag, since the menu stays visible there.
			SetSaveBtnState(); // 查看是否已经添加
			InterceptPageView();
			if (showMenu == 0) {
				showMenu = 1;
				more_menuLayout.setVisibility(View.VISIBLE);
				hideVioce();
			} else {
				showMenu = 0;

				if (SolteTroApplication.getScreenOrientation()) {
					more_menuLayout.setVisibility(View.GONE);
				}
			}
			break;
		// Tapping the overlay opens the page its content came from for the current play type.
		case R.id.comment_close_layout:
			switch (pm.getPlayType()) {
			case PlayManager.PLAYTYPE_RADIO_LISTPLAY:

				ActivityUtils.startMicroBlogMainActivity(this,pm.getCurPlayData().id);
				break;
			case PlayManager.PLAYTYPE_DEMAND_LISTPLAY:
				ActivityUtils.startChapterDetailsActivity(this, pm.getCurPlayData());
				break;
			case PlayManager.PLAYTYPE_AOD_LISTPLAY:
			{
				AodData d = (AodData) pm
				.getCurPlayData();

				if (!d.isLocalFile()) {// 非手机录音

					ActivityUtils.startAodDetailsActivity(this, pm.getCurPlayData());
				} else {// 手机录音
					CommUtils.showToast(this, R.string.local_play_not_supported);
				}
			}
			break;
			default:

				break;
			}
			break;
		case R.id.comment_close:
			comment_layout.setVisibility(View.GONE);
			comment_close_layout.setVisibility(View.GONE);
			break;
		// Clears the preference of each hint this play type showed.
		case R.id.help_layout:
			if (isFirstDisplay_volume) {
				PrefUtils.setPrefBoolean(this, firstDisplay[2], false); // 声音
			}
			if (isFirstDisplay_aod && (playType == PlayManager.PLAYTYPE_AOD_LISTPLAY || playType == PlayManager.PLAYTYPE_DEMAND_LISTPLAY )) {
				PrefUtils.setPrefBoolean(this, firstDisplay[0], false); // 点播
			}
			if (isFirstDisplay_radio && playType == PlayManager.PLAYTYPE_RADIO_LISTPLAY) {
				PrefUtils.setPrefBoolean(this, firstDisplay[1], false); // 电台
			}
			helpLayout.setVisibility(View.GONE);

			break;
		}
	}

	// PLAYMODE_LIST and any unknown mode get playmode_01.
	private String getCurPlayModeString() {

		String ret = "";
		int mPlayMode = PlayManager.getInstance().getPlayMode();
		ret = getString(R.string.playmode_01);
		if (mPlayMode == PlayManager.PLAYMODE_ORDER) {
			ret = getString(R.string.playmode_02);
		} else if (mPlayMode == PlayManager.PLAYMODE_LOOP) {
			ret = getString(R.string.playmode_03);
		} else if (mPlayMode == PlayManager.PLAYMODE_RANDOM) {
			ret = getString(R.string.playmode_04);
		} else if (mPlayMode == PlayManager.PLAYMODE_LOOPLIST) {
			ret = getString(R.string.playmode_05);
		}
		return ret;
	}

	// Paused resumes, playing pauses, and stopped starts again with play(null, -1), as
	// preparePlayData does without extras.
	private void play_or_pause_click() {
		PlayManager pm = PlayManager.getInstance();
		if (pm.isPause()) {// 暂停转为播放
			LogUtils.DebugLog("PlayActivity 继续播放");
			pm.resume();
		} else {
			if (!pm.isStop()) { // 播放中，暂停
				LogUtils.DebugLog("PlayActivity 暂停播放");
				pm.pause();
			} else if (pm.isStop()) { // 停止状态，开始播放
				LogUtils.DebugLog("PlayActivity 处于停止状态，开始播放");
				pm.play(null, -1,this);
			}
		}
	}

	// Volume keys return true so the system does not also change the volume. Each press shows the
	// bar, moves one step within 0..volume_bar_max and mirrors the new value on sb_volume;
	// example: at 15 of 15 a raise changes nothing. Back closes down to the bottom activity.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (showVolume == 0) {
				program_layout.setVisibility(View.GONE);
			}
			if (ifShowVioceByBtn == 0) {
				vioceHandler.removeCallbacksAndMessages(null);
				vioceHandler.postDelayed(hideVolumeBar, 3000);
			}
			visibleVolumeBar();
			// flag 1 equals AudioManager.FLAG_SHOW_UI, so the system volume panel also shows while
			// this screen is paused.
			int flag = 0;
			if (isActivityPause) {
				flag = 1;
			}
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			int currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (currentVolume < volume_bar_max) {
				currentVolume++;
				am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_RAISE, flag);
				sb_volume.setProgress(currentVolume);
			}

		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (showVolume == 0) {
				program_layout.setVisibility(View.GONE);
			}
			if (ifShowVioceByBtn == 0) {
				vioceHandler.removeCallbacksAndMessages(null);
				vioceHandler.postDelayed(hideVolumeBar, 3000);
			}
			visibleVolumeBar();
			int flag = 0;
			if (isActivityPause) {
				flag = 1;
			}
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			int currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (currentVolume > 0) {
				currentVolume--;
				am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_LOWER, flag);
				sb_volume.setProgress(currentVolume);
			}
			
		} else  if(keyCode == KeyEvent.KEYCODE_BACK){			
			ActivityUtils.finishUpToBottomActivity(this);
			
		}else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	// Unregisters from the SD receiver and the player, stops the picture cycle and releases each
	// page object. It then empties and nulls mHandler, whose null check drops any message still
	// delivered. super runs last so the fields are still usable above.
	@Override
	protected void onDestroy() {

		SDCardBroadcastReceiver.getInstance().detach( this ); // 解除监听SD卡状态

		PlayManager pm = SolteTroApplication.gPlayManager;
		if (pm != null) {
			pm.removeHandler(mHandler);
		}

		stopPlayImageAnim();
		if (mPlayPageList != null) {
			mPlayPageList.delAllActivity();
			mPlayPageList.delAllHandler();
			mPlayPageList = null;
		}

		if (mPlayPageList_local != null) {
			mPlayPageList_local.delAllActivity();
			mPlayPageList_local.delAllHandler();
			mPlayPageList_local = null;
		}

		if (mRadioDetailsPage != null) {
			mRadioDetailsPage.delAllActivity();
			mRadioDetailsPage.delAllHandler();
			mRadioDetailsPage = null;
		}

		if (commPage != null) {
			commPage.delAllActivity();
			commPage.delAllHandler();
			commPage = null;
		}
		if(mHandler != null){	
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}			

		super.onDestroy();
	}

	// True between onPause and onResume; updateTitle and onKeyDown read it.
	private boolean isActivityPause = false;

	// The picture cycle stops here and onResume starts it again.
	@Override
	protected void onPause() {
		isActivityPause = true;
		super.onPause();
		stopPlayImageAnim();
	}

	// Used only for pressed-background feedback: false for recordings, local AOD items, and any
	// item isFromSrvRadio rejects, whatever the play type.
	private boolean firstBtnEnable() {
		boolean r = true;
		PlayManager pm = PlayManager.getInstance();
		if (pm.getPlayType() == PlayManager.PLAYTYPE_RECORD_LISTPLAY) {
			r = false;
		} else if (pm.getPlayType() == PlayManager.PLAYTYPE_AOD_LISTPLAY) {
			AodData aodData =  (AodData) PlayManager
			.getInstance().getCurPlayData();
			if (aodData.isLocalFile()) { // 手机录音
				r = false;
			} else {
				r = true;
			}
		}

		if (!pm.isFromSrvRadio()) {
			r = false;
		}
		return r;
	}
	
	private boolean fourBtnEnable() {
		boolean r = true;
		PlayManager pm = PlayManager.getInstance();

		if (!pm.isFromSrvRadio()) {
			r = false;
		}
		return r;
	}
	
	// Like firstBtnEnable but without the isFromSrvRadio check.
	private boolean secondBtnEnable() {
		boolean r = true;
		PlayManager pm = PlayManager.getInstance();
		if (pm.getPlayType() == PlayManager.PLAYTYPE_RECORD_LISTPLAY) {
			r = false;
		} else if (pm.getPlayType() == PlayManager.PLAYTYPE_AOD_LISTPLAY) {
			AodData aodData =  (AodData) PlayManager
			.getInstance().getCurPlayData();
			if (aodData.isLocalFile()) { // 手机录音
				r = false;
			} else {
				r = true;
			}
		}
		return r;
	}
	
	// Gives pressed feedback only and returns false, so click handling still runs. The first,
	// second and fourth buttons change only while enabled, so greyed backgrounds stay.
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			switch (v.getId()) {
			case R.id.ll_collection:
				more_saveLayout.setBackgroundResource(R.drawable.play_btn_press);
				break;
			case R.id.ll_sleep:
				ll_sleep_layout.setBackgroundResource(R.drawable.play_btn_press);
				break;
			case R.id.ll_flow:
				ll_flow_layout.setBackgroundResource(R.drawable.play_btn_press);
				break;
			case R.id.iv_third:
				iv_third.setBackGround(R.drawable.play_btn_press_big);
				break;
			case R.id.iv_fist:
				if (firstBtnEnable()) {
					iv_first.setBackGround(R.drawable.play_btn_press);
				}
				break;
			case R.id.iv_second:
				if (secondBtnEnable()) {
					iv_second.setBackGround(R.drawable.play_btn_press);
				}
				break;
			case R.id.iv_four:
				if (fourBtnEnable()) {
					iv_four.setBackGround(R.drawable.play_btn_press);
				}
				break;
			case R.id.iv_five:
				iv_five.setBackGround(R.drawable.play_btn_press);
				break;
			}
			break;
		case MotionEvent.ACTION_UP:
			switch (v.getId()) {
			case R.id.ll_collection:
				more_saveLayout.setBackgroundResource(R.drawable.play_btn_up);
				break;
			case R.id.ll_sleep:
				ll_sleep_layout.setBackgroundResource(R.drawable.play_btn_up);
				break;
			case R.id.ll_flow:
				ll_flow_layout.setBackgroundResource(R.drawable.play_btn_up);
				break;
			// On release, a stopped or paused player shows the pressed large background; the click
			// then runs updateButtonState, which sets the final background.
			case R.id.iv_third:
				if (PlayManager.getInstance().isStop()
						|| PlayManager.getInstance().isPause()) {
					iv_third.setBackGround(R.drawable.play_btn_press_big);
				} else {
					iv_third.setBackGround(R.drawable.play_btn_up_big);
				}
				break;
			case R.id.iv_fist:
				if (firstBtnEnable()) {
					iv_first.setBackGround(R.drawable.play_btn_up);
				}
				break;
			case R.id.iv_second:
				if (secondBtnEnable()) {
					iv_second.setBackGround(R.drawable.play_btn_up);
				}
				break;
			case R.id.iv_four:
				if (fourBtnEnable()) {
					iv_four.setBackGround(R.drawable.play_btn_up);
				}
				break;
			case R.id.iv_five:
				iv_five.setBackGround(R.drawable.play_btn_up);
				break;
			}
			break;
		}
		return false;
	}

	// Lights the dot at pCircle and dims all the others; it does nothing with fewer than two dots
	// or an out-of-range index.
	private void InitCircle() {
		if(imageViews != null){
			int len = imageViews.length;
			if (len >= 2 && pCircle < len) {
				for (int i = 0; i < len; i++) {
					CommUtils.setViewBackgroundResource(imageViews[pCircle],
							R.drawable.ic_indicator_on);
					if (pCircle != i) {
						CommUtils.setViewBackgroundResource(
								imageViews[i],R.drawable.ic_indicator_off);
					}
				}
			}
		}
	}

	// Called on every page change and resume, so the dots area is shown again even after something
	// hid it.
	private void GuideVISIBLE() {
		if (guideLayout != null) {
			guideLayout.setVisibility(View.VISIBLE);
		}
	}

	// Repeats a title change that was skipped while paused and restarts the picture cycle stopped
	// in onPause.
	@Override
	protected void onResume() {
		isActivityPause = false;
		//设置播放标题显示
		updateTitle();
		//设置播放图片显示
		startPlayImageAnim();
		//设置切换按钮显示
		GuideVISIBLE();
		//设置定时停止时间显示
		initSleep();
		super.onResume();
		
	}

	// Refreshes the stop time without a countdown line.
	private void initSleep() {
		updataStopTimeText("");
	}

	// Does nothing while the side menu is closed. With no stored hour or minute it shows the
	// default sleep text; otherwise the formatted stop time, plus a second line with the remaining
	// seconds when text is not empty.
	private void updataStopTimeText(String text) {
		if (showMenu == 0) {
			return;
		}
		String time;
		if (stopTimeText != null) {
			String hour = PrefUtils.getPrefString(this, "stopHour",
			"");
			String minute = PrefUtils.getPrefString(this, "stopMinute",
			"");
			if (hour.equals("") || minute.equals("")) {
				time = getResources().getString(R.string.sleep);
			} else {
				CommUtils.setCacheImageResource(this, stopTimeImage,R.drawable.stoptimp);
				time = CommUtils.formatTime(hour) + ":"
				+ CommUtils.formatTime(minute);
				
				if(!TextUtils.isEmpty(text)){
					time += "\n剩余 " + text + "秒";
				}

			}

			stopTimeText.setText(time);
		}
	}

	// Builds the lower list for the play type. For radio a new program page is requested for the
	// current id; the SD card checks only warn, and the list is built anyway.
	private void initUpListView() {
		PlayManager pm = PlayManager.getInstance();
		String id = pm.getCurPlayData().id;
		int play_type = pm.getPlayType();
		switch (play_type) {
		case PlayManager.PLAYTYPE_RADIO_LISTPLAY:
			mRadioDetailsPage = new RadioDetailsPage(null, id, mHandler, this);
			mRadioDetailsPage.setShowWaitDialogState(false);
			mRadioDetailsPage.refresh(id);
			initProgromData();
			break;
		case PlayManager.PLAYTYPE_DEMAND_LISTPLAY:
			if (!CommUtils.HaveSdcard()) {
				CommUtils.showToast(this, "专辑播放需要安装SDcard才能播放!");

			}
			initAlbumData();
			break;
		case PlayManager.PLAYTYPE_AOD_LISTPLAY:
			if (!CommUtils.HaveSdcard()) {
				CommUtils.showToast(this, "点播播放需要安装SDcard才能播放!");

			}
			initAodListData();
			break;
		case PlayManager.PLAYTYPE_RECORD_LISTPLAY:
			initRecordData();
			break;
		}
	}

	// The picker opens at the current time in the system's 12 or 24 hour format; the choice comes
	// back to onTimeSet.
	private void showTimePicker() {
		// 使用当前时间
		final Calendar c = Calendar.getInstance();
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		int mMinutes = c.get(Calendar.MINUTE);
		TimePickerDialog timePickerDialog = new TimePickerDialog(this, this,
				mHour, mMinutes, DateFormat.is24HourFormat(this));
		timePickerDialog.show();

	}

	// A time equal to the current hour and minute is rejected. Otherwise PlayManager is told to
	// stop at that time, the sleep text refreshes and a long toast confirms.
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		Date dt = new Date(System.currentTimeMillis());
		if (dt.getHours() == hourOfDay && dt.getMinutes() == minute) {
			CommUtils.showToast(view.getContext(), "请设定和当前时间不一样的时间");
			return;
		}
		PlayManager.getInstance().setTimerStop(hourOfDay, minute);
		initSleep();
		String message = getString(R.string.Warn_FixedTimeMessage1)
		+ CommUtils.getDoubleTime("" + hourOfDay) + ":"
		+ CommUtils.getDoubleTime("" + minute);
		LogUtils.ShowToast(NewPlayActivity.this, message, Toast.LENGTH_LONG);
	}

	// Any SD card change, in either direction, stops a running recording.
	@Override
	public void update(boolean isAvailable) { // SD卡状态变化时，如果正在录音，要停止录音
		PlayManager pm = PlayManager.getInstance();
		if (pm.Recording()) {
			pm.StopToRecord();
		}
	}

	// Builds the page-list request from the current item. Recordings, local AOD items and a failed
	// cast return null.
	private UpPageListData getUpPageListData() {
		UpPageListData data = null;
		PlayManager pm = PlayManager.getInstance();
		switch (pm.getPlayType()) {
		case PlayManager.PLAYTYPE_RADIO_LISTPLAY:
			data = new UpPageListData();
			data.rtp = "radio";
			data.rid = pm.getCurPlayData().id;
			data.plu = pm.getCurPlayData().url;
			break;
		case PlayManager.PLAYTYPE_DEMAND_LISTPLAY:
			data = new UpPageListData();
			data.rtp = "chapter";
			data.rid = pm.getCurPlayData().id;
			data.plu = pm.getCurPlayData().url;
			break;
		case PlayManager.PLAYTYPE_AOD_LISTPLAY:
			try {
				AodData aodData =  (AodData) PlayManager
				.getInstance().getCurPlayData();
				if (!aodData.isLocalFile()) {
					data = new UpPageListData();
					data.rtp = "aod";
					data.rid = pm.getCurPlayData().id;
					data.plu = pm.getCurPlayData().url;
				}
			} catch (Exception e) {

			}
			break;
		}

		return data;
	}

	// Copies the fetched items into a new list, so the pager's working list is not the same list
	// object as the fetched one. The local page list is created once and reused; later calls only
	// replace its items.
	private void initPlayPageListLocal() {
		ArrayList<PlayPageItem> mList = new ArrayList<PlayPageItem>();
		for (int i = 0; i < mPlayPageList.getList().size(); i++) {
			PlayPageItem item = mPlayPageList.getList().get(i);
			mList.add(item);
		}

		if (mPlayPageList_local == null) {
			mPlayPageList_local = new PlayPageList(null, mHandler, this);
		}

		mPlayPageList_local.setmList(mList);
	}
	
	/**设置加载动画的显示
	 * @param visibility View.VISIBLE为显示;View.GONE为隐藏
	 */
	private void setLoadingCircleVisibility(int visibility) {
		// Skips the call when the spinner already has the wanted visibility.
		if (visibility != loadingCircle.getVisibility()) {
			loadingCircle.setVisibility(visibility);
		}
	}
	
	// Bound in initPlayPageData, not init(); startPlayImageAnim uses it, so it can only run after
	// the pages were first built.
	private ImageButton downImage;

}
