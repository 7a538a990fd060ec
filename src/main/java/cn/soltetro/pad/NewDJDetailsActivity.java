/*
 * Shows one DJ's details screen: an intent carries a URL and ID, a background thread builds a
 * DjDetailsPage, and mHandler then fills a list adapter and starts a refresh, a microblog ID
 * lookup, a screen-name lookup and a praise status query. praise_status_flag is shared by the
 * click paths and the two reply handlers: -1 means unknown or a request in flight, 0 means not yet
 * praised, and any other value means praised. It is reset for each new intent. A praise sends flag
 * 1 to the appraiseRadio action and also posts a microblog update built from the fetched topic and
 * source IDs. Views must be found and the adapter created before initIntent runs, since it writes
 * to both.
 */
package cn.soltetro.pad;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.pad.lib.SolteTroApplication;
import cn.soltetro.pad.lib.BaseSecondFragmentActivity;
import cn.soltetro.pad.lib.DJPhotoImageView;
import cn.soltetro.pad.lib.HeaderListView;
import cn.soltetro.pad.lib.SecondActivityTitleFragment;
import cn.soltetro.protocol.DjDetailsPage;
import cn.soltetro.protocol.DjDetailsPageData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.UserManager;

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

import java.util.ArrayList;

/**
 * Handles three actions, reached through either onClick(View) or onClick(int): open comments,
 * praise the DJ, or open the DJ's microblog conversation.
 */
public class NewDJDetailsActivity extends BaseSecondFragmentActivity implements View.OnClickListener {
	
