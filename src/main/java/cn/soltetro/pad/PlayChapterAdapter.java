/*
 * Lists the items of a BaseListData on the play screen with a 1-based index, the name and a
 * duration. A play icon is shown on the row whose item equals PlayManager's current play data. The
 * adapter keeps the list object it was given, so changes to mData.mList appear once the list is
 * refreshed.
 */
package cn.soltetro.pad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.PlayManager;

/** 播放界面的章节、点播、录音列表; 正在播放的一项有标记 */
public class PlayChapterAdapter extends BaseAdapter {
	private final Context mContext;
	private final BaseListData mData;

	public PlayChapterAdapter(Context context, BaseListData data) {
		mContext = context;
		mData = data;
	}

	public BaseListData getDataList() {
		return mData;
	}

	@Override
	public int getCount() {
		// A null list gives an empty adapter rather than a crash in the ListView.
		return mData == null ? 0 : mData.mList.size();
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
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.playchapter_item, null);
		}
		// Only ChaptersData and AodData carry a duration. Any other item type shows an empty
		// length.
		GeneralBaseData data = mData.mList.get(position);
		String duration = "";
		if (data instanceof ChaptersData) {
			duration = ((ChaptersData) data).duration;
		} else if (data instanceof AodData) {
			duration = ((AodData) data).duration;
		}
		((TextView) convertView.findViewById(R.id.tv_index)).setText(String.valueOf(position + 1));
		((TextView) convertView.findViewById(R.id.tv_name)).setText(data.name);
		((TextView) convertView.findViewById(R.id.tv_length)).setText(duration);
		// Relies on the data classes' equals to match the current item. The playing state is read
		// again on each bind, so a refresh after the track changes moves the icon.
		boolean playing = data.equals(PlayManager.getInstance().getCurPlayData());
		convertView.findViewById(R.id.playImage).setVisibility(playing ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
