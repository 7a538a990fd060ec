/*
 * Sticky-header list that shows a given view once the first visible item is past index 0. At the
 * top the view is set INVISIBLE, so it keeps its space.
 */
package cn.soltetro.pad.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

/**
 * 带头部的列表：列表卷过头部后，setImageView 给出的视图 (如标题阴影) 显示出来。
 */
public class HeaderListView extends StickyListHeadersListView {

	private TextView mImageView;

	public HeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The listener is installed in the constructor, but the view arrives later through
				// setImageView, so it may still be null here.
				if (mImageView != null) {
					mImageView.setVisibility(firstVisibleItem > 0 ? VISIBLE : INVISIBLE);
				}
			}
		});
	}

	public void setImageView(TextView view) {
		mImageView = view;
	}
}
