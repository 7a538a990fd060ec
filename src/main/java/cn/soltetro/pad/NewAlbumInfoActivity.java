/*
 * Shows an album's details and chapter list. onCreate picks the landscape or portrait layout, and
 * initIntent starts a background thread that builds page requests from the URL and ID extras,
 * collecting chapters page by page into mChaptersListData and recording each request in cacheList.
 * When that thread posts MsgWhatLoadCacheCompleted, mHandler binds the views and shows what was
 * collected. It then has an AlbumDetailsPage fetch each recorded page again in order, replacing
 * that page's slice of the list as each 200 or 202 reply arrives. refreshIndex and cacheList are
 * shared by these steps and reset when the last page is done or when the footer button asks for
 * the next page. Header buttons play the whole album, open comments, add the album to favorites,
 * or queue every chapter for download one per half second.
 */
package cn.soltetro.pad;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.pad.bean.RadioItemBean;
import cn.soltetro.pad.downloadmanager.DownloadManager;
import cn.soltetro.pad.lib.AlbumInfoListAdapter;
import cn.soltetro.pad.lib.SolteTroApplication;
import cn.soltetro.pad.lib.BaseSecondFragmentActivity;
import cn.soltetro.pad.lib.SecondActivityTitleFragment;
import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.AlbumDetailsPage;
import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.UploadAlbumData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.UserManager;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;

