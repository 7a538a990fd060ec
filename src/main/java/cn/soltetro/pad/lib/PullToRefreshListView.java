/*
 * ListView with a non-selectable text header row. A drag that starts while row 0 is visible and
 * ends more than twice the header's height lower calls the listener once. The refreshing label
 * stays until onRefreshComplete resets it.
 */
package cn.soltetro.pad.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.pad.R;

/** 下拉刷新列表：第 0 行是刷新提示，在顶部下拉超过一定距离后松开即刷新 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener mListener;
	private final TextView mHeader;
	private float downY = -1;
	private boolean refreshing = false;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = new TextView(context);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		mHeader.setPadding(pad, pad, pad, pad);
		mHeader.setText(R.string.pull_to_refresh_pull_label);
		addHeaderView(mHeader, null, false);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		mHeader.setText(R.string.pull_to_refresh_pull_label);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// -1 marks a drag that did not start at the top, so its ACTION_UP cannot trigger a
			// refresh.
			downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			// Example: with a 48 px header the finger must move down more than 96 px. The
			// refreshing flag blocks a second call until onRefreshComplete.
			if (downY >= 0 && !refreshing && ev.getY() - downY > mHeader.getHeight() * 2 && mListener != null) {
				refreshing = true;
				mHeader.setText(R.string.pull_to_refresh_refreshing_label);
				mListener.onRefresh();
			}
			downY = -1;
			break;
		}
		// The event always reaches the base class, so normal scrolling is unaffected.
		return super.onTouchEvent(ev);
	}
}
