/*
 * Play bar tied to the shared PlayManager. It shows the current title and a play or pause icon,
 * and offers play control, opening the player, and history. Its Handler is registered with
 * PlayManager only between onResume and onPause. Every message just refreshes the bar, so updates
 * stop while the fragment is not resumed.
 */
package cn.soltetro.pad.lib;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.pad.R;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.PlayManager;

/** 播放状态条：正在播放的名称、播放/暂停、播放历史；点击名称回到播放界面 */
public class PlayStateFragment extends Fragment implements View.OnClickListener {

	private ImageView stateControlImage;
	private TextView notifyName;
	private View playHistoryLayout;

	/**
	 * The message content is ignored, and every message triggers refresh.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			refresh();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.playstatebar, container, false);
		stateControlImage = (ImageView) view.findViewById(R.id.stateControlImage);
		notifyName = (TextView) view.findViewById(R.id.notify_name);
		playHistoryLayout = view.findViewById(R.id.playHistoryLayout);
		stateControlImage.setOnClickListener(this);
		notifyName.setOnClickListener(this);
		playHistoryLayout.setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		PlayManager.getInstance().addHandler(mHandler, false);
		// Refreshing right after registering covers changes made while the fragment was paused.
		refresh();
	}

	@Override
	public void onPause() {
		super.onPause();
		PlayManager.getInstance().removeHandler(mHandler);
	}

	/** 不显示播放历史按钮 (已在播放历史界面) */
	public void hideHistroy() {
		// Only valid after onCreateView, because playHistoryLayout is null before then.
		playHistoryLayout.setVisibility(View.GONE);
	}

	private void refresh() {
		PlayManager pm = PlayManager.getInstance();
		notifyName.setText(pm.getPlayTitle());
		// Shows the play icon when stopped or paused, and the pause icon while playing.
		stateControlImage.setImageResource(pm.isStop() || pm.isPause() ? R.drawable.play_play : R.drawable.play_pause);
	}

	@Override
	public void onClick(View v) {
		PlayManager pm = PlayManager.getInstance();
		switch (v.getId()) {
		case R.id.stateControlImage:
			// With no play list there is nothing to control, so the tap is ignored.
			if (pm.getPlayListData() == null) {
				return;
			}
			if (pm.isPause()) {
				pm.resume();
			} else if (pm.isStop()) {
				pm.play(null, -1, getActivity());
			} else {
				pm.pause();
			}
			refresh();
			break;
		case R.id.notify_name:
			// Opens the player only when something has been queued.
			if (pm.getPlayListData() != null) {
				ActivityUtils.startPlayActivity(getActivity(), null, -1);
			}
			break;
		case R.id.playHistoryLayout:
			ActivityUtils.startHistoryPlayActivity(getActivity());
			break;
		}
	}
}
