/*
 * Builds a station's combined Weibo timeline. onCreate asks the app server for the station's Weibo
 * accounts and topics. Case 1 of the handler then sends one timeline or topic request per matching
 * entry and counts it in waitCount. Cases 2 and 3 count each reply down and merge it into the
 * static list. The wait dialog closes when the count returns to zero. Row taps open
 * MicroblogDetails by position in that static list, and avatar taps open the account's own page.
 */
package com.weibo.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soltetro.pad.R;
import cn.soltetro.pad.lib.BaseSecondFragmentActivity;
import cn.soltetro.pad.lib.SecondActivityTitleFragment;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.UserManager;

import com.weibo.android.api.CurrentIDS;
import com.weibo.android.api.IDS;
import com.weibo.android.api.StatusesAPI;
import com.weibo.android.model.Status;
import com.weibo.android.model.StatusAdapter;
import com.weibo.android.model.User;
import com.weibo.net.WeiboUtils;
import com.weibo.org.json.JSONArray;
import com.weibo.org.json.JSONException;
import com.weibo.org.json.JSONObject;

import java.util.ArrayList;

/**
 * 电台的微博 (extra "ID" 为电台id)：电台、节目、主持人的微博和电台话题，去重后新的在前。
 * 点一条看详情，点头像进入该电台、节目或主持人的微博。
 */