	/**
	 * Extra keys read by initIntent; both values are passed on to DjDetailsPage.
	 */
	public static final String S_URL = "URL";
	public static final String S_ID = "ID";
	private String praise_status_flag = "-1";
	private String praise_count = "0";
	private DjDetailsPage mPage;
	private String url = "";
	private String id = "";
	private HeaderListView listView;
	private View headView;
	private RelativeLayout head_layout;
	private DJPhotoImageView iv_dj_photo;
	private RelativeLayout failLayout;
	private TextView tempTv;
	private NewDjInfoListAdapter mAdapter;
	/**
	 * Static, so it keeps the last IDs reply received by any instance until another arrives;
	 * GetTopic and GetDefaultContent read it to build the microblog text.
	 */
	private static IDS ids;
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing())
				return;

			switch (msg.what) {
			// Sent by initLocalData once mPage is set for the current id.
			case InitLocalDataFinish:
				initData();
				// With no locally loaded data the wait dialog covers the refresh; with data the
				// page shows at once and refreshes behind it.
				if (mPage == null || mPage.mData.size() == 0) {
					showWaitDialog();
				}
				mPage.refresh(id);
				break;
			case 1:
				// A negative arg1 leaves the previous ids in place, so a later post may still use
				// them.
				if (msg.arg1 >= 0) {// 成功
					ids = (IDS) msg.getData().getSerializable("currentIDS");

					int count = ids.currentIDS.size();
					LogUtils.DebugLog("weibodata DJ count: " + count);
					for (int i = 0; i < count; ++i) {
						LogUtils.DebugLog("weibodata ID " + ids.currentIDS.get(i).ID);
						LogUtils.DebugLog("weibodata Name " + ids.currentIDS.get(i).Name);
						LogUtils.DebugLog("weibodata RealName " + ids.currentIDS.get(i).RealName);
						LogUtils.DebugLog("weibodata Praise_count " + ids.currentIDS.get(i).Praise_count);
						LogUtils.DebugLog("weibodata OwnerID " + ids.currentIDS.get(i).OwnerID);
					}
				} else {
					LogUtils.DebugLog("Miro 获取微博引导失败");
				}
				break;
			// The screen name found for the DJ's sina_weibo_id, used instead of the DJ name when
			// opening the conversation and in the praise post text.
			case BindSuccessNoShowMessage:
				Bundle bundleMsg = msg.getData();
				if (bundleMsg != null) {
					weiboName = bundleMsg.getString("screen_name");
				}
				break;
			// Ends the wait; the failure layout shows only if nothing at all has been loaded, so a
			// failed refresh over cached data keeps the cached view.
			case 241:
				hideWaitDialog();
				if (mPage == null || mPage.mData.size() == 0) {
					failLayout.setVisibility(View.VISIBLE);
				} else {
					failLayout.setVisibility(View.GONE);
				}
				break;
			// Hides the wait and the failure layout, then rebuilds the screen from mPage's first
			// entry.
			case 240:
				hideWaitDialog();
				failLayout.setVisibility(View.GONE);
				initData();
				break;

			}
		}
	};
	/**
	 * Being final with a constant initializer, these are constant variables, which lets the
	 * handler above use them as case labels even though they are declared later.
	 */
	private final int InitLocalDataFinish = 100;
	public final int BindSuccessNoShowMessage = 1002;
	/**
	 * Reply to the praise sent by SendRaise2Server; it closes the wait dialog that method opened.
	 */
	public Handler raiseHandler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			LogUtils.DebugLog("用户get: "+msg.what+" msg.arg1: "+msg.arg1+"msg.getData(): "+msg.getData());
			if (isFinishing())
				return;
			
			hideWaitDialog();
			switch(msg.what)
			{
			case 9:
				// Until a good reply says otherwise the praise did not happen, so a failed one
				// shows as not praised and can be tried again.
				praise_status_flag = "0";
				mAdapter.isGood = "0";
				if(msg.arg1>= 0)
				{
					try
					{
						JSONObject jsonObj = new JSONObject(msg.getData().getString("praise"));
						// A missing errcode or errcode 100000 counts as success; any other code
						// shows the failure toast and keeps the not-praised state set above.
						if(!jsonObj.has("errcode") || (jsonObj.has("errcode") && jsonObj.getString("errcode").equals("100000")))
						{
							JSONArray array = jsonObj.getJSONArray("result");
							LogUtils.DebugLog("raiseHandler = " + msg.getData());
							// Only the first result entry is read; an empty array throws
							// JSONException, which is logged, and the praise counts as failed.
							JSONObject jsonObjRadio = array.getJSONObject(0);
							praise_status_flag = jsonObjRadio.getString("my_praise");
							praise_count = jsonObjRadio.getString("praise_count");
							if(!TextUtils.isEmpty(praise_count))
								mAdapter.goodCount = praise_count;
							else
								mAdapter.goodCount = "0";
							if(!praise_status_flag.equals("0")){
								mAdapter.isGood = "1";
							}
							
						}
						else
						{
							CommUtils.showToast(NewDJDetailsActivity.this, "赞失败");
						}
					}
					catch(JSONException e)
					{
						LogUtils.PST(e);
					}
				}
				else
				{
					CommUtils.showToast(NewDJDetailsActivity.this, "赞失败");
				}
				// Runs on every outcome, so the button shows either the reset or the server's
				// state.
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
	
	/**
	 * Reply to the status query from SendRaiseQuery2Server. Unlike raiseHandler it closes no dialog
	 * and shows no failure toast, and it marks the praise as the user's only while logged in.
	 */
	public Handler raiseQueryHandler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			LogUtils.DebugLog("用户get: "+msg.what+" msg.arg1: "+msg.arg1+"msg.getData(): "+msg.getData());
			if (isFinishing())
				return;
			
			switch(msg.what)
			{
			case 9:
				// On a failed query praise_status_flag keeps its value, which is -1 after a new
				// intent, so praise taps keep showing the connecting toast until a later query
				// succeeds.
				if(msg.arg1>= 0)
				{
					try
					{
						JSONObject jsonObj = new JSONObject(msg.getData().getString("praise"));
						if(!jsonObj.has("errcode") || (jsonObj.has("errcode") && jsonObj.getString("errcode").equals("100000")))
						{
							JSONArray array = jsonObj.getJSONArray("result");
							LogUtils.DebugLog("raiseHandler = " + msg.getData());
							JSONObject jsonObjRadio = array.getJSONObject(0);
							praise_status_flag = jsonObjRadio.getString("my_praise");
							praise_count = jsonObjRadio.getString("praise_count");
							if(!TextUtils.isEmpty(praise_count))
								mAdapter.goodCount = praise_count;
							else
								mAdapter.goodCount = "0";
							// isGood is only raised here, never lowered; initIntent lowers it for
							// a new DJ.
							if(UserManager.getInstance().isLogin() && !praise_status_flag.equals("0")){
								mAdapter.isGood = "1";
							}
							mAdapter.notifyDataSetChanged();
						}
					}
					catch(JSONException e)
					{
						LogUtils.PST(e);
					}
				}
				break;
			}
		}
	};
	private String weiboName = "";
	private ImageView iv_dj_rank;
	private SecondActivityTitleFragment fragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_dj_information);
		// Order matters: headView must exist before ListSetAdapter adds it, and mAdapter and
		// iv_dj_photo must exist before initIntent writes to them.
		findViewById();
		findHeaderViewById();
		ListSetAdapter();
		initIntent(getIntent());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Reloads for the new DJ in the same activity; the new id also makes any load still
		// running for the old DJ drop its result.
		initIntent(intent);
		super.onNewIntent(intent);
	}
	
	private void initIntent(Intent intent) {
		weiboName = "";
		// Another DJ's praise state is unknown until its own status reply.
		praise_status_flag = "-1";
		mAdapter.isGood = "0";
		iv_dj_photo.initBack();
		Bundle b = intent.getExtras();
		// Without extras nothing loads and the screen stays empty.
		if (b != null) {
			url = b.getString(S_URL);
			id = b.getString(S_ID);
			LogUtils.DebugLog("DJDetailsActivity.initIntent: url: " + url
					+ " id: " + id);
			// Returns at once; the page is built on a worker thread and reported through mHandler.
			initLocalData(url, id);
		} else {
			LogUtils.DebugLog("请传入正确的参数：" + S_URL + " " + S_ID);
		}
	}
	
	protected void initData() {
		// With no entries nothing is touched; message 241 decides whether the failure layout
		// shows.
		if(mPage.mData.size() > 0){
		failLayout.setVisibility(View.GONE);
		// Only the first entry is used, here and in every click path.
		DjDetailsPageData data = mPage.mData.get(0);
		iv_dj_photo.setLogo(data.dj.logo);
		CommUtils.SetImage(iv_dj_photo, data.dj.logo, 2);
		mAdapter.name = data.dj.name;
		mAdapter.conmentCount = data.dj.comment_count;
		// The microblog IDs lookup needs the first program's radio id; without it ids keeps
		// whatever it held before.
		if(data.program != null && data.program.size() > 0 && data.program.get(0).radio != null)
			InitMicroBlog(data.program.get(0).radio.id);
		// Flag 0 asks for the current praise state without praising; the reply goes to
		// raiseQueryHandler.
		SendRaiseQuery2Server(data.dj.id, 0);
		// 根据weibo_id获取weibo_name
		CommUtils.getWeiboScreenName(this, UserManager.getInstance()
				.getToken(), data.dj.sina_weibo_id, mHandler,
				BindSuccessNoShowMessage, 0);
		mAdapter.sex = data.dj.sex;
		if("star".equals(data.dj.rank)) {
			CommUtils.setCacheImageResource(this,iv_dj_rank,R.drawable.indicator_star_dj);
		}else {
			CommUtils.setCacheImageResource(this,iv_dj_rank,R.drawable.indicator_dj);
		}
		// tempTv is filled with the full introduction so that its line count can be passed to the
		// adapter along with the text.
		tempTv.setText(data.dj.introduction);
		mAdapter.setIntrolines(tempTv.getLineCount());
		mAdapter.setIntro(data.dj.introduction);
		mAdapter.setProgram(data.program);
		mAdapter.setAodListData(data.aodListData);
		mAdapter.notifyDataSetChanged();
		}
		}
	
	private void ListSetAdapter(){
		// The header and footer are added only when getScreenOrientation returns true, and always
		// before setAdapter.
		if(SolteTroApplication.getScreenOrientation()){
			listView.addHeaderView(headView);
			View footView=LayoutInflater.from(NewDJDetailsActivity.this).inflate(R.layout.dj_info_foot, null);
			listView.addFooterView(footView);
		}
		mAdapter=new NewDjInfoListAdapter(this);
		listView.setAdapter(mAdapter);
	}
	
	private void findHeaderViewById() {
		headView=LayoutInflater.from(NewDJDetailsActivity.this).inflate(R.layout.new_dj_info_header, null);
		iv_dj_rank=(ImageView) headView.findViewById(R.id.iv_dj_rank);
		iv_dj_photo=(DJPhotoImageView) headView.findViewById(R.id.iv_dj_photo);
		ImageView back_layout=(ImageView) findViewById(R.id.back_layout);
		// back_layout comes from the activity layout, not from the header, and is handed to the
		// photo view.
		iv_dj_photo.setBack(back_layout);
	}
	
	/**
	 * A no-argument overload, separate from Activity.findViewById(int), which it calls for each
	 * view.
	 */
	private void findViewById(){
		listView=(HeaderListView) findViewById(R.id.listView);
		listView.setDrawingListUnderStickyHeader(false);
		TextView shadow=(TextView) findViewById(R.id.shadow);
		listView.setImageView(shadow);
		failLayout=(RelativeLayout) findViewById(R.id.failLayout);
		tempTv = (TextView) findViewById(R.id.tempTv);
		fragment=(SecondActivityTitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
		fragment.setTitleText("DJ信息");
	}
	
	/**
	 * Builds ari (DJ id), aro (type dj) and arv (flag) plus the common parameters, encrypts the
	 * whole string, then wraps it as action=appraiseRadio&<encrypted>&format=json. For id 42 and
	 * flag 0 the text before encryption is ari=<encoded 42>&aro=<encoded dj>&arv=<encoded
	 * 0>&<common>.
	 */
	private void SendRaiseQuery2Server(String id, int flag)
	{
		StatusesAPI statusApi = new StatusesAPI(null);
		String para1 = CommUtils.GetCommonParameter();
		String raiseType = "dj";
		String paraRaise = "ari=" + CommUtils.ToEncoder(id) + "&" + "aro=" + CommUtils.ToEncoder(raiseType) + "&arv=" 
			+ CommUtils.ToEncoder(Integer.toString(flag)) + "&" + para1;
		paraRaise = CommUtils.GetEncryptPara(paraRaise);
		paraRaise = "action=appraiseRadio&" + paraRaise + "&format=json";
		LogUtils.DebugLog("paraRaise = " + paraRaise);
		
		statusApi.appRaiseRadio(paraRaise, raiseQueryHandler);
	}
	
	private void initLocalData(final String url, final String id) {
		new Thread() {
			public void run() {
				super.run();
				// The constructor runs on this worker thread, so any loading it does stays off the
				// main thread.
				DjDetailsPage page = new DjDetailsPage(url, id, mHandler, NewDJDetailsActivity.this);
				// A newer intent for another DJ has started its own load; this one is stale.
				if (!TextUtils.equals(id, NewDJDetailsActivity.this.id))
					return;
				// Set from the worker thread; the handler message that follows is what hands it to
				// the main thread.
				mPage = page;
				mHandler.sendEmptyMessage(InitLocalDataFinish);
			};
		}.start();
	}
	
	/**
	 * Same request pattern as SendRaiseQuery2Server, with the channel id as chi and the action
	 * getRadioWeiboIds; the reply goes to mHandler.
	 */
	private void InitMicroBlog(String ChannelID)
	{
		String para1 = CommUtils.GetCommonParameter();
		StatusesAPI statusApi = new StatusesAPI(null);
		String paraDj = "chi=" + CommUtils.ToEncoder(ChannelID) + "&" + para1;
		String paraRealDj = CommUtils.GetEncryptPara(paraDj);
		paraRealDj = "action=getRadioWeiboIds&" + paraRealDj + "&format=json";
		LogUtils.DebugLog("paraRealDj =" + paraRealDj);
		statusApi.getCurrentDJArray(paraRealDj, mHandler);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.djComment:
			if (mPage.mData.size() > 0) {
				DjDetailsPageData data = mPage.mData.get(0);
				ActivityUtils.startCommentActivity(
						NewDJDetailsActivity.this, data.dj.id,
						data.dj.name, "dj");
			}
			break;
		case R.id.zanYiXia:
			switch(v.getId()){
			case R.id.zanYiXia:
				if (!UserManager.getInstance().isLogin()) {
					CommUtils.LoginDialog(NewDJDetailsActivity.this, this.getString(R.string.send_comment_no_login));
					return;
				}
				
				// -1 means the state is unknown or a praise is in flight, so the tap is refused.
				if(praise_status_flag.equals("-1")){
					LogUtils.ShowToast(getApplicationContext(), R.string.repeat_praise_info_connect_to_sever, Toast.LENGTH_LONG);
					return;
				}else if(praise_status_flag.equals("0")){
					// Set to -1 before sending, so a second tap is refused until raiseHandler
					// writes the server's answer.
					praise_status_flag = "-1";
					if(mPage.mData.size() > 0){
						DjDetailsPageData data = mPage.mData.get(0);
						SendRaise2Server(data.dj.id, 1);
						Raidse2WeiBo();
						// Shown as praised at once; raiseHandler resets it if the server does not
						// confirm.
						mAdapter.isGood = "1";
					}
				}else{
					// Any other value means already praised: a toast only, and no request is sent.
					LogUtils.ShowToast(getApplicationContext(), R.string.repeat_praise_info, Toast.LENGTH_LONG);
					mAdapter.isGood = "1";
				}
				mAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.talkImage://进入微博对话
		case R.id.iv_sina_weibo_logo://进入微博对话
			if (mPage.mData.size() > 0) {
				DjDetailsPageData data = mPage.mData.get(0);
				if (data != null) {
					User user = new User();
					String uid = data.dj.sina_weibo_id;
					String id = data.dj.id;
					String name = data.dj.name;
					user.setFromDJ(0);
					// A fetched screen name replaces the DJ name and sets fromDJ to -1; otherwise
					// the DJ name is used with fromDJ 0.
					if(!TextUtils.isEmpty(weiboName)) {
						name = weiboName;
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
					
					// The shared list is emptied first, so it holds only this DJ when MicroblogDJ
					// starts.
					Values.djUsers.clear();
					Values.djUsers.add(user);
					Intent intent = new Intent(this, MicroblogDJ.class);
					intent.putExtra("com.weibo.android.user", user);
					startActivity(intent);
				}
			}
			break;
		}
	}
	
	private void Raidse2WeiBo()
	{
		// Nothing is posted without a stored token.
		if(!TextUtils.isEmpty(UserManager.getInstance().getToken()))
		{
			//授权
			Utility.setAuthorization(new Oauth2AccessTokenHeader());
			AccessToken accessToken = new AccessToken(UserManager
					.getInstance().getToken(),
					Values.SINA_CONSUMER_SECRET);
			Weibo weibo = Weibo.getInstance();
			weibo.setAccessToken(accessToken);
			//发送广播
			StringBuffer content = new StringBuffer();
			String t;
			// The post is topic, then message, then source. For example, with one sina_topic entry
			// of ID T and a known screen name S, it starts "#T# ", followed by
			// weibo_default_content with #1 as the app's microblog name and #2 as S.
			content.append(GetTopic());
			if(!TextUtils.isEmpty(weiboName)) {
				t = getString(R.string.weibo_default_content).replaceAll("#1", Values.AppWeiboName);
				t = t.replaceAll("#2", weiboName);
			}else {

				// Without a screen name the second template is used and the DJ name is appended to
				// it.
				t = getString(R.string.weibo_default_content1).replaceAll("#1", Values.AppWeiboName);
				if(mPage.mData.size() > 0){
					DjDetailsPageData data = mPage.mData.get(0);
					t+=data.dj.name;
				}
			} 
			content.append(t);
			content.append(GetDefaultContent());
			LogUtils.DebugLog(content.toString());
			CommUtils.updateRaiseThread(weibo,Weibo.getAppKey(), content.toString(), new MyRequestListener());
		}
	}
	
	private String GetDefaultContent()
	{
		String result = "";
		if(ids != null)
		{
			for(int i = 0; i < ids.currentIDS.size(); i++){
				// The name must equal weibo_from exactly; if several entries match, the last one's
				// ID wins; with no match or no ids the result is empty.
				if(ids.currentIDS.get(i).Name.equals("weibo_from"))
				{
					result = ids.currentIDS.get(i).ID;
				}
			}
		}
		return result;
	}
	
	public String GetTopic()
	{
		String topic = "";
		int n = 0;
		if(ids != null)
		{
			int count = ids.currentIDS.size();
			LogUtils.DebugLog("weibo currentIDS count:" + count);
			for(int i = 0; i < count; ++i){
				//topic stays empty unless exactly one sina_topic entry exists
				if(ids.currentIDS.get(i).Name.indexOf("sina_topic") < 0)
				{
					continue;
				}
				else
				{
					++n;
				}
				topic += "#" + ids.currentIDS.get(i).ID + "# ";
			}
			// For example, one entry whose name contains sina_topic, with ID X, gives "#X# "; two
			// such entries give n of 2 and an empty topic.
			if(n != 1)
			{
				topic = "";
			}
		}
		return topic;
	}
	
	private void SendRaise2Server(String id, int flag)
	{
		// Opens the wait dialog that raiseHandler closes; otherwise this matches
		// SendRaiseQuery2Server, here with flag 1 and replies going to raiseHandler.
		showWaitDialog("请稍后...");
		StatusesAPI statusApi = new StatusesAPI(null);
		String para1 = CommUtils.GetCommonParameter();
		String raiseType = "dj";
		String paraRaise = "ari=" + CommUtils.ToEncoder(id) + "&" + "aro=" + CommUtils.ToEncoder(raiseType) + "&arv=" 
			+ CommUtils.ToEncoder(Integer.toString(flag)) + "&" + para1;
		paraRaise = CommUtils.GetEncryptPara(paraRaise);
		paraRaise = "action=appraiseRadio&" + paraRaise + "&format=json";
		LogUtils.DebugLog("paraRaise = " + paraRaise);
		
		statusApi.appRaiseRadio(paraRaise, raiseHandler);
	}
	
	public void toComment() {

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-queries the praise state each time the screen returns; while mPage is still unset,
		// the first query is left to initData.
		if(mPage != null && mPage.mData != null && mPage.mData.size() > 0){
			DjDetailsPageData data = mPage.mData.get(0);
			SendRaiseQuery2Server(data.dj.id, 0);
		}
	}

	/**
	 * Same actions as onClick(View): 0 opens comments, 2 praises and 1 opens the microblog
	 * conversation, with the same checks and state changes.
	 */
	public void onClick(int action) {
		switch (action) {
		case 0:
			if (mPage.mData.size() > 0) {
				DjDetailsPageData data = mPage.mData.get(0);
				ActivityUtils.startCommentActivity(
						NewDJDetailsActivity.this, data.dj.id,
						data.dj.name, "dj");
			}
			break;
		case 2:
			if (!UserManager.getInstance().isLogin()) {
				CommUtils.LoginDialog(NewDJDetailsActivity.this, this.getString(R.string.send_comment_no_login));
				return;
			}
			
			if(praise_status_flag.equals("-1")){
				LogUtils.ShowToast(getApplicationContext(), R.string.repeat_praise_info_connect_to_sever, Toast.LENGTH_LONG);
				return;
			}else if(praise_status_flag.equals("0")){
				praise_status_flag = "-1";
				if(mPage.mData.size() > 0){
					DjDetailsPageData data = mPage.mData.get(0);
					SendRaise2Server(data.dj.id, 1);
					Raidse2WeiBo();
					mAdapter.isGood = "1";
				}
			}else{
				LogUtils.ShowToast(getApplicationContext(), R.string.repeat_praise_info, Toast.LENGTH_LONG);
				mAdapter.isGood = "1";
			}
			mAdapter.notifyDataSetChanged();
			break;
		case 1:
			if (mPage.mData.size() > 0) {
				DjDetailsPageData data = mPage.mData.get(0);
				if (data != null) {
					User user = new User();
					String uid = data.dj.sina_weibo_id;
					String id = data.dj.id;
					String name = data.dj.name;
					user.setFromDJ(0);
					if(!TextUtils.isEmpty(weiboName)) {
						name = weiboName;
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
					
					Values.djUsers.clear();
					Values.djUsers.add(user);
					Intent intent = new Intent(this, MicroblogDJ.class);
					intent.putExtra("com.weibo.android.user", user);
					startActivity(intent);
				}
			}
			break;
		}
	}
}
