/*
 * Loads one chapter's details through ChapterDetailsPage, using the id from the intent, and fills
 * the header from the first entry of the page's data. initData runs once right after the page is
 * built, to show whatever the page already holds. It runs again when the handler receives 370
 * after refresh; 371 reports a failure as a no-network or a generic load-error toast. Clicks do
 * nothing until a chapter is present. Then they play it inside a one-chapter list that carries its
 * album, open its comments, or open the album.
 */
package cn.soltetro.pad;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.pad.lib.BaseSecondFragmentActivity;
import cn.soltetro.pad.lib.SecondActivityTitleFragment;
import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.BaseProtocolPage;
import cn.soltetro.protocol.ChapterDetailsPage;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;

/** 章节详情：名称、图标、时长、评论数，所属专辑(点击打开)及其简介，播放和评论 */
@SuppressLint("HandlerLeak")
public class ChapterDetailsActivity extends BaseSecondFragmentActivity implements OnClickListener {

	private ChapterDetailsPage mPage;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages can arrive after the user leaves; dropping them then keeps the handler off
			// the views of a finishing activity.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 370:
				initData();
				break;
			case 371:
				CommUtils.showToast(ChapterDetailsActivity.this, msg.arg1 == BaseProtocolPage.NO_NETWORK ? R.string.no_network
						: R.string.loading_error);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chapter_info_header);
		((SecondActivityTitleFragment) getSupportFragmentManager().findFragmentById(R.id.title))
				.setTitleText(getString(R.string.chapter_information));
		findViewById(R.id.bt_play_aod).setOnClickListener(this);
		findViewById(R.id.commentLayout).setOnClickListener(this);
		findViewById(R.id.albumLayout).setOnClickListener(this);
		// 章节的 url 是音频地址，详情用 chapter 协议按 id 取
		String id = getIntent().getStringExtra(ActivityUtils.S_ID);
		mPage = new ChapterDetailsPage(null, id, mHandler, this);
		initData();// 缓存
		mPage.refresh(id);
	}

	private ChaptersData getChapter() {
		// Only the first entry is used; empty data means no chapter is available yet, and callers
		// treat null as "do nothing".
		return mPage.mData.size() > 0 ? mPage.mData.get(0).chapter : null;
	}

	private void initData() {
		ChaptersData chapter = getChapter();
		if (chapter == null) {
			return;
		}
		CommUtils.SetImage((ImageView) findViewById(R.id.logo), chapter.logo, 3);
		((TextView) findViewById(R.id.tv_name)).setText(chapter.name);
		((TextView) findViewById(R.id.tv_duration)).setText(getString(R.string.duration_time) + chapter.duration);
		((TextView) findViewById(R.id.comment_count)).setText(chapter.comment_count);
		// The album line and the introduction both come from the album; without one, those two
		// views keep whatever they already show.
		if (chapter.album != null) {
			((TextView) findViewById(R.id.tv_special_name)).setText(getString(R.string.special) + chapter.album.name);
			((TextView) findViewById(R.id.tv_introduction_details)).setText(chapter.album.introduction);
		}
	}

	@Override
	public void onClick(View v) {
		ChaptersData chapter = getChapter();
		if (chapter == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.bt_play_aod:
			AlbumChaptersListData list = new AlbumChaptersListData();
			// The album is copied onto the list so the player gets the chapter's album together
			// with the chapter.
			list.album = chapter.album;
			list.mList.add(chapter);
			ActivityUtils.startPlayActivity(this, list, 0);
			break;
		case R.id.commentLayout:
			ActivityUtils.startCommentActivity(this, chapter.id, chapter.name, "chapter");
			break;
		case R.id.albumLayout:
			// A chapter without an album makes this tap a no-op.
			if (chapter.album != null) {
				ActivityUtils.startAlbumDetailsActivity(this, chapter.album);
			}
			break;
		}
	}
}
