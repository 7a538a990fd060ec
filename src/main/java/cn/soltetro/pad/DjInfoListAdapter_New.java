/*
 * Adapter for a DJ's on-demand list inside a sticky-header list view. Every row returns header id
 * 0, so a single "点播节目" section header sits above all rows. Rows and the header are built by two
 * package-visible static helpers. A row plays the whole list from its own position, or opens that
 * item's details.
 */
package cn.soltetro.pad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.AodListData;
import cn.soltetro.utils.ActivityUtils;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;

/** DJ详情的点播节目列表 */
public class DjInfoListAdapter_New extends BaseAdapter implements StickyListHeadersAdapter {

	private final Context mContext;
	private AodListData mData;

	public DjInfoListAdapter_New(Context context, AodListData data) {
		mContext = context;
		mData = data;
	}

	public void setAodListData(AodListData data) {
		// Only swaps the reference; the caller must call notifyDataSetChanged for the list to
		// redraw.
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getAodView(mContext, mData, position, convertView);
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		return getSectionView(mContext, "点播节目", convertView);
	}

	@Override
	public long getHeaderId(int position) {
		// One shared id for all positions puts every row under one header.
		return 0;
	}

	/** 分组标题 */
	static View getSectionView(Context context, String title, View convertView) {
		// A recycled view is taken to be the same TextView header and is reused without inflating.
		TextView tv = (TextView) (convertView != null ? convertView : LayoutInflater.from(context).inflate(
				R.layout.dj_info_section, null));
		tv.setText(title);
		return tv;
	}

	/** 点播节目一行：序号，名称，时长；播放整个列表中的这一项，详情 */
	static View getAodView(final Context context, final AodListData list, final int index, View convertView) {
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(
				R.layout.pro_info_history_item, null);
		// Items are cast to AodData, so the list must hold only AodData entries.
		final AodData aod = (AodData) list.mList.get(index);
		((TextView) view.findViewById(R.id.tv_history_index)).setText((index + 1) + "");
		((TextView) view.findViewById(R.id.tv_program_name)).setText(aod.name);
		((TextView) view.findViewById(R.id.tv_history_pro_length)).setText(context.getString(R.string.duration_time)
				+ aod.duration);
		// The listeners are set again on every bind, so a recycled row acts for its new index. For
		// example, index 2 shows "3" and plays the list from 2.
		view.findViewById(R.id.click_item).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ActivityUtils.startPlayActivity(context, list, index);
			}
		});
		view.findViewById(R.id.click_details).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				aod.onClick(context);
			}
		});
		return view;
	}
}