public class MicroBlogMainActivity extends BaseSecondFragmentActivity {
	/** 静态的，详情页按 "MBITEM" (FROM 为 "MAINWB") 取这里的微博；每次打开时清空 */
	public static ArrayList<Status> weiboListItem = new ArrayList<Status>();
	/**
	 * Number of newest posts asked for from each account or topic.
	 */
	private int wbNumber = 10;
	/** 还没有回复的微博、话题请求数 */
	private int waitCount = 0;
	private StatusesAPI statusApi;
	private StatusAdapter adapter;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Replies come back from background requests and may arrive after the screen has
			// closed. They are dropped then.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 1: // 电台的微博帐号与话题，各取最新的 wbNumber 条
				if (msg.arg1 < 0) {
					hideWaitDialog();
					LogUtils.ShowToast(getApplicationContext(), getString(R.string.get_weibo_data_faild), 1);
					return;
				}
				// Stored in Values so that openMicroblogDJ and WeiboUtils.GetTopic later read the
				// same account list.
				Values.ids = (IDS) msg.getData().getSerializable("currentIDS");
				for (CurrentIDS c : Values.ids.currentIDS) {
					// Names are matched by substring. Accounts get a user timeline request and
					// topics get a topic request. Any other entry is skipped and not counted.
					// Example: entries sina_radio, sina_topic and weibo_from give a waitCount of
					// 2.
					if (c.Name.indexOf("sina_dj") >= 0 || c.Name.indexOf("sina_program") >= 0
							|| c.Name.indexOf("sina_radio") >= 0) {
						waitCount++;
						statusApi.userTimeline_withoutaccesstoken(Values.SINA_CONSUMER_KEY, c.ID, "0", "0", wbNumber, 1,
								0, 0, 0, mHandler);
					} else if (c.Name.indexOf("sina_topic") >= 0) {
						waitCount++;
						statusApi.getTopicsData_withoutaccesstoken(Values.SINA_CONSUMER_KEY, c.ID, wbNumber, 1, mHandler);
					}
				}
				// Case 1 also reaches the waitCount check below. If no entry matched, the count is
				// still 0, so the dialog closes right away with the no-data toast.
				break;
			case 2: // 微博数据
			case 3: // 话题数据
				// Counted down even when the reply failed, so a failed request cannot keep the
				// wait dialog open.
				waitCount--;
				if (msg.arg1 >= 0) {
					addBlogData2Array(msg.getData().getString(msg.what == 2 ? "weibodata" : "topicsdata"));
				}
				break;
			}
			if (waitCount == 0) {
				hideWaitDialog();
				if (weiboListItem.isEmpty()) {
					LogUtils.ShowToast(getApplicationContext(), getString(R.string.no_weibo_data), 1);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list is static and shared with MicroblogDetails, so it is emptied before this
		// station's posts load.
		weiboListItem.clear();
		setContentView(R.layout.weibo_home);
		((SecondActivityTitleFragment) getSupportFragmentManager().findFragmentById(R.id.title))
				.setTitleText(getString(R.string.weibo));
		adapter = new StatusAdapter(this) {
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				// uid and avatar are read for the row's current position each time it is bound. A
				// recycled row therefore opens the account of the post it now shows.
				final String uid = weiboListItem.get(position).getUser().getUid();
				final String avatar = weiboListItem.get(position).getUser().getAvatar_large();
				v.findViewById(R.id.img_wb_item_head).setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						openMicroblogDJ(uid, avatar);
					}
				});
				return v;
			}
		};
		adapter.setItems(weiboListItem);
		ListView listview = (ListView) findViewById(R.id.weibo_list_view);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MicroBlogMainActivity.this, MicroblogDetails.class);
				// Only the position is passed. It stays correct only while weiboListItem keeps its
				// order, and every merged reply resorts that list.
				intent.putExtra("MBITEM", position);
				intent.putExtra("FROM", "MAINWB");
				intent.putExtra("token", UserManager.getInstance().getToken());
				startActivity(intent);
			}
		});

		showWaitDialog();
		// Built with null. The timeline and topic calls below pass only the app key and no user
		// token.
		statusApi = new StatusesAPI(null);
		// The URL-encoded station id and the common parameters are encrypted together; only action
		// and format stay in plain text.
		String para = "chi=" + CommUtils.ToEncoder(getIntent().getStringExtra(ActivityUtils.S_ID)) + "&"
				+ CommUtils.GetCommonParameter();
		statusApi.getCurrentDJArray("action=getRadioWeiboIds&" + CommUtils.GetEncryptPara(para) + "&format=json",
				mHandler);
	}

	/** 加入没有的微博 (转发的原微博解析不了时整条不要)，再按时间排序 */
	private void addBlogData2Array(String data) {
		try {
			JSONArray array = new JSONObject(data).getJSONArray("statuses");
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				Status status = new Status(this);
				if (status.parseWeiboStatus(o) < 0) {
					continue;
				}
				if (o.has("retweeted_status")) {
					Status retweeted = new Status(this);
					if (retweeted.parseWeiboStatus(o.getJSONObject("retweeted_status")) < 0) {
						continue;
					}
					status.setRetweeted_status(retweeted);
				}
				// Duplicates are found by post id with a linear scan over the whole list. The copy
				// added first is kept.
				if (!WeiboUtils.isExist(weiboListItem, status)) {
					weiboListItem.add(status);
				}
			}
		} catch (JSONException e) {
			LogUtils.PST(e);
		}
		// Resorted after every reply, because replies arrive in any order. This also runs after a
		// JSON error, so the adapter is always refreshed.
		CommUtils.WeiboSort(weiboListItem);
		adapter.notifyDataSetChanged();
	}

	/** 电台、节目或主持人自己的微博帐号时，像主持人页面那样打开它的微博 */
	private void openMicroblogDJ(String uid, String avatar) {
		for (CurrentIDS c : Values.ids.currentIDS) {
			// Topic and weibo_from entries are not opened as accounts. A uid that matches no
			// account entry makes the avatar tap do nothing.
			if (c.ID.equals(uid) && c.Name.indexOf("sina_topic") < 0 && c.Name.indexOf("weibo_from") < 0) {
				User user = new User();
				user.setUid(c.ID);
				user.setOwnerID(c.OwnerID);
				user.setName(c.RealName);
				user.setAvatar_large(avatar);
				user.setRaiseType(c.Name);
				// djUsers is reduced to just this user before MicroblogDJ opens.
				Values.djUsers.clear();
				Values.djUsers.add(user);
				Intent intent = new Intent(this, MicroblogDJ.class);
				intent.putExtra("com.weibo.android.user", user);
				startActivity(intent);
				return;
			}
		}
	}
}
