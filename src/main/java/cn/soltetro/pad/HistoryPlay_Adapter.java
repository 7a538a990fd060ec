/*
 * Lists play-history entries, each one a whole play list. A row is titled by the list's current
 * item and subtitled as live radio, an album chapter with its album name, or on-demand. A parallel
 * list of Booleans records which rows are ticked in select mode. It is cleared whenever the data
 * or the mode changes, and getIsDelete pads it with false so that it has at least one flag per
 * row. Outside select mode, a tap replays the list from its saved index.
 */
package cn.soltetro.pad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.utils.ActivityUtils;

/** 播放历史列表: 点一行再次播放; 编辑状态下点一行选中或取消, 用于删除 */
public class HistoryPlay_Adapter extends BaseAdapter {
	private final Context mContext;
	private ArrayList<BaseListData> mList;
	/**
	 * Indexed like mList, but may be shorter until getIsDelete pads it.
	 */
	private final ArrayList<Boolean> isDelete = new ArrayList<Boolean>();
	private boolean selectState = false;

	public HistoryPlay_Adapter(Context context, ArrayList<BaseListData> list) {
		mContext = context;
		mList = list;
	}

	public void setDataList(ArrayList<BaseListData> list) {
		mList = list;
		isDelete.clear();
	}

	public boolean isSelectState() {
		return selectState;
	}

	public void setSelectState(boolean state) {
		selectState = state;
		isDelete.clear();
	}

	/**
	 * Fills one flag per current row, but does not notify, so visible check boxes change only on
	 * the next bind.
	 */
	public void selectAll(boolean select) {
		isDelete.clear();
		for (int i = 0; i < mList.size(); i++) {
			isDelete.add(select);
		}
	}

	/** 与各行对应, true 为选中 */
	public ArrayList<Boolean> getIsDelete() {
		// Only pads; if the list has shrunk, stale flags stay at the end, e.g. 5 flags for 3 rows
		// stay 5.
		while (isDelete.size() < mList.size()) {
			isDelete.add(false);
		}
		return isDelete;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.historyplay_list_item, null);
		}
		final BaseListData list = mList.get(position);
		GeneralBaseData data = list.getCurPlayData();
		((TextView) convertView.findViewById(R.id.tv_name)).setText(data == null ? "" : data.name);
		String sub;
		// Radio wins whatever the list type is. A chapter gets the album subtitle only when its
		// list carries an album, and otherwise falls back to on-demand.
		if (data instanceof RadioData) {
			sub = "电台直播";
		} else if (data instanceof ChaptersData && list instanceof AlbumChaptersListData
				&& ((AlbumChaptersListData) list).album != null) {
			sub = "专辑：" + ((AlbumChaptersListData) list).album.name;
		} else {
			sub = "点播";
		}
		((TextView) convertView.findViewById(R.id.subTitle)).setText(sub);
		final CheckBox check = (CheckBox) convertView.findViewById(R.id.selectCheck);
		check.setVisibility(selectState ? View.VISIBLE : View.GONE);
		// Outside select mode the box is unchecked as well as hidden, so a recycled view carries
		// no tick.
		check.setChecked(selectState && getIsDelete().get(position));
		// The box only displays state; the row's click listener toggles it, so all tap handling
		// stays in one place.
		check.setClickable(false);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectState) {
					// Flips this row's flag, e.g. false becomes true, and mirrors it on the box at
					// once without a full redraw.
					getIsDelete().set(position, !getIsDelete().get(position));
					check.setChecked(getIsDelete().get(position));
				} else {
					// Replays the stored list from its playIndex rather than from the start.
					ActivityUtils.startPlayActivity(mContext, list, list.playIndex);
				}
			}
		});
		return convertView;
	}
}
