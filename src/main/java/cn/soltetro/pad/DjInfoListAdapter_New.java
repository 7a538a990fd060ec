package cn.soltetro.pad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.soltetro.protocol.AodListData;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;

/** DJ详情的点播节目列表 */
public class DjInfoListAdapter_New extends BaseAdapter implements StickyListHeadersAdapter {

	private final Context mContext;
	private final AodListData mData;

	public DjInfoListAdapter_New(Context context, AodListData data) {
		mContext = context;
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
		return new View(mContext);
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		return new View(mContext);
	}

	@Override
	public long getHeaderId(int position) {
		return 0;
	}
}