public class NewAlbumInfoActivity extends BaseSecondFragmentActivity implements
        AdapterView.OnItemClickListener, StickyListHeadersListView.OnHeaderClickListener,
        View.OnClickListener {
    /**
     * Message codes for mHandler; they must stay distinct from the 200, 201, 202 and 100 codes the
     * same handler also switches on.
     */
    protected static final int MsgWhatLoadCacheCompleted = 1;
    public static final String S_URL = "URL";
    public static final String S_ID = "ID";

    private LinearLayout moreLayout;
    private SecondActivityTitleFragment fragment;
    private String name = "";
    // fragment 控件定义
    private ImageView shoucang_image; // 收藏图标
    private StickyListHeadersListView stickyList;
    private String url;
    private String id;
    // --------- header -----------------
    private View headView;
    private RelativeLayout more_spec_layout;
    private ImageButton more_spec;
    private LinearLayout bt_play_special;
    private LinearLayout albumComment;// 专辑评论
    private LinearLayout down_album; // 下载专辑
    private ImageView iv_special_logo;// 专辑logo
    private TextView tv_special_name; // 专辑名字
    private TextView tv_author; // 专辑作者
    private TextView tv_comment; // 专辑评论
    private TextView comment_count; // 专辑评论数

    private LinearLayout share;// 分享
    private AlbumChaptersListData mChaptersListData;
    private AlbumData album;

    private ImageButton backBtn;

    private TextView title_album;

    private AlbumInfoListAdapter mAdapter;

    private Thread cacheLoader;
    private AlbumDetailsPage mPage;
    /**
     * One request per page now in the list, in list order; each request's count holds how many
     * chapters that page contributed, which getPos sums to locate a page's slice.
     */
    private ArrayList<UploadAlbumData> cacheList = new ArrayList<UploadAlbumData>();
    /**
     * Index in cacheList of the page being fetched again; -1 when no refresh chain is running.
     */
    private int refreshIndex = -1;

    // ---------------- header 页面--------------------------
    private TextView tv_introduction_details;
    private LinearLayout ll_introduction;
    private ImageButton albumCommentButton;
    private boolean more_show_flag = false; // 更多标志
    /**
     * MsgWhatInitIntro stores the character count of the indented introduction here and compares
     * it with 80 to decide on folding.
     */
    private int textViewLine = 1; // 专辑详情的字数
    private TextView more_text;
    private ScrollView sv;
    /**
     * Set once the introduction has been laid out for the current album; onNewIntent clears it so
     * a new album gets its own layout.
     */
    private boolean initIntroData = false;

    private RelativeLayout failLayout;
    
    private TextView add_msg;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mChaptersListData = new AlbumChaptersListData();
        // getScreenOrientation() false selects the landscape layout, where the header widgets are
        // part of the activity layout; true selects portrait, where initView inflates them as a
        // list header.
        if (!SolteTroApplication.getScreenOrientation()) {// 横屏
            setContentView(R.layout.album_info_fragment_landspace);
        } else if (SolteTroApplication.getScreenOrientation()) {// 竖屏
            setContentView(R.layout.album_info_fragment);
        }
        // Lets initView build the list header and footer only on its first run.
        InitHeaderViewOrNo = 0;// 未初始化header
        initIntent(getIntent());
    }

    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    /**
     * Called from mHandler each time the background load completes, so it can run more than once
     * per activity, for example after onNewIntent; the InitHeaderViewOrNo checks keep the footer
     * and portrait header from being added twice, while widget lookups and listeners are simply
     * repeated.
     */
    private void initView() {
    	SolteTroApplication.Play_allAlbumOrNot =false;//初始化播放专辑状态为播放单节
		stickyList = null;
		stickyList = (StickyListHeadersListView) findViewById(R.id.list);
		failLayout = (RelativeLayout) findViewById(R.id.failLayout);
		stickyList.setOnItemClickListener(this);
		stickyList.setOnHeaderClickListener(this);
		stickyList.setDividerHeight(0);// 不显示listview分隔线
		if (InitHeaderViewOrNo == 0) {
			// headView is inflated in both orientations because it gets a touch listener below,
			// even in landscape where it is never added to the list.
			headView = (LayoutInflater.from(this)).inflate(R.layout.album_info_list_header, null);
			View footView = (LayoutInflater.from(this)).inflate(R.layout.bottom_item_addmore, null);
			stickyList.addFooterView(footView);
			moreLayout = (LinearLayout) footView.findViewById(R.id.moreLayout);
			add_msg = (TextView)footView.findViewById(R.id.add_msg);
		}

		if (!SolteTroApplication.getScreenOrientation()) {//横屏
			more_spec_layout = (RelativeLayout) findViewById(R.id.more_spec_layout);
			more_spec = (ImageButton) findViewById(R.id.more_spec);
			iv_special_logo = (ImageView) findViewById(R.id.iv_special_logo);
			tv_special_name = (TextView) findViewById(R.id.tv_special_name);
			tv_author = (TextView) findViewById(R.id.tv_author);
			tv_comment = (TextView) findViewById(R.id.tv_comment);
			bt_play_special = (LinearLayout) findViewById(R.id.bt_play_special);
			albumComment = (LinearLayout) findViewById(R.id.albumComment);
			comment_count = (TextView) findViewById(R.id.comment_count);
			share = (LinearLayout) findViewById(R.id.share);
			shoucang_image = (ImageView) findViewById(R.id.shoucang_image);
			down_album = (LinearLayout) findViewById(R.id.down_album);
			ll_introduction = (LinearLayout) findViewById(R.id.ll_introduction);
			tv_introduction_details = (TextView) findViewById(R.id.tv_introduction_details);
			more_text = (TextView) findViewById(R.id.more_text);
			sv = (ScrollView) findViewById(R.id.sv);
			// In landscape the header widgets live in the activity layout, so only the footer
			// needed adding.
			InitHeaderViewOrNo = 1;
		} else if (SolteTroApplication.getScreenOrientation()) {//竖屏
			more_spec_layout = (RelativeLayout) headView.findViewById(R.id.more_spec_layout);
			more_spec = (ImageButton) headView.findViewById(R.id.more_spec);
			iv_special_logo = (ImageView) headView.findViewById(R.id.iv_special_logo);
			tv_special_name = (TextView) headView.findViewById(R.id.tv_special_name);
			tv_author = (TextView) headView.findViewById(R.id.tv_author);
			bt_play_special = (LinearLayout) headView.findViewById(R.id.bt_play_special);
			albumComment = (LinearLayout) headView.findViewById(R.id.albumComment);
			comment_count = (TextView) headView.findViewById(R.id.comment_count);
			share = (LinearLayout) headView.findViewById(R.id.share);
			shoucang_image = (ImageView) headView.findViewById(R.id.shoucang_image);
			down_album = (LinearLayout) headView.findViewById(R.id.down_album);
			ll_introduction = (LinearLayout) headView.findViewById(R.id.ll_introduction);
			tv_introduction_details = (TextView) headView.findViewById(R.id.tv_introduction_details);
			more_text = (TextView) headView.findViewById(R.id.more_text);
			if (InitHeaderViewOrNo == 0) {
				stickyList.addHeaderView(headView);
				InitHeaderViewOrNo = 1;
			}
		}
		title_album = (TextView) findViewById(R.id.album_info_title);
		title_album.setText(getString(R.string.special_information));
		albumCommentButton = (ImageButton) findViewById(R.id.ialbum_info_disscuss);
		backBtn = (ImageButton) findViewById(R.id.backBtn);

		// The footer starts visible; initChapterList later shows or hides it depending on
		// moreData.
		moreLayout.setVisibility(View.VISIBLE);
		bt_play_special.setClickable(false);
		more_spec.setClickable(false);

		bt_play_special.setOnClickListener(this);
		add_msg.setOnClickListener(this);
		albumComment.setOnClickListener(this);
		share.setOnClickListener(this);
		down_album.setOnClickListener(this);// 下载专辑
		if(sv != null)
			sv.setOnClickListener(this);
		// A new adapter is built on every call so it wraps the current mChaptersListData, which
		// onNewIntent may have replaced.
		mAdapter = new AlbumInfoListAdapter(this, mChaptersListData);// listview格式适配器
		stickyList.setAdapter(mAdapter);
		LogUtils.d("albumInfo", "设置initview数据");
		// The activity is passed as touch listener although it declares no OnTouchListener here,
		// so that interface comes from BaseSecondFragmentActivity.
		stickyList.setOnTouchListener(this);
		headView.setOnTouchListener(this);
		backBtn.setOnTouchListener(this);
		albumCommentButton.setOnClickListener(this);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityUtils.finishActivity(NewAlbumInfoActivity.this);
			}
		});

	}
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
        // Fresh data object for the new intent. initView later builds a new adapter on it. The
        // old album, its introduction flag and its pending pages are dropped with it.
        mChaptersListData = new AlbumChaptersListData();
        album = null;
        initIntroData = false;
        cacheList.clear();
    	initIntent(intent);
    	
    }
    /**
     * Runs on cacheLoader, not the UI thread. Starting at page 1, it builds an AlbumDetailsPage
     * with no handler or activity and reads its mData at once; a non-empty first entry has its
     * chapters appended to mChaptersListData and its request, with count set to the page size,
     * appended to cacheList. It stops on an empty page, a missing moreData, a next page number not
     * above the current one, or any exception. Example: page 1 gives 20 chapters with next id 2,
     * page 2 gives 15 with next id 2, so the loop ends with counts 20 and 15.
     */
    private void loadCacheData() {
    	try {
    		UploadAlbumData uploadData = new UploadAlbumData();
    		uploadData.pno =  "1";
    		uploadData.amd = id;
       
        	while(true) {
	            AlbumDetailsPage page = new AlbumDetailsPage(url, uploadData,
	                    null, null, true);
	            if (page.mData.size() > 0 && page.mData.get(0).mData.mList.size() > 0) {
	            	AlbumChaptersListData pageData = page.mData.get(0).mData;
	            	LogUtils.d("albumInfo", "第"+uploadData.pno+"页: "+pageData.mList.size() + " moreData: "+pageData.moreData);
                    // The album is taken only from the first page whose introduction is non-empty.
                    if (album == null && !TextUtils.isEmpty(pageData.album.introduction)) {
                    	album = pageData.album;
                        mChaptersListData.album = album;
                    }
                    uploadData.count = pageData.mList.size();
                    mChaptersListData.mList.addAll(pageData.mList);
                    mChaptersListData.moreData = pageData.moreData;
                    cacheList.add(uploadData);
                    if (pageData.moreData == null) {
                    	break;
                    }

	            	// Requiring the next page number to grow guarantees the loop ends even if
	            	// moreData keeps naming the same or an earlier page.
	            	if (CommUtils.convert2int(pageData.moreData.id) <= 
	            			CommUtils.convert2int(uploadData.pno)) {
	                	LogUtils.d("albumInfo", "更多的页码小于当前页面，退出循环 moreData: "+pageData.moreData.id+" "+uploadData.pno);
	            		break;
	            	}
	            	// 继续加载下一页
	            	uploadData = new UploadAlbumData();
	            	uploadData.amd = id;
	            	uploadData.pno = pageData.moreData.id;
	            } else {
	            	break;
	            }
        	}
        } catch(Exception e) {
        	LogUtils.PST(e);
        }
    	// mHandler is null after onDestroy, so a loader finishing late posts nothing.
    	if (mHandler != null) 
    		mHandler.sendEmptyMessage(MsgWhatLoadCacheCompleted);
    }
    /**
     * Reads the URL and ID extras, stores them on the list data for later refreshes, shows the
     * wait dialog and starts cacheLoader unless it is already running; onPause nulls cacheLoader
     * so the next call builds a new thread. Without extras nothing is loaded and no wait dialog
     * appears.
     */
    private void initIntent(Intent intent) {
		Bundle b = intent.getExtras();
		if (b != null) {

			url = b.getString(S_URL);
			id = b.getString(S_ID);
			mChaptersListData.refreshId = id;
			mChaptersListData.refreshUrl = url;
			LogUtils.DebugLog("请传入正确的参数：" + url + " " + id);
            showWaitDialog();
            if (cacheLoader == null) {
            	cacheLoader = new Thread() {
                    @Override
                    public void run() {
                    	loadCacheData(); 
                    }
            	};
            }
            if (!cacheLoader.isAlive())
            	cacheLoader.start();

		} else {
			LogUtils.DebugLog("请传入正确的参数：" + url + " " + id);
		}

	}

    /**
     * Fills the header from album and skips that when no album has been adopted yet; it runs after
     * the background load and after every page reply, so each step must tolerate running again.
     */
    private void initData() {
    	LogUtils.d("*", "加载数据");
		// ----------加载网络专辑详情------------------------
		
		if(album != null)
		{
			CommUtils.SetImage(iv_special_logo, album.logo, 3);
			// The name gets the screen width minus 156dp; for example, if 156dp converts to 312px
			// on a 1280px-wide screen, the name may use 968px.
			int textWidth = 156;
			textWidth = CommUtils.dip2px(this, textWidth);
			textWidth = CommUtils.getScreenWidth()-textWidth;/*设置名字宽度*/
			name = album.name;
			// A chapter_type of "serial" makes the adapter show a grid; any other type shows the
			// plain list. initChapterList applies the same rule when a reply brings a new album.
			if(album.chapter_type.equals("serial"))
			{
				mAdapter.setShowGrid(true);
			}else
			{
				mAdapter.setShowGrid(false);
			}
			SetSaveBtnState(id);
			CommUtils.autoAdjustSetText(tv_special_name, album.name,textWidth);
			
			tv_author.setText(getString(R.string.author) + album.author);
			if(tv_comment != null)/*如果是横屏显示 评论条数*/
				tv_comment.setText(getString(R.string.comment_list) + album.comment_count);
			comment_count.setText(album.comment_count);
		}
		// The introduction is set up only once per album. Later data refreshes do not reset the
		// fold state.
		if(initIntroData == false && album!=null){
			initIntroData = true;
			// ------------------------------------------
			if (!"".equals(album.introduction)) {
				ll_introduction.setVisibility(View.VISIBLE);
				mHandler.sendEmptyMessage(MsgWhatInitIntro);
			} else {
				ll_introduction.setVisibility(View.GONE);
			}
		}

	}
    protected static final int MsgWhatInitIntro = 2;
    /**
     * Merges pageData's chapters into mChaptersListData, skipping any that equal an existing
     * chapter. With pos below 0 new chapters are appended; otherwise they are inserted from pos on
     * in page order, index counting only those inserted. Example: pos 20 and page items A, B
     * (already present), C put A at 20 and C at 21. Once pos + index passes the list size, the
     * rest are appended.
     */
    private void addData2List(AlbumChaptersListData pageData, AlbumChaptersListData mChaptersListData, int pos) {
		int index = 0;
		for(int i = 0; i<pageData.mList.size(); i++) {
			boolean find = false;
			for(int j=0; j<mChaptersListData.mList.size(); j++) {
				if(pageData.mList.get(i).equals(mChaptersListData.mList.get(j)))  {
					find = true;
					break;
				}
				
			}
			
			if (!find) {
				if (pos < 0 || pos + index > mChaptersListData.mList.size()) {
					mChaptersListData.mList.add(pageData.mList.get(i));
				} else {
					mChaptersListData.mList.add(pos+index, pageData.mList.get(i));
					index ++;
					
				}
			}
		}
		
	}
	/**
	 * Start of the refreshing page's slice: the sum of the counts of pages before refreshIndex.
	 * Example: counts 20, 15, 10 with refreshIndex 2 give 35. Returns 0 when refreshIndex is not
	 * below the cacheList size, and also for -1 since the loop does not run.
	 */
	private int getPos() {
		int pos = 0;
		if (refreshIndex < cacheList.size()) {
			for(int i=0; i<refreshIndex; i++) {
				pos = pos+ cacheList.get(i).count;
			}
		}
		return pos;
	}
	/**
	 * With add false it only updates the footer and redraws. With add true it takes the first
	 * entry of mPage's latest data and either merges it at the end when refreshIndex is out of
	 * range, or replaces the current page's slice: the old count items at getPos() are removed,
	 * the new ones inserted there, and the page's count updated. Example: counts 20 and 15 with
	 * refreshIndex 1 remove items 20 to 34; a 16-item reply goes in at 20 and count becomes 16.
	 */
	public void initChapterList(boolean add) {
		// ----------加载网络列表------------
		if(add && mPage.mData.size() > 0) {
			AlbumChaptersListData pageData = mPage.mData.get(0).mData;
			// Only the last recorded page decides moreData, so fetching an earlier page again does
			// not move the next-page pointer back.
			if (refreshIndex == cacheList.size()-1) {
				mChaptersListData.moreData = pageData.moreData;
				mAdapter.notifyDataSetChanged();
			}
			if (!TextUtils.isEmpty(pageData.album.introduction)) {
				album = pageData.album;
		        mChaptersListData.album = album;
		        if(album.chapter_type.equals("serial"))
				{
					mAdapter.setShowGrid(true);
				}else
				{
					mAdapter.setShowGrid(false);
				}
                mAdapter.notifyDataSetChanged();
            }
			if (refreshIndex < 0 || refreshIndex >= cacheList.size()) {
				addData2List(pageData, mChaptersListData, -1);
			}  else {
				UploadAlbumData d = cacheList.get(refreshIndex);
				int pos = getPos();
				if (pos >= 0 && d.count > 0) {
					LogUtils.d("albumInfo", "remove begin: start: " + pos + " count: " + d.count + " size: "+mChaptersListData.mList.size());
					for(int i=0; i< d.count; i++) {
						// The size check keeps removal inside the list when it holds fewer items
						// than the recorded count.
						if(mChaptersListData.mList.size() > pos) {
							mChaptersListData.mList.remove(pos);
						}
					}
					LogUtils.d("albumInfo", "remove end: start: " + pos + " count: " + d.count + " size: "+mChaptersListData.mList.size());
					addData2List(pageData, mChaptersListData, pos);
					d.count = pageData.mList.size();
				} else {
					addData2List(pageData, mChaptersListData, -1);
					d.count = pageData.mList.size();
				}
			} 
        }
		// The load-more footer stays visible only while a next page is known.
		if(mChaptersListData.moreData != null) {
			moreLayout.setVisibility(View.VISIBLE);
		}else
		{
			moreLayout.setVisibility(View.GONE);
		}
		
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Toggles between the full and the folded introduction, both indented by eight spaces and
	 * followed by a four-character marker coloured blue by a span from the text's prior end to
	 * four past it. The folded form keeps the first 80 characters of the indented text, so 72 of
	 * the introduction, plus "..."; it needs the indented text to be at least 80 long, which
	 * MsgWhatInitIntro checks before calling this.
	 */
	protected void onIntroClick() {
		more_show_flag = !more_show_flag;
		if (more_show_flag) {
			// 如果未展开则更新页面表明页面已展开
			String tempstring = "        " + album.introduction;

			// 更新页面添加【收起】字样
			int textlong = tempstring.length();
			tempstring = tempstring + "【收起】";
			SpannableString tSS = new SpannableString(tempstring);
			tSS.setSpan(
					new ForegroundColorSpan(Color.BLUE),
					textlong,
					textlong + 4,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			tv_introduction_details.setText(tSS);
			CommUtils.setCacheImageResource(this, more_spec, R.drawable.more_spec_close);
			more_text.setText(getString(R.string.more_tips_close));
		} else {
			// 设置显示的内容前80个字，更新页面表明页面已收起
			String tempstring = "        " + album.introduction;
			tempstring = tempstring.substring(0, 80) + "...";

			// 更新页面添加【展开】字样
			int textlong = tempstring.length();
			tempstring = tempstring + "【展开】";
			SpannableString tSS = new SpannableString(tempstring);

			tSS.setSpan(
					new ForegroundColorSpan(Color.BLUE),
					textlong, 
					textlong + 4,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			tv_introduction_details.setText(tSS);
			CommUtils.setCacheImageResource(this, more_spec, R.drawable.more_spec);
			more_text.setText(SolteTroApplication.mContext.getString(R.string.more_tips));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		
	}

	@Override
	public void onHeaderClick(StickyListHeadersListView l, View header,
			int itemPosition, long headerId, boolean currentlySticky) {
		
	}
	/**
	 * 0 until initView has built the header and footer, then 1.
	 */
	private int InitHeaderViewOrNo = 0;

	/**
	 * Needs at least one chapter; the global flag marks whole-album playback before the player
	 * opens at chapter 0, and initView resets it.
	 */
	private void playAllAlbums() {
		if (mChaptersListData != null && mChaptersListData.mList != null) {
			if (mChaptersListData.mList.size() > 0) {
				// 点击播放按钮事件
				SolteTroApplication.Play_allAlbumOrNot = true;// 设置专辑播放标志
				ActivityUtils.startPlayActivity(this,
						mChaptersListData, 0);// 启动播放界面
			}

		}
	}
	// 按钮点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ialbum_info_disscuss:
			startCommentActivity();
			break;
		case R.id.down_album:		//下载全部
			if (!UserManager.getInstance().isLogin()) {// 登录后才能下载
				CommUtils.LoginDialog(this,
						getString(R.string.send_blog_no_login));
				return;
			}
			addLoad();
			break;

		case R.id.share:
			if (!UserManager.getInstance().isLogin()) {// 登录后才能收藏
				CommUtils.LoginDialog(this,
						getString(R.string.send_blog_no_login));
				return;
			} else {
				// Favoriting waits until an album has been adopted; before then the tap does
				// nothing.
				if (album != null) {
					if(CommUtils.HaveFavorate_Album(id) == true)
					{
						Toast.makeText(this, "专辑已收藏", Toast.LENGTH_SHORT).show();
					}else
					{
	
						// The favorite entry stores the album ID, name, URL, logo, author and
						// intro with type "album"; SetSaveBtnState then switches the icon.
						RadioItemBean d = new RadioItemBean();
						d.ChannelID = id;
						d.ChannelName = album.name;
						d.ChannelAddress = url;
						d.RadioLogo = album.logo;
						d.Type = "album";
						d.author = album.author;
						d.intro =album.intro;
						CommUtils.AddChanneltoFavorateFile_Album(d);
						SetSaveBtnState(id);
						Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		case R.id.bt_play_special:
			playAllAlbums();
			break;

		case R.id.albumComment:
			startCommentActivity();
			break;
		case R.id.add_msg:
			// Before the background load finishes mPage is null and the tap is ignored.
			if (mPage != null) {
				add_msg.setVisibility(View.GONE);
				UploadAlbumData uploadData = new UploadAlbumData();
				uploadData.amd = id;
				if(mChaptersListData.moreData != null)  {
					uploadData.pno = mChaptersListData.moreData.id;
				} else {
					uploadData.pno = "1";
				}
				// Loading more replaces any refresh chain: cacheList is reset to just the
				// next-page request, and pending messages are dropped so queued results from the
				// old chain are not applied to it. The reply then takes the 200 or 202 branch with
				// refreshIndex 0, which is also the last index, so its moreData becomes the new
				// pointer.
				refreshIndex = 0;
				cacheList.clear();
				mHandler.removeCallbacksAndMessages(null);
				cacheList.add(uploadData );
				mPage.refresh(cacheList.get(refreshIndex));
			}
			break;
		}
	}
	
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Collected chapters are shown first; then each recorded page is fetched again
			// starting at index 0, or page 1 alone if nothing was collected. The wait dialog stays
			// up only when nothing was collected.
			case MsgWhatLoadCacheCompleted:	// 缓存加载完成
				initView();
				initChapterList(false);
				initData();
				if (cacheList.size() == 0) {
					UploadAlbumData uploadData = new UploadAlbumData();
					uploadData.pno =  "1";
					uploadData.amd = id;
					cacheList.add(uploadData );// 第一页全部刷新
				}
				refreshIndex = 0;
				// mPage is handed mHandler and this activity; mHandler is the receiver for the
				// 200, 201 and 202 cases below.
				mPage = new AlbumDetailsPage(url, cacheList.get(refreshIndex), mHandler, NewAlbumInfoActivity.this,true);
				mPage.setShowWaitDialogState(false);
				mPage.refresh(cacheList.get(refreshIndex));
				if (mChaptersListData.mList.size() > 0) {
					hideWaitDialog();
				} 
				mAdapter.notifyDataSetChanged();
				break;
			// A successful page is merged and the header refreshed, then the next recorded page is
			// requested; after the last one the chain ends with refreshIndex -1 and an empty
			// cacheList.
			case 200:	// 专辑章节数据加载成功
			case 202:
					hideWaitDialog();
					failLayout.setVisibility(View.GONE);
					initChapterList(true);
					initData();
					add_msg.setVisibility(View.VISIBLE);
					if(refreshIndex < cacheList.size() - 1) {
						refreshIndex ++;
						mPage.refresh(cacheList.get(refreshIndex));
					} else  {

						refreshIndex = -1; // refresh completed 
						cacheList.clear();
					}
					mAdapter.notifyDataSetChanged();
				break;
			// On failure refreshIndex is not advanced and no further page is requested; existing
			// chapters stay visible, and the error layout appears only when the list is empty.
			case 201:	// 专辑章节数据加载失败
				if (mChaptersListData != null && 
						mChaptersListData.mList.size()  != 0) {
					failLayout.setVisibility(View.GONE);
				} else {
					hideWaitDialog();
					failLayout.setVisibility(View.VISIBLE);
				}
				add_msg.setVisibility(View.VISIBLE);
				break;
			// textViewLine counts characters, not lines. Only portrait with more than 80 indented
			// characters is folded: more_show_flag is set true so the onIntroClick call flips it
			// to false and shows the folded text first.
			case MsgWhatInitIntro:
				textViewLine = ("        "
						+ album.introduction).length();
				LogUtils.d("albumInfo", "linecount: "+
						textViewLine + " " + album.introduction);

				if (textViewLine > 80&&SolteTroApplication.getScreenOrientation()) {// 如果介绍文本超过80字
					more_show_flag = true;
					tv_introduction_details.setClickable(true);// 字体设置为可点击的
					more_spec_layout.setVisibility(View.VISIBLE);
					onIntroClick();
					android.view.View.OnClickListener mOnc = new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
						
							onIntroClick();
						}
					};
					tv_introduction_details.setOnClickListener(mOnc);
					more_spec.setOnClickListener(mOnc);
					more_text.setOnClickListener(mOnc);
				} else {
					tv_introduction_details.setText("        "
									+ album.introduction);
					tv_introduction_details.setClickable(false);
					more_spec_layout.setVisibility(View.GONE);
				}
				break;
			
			case ADD_Down:
				CommUtils.showToast(NewAlbumInfoActivity.this, "全部添加到下载任务");
				break;
			default:
				break;
			}
		}
	};
	private final int ADD_Down = 100;
	
	/*启动评论详情*/
	private void startCommentActivity() {
		ActivityUtils.startCommentActivity(this, id, name, "album");
	}
    /**
     * Detaches mPage, then clears and nulls mHandler so queued messages are dropped and the
     * loadCacheData null check skips its post.
     */
    @Override
    public void onDestroy() {
    	if (mPage != null) {
    		mPage.delAllHandler();
    		mPage.delAllActivity();
    		mPage = null;
    	}
    	if (mHandler != null) {
    		mHandler.removeCallbacksAndMessages(null);
    		mHandler = null;
    	}
    	if (stickyList != null)
    		stickyList.setAdapter(null);
    	super.onDestroy();
    }
    /**
     * Requires an SD card and at least one downloadable chapter, then asks for confirmation before
     * queuing anything.
     */
    private void addLoad() {// 添加下载任务
		if (!CommUtils.HaveSdcard()) {
			CommUtils.showToast(this, "请插入SD卡");
			return;
		}
		if (isCanDown()) {
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("确定要下载此专辑的所有内容吗")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									addLoadThread();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									return;
								}
							}).show();
		} else {
			Toast.makeText(this, "此资源暂不支持下载。", Toast.LENGTH_LONG).show();
		}
	}
    /**
     * Only AodData and ChaptersData carry a download point; null or any other type counts as not
     * downloadable.
     */
    private int getDownoadPoint(GeneralBaseData data) {
		if(data !=null) {
			if(data instanceof AodData) {
				return ((AodData)data).download_point;
			} else if(data instanceof ChaptersData){
				return ((ChaptersData)data).download_point;
			}
		}
		
		return DownloadManager.NOT_DOWNLOADABLE;
	}
    /**
     * One downloadable chapter is enough to offer the whole-album download.
     */
    private boolean isCanDown() {
		boolean isCanDown= false;
		for(int i=0;i<mChaptersListData.mList.size();i++){ 
			
			int downloadPoint = getDownoadPoint(mChaptersListData.mList.get(i));
			if (downloadPoint != DownloadManager.NOT_DOWNLOADABLE)//只要有一集可以下载就都显示下载
			{
				isCanDown = true;
				break;// 跳出循环
			}
		}
		return isCanDown;
	}
  	/**
  	 * Stops current downloads, then starts runThread at chapter 0 on handler, which posts to the
  	 * thread that created this activity rather than a separate thread.
  	 */
  	private void addLoadThread() {
	
		DownloadManager.getInstance().stopAll();//停止掉所有的下载任务

		index = 0;	
		handler.post(runThread);
	}
  	//定时器线程
    private Handler handler = new Handler();
	/**
	 * Position in mChaptersListData.mList of the next chapter runThread adds.
	 */
	private int index = 0;
	/**
	 * Adds one chapter per run and reposts itself every 500 ms until the last chapter, then shows
	 * one toast: isadd stays 1 once any add returned 1, otherwise becomes -1 if any returned -1.
	 * Example: results -1, 1, -1 give isadd -1, 1, 1 and the "added" toast. An exception ends the
	 * sequence because the repost sits inside the try.
	 */
	Runnable runThread = new Runnable(){
		private boolean add = false;// 只要有列表中的一个或多个进入到下载列表就为真
		private int  isadd = 0;// 1-成功 -1-重复
		@Override
		public void run() {
			try
			{
				int result = DownloadManager.getInstance().addNoToast(mChaptersListData.mList.get(index), NewAlbumInfoActivity.this);
				if(result == 1)//加入到下载列表ISADD = 1
				{
				  add = true;
				  isadd = 1;
				}	
			if(isadd != 1 && result == -1)// 重复没成功加过下载单，但也需要-1
				isadd = -1;
			if(index < mChaptersListData.mList.size()-1)
			{
				index ++;
				handler.postDelayed(this, 500);
			}else
			{
				if (isadd == 1) {// 加到下载列表后
						CommUtils.showToast(NewAlbumInfoActivity.this, "添加到下载列表");
				} else if (isadd == -1 ) // 重复时
				{
						CommUtils.showToast(NewAlbumInfoActivity.this, "您已下载过此专辑");
				}
				isadd = 0;
				add = false;
			}
		     }catch(Exception e)
		     {
		    	 e.printStackTrace();
		     }
		}
		
	}; 
	/**
	 * Interrupts and drops cacheLoader; nulling it makes the next initIntent create a new thread,
	 * since a finished Thread cannot be started again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (cacheLoader != null) {
			cacheLoader.interrupt();
			cacheLoader = null;
		}

	}
	// 设置收藏按钮状态
	private void SetSaveBtnState(String ChanelID) {
		// Landscape and portrait use different drawables for the saved and unsaved states.
		if (CommUtils.HaveFavorate_Album(ChanelID)) {

			if (!SolteTroApplication.getScreenOrientation()) {
				CommUtils.setCacheImageResource(this, shoucang_image, R.drawable.yellow_play_more_save);
			} else if (SolteTroApplication.getScreenOrientation()) {
				CommUtils.setCacheImageResource(this, shoucang_image, R.drawable.have_save_channel);
			}

		} else {
			if (!SolteTroApplication.getScreenOrientation()) {
				CommUtils.setCacheImageResource(this, shoucang_image, R.drawable.yellow_play_more_been_save);
			} else if (SolteTroApplication.getScreenOrientation()) {
				CommUtils.setCacheImageResource(this, shoucang_image, R.drawable.play_more_save);
			}

		}
	}
}
