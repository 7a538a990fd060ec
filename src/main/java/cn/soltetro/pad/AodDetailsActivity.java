/*
 * Shows one on-demand item passed in the intent under the key "AodData". The title fragment gets
 * the screen title, and the views get the item's name, logo, intro, duration and comment count.
 * The two click targets either play the item or open its comments.
 */
package cn.soltetro.pad;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.pad.lib.BaseSecondFragmentActivity;
import cn.soltetro.pad.lib.SecondActivityTitleFragment;
import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.AodListData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;

/** 点播详情：名称、图标、简介、时长、评论数，播放和评论 */
public class AodDetailsActivity extends BaseSecondFragmentActivity implements OnClickListener {

	private AodData aod;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aod_information);
		((SecondActivityTitleFragment) getSupportFragmentManager().findFragmentById(R.id.title))
				.setTitleText(getString(R.string.aod_information));
		// The starting intent must carry this extra, since aod is used below without a null check.
		aod = (AodData) getIntent().getSerializableExtra("AodData");
		CommUtils.SetImage((ImageView) findViewById(R.id.logo), aod.logo, 3);
		((TextView) findViewById(R.id.tv_name)).setText(aod.name);
		((TextView) findViewById(R.id.tv_introduction_details)).setText(aod.intro);
		((TextView) findViewById(R.id.tv_duration)).setText(getString(R.string.duration_time) + aod.duration);
		((TextView) findViewById(R.id.comment_count)).setText(aod.comment_count);
		findViewById(R.id.bt_play_aod).setOnClickListener(this);
		findViewById(R.id.commentLayout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_play_aod:
			// Wraps the single item in a one-entry list so the player starts at index 0 on it.
			AodListData list = new AodListData();
			list.mList.add(aod);
			ActivityUtils.startPlayActivity(this, list, 0);
			break;
		case R.id.commentLayout:
			// "aod" tells the comment screen which kind of item the id belongs to.
			ActivityUtils.startCommentActivity(this, aod.id, aod.name, "aod");
			break;
		}
	}
}
