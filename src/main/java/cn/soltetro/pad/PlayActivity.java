/*
 * Runs the playback screen for the shared PlayManager player: live radio, on-demand album
 * chapters, single on-demand items and recordings. preparePlayData registers mHandler with the
 * player, starts playback from the intent extras, and then builds the controls, the item list, the
 * comment or microblog strip and a pager of ad pages, each according to the current play type.
 * Player notifications and the results of network pages all come back as messages on mHandler,
 * which updates the views on the UI thread. The ad pager keeps four index-aligned lists
 * (pageViews, webViews, webViewIsLoads, playViews) that initPlayPageData always rebuilds together.
 * onDestroy unregisters from the player, releases the pages and nulls mHandler, and handleMessage
 * checks for that null.
 */
package cn.soltetro.pad;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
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
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ViewSwitcher;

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
 * The activity is its own listener for view clicks and touches, for the sleep-timer
 * TimePickerDialog and for SD card state changes, so each of those callbacks tells its sources
 * apart by view id or by play type.
 */
@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class PlayActivity extends BaseSecondFragmentActivity implements View.OnClickListener, View.OnTouchListener, TimePickerDialog.OnTimeSetListener, SDCardStateInterface {
	/*
	 * 播放相关的静态变量
	 */
	public static String PLAY_DATA = "PlayData";
	// Intent extra key for the int position in the playlist to start from; when there are no
	// extras at all, preparePlayData uses -1 instead.
	public static String PLAY_INDEX = "PlayIndex";
	
	// What codes for the result of the single-image download that the downImage button starts
	// through CommUtils.DownImageFile; mHandler shows a toast for each.
	public static final int DownImageFail = 100002;
	public static final int DownImageSucess = 100001;
	// downImageOK is the message that ends the batch ad image download started at what 340, and it
	// rebuilds the pager; downImageFail has no case in mHandler and falls to default.
	public static final int downImageFail = 10002;
	public static final int downImageOK = 10001;
	
	/**
	 * 播放图片的定时器Msg.What
	 */
	private static final int MSG_WHAT_PLAY_IMAGE = 123;
	
	/*
	 * 播放相关的变量
	 */
	private LinearLayout ll_program_name;
	private LinearLayout albumLayout;
	private ListView chapterListView;
	private PlayRadioAdapter radioAdapter;
	private PlayChapterAdapter chapterAdapter;
	private TextView controlheight;
	private ImageView save_imageview_layout;
	private ImageButton backBtn;
	private ImageButton voiceButton;
	private ImageView diaoh;
	private TextView program_name;
	private TextView tv_dj_name; // 主持人名称
	private LinearLayout info_layout;
	private RelativeLayout comment_close_layout;
	private RelativeLayout comment_layout;
	private ImageView comment_photo;
	private TextView comment_nickname;
	private TextView comment_createtime;
	private TextView comment_content;
	private ImageView comment_close;
	private ViewPager viewPager = null;
	private RelativeLayout guideLayout = null;
	private LinearLayout program_layout;
	private LinearLayout ll_flow_layout;
	private LinearLayout play_vehicle;
	private LinearLayout ll_sleep_layout;
	private RelativeLayout rl_volume_bar_area; // 声音控制区域
	private RelativeLayout state_layout;
	private SeekBar sb_volume; // 声音seekbar
	private ImageView save_icon; //收藏图标
	private LinearLayout ll_dj_name; //dj/分类/同频单位名
	private LinearLayout more_menuLayout; //more menu layout
	private LinearLayout more_saveLayout;
	private RelativeLayout rl_progress_indicator_wrapper; //进度条seekbar容器+文字
	private TextView tv_play_length; //播放总长度
	private TextView current_time; //当前播放进度
	private SeekBar sb_progress_indicator;
	private TextView tv_play_type; //播放节目名称 
	private TextView textView_state; // 状态或提示
	private MyImageBtn iv_first; // 第1个按钮
	private MyImageBtn iv_second; // 第2个按钮
	private MyImageBtn iv_third; // 第3个按钮
	private MyImageBtn iv_four; // 第4个按钮
	private MyImageBtn iv_five; // 第5个按钮
	private ImageView stopTimeImage; // 定时停止图片
	private TextView stopTimeText; // 定时停止文字
	private ProgressBar loadingCircle; // 正在加载
	// True between onPause and onResume. While it is true, updateTitle records the new title but
	// skips the rebuild, and onKeyDown passes volume flag 1 instead of 0.
	private boolean isActivityPause;
	// List fetched from the server for the current item; its items are copied into
	// mPlayPageList_local, which is the one the pager, slideshow and tap handling read.
	private PlayPageList mPlayPageList; // 播放页面广告对应的数据对象列表
	private PlayPageList mPlayPageList_local; // 本地播放页面广告对应的数据对象列表,和服务器进行同步
	private RadioDetailsPage mRadioDetailsPage; // 电台节目单列表
	private CommentPage commPage;//给出评论列表
	private ChapterDetailsPage mChapterDetailsPage; // 专辑节目单列表
	// The progress bar runs 0..100, so initSeekbar writes a percentage and onStopTrackingTouch
	// divides by this max to get a 0..1 fraction.
	private static final int PROGRESS_INDICATOR_MAX = 100; // 进度条最大值
	// Starts at 15 but is replaced in initVolumeBar by the system maximum for the music stream;
	// onKeyDown stops raising at this value.
	private int volume_bar_max = 15; // 声音条最大值
	private String mText = ""; // 专辑节目名称
	// Index-aligned page lists: entry i of pageViews, webViews, webViewIsLoads and playViews all
	// describe pager page i. An image page has a null WebView and a web page has a null
	// ImageSwitcher.
	private ArrayList<View> pageViews = new ArrayList<View>();
	private ArrayList<WebView> webViews;
	private ArrayList<Integer> webViewIsLoads;
	private ArrayList<ImageSwitcher> playViews = new ArrayList<ImageSwitcher>();
	private ViewGroup group;
	private ImageView imageView;
	// One indicator bar per page, filled only when there are at least two pages; pCircle is the
	// index of the selected page and of the highlighted bar.
	private ImageView[] imageViews; // 圆点图标数组
	private int pCircle = 0;
    // Runs the delayed hideVolumeBar after a hardware volume key press. ifShowVioceByBtn is 1
    // while the bar was opened with the on-screen button, and then key presses leave it open.
    private Handler vioceHandler = new Handler();
    private int ifShowVioceByBtn = 0;			//是否根据点击按钮显示声音条
    private ImageButton downImage;
    
    // URL of the http image currently shown by the slideshow; the downImage button downloads this
    // URL.
    private String toDownImageUrl = "";
    // 1 while the user drags the progress bar, so that initSeekbar does not move the thumb under
    // the finger; set back to 0 after the seek is issued.
    private int seekbarTouching = 0;
    // Static, so all instances share it. The progress bar's touch listener returns this value, and
    // returning true consumes the touch before the SeekBar sees it; updateState sets it to true on
    // state 17 and false on state 18.
    public static boolean enableSeekbar = false;//能否使用进度条控件标记
    
    // Posted 8000 ms after a comment or microblog post is shown, to hide the box again; it is
    // removed first each time, so only the latest show sets the timer.
    public final int hideCommoutLayout = 10215;
    
    // 广告图片触摸状态
    private int pageViewIsMoved = 0;
    private float firstDownX = 0.0F;
    private float firstDownY = 0.0F;
	
	/*定时停止对话框相关变量*/
	private final int DISAPPEAR_TIPS = 1001; // 提示消失消息
	private final int DISAPPEAR_TIPS_TIME = 3000; // 提示消息消失时间
	
    //帮助页面view
 	private RelativeLayout helpLayout;
 	private ImageView helpImage3;
 	private ImageView helpImage2;
 	private ImageView helpImage1;
 	//是否第一次显示控件
 	private boolean isFirstDisplay_aod=true;
 	private boolean isFirstDisplay_radio=true;
 	private boolean isFirstDisplay_volume=true;
 	private String[] firstDisplay={"first_display_play_aod","first_display_play_radio","first_display_volume"};

 	/**************************************微博部分*************************************/
 	public static ArrayList<Status> weiboTopicItem = new ArrayList<Status>();//总微博和话题集合
 	StatusesAPI statusApi;
 	// Position in Values.ids.currentIDS of the account being fetched; the download runs one
 	// account at a time, and each reply message moves it on.
 	private int m_DownDJIndex = 0;//相当于自动生成的for循环中的i
 	// Number of entries asked for in each timeline or topic request.
 	private int DJWeiBoCount = 1;
 	// Posts parsed during one pass over the accounts; merged into weiboTopicItem and cleared at
 	// the end of the pass.
 	public ArrayList<Status> weiboItem = new ArrayList<Status>();//临时存放weibo、话题数据
	// Fraction 0..1 of the last seek the user asked for. initSeekbar never shows less than this
	// until updateState(-9) or a list click sets it back to 0.0.
	private double seekToPlace = 0.0;
	/*
	 * 播放界面消息的处理句柄
	 * */
	@SuppressWarnings("static-access")
	private Handler mHandler = new Handler(){

		// Dispatches on what: 1 to 3 drive the microblog download chain, 1000 carries player
		// notifications whose arg1 chooses the action, and the other codes are the results of
		// pages and downloads this class started.
		@Override
		public void handleMessage(Message msg) {
			// Messages can still arrive from PlayManager or network pages after finish() or after
			// onDestroy() (a rotation); they are dropped so no views are touched on a dying screen.
			if (isFinishing() || mHandler == null) {
				LogUtils.DebugLog("PlayActivity handleMessage isFinishing what: " + msg.what);
				return;
			}
			switch(msg.what) {
				case 1: // 获取DJ微博ID列表
					// A negative arg1 marks failure. On success the id list is stored in the
					// static Values.ids, and the loop only logs it.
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
						// The chain starts at account 0 only when at least one id came back; with
						// zero ids no request is made and nothing is shown.
						if (count > 0) {
							m_DownDJIndex = 0;
							LogUtils.DebugLog("Miro 从自己服务器获取数据成功");
							startDownWeiboAndTopic();
						}
						break;
					}
					// Reached only when arg1 is negative, because the success branch breaks above.
					LogUtils.DebugLog("Miro 获取微博引导失败");
					break;
				case 2: // 微博数据
					if (msg.arg1 >= 0) {
						String data = msg.getData().getString("weibodata");
						LogUtils.DebugLog("weibodata" + data);
						addTopicOrWeiboData2Array(data, weiboItem);
					}
					// Called whether or not this reply succeeded, so one failed account does not
					// stop the remaining ones.
					continueDownTopicAndWeibo();
					break;
				case 3: // 话题数据
					if (msg.arg1 >= 0) {
						String data = msg.getData().getString("topicsdata");
						LogUtils.DebugLog("topicsdata" + data);
						addTopicOrWeiboData2Array(data, weiboItem);
					}
					continueDownTopicAndWeibo();
					break;
				case MSG_WHAT_PLAY_IMAGE:
					// The index is advanced first, so startPlayImageAnim shows the new image and
					// schedules the next change.
					mPlayPageList_local.toNextImageIndex();
					
					// Start/Continue Play image anim
					startPlayImageAnim();
					break;
				case 370://点播界面列表回调
					initChapterData();
					break;
				case 104:
					// obj is the remaining time as a string; updataStopTimeText adds it as a
					// second line only while the more menu is open.
					updataStopTimeText((String)msg.obj);
					break;
				case 211:
					program_name.setText("获取点播节目信息失败");
					break;
				case 270:
					initProgromData();
					break;
				case 1105: //专辑列表回调
					initAlbumData();
					break;
				// Collects the image URLs of every image page (TYPE_PIC) and downloads them in one
				// batch. downImageOK on this handler then rebuilds the pager.
				case 340:
					ArrayList<String> urlList = new ArrayList<String>();
					for (int i = 0; i < mPlayPageList.getList().size(); i++) {
						PlayPageItem item = mPlayPageList.getList().get(i);
						if (item.getPageType() == PlayPageItem.TYPE_PIC) {
							if (item.mList != null) {
								for (int j = 0; j < item.mList.size(); j++) {
									urlList.add(item.mList.get(j).url);
								}
							}
						}
					}
					SolteTroApplication.getFinalBitmap().downImage(urlList, "", 0, mHandler);
					break;

				case 230://Comment 评论获取成功
					LogUtils.DebugLog("Comment 获取评论成功");
					initCommentData();
					break;
				case 231://Comment 评论获取失败
					LogUtils.DebugLog("Comment 获取评论失败");
					break;	
					
		        case 1000: {
		        	// arg1 is the kind of player notification: 0 and 3 refresh the progress bar, 1
		        	// passes arg2 to updateState as the play state, 5 refreshes the buttons, and
		        	// 12 reports the network speed in arg2, shown only when logging is on.
		        	if (msg.arg1 == 0) {
		        		initSeekbar();
		        	} else if (msg.arg1 == 3) {
		        		initSeekbar();
		        	} else if (msg.arg1 == 1) {
						updateState(msg.arg2);
		        	} else if (msg.arg1 == 5) {
		        		updateButtonState();
		        	} else if (msg.arg1 == 12) {
						if (LogUtils.LOG_ON) {
							CommUtils.showToast(PlayActivity.this, "网速：" + msg.arg2 + " K/S");
						}
		        	}
		        	break;
		        }
		        // Ad images have finished downloading, so the pager is rebuilt from scratch:
		        // initPlayPageData clears views, pages and switchers and sets a fresh adapter, so
		        // stale pages are never shown against new lists.
		        case downImageOK:   //广告资源下载成功消息
			    	// The page listener is attached again before the rebuild, and then the local
			    	// list is copied from the server list before any pages are made from it.
			    	viewPager.setOnPageChangeListener(new GuidePageChangeListener());
			    	//重新加载广告
			    	initPlayPageListLocal();
			    	initPlayPageData();
					break;
		        case 1001://更新进度条
		        	initSeekbar();
					break;
				case hideCommoutLayout://隐藏评论框
					comment_layout.setVisibility(View.GONE);
					comment_close_layout.setVisibility(View.GONE);
					break;

				case DownImageSucess: // 图片下载成功处理
					// The toast names the folder the image was saved to,
					// SolteTroApplication.gFileFolderDownImage.
					CommUtils.showToast(PlayActivity.this, "图片下载完成，下载路径为:" + SolteTroApplication.gFileFolderDownImage);
					break;

				case DownImageFail: // 图片下载失败
					CommUtils.showToast(PlayActivity.this, "图片下载失败");
					break;
					
		        default:
					break;
	        }
		}
	};
	
	// Splits a count of seconds into hours, minutes and seconds, each passed through
	// CommUtils.getDoubleTime. For 3725: hour 1, minute (3725 - 3600) / 60 = 2, second 3725 - 3600
	// - 120 = 5.
	private void setSeekTimeText(TextView tv, int time) {
		int hour = time / 3600;
		int minute = (time - hour * 3600) / 60;
		int second = time - hour * 3600 - minute * 60;
		tv.setText(CommUtils.getDoubleTime(String.valueOf(hour)) + ":" + CommUtils.getDoubleTime(String.valueOf(minute))
				+ ":" + CommUtils.getDoubleTime(String.valueOf(second)));
	}
	
	// Radio has no position, so the bar is only updated for other play types. Position and
	// duration from the player are both shown through setSeekTimeText, which reads them as
	// seconds.
	private void initSeekbar() {
		PlayManager playManager = PlayManager.getInstance();
		if (playManager.getPlayType() != PlayManager.PlayType_Radio) {
			final int total_length = playManager.getLastPlayDuration();
			final int current_progress = playManager.getLastPlayPosition();
			setSeekTimeText(current_time, current_progress);
			setSeekTimeText(tv_play_length, total_length);
			
			int ratio = 0;
			// A zero duration (nothing loaded yet) leaves the ratio at 0 instead of dividing by
			// zero. Example: position 90 and duration 360 give 90 * 100 / 360 = 25.
			if (total_length != 0) {
				ratio = current_progress * 100 / total_length;
			}
			// After a seek to 0.5 the bar shows 50 while the reported position is still at or
			// below it, so the thumb does not jump back to the old place while the player catches
			// up.
			if (ratio <= seekToPlace*100.0 && seekToPlace != 0.0) {
				ratio = (int) (seekToPlace*100.0);
			}
			//防止拖动seek的时候出现闪动
			if (seekbarTouching == 0) {//表示用户是不在拖动time位置的，否则会出现抖动
				sb_progress_indicator.setProgress(ratio);
			}
	
		}
	}
	
	
	// Shows the first returned comment in the comment box for 8 seconds; an empty page leaves the
	// box as it is.
	private void initCommentData(){
		LogUtils.DebugLog("CommentData commPage.mData size"+commPage.mData.size());
		if (commPage.mData.size() > 0) {
			LogUtils.DebugLog("CommentData initData");
			CommentData data = commPage.mData.get(0);
			comment_layout.setVisibility(View.VISIBLE);
			comment_close_layout.setVisibility(View.VISIBLE);
			/*
			 * 定时关闭评论框
			 */
			mHandler.removeMessages(hideCommoutLayout);
			// Removing the pending hide first restarts the 8 s timer instead of stacking two
			// hides.
			mHandler.sendEmptyMessageDelayed(hideCommoutLayout, 8000);
			// The shared CommUtils.PIXELS_Defined is set just before the avatar is loaded.
			CommUtils.PIXELS_Defined = 3;
			CommUtils.SetImage(comment_photo, data.photo,4);

			LogUtils.DebugLog("CommentData initData data.nickname="+data.nickname);
			comment_nickname.setText(data.nickname);
			comment_createtime.setText(data.create_time);
			comment_content.setText(data.content);
		}
	}
	
	// Uses only the first entry of the chapter page and shows the name of its album as the program
	// name.
	private void initChapterData(){
		if (mChapterDetailsPage.mData.size() > 0) {
			LogUtils.DebugLog("process initData");
			ChapterDetailsPageData data = mChapterDetailsPage.mData.get(0);
			LogUtils.DebugLog("process initData data.aod.name="+data.chapter.name);
			program_name.setText(data.chapter.album.name);	
		}
	}
	
	
	// Returns null when nothing is playing or the current item is not a RadioData, so callers such
	// as SetSaveBtnState do nothing for on-demand items.
	private RadioData getPlayRadioData() {
		GeneralBaseData item = null;
		RadioData radioData = null;
		
		item = PlayManager.getInstance().getCurPlayData();
		if (item != null && item instanceof RadioData) {
			radioData = (RadioData)item;
		}
		
		return radioData;
	}
	
	// 初始化节目单信息
	private void initProgromData(){
		// Called once right after the program page refresh starts and again on what 270, so the
		// views hold the latest result. getCurProgram may be null before data arrives, and then
		// the name fields are left unchanged.
		ProgramData programData = mRadioDetailsPage.getCurProgram();
		if (programData != null) {
			program_name.setText(" " + programData.name);
			
			if (programData.dj != null) {
				String djNameString = "";
				// Each host name is followed by a space: hosts A and B give " A B ".
				for (int djloop = 0; djloop < programData.dj.size(); djloop++)
				{
					djNameString += programData.dj.get(djloop).name + " ";
				}
				tv_dj_name.setText(" " + djNameString);	
			}
		}
		
		/*
		 * 初始化节目单列表
		 */
		radioAdapter = new PlayRadioAdapter(PlayActivity.this, mRadioDetailsPage.getProgramList());
		chapterListView.setAdapter(radioAdapter); 
	}

	//初始化专辑信息
	private void initAlbumData(){
		PlayManager playManager = PlayManager.getInstance();
		BaseListData d = playManager.getPlayListData();
		
		LogUtils.d("soltetro", "initAlbumData d: " + d);
		
		// Type 2 is taken to be an album chapter list and cast to AlbumChaptersListData to read
		// the album name; for other types only the list below is set.
		if (d.type == 2 ) {
			AlbumChaptersListData ad = (AlbumChaptersListData)d;
			program_name.setText(ad.album.name);
		}
		
		//更新UI
		chapterAdapter = new PlayChapterAdapter(this, PlayManager.getInstance().getPlayListData());
		chapterListView.setAdapter(chapterAdapter);
	}
	
	// Local files use the recording layout. Any exception, such as a current item that is not an
	// AodData, is swallowed and leaves the list untouched.
	private void initAodListData() {
		try {
			PlayManager playManager = PlayManager.getInstance();
			AodData d = (AodData)playManager.getCurPlayData();
			if (!d.isLocalFile()) {
				program_name.setText(d.name);
				
				BaseListData playListData = playManager.getPlayListData();
				
				//更新UI
				chapterAdapter = new PlayChapterAdapter(this, playListData);
				chapterListView.setAdapter(chapterAdapter);
			} else {
				initRecordData();
			}
		} catch (Exception e) {
			
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is chosen by screen orientation, and the code below looks up the same view
		// ids in both layouts.
		super.onCreate(savedInstanceState);
		
		if (SolteTroApplication.getScreenOrientation()) {// 竖屏
			setContentView(R.layout.play);
		} else {// 横屏
			setContentView(R.layout.play_land);
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Registers for SD card changes (see update); onDestroy detaches.
		SDCardBroadcastReceiver.getInstance().attach(this);

		pCircle = 0;

		viewPager = (ViewPager) findViewById(R.id.playviewpager);
		// An empty adapter is set so the pager is usable before initPlayPageData replaces it with
		// one over the real pages.
		viewPager.setAdapter(new GuidePageAdapter());
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		
		// Setup runs through preparePlayData, so onNewIntent can repeat it for a new intent.
		preparePlayData(getIntent(), savedInstanceState);
	}
	
	// Greys out the first two buttons and hides the program name row, then lists the player's
	// current playlist.
	private void initRecordData() {
		iv_first.setBackGround(R.drawable.play_forbit_to_page);
		iv_first.setImageResource(this, R.drawable.first_grey);
		iv_second.setBackGround(R.drawable.play_forbit_to_page);
		iv_second.setImageResource(this, R.drawable.second_grey);
		ll_program_name.setVisibility(View.GONE);
		PlayManager playManager = PlayManager.getInstance();
		BaseListData playListData = playManager.getPlayListData();
		chapterAdapter = new PlayChapterAdapter(PlayActivity.this, playListData);
		chapterListView.setAdapter(chapterAdapter);
	}
	
	/** Releases the web views of the ad pages. */
	private void destroyWebViews() {
		if (webViews != null) {
			for (WebView w : webViews) {
				if (w != null) {
					w.destroy();
				}
			}
		}
	}

	/**
	 * 用于display图片，而非click
	 * @param view
	 * @return
	 */
	private LinearLayout newEmptyLayout(View view) {
		// Wraps a page view in a fill-parent LinearLayout, which is what the pager adds and
		// removes as the page.
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		return linearLayout;
	}
	 // Rebuilds the ad pager from mPlayPageList_local: it clears the old pages, makes one page per
	 // image or web item, loads the first web page, starts the slideshow and draws the page
	 // indicator. mPlayPageList_local must already be set, since the loop reads it unguarded.
	 private void initPlayPageData() {

		// The pages of an earlier list go first, so the four parallel lists start in step and the
		// pager shows only the new pages.
		destroyWebViews();
		playViews.clear();
		viewPager.removeAllViews();
		pageViews.clear();
		viewPager.setAdapter(new GuidePageAdapter());
		webViewIsLoads = new ArrayList<Integer>();
		webViews = new ArrayList<WebView>();

		downImage = (ImageButton)findViewById(R.id.downImage);

		downImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Without a usable SD card nothing is downloaded and a notice is shown instead.
				if (CommUtils.HaveSdcard()) {
					CommUtils.DownImageFile(toDownImageUrl, mHandler);
					CommUtils.showToast(PlayActivity.this, "下载图片");
				} else {
					CommUtils.showToast(PlayActivity.this, R.string.no_sdcard_or_size);
				}
			}
		});

		// One pager page per ad item: TYPE_PIC becomes a cross-fading ImageSwitcher, TYPE_WEBVIEW
		// becomes a WebView. Other types add no page.
		for(int i = 0; i < mPlayPageList_local.getList().size(); i++) {
			PlayPageItem item = mPlayPageList_local.getList().get(i);

			if (item.getPageType() == PlayPageItem.TYPE_PIC) {
				ImageSwitcher playView = new ImageSwitcher(this);
				playView.setFactory(new ViewSwitcher.ViewFactory() {
					public View makeView() {
						ImageView img = new ImageView(PlayActivity.this);
						img.setBackgroundColor(0xffffffff);
						img.setScaleType(ImageView.ScaleType.FIT_XY);
						img.setLayoutParams(new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.FILL_PARENT,
								FrameLayout.LayoutParams.FILL_PARENT));
						return img;
					}
				});
				
				// Cross-fade: the incoming image fades from 0.3 to full and the outgoing one from
				// full to 0.3, both over 1500 ms.
				AlphaAnimation alphaAnimation1 = new AlphaAnimation(0.3f,1.0f);
				alphaAnimation1.setDuration(1500);
				
				AlphaAnimation alphaAnimation2 = new AlphaAnimation(1.0f,0.3f);
				alphaAnimation2.setDuration(1500);

				playView.setInAnimation(alphaAnimation1);  
				playView.setOutAnimation(alphaAnimation2); 
				
				playViews.add(playView);

				WebView webview = null;
				// Placeholders keep webViews and webViewIsLoads aligned with pageViews for this
				// image page.
				webViewIsLoads.add(0);
				webViews.add(webview);

				LinearLayout picLinearLayout = newEmptyLayout(playView);
				pageViews.add(picLinearLayout);

				// Tells a tap from a swipe by the distance between ACTION_DOWN and ACTION_UP; only
				// a tap is consumed, so swipes still reach the ViewPager.
				playView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int act = event.getAction();
						if(act == MotionEvent.ACTION_DOWN){
							pageViewIsMoved = 0;
							firstDownX = event.getX();
							firstDownY = event.getY();
						}else if (act == MotionEvent.ACTION_MOVE) {

						} else if (act == MotionEvent.ACTION_UP) {
							float x = event.getX();
							float y = event.getY();
							
							// Straight-line distance moved by the finger, in pixels.
							float moveLong = (float) Math.sqrt(Math.abs(x - firstDownX) * Math.abs(x - firstDownX) + Math.abs(y - firstDownY) * Math.abs(y - firstDownY));
							
							int minLong = 0;
							
							if (SolteTroApplication.getScreenOrientation()) {// 竖屏
								// The tap threshold is 1/48 of the short screen side: a 960 px
								// wide portrait screen gives 20 px, so a movement of 19 px is
								// still a tap.
								minLong = CommUtils.getScreenWidth() / 48;
							} else {// 横屏
								minLong = CommUtils.getScreenHeight() / 48;
							}
							
							// 移动距离很小时视为点击
							if (moveLong < minLong){
								// A tap is handed to the local page list together with this
								// activity, and the more menu (portrait only) and the volume bar
								// are closed.
								mPlayPageList_local.OnClick(PlayActivity.this);
								showMenu = 0;
								
								if (SolteTroApplication.getScreenOrientation()) {// 竖屏
									more_menuLayout.setVisibility(View.GONE);
								}
								hideVioce();
								return true;
							}
						}
						return false;
					}
				});

				// Setting a click listener makes the switcher clickable; the tap itself is handled
				// in the touch listener above.
				playView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
					}
				});

			} else if (item.getPageType() == PlayPageItem.TYPE_WEBVIEW) {
				LogUtils.DebugLog("item.getPageType() == PlayPageItem.TYPE_WEBVIEW ");
				// JavaScript is on for ad pages. The transparent colour is replaced by the
				// pic_webview_bg drawable set a few lines later.
				WebView webview = new WebView(this);
				webview.getSettings().setJavaScriptEnabled(true);
				webview.setHorizontalScrollBarEnabled(false);
				webview.setBackgroundColor(0x00000000);
				webview.setVerticalScrollBarEnabled(false);
				webview.getSettings().setJavaScriptEnabled(true);
				webview.setBackgroundResource(R.drawable.pic_webview_bg);

				// Downloads started inside the page go to WebViewDownLoadListener.
				webview.setDownloadListener(new WebViewDownLoadListener(PlayActivity.this));
				webViews.add(webview);
				webViewIsLoads.add(0);

				LinearLayout webviewLinearLayout = newEmptyLayout(webview);
				pageViews.add(webviewLinearLayout);
				// Null switcher placeholder keeps playViews aligned for this web page.
				playViews.add(null);
			}
		}
	 
		// The new adapter set at the start is told about the pages just added.
		if(viewPager.getAdapter() != null) {
			viewPager.getAdapter().notifyDataSetChanged();
		}

		// Only page 0 is loaded now; other web pages load when first selected
		// (GuidePageChangeListener calls LoadUrl).
		loadFirstWebView();

		startPlayImageAnim();

		// The array always has one slot per page, but the slots are filled only when there are at
		// least two pages; InitCircle returns early for fewer than two.
		imageViews = new ImageView[pageViews.size()];

		group = (ViewGroup)findViewById(R.id.viewGroup);
		if (group != null) {
			group.removeAllViews();
		}


		//只有不止一张广告图片时才显示滑动提示图
		if (pageViews.size() >= 2) {
			for(int i = 0; i < pageViews.size(); i++) {
				imageView = new ImageView(this);

				// Indicator bars are 20 dp by 3 dp with 5 dp on each side, converted to pixels for
				// this screen.
				int dotWidth = CommUtils.dip2px(getApplicationContext(), 20);
				int dotHeight = CommUtils.dip2px(getApplicationContext(), 3);
				int dotMargin = CommUtils.dip2px(getApplicationContext(), 5);

				LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(dotWidth, dotHeight);
				layout.setMargins(dotMargin, 0, dotMargin, 0);

				imageView.setLayoutParams(layout);

				imageView.setPadding(20, 0, 20, 0);

				imageViews[i] = imageView;

				// The bar for pCircle is drawn on and the others off; pCircle is the page selected
				// before the rebuild, or 0 after onCreate.
				if (i == pCircle) {
					CommUtils.setViewBackgroundResource(imageViews[i], R.drawable.ic_indicator_on);
				} else {
					CommUtils.setViewBackgroundResource(imageViews[i], R.drawable.ic_indicator_off);
				}
				group.addView(imageViews[i]);
			}
		}
	 }

	 // Loads page 0 only if it is a web page, since LoadUrl checks the type.
	 private void loadFirstWebView() {
			if (webViews != null && webViews.size() > 0) {
				LoadUrl(0);
			}
	 }
	 
	 // Loads a web page at most once: webViewIsLoads goes from 0 to 1 after the first load.
	 // Indexes past the list, items without data, image pages and null views are skipped. The
	 // page's first URL gets the common parameters added.
	 private void LoadUrl(int index) {
			if (index < mPlayPageList_local.getList().size()){
				PlayPageItem item = mPlayPageList_local.getList().get(index);
				if(item.mList != null && item.mList.size()>0){
					LogUtils.DebugLog("LoadUrl url " + item.mList.get(0).url + "webViewIsLoads.size(): " + webViewIsLoads.size() + "index " + index);
					if(item.getPageType() == PlayPageItem.TYPE_WEBVIEW && index < webViewIsLoads.size() && index < webViews.size() && webViewIsLoads.get(index) == 0 && webViews.get(index) != null) {
						// pCircle is set only when a load actually starts.
						pCircle = index;
						webViews.get(index).requestFocus(View.FOCUS_DOWN);
						String url = item.mList.get(0).url;
						webViews.get(index).loadUrl(CommUtils.addCommonParameter2Url(url));
						webViewIsLoads.set(index, 1);
					}
				}
			}
		}
	 
	// Shows the current image of the current ad page and, on pages with more than one image,
	// schedules the next one. It also shows the download button only for a remote (http) image and
	// hides it otherwise.
	private void startPlayImageAnim() {
		if (mPlayPageList_local != null) {
			PlayPageItem pageItem = mPlayPageList_local.getCurPlayPageItem();

			if (pageItem != null && pageItem.getPageType() == PlayPageItem.TYPE_PIC) {
				if (pageItem.mList.size() < 1) {
					downImage.setVisibility(View.GONE);
				} else {
					PlayPageItemData imageItem = mPlayPageList_local.getCurPlayPageItemData();

					if (imageItem == null) {
						downImage.setVisibility(View.GONE);
					} else {
						String url = imageItem.url;

						if (!TextUtils.isEmpty(url)) {
							ImageSwitcher playView = null;
							// The page index is checked against playViews, which is empty until
							// initPlayPageData runs.
							if (mPlayPageList_local.getCurPageIndex() < playViews.size()) {
								playView = playViews.get(mPlayPageList_local.getCurPageIndex());
							}
							if (playView != null) {
								// A URL without "http" is read as a number that picks one of three
								// bundled images: 7 gives 7 % 3 = 1, so playpage02. A negative
								// remainder matches no case and keeps playpage01.
								int r = url.indexOf("http");
								if (r < 0) {
									downImage.setVisibility(View.GONE);
									int index = CommUtils.convert2int(url) % 3;
									int resId = R.drawable.playpage01;
									switch (index) {
										case 0:
											resId = R.drawable.playpage01;
											break;
										case 1:
											resId = R.drawable.playpage02;
											break;
										case 2:
											resId = R.drawable.playpage03;
											break;
									}
									Bitmap bitmap = CommUtils.getCacheImageResource(PlayActivity.this, resId);
									if (bitmap != null) {
										playView.setImageDrawable(CommUtils.convertBitmap2Drawable(bitmap));
									}
								} else {
									// Remote images load through the shared bitmap loader, and
									// their URL becomes what the download button saves.
									downImage.setVisibility(View.VISIBLE);
									toDownImageUrl = url;
									SolteTroApplication.getFinalBitmap().display(playView, url);
								}
							}
						}

						// Only pages with more than one image rotate. Any pending change is
						// removed first so there is one timer; interval is in seconds, so 5 gives
						// 5000 ms.
						if (pageItem.mList.size() > 1) {
							stopPlayImageAnim(); // Stop pre time
							// Post next time
							Message msg = new Message();
							msg.what = MSG_WHAT_PLAY_IMAGE;
							long delayTime = pageItem.interval * 1000L;
							mHandler.sendMessageDelayed(msg, delayTime);
						}
					}
				}
			} else {
				// Web pages, or no current page, hide the download button.
				downImage.setVisibility(View.GONE);
			}
		}
	}
	
	// Removing the pending message stops the rotation; called before each reschedule, on page
	// change, in onPause and in onDestroy.
	private void stopPlayImageAnim() {
		mHandler.removeMessages(MSG_WHAT_PLAY_IMAGE);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		preparePlayData(intent, null);
		super.onNewIntent(intent);
	}
	
	// Looks up every view and wires the listeners. It must run after setContentView and after
	// PlayManager.play, because checkTypeToVisibleOrGone, the list click handler and the help
	// hints read the current play type.
	private void init() {
		stopTimeImage = (ImageView) findViewById(R.id.stopTimeImage);
		stopTimeText = (TextView) findViewById(R.id.stopTimeText);
		diaoh = (ImageView) findViewById(R.id.diaoh);
		albumLayout = (LinearLayout) findViewById(R.id.albumLayout);
		chapterListView = (ListView) findViewById(R.id.chapterListView);
		ll_program_name = (LinearLayout) findViewById(R.id.ll_program_name);

		controlheight = (TextView)findViewById(R.id.controlheight);
		save_imageview_layout=(ImageView)findViewById(R.id.save_imageview_layout);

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

		/*
		 * 播放相关的UI初始化
		 */
		guideLayout = (RelativeLayout) findViewById(R.id.viewGroupLayout);
		program_layout = (LinearLayout) findViewById(R.id.program_layout);
		ll_flow_layout = (LinearLayout) findViewById(R.id.ll_flow);
		play_vehicle = (LinearLayout) findViewById(R.id.play_vehicle_layout);
		ll_sleep_layout = (LinearLayout) findViewById(R.id.ll_sleep);
		rl_volume_bar_area = (RelativeLayout) findViewById(R.id.rl_volume_bar_area);

		state_layout = (RelativeLayout)findViewById(R.id.playstate_layout);

		// The volume bar starts hidden, and the icon shows the hidden state.
		rl_volume_bar_area.setVisibility(View.GONE);
		voiceButton.setImageResource(R.drawable.volume_controler_hide);
		sb_volume = (SeekBar) findViewById(R.id.sb_volume);
		initVolumeBar(sb_volume);
		save_icon=(ImageView)findViewById(R.id.savebtn);
		ll_dj_name=(LinearLayout)findViewById(R.id.ll_dj_name);
		more_menuLayout = (LinearLayout)findViewById(R.id.ll_collection_sleep_flow);
		more_saveLayout = (LinearLayout)findViewById(R.id.ll_collection);
		rl_progress_indicator_wrapper = (RelativeLayout) findViewById(R.id.ll_progress_indicator_wrapper);
		
		tv_play_length = (TextView) findViewById(R.id.tv_play_length);
		current_time = (TextView) findViewById(R.id.current_time);
		sb_progress_indicator = (SeekBar) findViewById(R.id.sb_progress_indicator);
		sb_progress_indicator.setMax(PROGRESS_INDICATOR_MAX);
		sb_progress_indicator.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			// The finished drag becomes a fraction of the bar: 37 of 100 gives 0.37. It is kept in
			// seekToPlace so the bar holds there, then passed to the player.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int sMax = sb_progress_indicator.getMax();
				int dest = seekBar.getProgress();
				double persent = (double) dest / sMax;
				LogUtils.DebugLog("MediaPlay persent: " + persent);
				
				seekToPlace = persent;
				
				PlayManager playManager = PlayManager.getInstance();
				
				// When the player is not paused the loading circle is shown until a later state
				// hides it.
				if (!playManager.isPause()) {
					setLoadingCircleVisibility(View.VISIBLE);
				}
				
				PlayManager.getInstance().seek(persent);
				
				// Cleared last, so initSeekbar resumes moving the thumb only after the seek has
				// been issued.
				seekbarTouching = 0;
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// From here until onStopTrackingTouch, initSeekbar leaves the thumb alone.
				seekbarTouching = 1;
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
			}
		});
		sb_progress_indicator.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// When enableSeekbar is true the touch is consumed here and the bar cannot be
				// dragged; when false the SeekBar handles it.
				return enableSeekbar;
			}
		});
		
		tv_play_type = (TextView) findViewById(R.id.tv_play_type);
		textView_state = (TextView)findViewById(R.id.textView_state);

		iv_first = (MyImageBtn) findViewById(R.id.iv_fist);
		iv_first.setBackGround(R.drawable.play_btn_up);
		iv_first.setImageResource(this, R.drawable.play_to_other_page);
		
		iv_second = (MyImageBtn)findViewById(R.id.iv_second);
		iv_second.setBackGround(R.drawable.play_btn_up);
		iv_second.setImageResource(this, R.drawable.record_real);
		
		iv_third = (MyImageBtn)findViewById(R.id.iv_third);
		iv_third.setBackGround(R.drawable.play_btn_press_big);
		iv_third.setImageResource(this, R.drawable.play_pause);
		
		iv_four = (MyImageBtn)findViewById(R.id.iv_four);
		iv_four.setBackGround(R.drawable.play_btn_up);
		iv_four.setImageResource(this, R.drawable.play_weibo);
		
		iv_five = (MyImageBtn)findViewById(R.id.iv_five);
		iv_five.setBackGround(R.drawable.play_btn_up);
		iv_five.setImageResource(this, R.drawable.play_more);
		
		loadingCircle = (ProgressBar) findViewById(R.id.roundbar_isloading);

		// In portrait the more menu starts closed; in landscape it stays visible.
		if (SolteTroApplication.getScreenOrientation()) {
			more_menuLayout.setVisibility(View.GONE);
		}
		state_layout.setVisibility(View.GONE);
		more_saveLayout.setVisibility(View.VISIBLE);
		comment_layout.setVisibility(View.GONE);
		comment_close_layout.setVisibility(View.GONE);

		RelativeLayout play_layout = (RelativeLayout) findViewById(R.id.play_layout);
		// A tap on the empty play area closes the more menu (portrait) and the volume bar.
		play_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showMenu = 0;
				
				if (SolteTroApplication.getScreenOrientation()) {// 竖屏
					more_menuLayout.setVisibility(View.GONE);
				}
				
				hideVioce();
			}
		});
		//update time bar
		initSeekbar();
		
		// Makes the info, menu and progress areas clickable so taps on them are not passed to
		// views behind them.
		InterceptPageView();
		updateButtonState();
		setClickListener();
		setOnTouchListener();
		
		//根据电台类型设置子view的可见性
		checkTypeToVisibleOrGone();
		
		/*
		 * 各列表项目点击事件，需要根据不同类型进行修改
		 * */
		chapterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PlayManager playManager = PlayManager.getInstance();
				
				switch (playManager.getPlayType()) {
					case PlayManager.PlayType_Radio:
						LogUtils.d("*", "列表：" + position);
						ActivityUtils.startProgramDetailsActivity(PlayActivity.this, mRadioDetailsPage.getProgramList().get(position));
						break;
					case PlayManager.PlayType_AodListenPlay:
					case PlayManager.PlayType_AodDemandPlay:
					case PlayManager.PlayType_Record:
						PlayChapterAdapter pca = (PlayChapterAdapter)chapterListView.getAdapter();
						if (pca != null) {
							seekToPlace = 0.0;
							playManager.play(pca.getDataList(), position, PlayActivity.this);
						}
						initCommentCount();
						break;
				}
			}
		});
		
		// The hint layout is wired only while at least one first-use hint is still due.
		if (isFirstDisplay_aod || isFirstDisplay_radio || isFirstDisplay_volume) {
			initHelpLayout();
		}
	}
	
	// Shows the first-use hints over the controls. The work is posted 1000 ms later because the
	// button position and width it reads are only known after layout.
	public void initHelpLayout()
    {
    	helpLayout=(RelativeLayout) findViewById(R.id.help_layout);
    	helpImage1=(ImageView)findViewById(R.id.help_click_to_set_volume);
    	helpImage2=(ImageView)findViewById(R.id.help_click_to_record_or_download);
    	helpImage3=(ImageView)findViewById(R.id.help_click_to_weibo);

    	Runnable r=new Runnable()
    	{
    		@Override
    		public void run() 
    		{
    			int[] location = new int[2];
    	    	iv_second.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
    	    	// Left offset that centres a 73 dp hint on iv_second: button at x 200 px, 100 px
    	    	// wide, 73 dp = 146 px gives 200 + 50 - 73 = 177 px.
    	    	int margin = location[0]+iv_second.getWidth()/2-CommUtils.dip2px(PlayActivity.this, 73)/2;
    	    	PlayManager pm = PlayManager.getInstance();
    	    	int playType = pm.getPlayType();
    	    	
    	    	if (isFirstDisplay_volume) {
        			helpLayout.setVisibility(View.VISIBLE);
        			helpImage1.setVisibility(View.VISIBLE);
        			CommUtils.setViewBackgroundResource(helpImage1, R.drawable.help_click_to_set_volume);
        		}
    	    	
    	    	if (isFirstDisplay_aod) {
    	    		// The on-demand hint points at the download button; the radio hint below
    	    		// points at recording and microblog.
    	    		if (playType == PlayManager.PlayType_AodListenPlay || playType == PlayManager.PlayType_AodDemandPlay) {
    	    			helpLayout.setVisibility(View.VISIBLE);
    	        		helpImage2.setVisibility(View.VISIBLE);
                        helpImage3.setVisibility(View.GONE);
                    	CommUtils.setViewBackgroundResource(helpImage2, R.drawable.help_click_to_download);
                    	
                        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                        lp.bottomMargin=18;
                    	lp.leftMargin=margin;
                        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        helpImage2.setLayoutParams(lp);
	        		}
	        	}
	        	
	        	if (isFirstDisplay_radio) {
	        		if (playType == PlayManager.PlayType_Radio) {
	        			helpLayout.setVisibility(View.VISIBLE);
	                	helpImage3.setVisibility(View.VISIBLE);
	                	helpImage2.setVisibility(View.VISIBLE);
	                	CommUtils.setViewBackgroundResource(helpImage3, R.drawable.help_click_to_weibo);
	                	CommUtils.setViewBackgroundResource(helpImage2, R.drawable.help_click_to_record);
	                	
	                    RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	                    lp.bottomMargin=18;
	                	lp.leftMargin=margin;
	                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	                    helpImage2.setLayoutParams(lp);
	                    
	                    RelativeLayout.LayoutParams lp2=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	                    lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	                	lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	                	lp2.bottomMargin=18;
	                    // The same offset from the right edge places the microblog hint, mirroring
	                    // the left one.
	                    lp2.rightMargin=margin;
	                    helpImage3.setLayoutParams(lp2);
	        		}
	        	}

	    		// A tap on the hint layout goes to onClick (help_layout), which stores the shown
	    		// hints as seen and hides the layout.
	    		helpLayout.setOnClickListener(PlayActivity.this);
    		}
    	};
    	mHandler.postDelayed(r, 1000);
    }
	
	/*
	 * 拦截页面区域的点击
	 * */
	private void InterceptPageView() {
		// Clickable views consume taps, so a tap inside these areas does not reach the play area
		// and close the menus.
		info_layout.setClickable(true);
		more_menuLayout.setClickable(true);
		rl_progress_indicator_wrapper.setClickable(true);
	}
	
	/*
	 * 功能：按钮增加触摸效果
	 */
	private void setOnTouchListener(){
		// Press effects come from onTouch below; the landscape-only entries are the items of the
		// always-visible more menu.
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
	
	// Shows a status line; err 0 uses the normal background and any other value the error
	// background.
	private void setTips(int err,String tips) {
		state_layout.setVisibility(View.VISIBLE);
		textView_state.setVisibility(View.VISIBLE);
		
		textView_state.setText(tips);
		if(err == 0) {
			CommUtils.setViewBackgroundResource(state_layout, R.drawable.play_state_bg);
		} else {
			CommUtils.setViewBackgroundResource(state_layout, R.drawable.play_state_error_bg);
		}
	}
	
	// Hides the tip DISAPPEAR_TIPS_TIME (3000 ms) later through pHandler.
	private void sendToHideTips(){
   		pHandler.sendEmptyMessageDelayed(DISAPPEAR_TIPS, DISAPPEAR_TIPS_TIME);
	}
	
	private void cancelToHideTips(){
		pHandler.removeMessages(DISAPPEAR_TIPS);
	}
	
	// Removing before sending keeps one pending hide, so the 3 s count starts from the latest
	// call.
	private void hideTips() {
		cancelToHideTips();
		sendToHideTips();
	}
	
	// A second handler only for hiding the status tip, separate from mHandler.
	private Handler pHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			LogUtils.DebugLog("RECONNECT_DELAY_MESSAGE");
			switch(msg.what){
				case DISAPPEAR_TIPS:
					state_layout.setVisibility(View.GONE);
					textView_state.setVisibility(View.GONE);
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	// playState 为 PlayManager 通知的播放状态值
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
		PlayManager playManager = PlayManager.getInstance();
		
		switch (playState) {
	        case -10:
	        	setLoadingCircleVisibility(View.VISIBLE);
	        	if (LogUtils.LOG_ON) {
		        	setTips(1, "地址格式错误");
		        }
	        	break;
	        	
	        case -9:
	        	// Resets position, duration and seek target, for example when a new item starts.
	        	state_layout.setVisibility(View.GONE);
	        	sb_progress_indicator.setProgress(0);
	        	seekToPlace = 0.0;
				setSeekTimeText(current_time, 0);
				setSeekTimeText(tv_play_length, 0);
	            break;
	        	
	        case -8:
	        	if (LogUtils.LOG_ON) {
	        		setTips(1, "播放文件未找到");
	        	}
	        	
	        	// For a missing file the player is stopped unless it already is.
	        	if (!playManager.isStop()) {
	        		playManager.stop();
	        	}
	        	break;
	        	
	        case -7:
	        	setLoadingCircleVisibility(View.VISIBLE);
	        	break;
	        	
	        case -6:
	        	setLoadingCircleVisibility(View.VISIBLE);
	        	if (LogUtils.LOG_ON) {
	        		setTips(1, "录音播放错误");
	        	}
	        	break;
	        	
	        case -5:
	        	setLoadingCircleVisibility(View.VISIBLE);
	        	if (LogUtils.LOG_ON) {
	        		setTips(1, "解码器出现错误");
	        	}
	        	break;
	        	
	        case -3:
	        	if (LogUtils.LOG_ON) {
	        		setTips(1, "录音文件未找到");
	        	}
	        	
	        	if (!playManager.isStop()) {
	        		playManager.stop();
	        	}
	        	break;
	        	
	        case -2:
	        	setLoadingCircleVisibility(View.VISIBLE);
	        	if (LogUtils.LOG_ON) {
	        		setTips(1, "不支持的媒体格式");
	        	}
	        	break;
	        	
	        case -1:
	        	setLoadingCircleVisibility(View.VISIBLE);
	        	break;
	        	
	        case 0:
	        	setLoadingCircleVisibility(View.VISIBLE);
	        	break;
	        	
	        case 1:
	        	setLoadingCircleVisibility(View.VISIBLE);
	        	if (LogUtils.LOG_ON) {
	        		setTips(0, "连接中");
	        	}
	        	break;
	        	
	        case 2:
	        	setLoadingCircleVisibility(View.VISIBLE);
	        	if (LogUtils.LOG_ON) {
	        		setTips(0, "交互中");
	        	}
	        	break;
	        	
	        case 3:
	        	setLoadingCircleVisibility(View.VISIBLE);
	        	
	        	state_layout.setVisibility(View.GONE);
	        	textView_state.setVisibility(View.GONE);
	        	break;
	        	
	        case 4:
	        	setLoadingCircleVisibility(View.GONE);
	        	
	        	state_layout.setVisibility(View.GONE);
	        	break;
	        	
	        case 5:
	        	setLoadingCircleVisibility(View.GONE);
	        	if (LogUtils.LOG_ON) {
	        		setTips(0, "停止中");
	        	}
	        	break;
	        	
	        case 6:
	        	setLoadingCircleVisibility(View.GONE);
	        	
	        	// Unlike most states, this tip is not gated on logging, and hideTips clears it
	        	// after 3 s.
	        	setTips(0, "已停止");
	        	hideTips();
	        	
	        	sb_progress_indicator.setProgress(0);
	        	current_time.setText("00:00:00");
	        	break;
	        	
	        case 8:
	        	setLoadingCircleVisibility(View.GONE);
	        	hideTips();
	        	break;
	        	
	        case 10:
	        	if (LogUtils.LOG_ON) {
	        		setTips(0, "正在定位");
	        	}
	        	break;
	        	
	        case 11:
	        	CommUtils.showToast(PlayActivity.this, "你的网速太慢了，请用WIFI或者3G网络来收听");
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
	        	
	        case 17:
	        	// Blocks dragging of the progress bar (the touch listener consumes touches while
	        	// this is true); state 18 allows it again.
	        	enableSeekbar=true;
	        	LogUtils.DebugLog("MediaPlay seek set disable enableSeekbar "+enableSeekbar);
	        	break;
	        	
	        case 18:
	        	enableSeekbar=false;
	        	LogUtils.DebugLog("MediaPlay seek set disable enableSeekbar "+enableSeekbar);
	        	break;
	        	
	        default:
	        	if (LogUtils.LOG_ON) {
		        	setTips(1, "未知错误 " + playState);
		        }
	        	break;
		}
	}
	
	// Acts only when the player's title differs from the shown one. While paused the shown text is
	// not updated, so the title still differs on onResume and the rebuild happens then.
	private void updateTitle() {
		PlayManager playManager = PlayManager.getInstance();
		String text = playManager.getPlayTitle();

		if (!text.equals(tv_play_type.getText().toString())) {
			mText = text;
			if (!isActivityPause) {
				// For on-demand items with a title, a fresh ad list is requested for the new item
				// and the pager rebuilt; its download results arrive later as what 340 and
				// downImageOK.
				if ((PlayManager.getInstance().getPlayType() == PlayManager.getInstance().PlayType_AodListenPlay
					|| PlayManager.getInstance().getPlayType() == PlayManager.getInstance().PlayType_AodDemandPlay)
					&& !TextUtils.isEmpty(mText)) {
					mPlayPageList = new PlayPageList(null, mHandler, this);
					initPlayPageListLocal();
					mPlayPageList.setShowWaitDialogState(false);
					mPlayPageList.refresh(getUpPageListData());
					initPlayPageData();
				}
				if (PlayManager.getInstance().getPlayType() == PlayManager.getInstance().PlayType_Radio) {
					initUpListView();
				}
				// The title gets the screen width less 100 dp: 720 px at density 1.5 gives 720 -
				// 150 = 570 px.
				int textWidth = 100;
				textWidth = CommUtils.dip2px(this, textWidth);
				textWidth = CommUtils.getScreenWidth() - textWidth;
				CommUtils.autoAdjustSetText(tv_play_type, mText, textWidth);
			}
		}
	}
	
	private void updateButtonState() {
		PlayManager playManager = PlayManager.getInstance();
		
		// For radio the second button shows whether recording is running.
		if (playManager.getPlayType() == PlayManager.PlayType_Radio) {
			if (playManager.Recording()) {
				iv_second.setImageResource(this, R.drawable.play_record_mode);
			} else {
				iv_second.setImageResource(this, R.drawable.record_real);
			}
		}
		
		// Stopped and paused both show the play icon and reset the sleep timer text through
		// initSleep.
		if (playManager.isStop() || playManager.isPause()) {
			iv_third.setImageResource(this, R.drawable.play_play);
			iv_third.setBackGround(R.drawable.play_btn_up_big);
			
			CommUtils.setCacheImageResource(PlayActivity.this, stopTimeImage, R.drawable.play_more_sleep);
			
			initSleep();
		} else {
			iv_third.setImageResource(this, R.drawable.play_pause);
			iv_third.setBackGround(R.drawable.play_btn_press_big);
		}
	}
	
	//初始化声音条。改变声音条，音乐也会随着变化(控制音量)
	private void initVolumeBar(final SeekBar sb){
		final AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
		volume_bar_max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		sb.setMax(volume_bar_max);
		int currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		sb.setProgress(currentVolume);
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private void preparePlayData(Intent intent, Bundle savedInstanceState) {
		isFirstDisplay_aod=PrefUtils.getPrefBoolean(this, firstDisplay[0], true);
		isFirstDisplay_radio=PrefUtils.getPrefBoolean(this, firstDisplay[1], true);
		isFirstDisplay_volume=PrefUtils.getPrefBoolean(this, firstDisplay[2], true);
		PlayManager playManager = PlayManager.getInstance();
		LogUtils.DebugLog("*** preparePlayData add mHandler");
		// Registered before play, so the first state messages of this playback reach this screen.
		playManager.addHandler(mHandler, true);
		
		Bundle b = intent.getExtras();
		BaseListData playData = null;
		
		if (b != null) {
			// A missing PLAY_DATA extra leaves playData null, and the player is asked to play with
			// no new list.
			playData = (BaseListData) b.getSerializable(PLAY_DATA);
		}
		
		// Without extras the player goes on with its current list and item (-1).
		int playIndex = b != null ? b.getInt(PLAY_INDEX) : -1;
		playManager.play(playData, playIndex, this);
		init();
		initUpListView();
		initCommentUI();

		// On-demand types build their ad pages in updateTitle once the title is known; the other
		// types build them now.
		if (PlayManager.getInstance().getPlayType() == PlayManager.getInstance().PlayType_AodListenPlay
			|| PlayManager.getInstance().getPlayType() == PlayManager.getInstance().PlayType_AodDemandPlay)
		{
		} else {
			mPlayPageList = new PlayPageList(null, mHandler, this);
			initPlayPageListLocal();
			mPlayPageList.setShowWaitDialogState(false);
			mPlayPageList.refresh(getUpPageListData());
			initPlayPageData();
		}
		// Applies the player's last state at once, so buttons and tips match even when no new
		// state message comes.
		updateState(playManager.getLastState());
		initCommentCount();
	}
	
	// Clears the count on the first button, then shows the current item's comment count for
	// on-demand types; radio and recordings keep it cleared, and local files are skipped.
	private void initCommentCount(){
		iv_first.setCountGo();
		PlayManager playManager = PlayManager.getInstance();
		switch (playManager.getPlayType()) {
			case PlayManager.PlayType_AodDemandPlay:
				ChaptersData data = (ChaptersData)playManager.getCurPlayData();
				if (data != null) {
					iv_first.setTextCount(data.comment_count);
				}
				break;
			case PlayManager.PlayType_AodListenPlay:
				AodData aodData = (AodData)playManager.getCurPlayData();
				// 本地文件不进行评论数显示
				if (!aodData.isLocalFile()) {
					if (aodData != null) {
						iv_first.setTextCount(aodData.comment_count);
					}
				}
				break;
		}
	}
	
	//刷新评论
	private void refreshAlbumComment(String type,String ID){
		// Builds the comment request for this resource type and id; the result comes back as what
		// 230 (success) or 231 (failure).
		UploadCommentData uploadCommentData = new UploadCommentData();
		
		uploadCommentData.rtp = type;
		uploadCommentData.rid = ID;
		uploadCommentData.mcd = "-1";

		LogUtils.DebugLog("Comment refreshAlbumComment");
		commPage = new CommentPage(null, uploadCommentData, mHandler, this);
		commPage.setShowWaitDialogState(false);
		commPage.refresh(uploadCommentData);
	}
	
	
	// Asks this app's server for the microblog account ids of the playing channel: the channel id
	// is encoded into chi, the common parameters are added, and the whole string goes through
	// CommUtils.GetEncryptPara. The reply arrives as what 1.
	private void InitMicroBlog() {
		String para1 = CommUtils.GetCommonParameter();
		statusApi = new StatusesAPI(null);
		String paraDj = "chi=" + CommUtils.ToEncoder(CommUtils.getPlayingItem().ChannelID) + "&" + para1;
		String paraRealDj = CommUtils.GetEncryptPara(paraDj);
		paraRealDj = "action=getRadioWeiboIds&" + paraRealDj + "&format=json";
		LogUtils.DebugLog("paraRealDj =" + paraRealDj);
		statusApi.getCurrentDJArray(paraRealDj, mHandler);
	}

	// Scans the merged list from its end for the first entry by the current account and returns
	// that entry's id, or "0" when there is none or no id list.
	private String getDJMaxID() {
		if (Values.ids != null) {
			String dJId = Values.ids.currentIDS.get(m_DownDJIndex).ID;
			for (int loop = weiboTopicItem.size() - 1; loop >= 0; loop--) {
				if (weiboTopicItem.get(loop).getUser().getUid().equals(dJId)) {
					return weiboTopicItem.get(loop).getId();
				}
			}
		}
		return "0";
	}

	// Issues the request for the account at m_DownDJIndex. Its Name picks the call: three name
	// kinds use the same timeline call and topic names use the topic call. Any other name is
	// skipped, and an index past the end goes straight to the finishing step.
	private void startDownWeiboAndTopic() {
		if (Values.ids != null) {
			if (m_DownDJIndex >= Values.ids.currentIDS.size()) {
				continueDownTopicAndWeibo();
			} else if (Values.ids.currentIDS.get(m_DownDJIndex).Name.indexOf("sina_dj") >= 0) {
				statusApi.userTimeline_withoutaccesstoken(Values.SINA_CONSUMER_KEY, Values.ids.currentIDS.get(m_DownDJIndex).ID, "0", getDJMaxID(), DJWeiBoCount, 1, 0, 0, 0, mHandler);
			} else if (Values.ids.currentIDS.get(m_DownDJIndex).Name.indexOf("sina_program") >= 0) {
				statusApi.userTimeline_withoutaccesstoken(Values.SINA_CONSUMER_KEY, Values.ids.currentIDS.get(m_DownDJIndex).ID, "0", getDJMaxID(), DJWeiBoCount, 1, 0, 0, 0, mHandler);
			} else if (Values.ids.currentIDS.get(m_DownDJIndex).Name.indexOf("sina_radio") >= 0) {
				statusApi.userTimeline_withoutaccesstoken(Values.SINA_CONSUMER_KEY, Values.ids.currentIDS.get(m_DownDJIndex).ID, "0", getDJMaxID(), DJWeiBoCount, 1, 0, 0, 0, mHandler);
			} else if (Values.ids.currentIDS.get(m_DownDJIndex).Name.indexOf("sina_topic") >= 0) {
				statusApi.getTopicsData_withoutaccesstoken(Values.SINA_CONSUMER_KEY, Values.ids.currentIDS.get(m_DownDJIndex).ID, DJWeiBoCount, DJWeiBoCount, mHandler);
			} else {
				continueDownTopicAndWeibo();
			}
		}
	}
	
	// Either moves to the next account or, after the last, sorts the batch, adds entries not
	// already in weiboTopicItem, clears the batch and shows the first merged entry for 8 seconds.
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
				/*
				 * 定时关闭评论框
				 */
				mHandler.removeMessages(hideCommoutLayout);
				mHandler.sendEmptyMessageDelayed(hideCommoutLayout, 8000);

				CommUtils.SetImage(comment_photo, status.getUser().getProfileImageUrl(),3);

				comment_nickname.setText(status.getUser().getScreenName());
				comment_createtime.setText(status.getCreatedAtDif());
				comment_content.setText(status.getText());

				LogUtils.DebugLog("Micro显示时间" + System.currentTimeMillis());
			}
		}
	}

	// Parses the "statuses" array into Status objects and adds those that parse. A post whose
	// retweet fails to parse is skipped by the continue. An exception while reading the retweet
	// still adds the post, without the retweet. A JSON error on the outer object drops the whole
	// reply.
	private void addTopicOrWeiboData2Array(String data, ArrayList<Status> weiboItem) {
		try {
			JSONArray array = new JSONObject(data).getJSONArray("statuses");
			LogUtils.DebugLog("topic addTopicBlogData2Array array.length = " + array.length() + " " + array.toString());
			

			int len = array.length();

			for (int i = 0; i < len; i++) {
				Status status = new Status(this);
				LogUtils.DebugLog("topic array=" + array.getJSONObject(i));

				int ret = status.parseWeiboStatus(array.getJSONObject(i));

				if (ret >= 0) {
					try {
						if (array.getJSONObject(i).has("retweeted_status")) {
							JSONObject retweetedJson = array.getJSONObject(i).getJSONObject("retweeted_status");
							Status retweeted = new Status(this);
							if (retweeted.parseWeiboStatus(retweetedJson) >= 0) {
								status.setRetweeted_status(retweeted);
							} else {
								continue;
							}
						}
					} catch (Exception e) {
						LogUtils.PST(e);
					}
					weiboItem.add(status);
				}
			}
		} catch (JSONException e) {
			LogUtils.PST(e);
		}
	}
	
	//根据播放类型初始化评论或微博
	private void initCommentUI(){
		PlayManager playManager = PlayManager.getInstance();
		String id = playManager.getCurPlayData().id;
		
		int play_type = playManager.getPlayType();
		
		switch (play_type) {
			case PlayManager.PlayType_Radio:
				if (Values.ids != null) {
					Values.ids.currentIDS.clear();
				} else {
					Values.ids = null;
				}

				weiboTopicItem.clear();
				LogUtils.DebugLog("Micro 开始时间" + System.currentTimeMillis());
				InitMicroBlog();
				break;
			case PlayManager.PlayType_AodDemandPlay://点播章节列表
				LogUtils.DebugLog("Comment id " + id);
				refreshAlbumComment("chapter",id);
				break;
			case PlayManager.PlayType_AodListenPlay://点播列表
				LogUtils.DebugLog("Comment PlayType_AodListenPlay id " + id);
				refreshAlbumComment("aod", id);
				break;
		}
	}

	// Sets which rows and button images show for the play type. Radio hides the progress bar, and
	// the other types show it with the play mode on the fourth button. Radio not from the server
	// greys the first and fourth buttons.
	private void checkTypeToVisibleOrGone() {
		save_icon.setVisibility(View.GONE);
		int play_type = PlayManager.getInstance().getPlayType();
		switch (play_type) {
			case PlayManager.PlayType_Radio:
				ll_dj_name.setVisibility(View.GONE);
				rl_progress_indicator_wrapper.setVisibility(View.GONE);
				controlheight.setVisibility(View.GONE);
				SetSaveBtnState();
				
				PlayManager playManager = PlayManager.getInstance();
				
				if (!playManager.isFromSrvRadio()) {
					iv_first.setBackGround(R.drawable.play_forbit_to_page);
					iv_first.setImageResource(this, R.drawable.first_grey);
					iv_four.setBackGround(R.drawable.play_forbit_to_page);
					iv_four.setImageResource(this, R.drawable.play_weibo_grey);
				}
				
				//收听录音时，显示录音状态按钮
				if (playManager.Recording()) {
					iv_second.setImageResource(this, R.drawable.play_record_mode);
				} else {
					iv_second.setImageResource(this, R.drawable.record_real);
				}
				break;
			case PlayManager.PlayType_AodDemandPlay://专辑章节,设置列表底部样式：按钮拖动块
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
			case PlayManager.PlayType_AodListenPlay://点播
				ll_dj_name.setVisibility(View.GONE);
				rl_progress_indicator_wrapper.setVisibility(View.VISIBLE);
				controlheight.setVisibility(View.VISIBLE);
				iv_second.setImageResource(this,R.drawable.play_demand_pause);
				iv_four.setImageResource(this, R.drawable.play_demand_sort1);
				showPlayModeState();
				more_saveLayout.setVisibility(View.GONE);
				
				AodData aodData = (AodData)PlayManager.getInstance().getCurPlayData();
				
				if (!aodData.isLocalFile()) {
					iv_first.setImageResource(this, R.drawable.pinglun_play);
				}
				break;
			case PlayManager.PlayType_Record://录音,不显示第一个按钮
				ll_dj_name.setVisibility(View.GONE);
				rl_progress_indicator_wrapper.setVisibility(View.VISIBLE);
				controlheight.setVisibility(View.VISIBLE);
				program_layout.setVisibility(View.GONE);
				iv_first.setBackGround(R.drawable.play_forbit_to_page);
				iv_first.setImageResource(this, R.drawable.first_grey);
				iv_second.setImageResource(this,R.drawable.play_demand_pause);
				iv_four.setImageResource(this, R.drawable.play_demand_sort1);
				more_saveLayout.setVisibility(View.GONE);
				showPlayModeState();
				break;
			default:
				break;
		}
	}
	
	private void setClickListener(){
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
	
	// Back button press effect; the touch listener returns false, so the click that finishes the
	// activity still fires.
	private void SetBtn() {
		View.OnTouchListener listener = new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					CommUtils.setViewBackgroundResource(v, R.drawable.comm_pressed);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					CommUtils.setViewBackgroundResource(v, R.drawable.comm_unpressed);
				}
				return false;
			}
		};
		backBtn.setOnTouchListener(listener);
		backBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityUtils.finishActivity(PlayActivity.this);
					}
				});

		/* 音量按钮 */
		voiceButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opening the bar from this button sets ifShowVioceByBtn, so volume keys will not
				// auto-hide it, closes the menu and comment box, and scrolls the list to the
				// playing entry.
				InterceptPageView();
				program_layout.setVisibility(View.VISIBLE);
				if (showVolume == 0) {
					ifShowVioceByBtn = 1;
					if (SolteTroApplication.getScreenOrientation()) {// 竖屏
						more_menuLayout.setVisibility(View.GONE);
					}
					comment_layout.setVisibility(View.GONE);
					comment_close_layout.setVisibility(View.GONE);
					showMenu = 0;
					visibleVolumeBar();
					
					PlayManager playManager = PlayManager.getInstance();
					int play_type = playManager.getPlayType();
					
					switch (play_type) {
						case PlayManager.PlayType_Radio:
							ArrayList<ProgramData> mDataList = mRadioDetailsPage.getProgramList();
							int WhichCellselest;
							// Stops at the current program; with no match the loop ends at the
							// list size and setSelection gets that value.
							for (WhichCellselest = 0; WhichCellselest < mDataList.size(); WhichCellselest++) {
								ProgramData data = mDataList.get(WhichCellselest);
								if (data.isCurProgram()) {
									break;
								}
							}
							
							chapterListView.setSelection(WhichCellselest);
							break;
						case PlayManager.PlayType_AodDemandPlay:
						case PlayManager.PlayType_AodListenPlay:
						case PlayManager.PlayType_Record:
							BaseListData playListData = PlayManager.getInstance().getPlayListData();
							for (WhichCellselest = 0; WhichCellselest < playListData.mList.size(); WhichCellselest++) {
								if (playListData.mList.get(WhichCellselest).equals(PlayManager.getInstance().getCurPlayData())) {
									break;
								}
							}
							chapterListView.setSelection(WhichCellselest);
							break;
					}
				} else {
					ifShowVioceByBtn = 0;
					hideVioce();
				}
			}
		});
		// Toggles the bar without setting ifShowVioceByBtn, so volume keys can still hide it after
		// 3 s.
		diaoh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InterceptPageView();
				if (showVolume == 0) {
					visibleVolumeBar();
				} else {
					hideVioce();
				}
			}
		});
	}
	
	
	// 1 while the volume bar is shown; onKeyDown and both volume buttons read it to toggle.
	private int showVolume = 0;//0音量条消失，1音量条展示
	// 1 while the more menu is open; updataStopTimeText writes only when it is not 0.
	private int showMenu = 0;
	// Null checks because the delayed hideVolumeBar can run outside the normal setup order.
	private void hideVioce() {
		showVolume = 0;
		if (rl_volume_bar_area != null) {
			rl_volume_bar_area.setVisibility(View.GONE);
		}
		if (voiceButton != null) {
			CommUtils.setCacheImageResource(this, voiceButton, R.drawable.volume_controler_hide);
		}
	}
	
	private void visibleVolumeBar() {
		showVolume = 1;
		rl_volume_bar_area.setVisibility(View.VISIBLE);
		if (voiceButton != null) {
			CommUtils.setCacheImageResource(this, voiceButton, R.drawable.volume_controler_show);
		}
	}
	
	// Maps the player's play mode to the fourth button's icon; an unknown mode leaves the icon as
	// it is.
	private void showPlayModeState() {
		switch (PlayManager.getInstance().getPlayMode()) {
			case PlayManager.PLAYMODE_LIST: {
				iv_four.setImageResource(this, R.drawable.play_demand_sort1);
			}
			break;
			case PlayManager.PLAYMODE_ORDER: {
				iv_four.setImageResource(this, R.drawable.order_play);
			}
			break;
			case PlayManager.PLAYMODE_LOOP: {
				iv_four.setImageResource(this, R.drawable.loop_play);
			}
			break;
			case PlayManager.PLAYMODE_RANDOM: {
				iv_four.setImageResource(this, R.drawable.random_play);
			}
			break;
			case PlayManager.PLAYMODE_LOOPLIST: {
				iv_four.setImageResource(this, R.drawable.loop_play2);
			}
			break;
		}
	}
	
	// Shows the saved or not-saved channel icon for radio; does nothing for other types.
	private void SetSaveBtnState(){
		RadioData dataObject =getPlayRadioData();
		if (dataObject != null) {
			RadioItemBean bean =RadioItemBean.convert2RadioItemBean(dataObject);
			if (CommUtils.HaveFavorate(bean)) {
				CommUtils.setCacheImageResource(this, save_imageview_layout, R.drawable.have_save_channel);
			} else {
				CommUtils.setCacheImageResource(this, save_imageview_layout, R.drawable.play_more_save);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		PlayManager playManager = PlayManager.getInstance();
		
		int playType = playManager.getPlayType();
		
		switch (v.getId()) {
			case R.id.ll_collection://播放界面，收藏
					// Saving applies to radio only; an already-saved channel gets a notice, and
					// otherwise the add result chooses the icon and message.
					if (playManager.getPlayType() == PlayManager.PlayType_Radio) {
						RadioData dataObject =getPlayRadioData();
					
						if (dataObject != null) {
							RadioItemBean bean =RadioItemBean.convert2RadioItemBean(dataObject);
							if (CommUtils.HaveFavorate(bean)) {
								CommUtils.showToast(this, R.string.Select_Save_Exist);
							} else {
								LogUtils.DebugLog("点击播放界面收藏："+bean.ChannelID + bean.ChannelName);
								LogUtils.DebugLog("点击播放界面收藏："+bean.ChannelID + bean.ChannelAddress);
								int ret = CommUtils.AddChanneltoFavorateFile(bean);
									if (ret < 0) {
									CommUtils.setCacheImageResource(this, save_icon, R.drawable.play_save_add);
									CommUtils.showToast(this, R.string.Select_Save_Failed);
								} else {
									CommUtils.setCacheImageResource(this, save_icon, R.drawable.play_save_del);
									CommUtils.showToast(this, R.string.Select_Save_Succeed);
								}
							}
							SetSaveBtnState();
						}
					}
				break;
			case R.id.ll_sleep:// 定时停止后，检测按钮状态
				// A stored stop time opens a dialog to change or delete it; with none stored the
				// time picker opens directly. Delete removes the player's timer and resets the
				// icon and text.
				String hour =PrefUtils.getPrefString(PlayActivity.this, "stopHour", "");
				String minute =PrefUtils.getPrefString(PlayActivity.this, "stopMinute", "");
				if (hour.equals("")||hour.equals("")) {
					showTimePicker();
				} else {
					AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("播放将在"+CommUtils.getDoubleTime(""+hour)+"："+CommUtils.getDoubleTime(""+minute)+"自动停止，如需修改，请选择以下操作")  
							.setPositiveButton("修改", new DialogInterface.OnClickListener(){  	  
								@Override  
								public void onClick(DialogInterface dialog, int which) {  
									showTimePicker();
								}})  
							.setNeutralButton("删除", new DialogInterface.OnClickListener()  
					        {  
					            public void onClick(DialogInterface dialog, int whichButton)  
					            {  
									PlayManager.getInstance().removeCheckTimerStopMessage();
									CommUtils.setCacheImageResource(PlayActivity.this, stopTimeImage, R.drawable.play_more_sleep);
									stopTimeText.setText(getResources().getString(R.string.sleep));
									CommUtils.showToast(PlayActivity.this, "成功取消定时停止");
					            }  
					        })  
							.setNegativeButton("取消", new DialogInterface.OnClickListener(){  
					            @Override  
					            public void onClick(DialogInterface dialog, int which) {  
					              }  
					           }).create();
					alertDialog.show();
				}
				break;
			case R.id.ll_flow://流量按钮
				ActivityUtils.startActivity(this, FlowMonitor.class);
				break;
			case R.id.play_vehicle_layout:
				ActivityUtils.startPlay_Vehicle(this, null, -1);
		    	break;
			case R.id.program_layout:
				int play_type = playManager.getPlayType();
				if (play_type == PlayManager.PlayType_Radio) {
					ProgramData programData = mRadioDetailsPage.getCurProgram();
				
					if (programData != null) {
						LogUtils.d("*", "节目信息");
						programData.onClick(this);
					}
				} else if (play_type == PlayManager.PlayType_AodDemandPlay) {
					ActivityUtils.startAlbumDetailsActivity(this, ((ChaptersData)playManager.getCurPlayData()).album);
				}
				break;
			case R.id.iv_third://播放/暂停按钮
				// At 100 % the first tap seeks to the start instead of toggling play.
				if (sb_progress_indicator.getProgress() == 100) {
					PlayManager.getInstance().seek(0.0);
				} else {
					play_or_pause_click();
					updateButtonState();
				}
				break;
			case R.id.iv_fist://播放界面--“网页”或“评论”
				// Radio opens channel details if the channel is from the server. On-demand items
				// open their comments after clearing the count. Local files and recordings only
				// show a notice.
				switch (playType) {
					case PlayManager.PlayType_Radio:
						if (!playManager.isFromSrvRadio()) {
							CommUtils.showToast(this, R.string.self_radio_not_supported);
						} else {
							ActivityUtils.startRadioDetailsActivity(this, playManager.getCurPlayData());
						}
						break;
					case PlayManager.PlayType_AodDemandPlay:
						ChaptersData data = (ChaptersData)PlayManager.getInstance().getCurPlayData();
						if (data.album != null) {
							iv_first.setCountGo();
							ActivityUtils.startCommentActivity(this, data.id, data.name, "chapter");
						}
						break;
					case PlayManager.PlayType_AodListenPlay:
						AodData aodData = (AodData)playManager.getCurPlayData();
						
						if (aodData.isLocalFile()) {
							CommUtils.showToast(this, R.string.local_play_not_supported);
						} else {
							AodData aodData1 = (AodData)PlayManager.getInstance().getCurPlayData();
							if (aodData1 != null) {
								iv_first.setCountGo();
								ActivityUtils.startCommentActivity(this, aodData1.id, aodData1.name, "aod");
								
							}
						}
						break;
					case PlayManager.PlayType_Record:
						CommUtils.showToast(this, R.string.record_play_not_supported);
						break;
				}
				break;
			case R.id.iv_second:// 播放界面--“下载”或“录制”
				// Radio toggles recording, but only while playing and with an SD card. On-demand
				// items are queued for download when logged in, or a login prompt is shown.
				// Recordings and local files only show a notice.
				if (playManager.getPlayType() == PlayManager.PlayType_Record) {
					CommUtils.showToast(this, R.string.record_play_not_supported);
				} else if (playManager.getPlayType() == PlayManager.PlayType_Radio) {
					if (!playManager.isPause() && !playManager.isStop()) {
						if (CommUtils.HaveSdcard()) {
							if (playManager.Recording()) {
								PlayManager.getInstance().StopToRecord();
								iv_second.setImageResource(this, R.drawable.record_real);
							} else {
								PlayManager.getInstance().StartToRecord();
								iv_second.setImageResource(this, R.drawable.play_record_mode);
							}
						} else {
							CommUtils.showToast(this, R.string.no_sdcard_or_size);
						}
					}
				} 
				else if (playManager.getPlayType() == PlayManager.PlayType_AodListenPlay) {
					AodData d = (AodData)playManager.getCurPlayData();
					
					if (!d.isLocalFile()) {
						if (!UserManager.getInstance().isLogin()) {// 直接跳转登录
							CommUtils.LoginDialog(this, getString(R.string.send_comment_no_login));
						} else {
							DownloadManager.getInstance().add(d, this);
						}
					} else {
						CommUtils.showToast(this, R.string.local_play_not_supported);
					}
				}
				else if (playManager.getPlayType() == PlayManager.PlayType_AodDemandPlay) {
					if (!UserManager.getInstance().isLogin()) {// 直接跳转登录
						CommUtils.LoginDialog(this, getString(R.string.send_comment_no_login));
					} else {
						DownloadManager.getInstance().add(playManager.getCurPlayData(), this);
					}
				}
				break;
			case R.id.iv_four://播放界面--周围或播放模式
				// Radio opens the microblog screen for the channel; other types cycle the play
				// mode, update the icon and name the new mode in a toast.
				if (playManager.getPlayType() == PlayManager.PlayType_Radio) {
					if (!playManager.isFromSrvRadio()) {
						CommUtils.showToast(this, R.string.self_radio_not_supported);
					} else {
						ActivityUtils.startMicroBlogMainActivity(this, playManager.getCurPlayData().id);
					}
				} else{
					playManager.changePlayMode();
					showPlayModeState();
					String tips = getString(R.string.change_playmode_tips) + getCurPlayModeString();
					CommUtils.showToast(this, tips);
				}
				break;
			case R.id.iv_five: 
				SetSaveBtnState();
				InterceptPageView();
				// Toggles the more menu. Closing only hides it in portrait, since in landscape the
				// menu stays on screen.
				if(showMenu == 0){
					showMenu = 1;
					more_menuLayout.setVisibility(View.VISIBLE);
					hideVioce();
				}else{
					showMenu = 0;
					
					if (SolteTroApplication.getScreenOrientation()) {// 竖屏
						more_menuLayout.setVisibility(View.GONE);
					}
				}
				break;

			case R.id.comment_close_layout:
				// A tap on the comment box opens the matching details: microblog for radio,
				// chapter or item details for on-demand; local files only show a notice.
				switch (playManager.getPlayType()) {
					case PlayManager.PlayType_Radio:
						ActivityUtils.startMicroBlogMainActivity(this, playManager.getCurPlayData().id);
						break;
					case PlayManager.PlayType_AodDemandPlay:
						ActivityUtils.startChapterDetailsActivity(this, playManager.getCurPlayData());
						break;
					case PlayManager.PlayType_AodListenPlay:
						AodData aodData = (AodData)playManager.getCurPlayData();
						
						if (aodData.isLocalFile()) {
							CommUtils.showToast(this, R.string.local_play_not_supported);
						} else {
							ActivityUtils.startAodDetailsActivity(this, playManager.getCurPlayData());
						}
						break;
				}
				break;
			case R.id.comment_close:
				comment_layout.setVisibility(View.GONE);
				comment_close_layout.setVisibility(View.GONE);
				break;
		case R.id.help_layout:
			// Only the hints shown for this play type are stored as seen; the volume hint is shown
			// for every type.
			if(isFirstDisplay_volume){
				PrefUtils.setPrefBoolean(this, firstDisplay[2], false);
			}
			if(isFirstDisplay_aod && (playType == PlayManager.PlayType_AodListenPlay || playType == PlayManager.PlayType_AodDemandPlay)){
				PrefUtils.setPrefBoolean(this, firstDisplay[0], false);
			}
			if(isFirstDisplay_radio && playType == PlayManager.PlayType_Radio){
				PrefUtils.setPrefBoolean(this, firstDisplay[1], false);
			}
			helpLayout.setVisibility(View.GONE);
			break;
			default:
				break;
		}
	}
	
	// Falls back to playmode_01 for the list mode and for any unknown mode.
	private String getCurPlayModeString() {
		int mPlayMode = PlayManager.getInstance().getPlayMode();
		String ret = getString(R.string.playmode_01);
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
	
	//点击播放/暂停按钮处理
	private void play_or_pause_click(){
		// Paused resumes, playing pauses, stopped starts the player again with null and -1.
		PlayManager playManager = PlayManager.getInstance();
		if (playManager.isPause()) {
			LogUtils.DebugLog("PlayActivity 继续播放");
			playManager.resume();
		} else if (!playManager.isStop()) {
			LogUtils.DebugLog("PlayActivity 暂停播放");
			playManager.pause();
		} else if (playManager.isStop()) {
        	LogUtils.DebugLog("PlayActivity 处于停止状态，开始播放");
			playManager.play(null, -1, this);
		}
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (showVolume == 0) {
				program_layout.setVisibility(View.GONE);
			}
			// Unless the bar was opened by its button, every press restarts a 3 s timer that hides
			// it.
			if (ifShowVioceByBtn == 0) {
				vioceHandler.removeCallbacksAndMessages(null);
				vioceHandler.postDelayed(hideVolumeBar, 3000);
			}
			visibleVolumeBar();
			int flag = 0;
			// While paused, flag 1 (AudioManager.FLAG_SHOW_UI) shows the system volume panel;
			// otherwise 0 shows none.
			if (isActivityPause) {
				flag = 1;
			}
			AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
			int currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			
			// At the maximum nothing changes: with max 15 and volume 15 the key is consumed
			// without effect.
			if (currentVolume < volume_bar_max) {
				currentVolume++;
				am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, flag);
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
			AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
			int currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			
			if (currentVolume > 0) {
				currentVolume--;
				am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, flag);
				sb_volume.setProgress(currentVolume);
			}
		} else {
			ret = super.onKeyDown(keyCode, event); 
		}
		return ret;
	}
	// Posted by onKeyDown to hide the volume bar after 3 s.
	Runnable hideVolumeBar = new Runnable(){
	
		@Override
		public void run() {
			CommUtils.setThreadPriorityNormal();

			hideVioce();
		}
	};
	@Override
	protected void onDestroy() {
		SDCardBroadcastReceiver.getInstance().detach(this);
		PlayManager playManager = SolteTroApplication.gPlayManager;
		
		if (playManager != null) {
			playManager.removeHandler(mHandler);
		}

		stopPlayImageAnim(); // Stop play image
		destroyWebViews();
		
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

		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}

		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		isActivityPause = true;

		super.onPause();
		
		stopPlayImageAnim(); // Stop play image when activity pause
	}
	
	// Whether the first button gets a press effect. False for recordings and local files, and
	// false whenever isFromSrvRadio() is false, whatever the type.
	private boolean firstBtnEnable() {
		boolean r = true;
			PlayManager playManager = PlayManager.getInstance();
			
			if (playManager.getPlayType() == PlayManager.PlayType_Record) {
				r = false;
			} else if (playManager.getPlayType() == PlayManager.PlayType_AodListenPlay) {
				AodData aodData = (AodData)playManager.getCurPlayData();
				if (aodData.isLocalFile()) {
					r = false;
				} else {
					r = true;
				}
			}
			
			if (!playManager.isFromSrvRadio()) {
				r = false;
			}
		return r;
	}
	// The fourth button gets a press effect only when isFromSrvRadio() is true.
	private boolean fourBtnEnable() {
		boolean r = true;
			PlayManager playManager = PlayManager.getInstance();
			
			if (!playManager.isFromSrvRadio()) {
				r = false;
			}
		return r;
	}
	// The second button gets a press effect except for recordings and local files.
	private boolean secondBtnEnable() {
		boolean r = true;
			PlayManager playManager = PlayManager.getInstance();

			if (playManager.getPlayType() == PlayManager.PlayType_Record) {
				r = false;
			} else if (playManager.getPlayType() == PlayManager.PlayType_AodListenPlay) {
				AodData aodData = (AodData)playManager.getCurPlayData();
				if (aodData.isLocalFile()) {
					r = false;
				} else {
					r = true;
				}
			}
		return r;
	}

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
						
					case R.id.iv_third:
						// On release, a stopped or paused player leaves the big pressed background
						// and a playing one the up background.
						if (PlayManager.getInstance().isStop() || PlayManager.getInstance().isPause()) {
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

	// Draws the bar at pCircle on and every other bar off; returns with no change when there are
	// fewer than two bars or pCircle is out of range.
	private void InitCircle() {
		if (imageViews == null) {
			return;
		}
		int len =imageViews.length;
		
		if (len < 2 || pCircle >= len ) {
			return;
		}
		
		for (int i=0; i < len; i++) {
			CommUtils.setViewBackgroundResource(imageViews[pCircle], R.drawable.ic_indicator_on);
			if (pCircle != i)
			{
				CommUtils.setViewBackgroundResource(imageViews[i], R.drawable.ic_indicator_off);
			}
				
		}
	}

	//显示指示箭头
	private void GuideVISIBLE(){
		if (guideLayout != null) {
			guideLayout.setVisibility(View.VISIBLE);
		}
	}

	//界面切换
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int index) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {//void onPageSelected只在页面被切换重绘时被触发
			pCircle = index;
			GuideVISIBLE();
			InitCircle();
			stopPlayImageAnim();
			mPlayPageList_local.setCurPageIndex(index);
			LoadUrl(pCircle);
			startPlayImageAnim();
		}
	}

	//类似listview的adapter适配器
	class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		
		

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			// The index is checked because initPlayPageData may clear pageViews before the pager
			// destroys its pages.
			if (arg1 < pageViews.size()){
				((ViewPager) arg0).removeView(pageViews.get(arg1));
			}
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager)arg0).addView(pageViews.get(arg1));
			return pageViews.get(arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}
	
	private void initSleep() {
		updataStopTimeText("");
	}
	
	// Shows the stored stop time, or the default sleep label when none is set; a non-empty
	// strTimevalue adds a second line with the remaining seconds. Writes nothing while the more
	// menu is closed.
	private void updataStopTimeText(String strTimevalue) {
		if ((showMenu != 0) && stopTimeText != null) {
			String hour =PrefUtils.getPrefString(PlayActivity.this, "stopHour", "");
			String minute =PrefUtils.getPrefString(PlayActivity.this, "stopMinute", "");
			String time = "";
			
			if (hour.equals("")||minute.equals("")) {
				time = getResources().getString(R.string.sleep);
			} else {
				CommUtils.setCacheImageResource(this, stopTimeImage,R.drawable.stoptimp);
				time = CommUtils.formatTime(hour) + ":" + CommUtils.formatTime(minute);
				
				if (!TextUtils.isEmpty(strTimevalue)) {
					time += "\n剩余 " + strTimevalue + "秒";
				}
			}
			
			stopTimeText.setText(time);
		}
	}
	
	@Override
	protected void onResume() {
		isActivityPause = false;

		updateTitle();
		startPlayImageAnim();//界面从别的界面返回到wiondows面的时候及时刷新广告
		GuideVISIBLE();
		initSleep();
		super.onResume();
	}
	
	/*
	 * 功能：更新收听和点播的列表 
	 */
	private void initUpListView(){
		PlayManager playManager = PlayManager.getInstance();
		String id = playManager.getCurPlayData().id;
		int play_type = playManager.getPlayType();
		
		switch (play_type) {
		//片单列表获取
		case PlayManager.PlayType_Radio:
			mRadioDetailsPage = new RadioDetailsPage(null, id, mHandler, this);
			mRadioDetailsPage.setShowWaitDialogState(false);
			mRadioDetailsPage.refresh(id);
			initProgromData();
			break;
		//章节目录
		case PlayManager.PlayType_AodDemandPlay: {
			if (!CommUtils.HaveSdcard()) {				
				CommUtils.showToast(this, "专辑播放需要安装SDcard才能播放!");
			}
			
			initAlbumData();
		}
			break;
		case PlayManager.PlayType_AodListenPlay: {
			if (!CommUtils.HaveSdcard()) {				
				CommUtils.showToast(this, "点播播放需要安装SDcard才能播放!");
			}
			
			initAodListData();
		}
			break;
		case PlayManager.PlayType_Record: {
			initRecordData();
		}
			break;
		default:
			break;
		}
	}
	
	// The picker opens at the current time, in 24-hour form when the system uses it.
	private void showTimePicker() {//对弹出TimePicker的处理
		// 从当前时间开始设定
		Calendar c = Calendar.getInstance();
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		int mMinutes = c.get(Calendar.MINUTE);
		new TimePickerDialog(PlayActivity.this,PlayActivity.this, mHour, mMinutes,
				DateFormat.is24HourFormat(PlayActivity.this)).show();
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		Date dt = new Date(System.currentTimeMillis());
		if ((dt.getHours() == hourOfDay) && (dt.getMinutes() == minute)) {
			CommUtils.showToast(view.getContext(), "请设定和当前时间不一样的时间");
		} else {
			PlayManager.getInstance().setTimerStop(hourOfDay, minute);
			initSleep();
			
			String message = getString(R.string.Warn_FixedTimeMessage1);
			message = message + CommUtils.getDoubleTime("" + hourOfDay) + ":" + CommUtils.getDoubleTime("" + minute);
			LogUtils.ShowToast(this, message, Toast.LENGTH_LONG);
		}
	}

	@Override
	public void update(boolean isAvailable) {
		PlayManager playManager = PlayManager.getInstance();
		if (playManager.Recording()) {
			playManager.StopToRecord();
		}
	}
	
	// Builds the request for the ad page list: rtp names the type ("radio", "chapter" or "aod"),
	// rid and plu take the current item's id and url. Recordings, local files and a failed cast
	// give null.
	private UpPageListData getUpPageListData(){
		UpPageListData data = null;
		PlayManager playManager = PlayManager.getInstance();
		
		switch (playManager.getPlayType()) {
			case PlayManager.PlayType_Radio:
				data = new UpPageListData();
				data.rtp = "radio";
				data.rid = playManager.getCurPlayData().id;
				data.plu = playManager.getCurPlayData().url;
				break;
			case PlayManager.PlayType_AodDemandPlay:
				data = new UpPageListData();
				data.rtp = "chapter";
				data.rid = playManager.getCurPlayData().id;
				data.plu = playManager.getCurPlayData().url;
				break;
			case PlayManager.PlayType_AodListenPlay: {
				try {
					AodData aodData = (AodData)playManager.getCurPlayData();
					if (!aodData.isLocalFile()) {
						data = new UpPageListData();
						data.rtp = "aod";
						data.rid = playManager.getCurPlayData().id;
						data.plu = playManager.getCurPlayData().url;
					}
				} catch (Exception e) {
				}
			}
				break;
			default:
				break;
		}
		return data;
	}
	
	// Copies the server list's items into a new list for the local list. The local list object is
	// created once and reused, so its handler and activity stay the same across rebuilds.
	// mPlayPageList must be set before this is called.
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
	
	// The visibility is set only when it differs from the current one.
	private void setLoadingCircleVisibility(int visibility) {
		if (visibility != loadingCircle.getVisibility()) {
			loadingCircle.setVisibility(visibility);
		}
	}
}
