package cn.soltetro.pad.downloadmanager;

import android.content.Context;

import cn.soltetro.protocol.GeneralBaseData;

/** TODO-SKELETON 下载管理 */
public class DownloadManager {

	private static DownloadManager instance;

	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	public void add(GeneralBaseData data, Context context) {
	}

	public int addNoToast(GeneralBaseData data, Context context) {
		return -1;
	}

	public void stopAll() {
	}
}
