// Stand-in for StickyListHeaders' list (old package): a ListView that shows each header above the first row of its group.
package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class StickyListHeadersListView extends ListView {

	public interface OnHeaderClickListener {
		void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId,
				boolean currentlySticky);
	}

	private OnHeaderClickListener headerClickListener;

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnHeaderClickListener(OnHeaderClickListener listener) {
		headerClickListener = listener;
	}

	/**
	 * Ignored in this stub; in StickyListHeaders this setting decides whether rows are drawn under
	 * the header pinned at the top.
	 */
	public void setDrawingListUnderStickyHeader(boolean b) {
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter instanceof StickyListHeadersAdapter
				? new HeaderAdapter((StickyListHeadersAdapter) adapter) : adapter);
	}

	/** A row with its group's header above it when it is the group's first row */
	private static class RowView extends LinearLayout {
		View header, item;

		RowView(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}
	}

	private class HeaderAdapter extends BaseAdapter {
		private final StickyListHeadersAdapter inner;

		HeaderAdapter(StickyListHeadersAdapter inner) {
			this.inner = inner;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			inner.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			inner.unregisterDataSetObserver(observer);
		}

		public int getCount() {
			return inner.getCount();
		}

		public Object getItem(int position) {
			return inner.getItem(position);
		}

		public long getItemId(int position) {
			return inner.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return inner.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return inner.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return inner.getItemViewType(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return inner.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return inner.isEnabled(position);
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			RowView row = convertView instanceof RowView ? (RowView) convertView : new RowView(getContext());
			View item = inner.getView(position, row.item, row);
			final long headerId = inner.getHeaderId(position);
			boolean first = position == 0 || inner.getHeaderId(position - 1) != headerId;
			row.removeAllViews();
			if (first) {
				final View header = inner.getHeaderView(position, row.header, row);
				row.header = header;
				if (headerClickListener != null) {
					header.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// Always false here because this stub never pins a header at the top,
							// unlike the library's list.
							headerClickListener.onHeaderClick(StickyListHeadersListView.this, header, position,
									headerId, false);
						}
					});
				}
				row.addView(header);
			}
			row.item = item;
			row.addView(item);
			return row;
		}
	}
}
