/*
 * Shows one radio station from the S_ID extra: logo, name, intro and its program list. It scrolls
 * to the program now on air. The RadioDetailsPage posts messages 270 on loaded data and 271 on
 * failure to mHandler. initData draws whatever the page holds. It runs once at startup for cached
 * data and again after every successful load. The play button and the list rows need data to be
 * present.
 */
package cn.soltetro.pad;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.adapter.ChannelInformationAdapter;
import cn.soltetro.pad.lib.BaseSecondFragmentActivity;
import cn.soltetro.pad.lib.SecondActivityTitleFragment;
import cn.soltetro.protocol.BaseProtocolPage;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioDetailsPage;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;

/** 电台详情：图标、名称、简介、当天节目单(标出正在播出的节目)，播放；点节目打开节目信息 */
@SuppressLint("HandlerLeak")
public class RadioDetailsActivity extends BaseSecondFragmentActivity implements OnClickListener, OnItemClickListener {

	private RadioDetailsPage mPage;
	private ImageView iv_channel_logo;
	private TextView tv_channel_name;
	private TextView tv_introduction_details;
	private ListView lv_program_list;

	/**
	 * Receives the RadioDetailsPage results on the main thread, so initData can touch views
	 * directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Results can arrive after the user leaves, and updating views or showing a toast for
			// a finishing activity is skipped.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			// Data loaded: the whole screen is redrawn from mPage, including a new list adapter.
			case 270:
				initData();
				break;
			// On failure arg1 tells a missing network apart from any other load error.
			case 271:
				CommUtils.showToast(RadioDetailsActivity.this, msg.arg1 == BaseProtocolPage.NO_NETWORK ? R.string.no_network
						: R.string.loading_error);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_information);
		((SecondActivityTitleFragment) getSupportFragmentManager().findFragmentById(R.id.title))
				.setTitleText(getString(R.string.channel_information));
		iv_channel_logo = (ImageView) findViewById(R.id.iv_channel_logo);
		tv_channel_name = (TextView) findViewById(R.id.tv_channel_name);
		tv_introduction_details = (TextView) findViewById(R.id.tv_introduction_details);
		lv_program_list = (ListView) findViewById(R.id.lv_program_list);
		lv_program_list.setOnItemClickListener(this);
		findViewById(R.id.bt_play_channel).setOnClickListener(this);

		String id = getIntent().getStringExtra(ActivityUtils.S_ID);
		// The page is created before the first initData, because initData reads mPage.mData.
		mPage = new RadioDetailsPage(null, id, mHandler, this);
		// Draws any data the page already holds before the network refresh. If there is none,
		// initData returns at once and the screen waits for message 270.
		initData();// 缓存
		mPage.refresh(id);
	}

	private void initData() {
		// The first entry of mData is taken as the station. An empty list leaves the screen as it
		// is.
		if (mPage.mData.size() == 0) {
			return;
		}
		RadioData radio = mPage.mData.get(0);
		CommUtils.SetImage(iv_channel_logo, radio.logo, 2);
		tv_channel_name.setText(radio.name);
		tv_introduction_details.setText(radio.intro);
		// A new adapter is set on each load, so the list always matches the latest program list.
		lv_program_list.setAdapter(new ChannelInformationAdapter(this, mPage.getProgramList()));
		// 滚到正在播出的节目
		int cur = mPage.getProgramList().indexOf(mPage.getCurProgram());
		// indexOf gives -1 when nothing is on air or the current program is not in the list, and
		// then the scroll position is left alone.
		if (cur >= 0) {
			lv_program_list.setSelection(cur);
		}
	}

	@Override
	public void onClick(View v) {
		// Ignored until station data exists. Playback starts at index 0 of a one-station list
		// built from it.
		if (v.getId() == R.id.bt_play_channel && mPage.mData.size() > 0) {
			ActivityUtils.startPlayActivity(this, RadioListData.createListData(mPage.mData.get(0)), 0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// ChannelInformationAdapter 把节目放在行的 tag 里
		((ProgramData) view.getTag()).onClick(this);
	}
}
