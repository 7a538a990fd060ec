/*
 * A single shared queue that downloads programme audio one item at a time on a background thread.
 * addNoToast appends to waiting and starts a worker thread when none is running. The worker takes
 * the head item through next, streams it into a .tmp file, renames that into place, and records it
 * in download.dat through finished. next clears worker under the same lock once the queue is
 * empty, so a later add starts a new thread. stopAll bumps generation, which the running download
 * checks on every buffer and before renaming.
 */
package cn.soltetro.pad.downloadmanager;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import cn.soltetro.pad.lib.SolteTroApplication;
import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.AodListData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.ObjectUtils;

/**
 * 下载管理：章节和点播节目的音频 (url) 依次下载到下载目录。下载完的节目记在下载目录的 download.dat 中，
 * getDownloadList 给出它们：url 为本地文件的点播节目，可以直接交给 PlayManager 播放。
 */
public class DownloadManager {

	/** download_point 为此值时不能下载 */
	public static final int NOT_DOWNLOADABLE = 99999;

	/**
	 * Created lazily in getInstance, which is synchronized so that concurrent callers share one
	 * instance.
	 */
	private static DownloadManager instance;

	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	/** 等待下载的节目，第一项正在下载 */
	private final ArrayList<GeneralBaseData> waiting = new ArrayList<GeneralBaseData>();
	/**
	 * Non-null while a worker thread is looping. It is set and cleared only inside synchronized
	 * methods of this object.
	 */
	private Thread worker;
	/** stopAll 时加一，正在进行的下载发现它变了就放弃 */
	private volatile int generation = 0;

	/** 加入下载列表并提示 */
	public void add(GeneralBaseData data, Context context) {
		int r = addNoToast(data, context);
		if (r == 1) {
			CommUtils.showToast(context, "添加到下载列表");
		} else if (r == -1) {
			CommUtils.showToast(context, "已在下载列表中");
		} else {
			CommUtils.showToast(context, "此资源暂不支持下载。");
		}
	}

	/** 加入下载列表：1 加入，-1 已下载或已在列表中，0 不能下载 */
	public synchronized int addNoToast(GeneralBaseData data, Context context) {
		// Only AodData and ChaptersData can get past getDownloadPoint. An empty url also returns
		// 0.
		if (getDownloadPoint(data) == NOT_DOWNLOADABLE || data.url.length() == 0) {
			return 0;
		}
		// contains relies on GeneralBaseData equality. A finished file already on disk also counts
		// as present.
		if (waiting.contains(data) || new File(getLocalPath(data)).exists()) {
			return -1;
		}
		waiting.add(data);
		if (worker == null) {
			worker = new Thread() {
				public void run() {
					download();
				}
			};
			worker.start();
		}
		return 1;
	}

	/** 停止所有下载，清空等待的节目 */
	public synchronized void stopAll() {
		// The running copy stops at its next buffer and skips its rename. Its removal from waiting
		// is also skipped, since clear has already emptied the queue.
		generation++;
		waiting.clear();
	}

	/** 已下载的节目 (本地文件还在的) */
	public synchronized AodListData getDownloadList() {
		AodListData list = (AodListData) ObjectUtils.readObjectData(getListFile());
		AodListData out = new AodListData();
		if (list != null) {
			// Entries whose local file no longer exists are left out of the result.
			for (GeneralBaseData d : list.mList) {
				if (new File(d.url).exists()) {
					out.mList.add(d);
				}
			}
		}
		return out;
	}

	private static int getDownloadPoint(GeneralBaseData data) {
		if (data instanceof AodData) {
			return ((AodData) data).download_point;
		} else if (data instanceof ChaptersData) {
			return ((ChaptersData) data).download_point;
		}
		return NOT_DOWNLOADABLE;
	}

	private static String getLocalPath(GeneralBaseData data) {
		// Example: chapter id 42 maps to the download folder plus "chapter_42.mp3". The prefix
		// keeps a chapter and an aod with the same id apart.
		return SolteTroApplication.gFileFolderDownload + (data instanceof ChaptersData ? "chapter_" : "aod_") + data.id
				+ ".mp3";
	}

	private static String getListFile() {
		return SolteTroApplication.gFileFolderDownload + "download.dat";
	}

	private synchronized GeneralBaseData next() {
		if (waiting.isEmpty()) {
			worker = null;
			return null;
		}
		// The head is returned but left in the queue, so addNoToast still reports it as already
		// listed while it downloads.
		return waiting.get(0);
	}

	private void download() {
		GeneralBaseData item;
		while ((item = next()) != null) {
			// Snapshot of generation for this item. Any later mismatch means stopAll ran during
			// the download.
			int gen = generation;
			File file = new File(getLocalPath(item));
			File tmp = new File(file.getPath() + ".tmp");
			try {
				file.getParentFile().mkdirs();
				HttpURLConnection conn = (HttpURLConnection) new URL(item.url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				// A non-200 status jumps to the catch, which logs it. The item is then removed
				// from the queue as usual.
				if (conn.getResponseCode() != 200) {
					throw new Exception("HTTP " + conn.getResponseCode() + " " + item.url);
				}
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(tmp);
				byte[] buf = new byte[8192];
				int n;
				// Checked before every read, so a stop takes effect within one 8 KB buffer or one
				// read timeout.
				while (gen == generation && (n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				out.close();
				in.close();
				conn.disconnect();
				// The rename happens only after a full copy with no stop in between, so the final
				// .mp3 never holds part of a download.
				if (gen == generation && tmp.renameTo(file)) {
					finished(item, file);
				}
			} catch (Exception e) {
				LogUtils.PST(e);
			}
			// Runs on every path. After a successful rename the .tmp no longer exists.
			tmp.delete();
			synchronized (this) {
				// After a stopAll, the queue was cleared and may already hold new items, so this
				// item's removal is skipped.
				if (gen == generation) {
					waiting.remove(item);
				}
			}
		}
	}

	/** 记入已下载的节目：url 为本地文件的点播节目 */
	private synchronized void finished(GeneralBaseData item, File file) {
		AodData d = new AodData();
		d.id = item.id;
		d.name = item.name;
		d.logo = item.logo;
		d.type = 5;
		d.url = file.getAbsolutePath();
		// Anything that is not an AodData is taken as a ChaptersData, since addNoToast accepts
		// only those two types.
		d.duration = item instanceof AodData ? ((AodData) item).duration : ((ChaptersData) item).duration;
		// Builds on the list of entries whose files still exist, so stale entries are pruned from
		// the file whenever a download finishes.
		AodListData list = getDownloadList();
		list.mList.add(d);
		ObjectUtils.saveObjectData(list, getListFile());
	}
}
