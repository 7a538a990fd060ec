/*
 * Serializable play list where mList holds the items and playIndex picks the current one.
 * getCurPlayData returns that item, or null when playIndex falls outside the list, including when
 * the list is empty.
 */
package cn.soltetro.protocol;

import java.io.Serializable;
import java.util.ArrayList;

/** 播放列表数据；type 2 为专辑章节 */
public class BaseListData implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<GeneralBaseData> mList = new ArrayList<GeneralBaseData>();
	public int playIndex = 0;
	public int type = 0;

	public GeneralBaseData getCurPlayData() {
		if (playIndex >= 0 && playIndex < mList.size()) {
			return mList.get(playIndex);
		}
		return null;
	}
}
