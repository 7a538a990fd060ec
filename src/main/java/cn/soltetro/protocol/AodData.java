/*
 * On-demand programme record. DownloadManager reads download_point to decide whether it can be
 * downloaded, and isLocalFile recognises downloaded copies by their absolute-path url.
 */
package cn.soltetro.protocol;

import android.content.Context;

import cn.soltetro.utils.ActivityUtils;

/** 点播节目；url 为本地文件路径时是已下载的节目 */
public class AodData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;

	public String intro = "";
	public String duration = "";
	public String comment_count = "0";
	public int download_point = 0;

	public boolean isLocalFile() {
		// DownloadManager.finished stores getAbsolutePath, which starts with "/", so downloaded
		// entries test true.
		return url.startsWith("/");
	}

	@Override
	public void onClick(Context context) {
		ActivityUtils.startAodDetailsActivity(context, this);
	}
}
