/*
 * Keeps the play history as one serialized ArrayList in a file under the history folder, newest
 * first and at most MAX entries long. Both writers lock on the class, and addRecord rereads the
 * file rather than using mData. A missing folder or an unreadable file gives an empty list.
 */
package cn.soltetro.utils;

import java.util.ArrayList;

import cn.soltetro.pad.lib.SolteTroApplication;
import cn.soltetro.protocol.BaseListData;

/** 播放历史: 每次播放的列表存在历史目录的文件中, 新的在前 */
public class HistoryPlayPage {
	private static final String FILE = "historyplay.dat";
	private static final int MAX = 50;

	public ArrayList<BaseListData> mData;

	/** 读出保存的历史 */
	public HistoryPlayPage() {
		mData = read();
	}

	/** 删除 isDelete 中为 true 的各行 */
	public void removeRecord(ArrayList<Boolean> isDelete) {
		synchronized (HistoryPlayPage.class) {
			// Goes backwards so that a removal does not shift rows still to be checked; flags past
			// the end of the shorter list are ignored.
			for (int i = Math.min(isDelete.size(), mData.size()) - 1; i >= 0; i--) {
				if (isDelete.get(i)) {
					mData.remove(i);
				}
			}
			save(mData);
		}
	}

	/** 记下播放的列表; 同一项以前的记录去掉 */
	static void addRecord(BaseListData data) {
		synchronized (HistoryPlayPage.class) {
			ArrayList<BaseListData> list = read();
			for (int i = list.size() - 1; i >= 0; i--) {
				// Entries are matched by their current play item, so replaying an item moves it to
				// the front instead of adding a duplicate.
				if (list.get(i).getCurPlayData() != null && list.get(i).getCurPlayData().equals(data.getCurPlayData())) {
					list.remove(i);
				}
			}
			list.add(0, data);
			while (list.size() > MAX) {
				list.remove(list.size() - 1);
			}
			save(list);
		}
	}

	private static String getPath() {
		if (SolteTroApplication.gFileFolderHistoryPlay == null) {
			CommUtils.InitSD();
		}
		return SolteTroApplication.gFileFolderHistoryPlay == null ? null
				: SolteTroApplication.gFileFolderHistoryPlay + FILE;
	}

	@SuppressWarnings("unchecked")
	private static ArrayList<BaseListData> read() {
		String path = getPath();
		Object o = path == null ? null : ObjectUtils.readObjectData(path);
		return o instanceof ArrayList ? (ArrayList<BaseListData>) o : new ArrayList<BaseListData>();
	}

	private static void save(ArrayList<BaseListData> list) {
		String path = getPath();
		if (path != null) {
			ObjectUtils.saveObjectData(list, path);
		}
	}
}
