/*
 * Shows the comments for the item whose type and id arrive in the intent, and lets a logged-in
 * user post a new one. mReq holds the type, the id and the starting marker and is shared by the
 * first load and every reload. CommentPage fills its own data list, which the inner adapter reads
 * directly, and signals 230 for new data or 231 for a load error. Posting runs on a worker thread,
 * which sends UP_COMMENT_OK or UP_COMMENT_FAILED to the same handler. The handler then closes the
 * dialog and re-enables the send button; on success it also clears the text and reloads the list.
 */
package cn.soltetro.pad;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import cn.soltetro.pad.lib.BaseSecondFragmentActivity;
import cn.soltetro.pad.lib.SecondActivityTitleFragment;
import cn.soltetro.protocol.CommentData;
import cn.soltetro.protocol.CommentPage;
import cn.soltetro.protocol.UploadCommentData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.UserManager;

/** 评论：TYPE (dj/album/chapter/aod/program) 为 ID 的一项的评论，新的在前；登录后可发表 */
@SuppressLint("HandlerLeak")
public class CommentActivity extends BaseSecondFragmentActivity implements OnClickListener {

	/**
	 * These codes stay apart from the page's 230 and 231, so one handler can take both kinds of
	 * message.
	 */
	private static final int UP_COMMENT_OK = 1;
	private static final int UP_COMMENT_FAILED = 2;

	private UploadCommentData mReq = new UploadCommentData();
	private CommentPage mPage;
	private CommentAdapter mAdapter = new CommentAdapter();
	private EditText etEdit;
	private View BtnSend;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 230:
				mAdapter.notifyDataSetChanged();
				break;
			case 231:
				CommUtils.showToast(CommentActivity.this, R.string.discuss_loading_error);
				break;
			case UP_COMMENT_OK:
				hideWaitDialog();
				BtnSend.setEnabled(true);
				etEdit.setText("");
				CommUtils.showToast(CommentActivity.this, R.string.up_comment_success);
				// The reload uses the same request, still starting from the newest, so the new
				// comment appears at the top.
				mPage.refresh(mReq);
				break;
			case UP_COMMENT_FAILED:
				hideWaitDialog();
				BtnSend.setEnabled(true);
				CommUtils.showToast(CommentActivity.this, R.string.up_comment_failed);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymessage);
		Intent intent = getIntent();
		((SecondActivityTitleFragment) getSupportFragmentManager().findFragmentById(R.id.title))
				.setTitleText(getString(R.string.comment) + " " + intent.getStringExtra("NAME"));
		mReq.rtp = intent.getStringExtra("TYPE");
		mReq.rid = intent.getStringExtra(ActivityUtils.S_ID);
		mReq.mcd = "-1";// 从最新的开始
		etEdit = (EditText) findViewById(R.id.etEdit);
		BtnSend = findViewById(R.id.BtnSend);
		BtnSend.setOnClickListener(this);
		mPage = new CommentPage(null, mReq, mHandler, this);
		ListView commentList = (ListView) findViewById(R.id.commentList);
		commentList.setEmptyView(findViewById(R.id.emptyTextView));
		commentList.setAdapter(mAdapter);
		mPage.refresh(mReq);
	}

	@Override
	public void onClick(View v) {
		// When not logged in, a login prompt is shown and nothing is sent.
		if (!UserManager.getInstance().isLogin()) {
			CommUtils.LoginDialog(this, getString(R.string.send_comment_no_login));
			return;
		}
		// Trimmed, so input of only whitespace counts as empty and shows a hint instead of
		// posting.
		final String content = etEdit.getText().toString().trim();
		if (content.length() == 0) {
			CommUtils.showToast(this, R.string.talk_content);
			return;
		}
		// Stays disabled until the worker reports back, so a second tap cannot post the same text
		// twice.
		BtnSend.setEnabled(false);
		showWaitDialog(getString(R.string.sending));
		new Thread() {
			@Override
			public void run() {
				// Starts as failure, so an exception and a null reply both end as
				// UP_COMMENT_FAILED.
				int what = UP_COMMENT_FAILED;
				try {
					if (CommUtils.getProtocolReply("addComment", "rtp=" + CommUtils.ToEncoder(mReq.rtp) + "&rid="
							+ CommUtils.ToEncoder(mReq.rid) + "&content=" + CommUtils.ToEncoder(content)) != null) {
						what = UP_COMMENT_OK;
					}
				} catch (Exception e) {
					LogUtils.PST(e);
				}
				// The worker touches no views; the handler, created on the main thread, does that
				// work.
				mHandler.sendEmptyMessage(what);
			}
		}.start();
	}

	/** 评论行：头像、昵称、时间、内容 */
	private class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the page's list on every call, so rows follow whatever the page has loaded;
			// 230 triggers the redraw.
			return mPage.mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mPage.mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(CommentActivity.this, R.layout.comment_item, null);
			}
			CommentData d = mPage.mData.get(position);
			CommUtils.SetImage((ImageView) convertView.findViewById(R.id.iv_photo), d.photo, 4);
			((TextView) convertView.findViewById(R.id.tv_nickname)).setText(d.nickname);
			((TextView) convertView.findViewById(R.id.tv_create_time)).setText(d.create_time);
			((TextView) convertView.findViewById(R.id.tv_content)).setText(d.content);
			return convertView;
		}
	}
}
