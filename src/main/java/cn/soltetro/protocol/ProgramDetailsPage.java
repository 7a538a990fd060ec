/*
 * Fetches a program's details by id into ProgramDetailsPageData. A null or empty url falls back to
 * the configured "program" url, and the caller chooses whether the cache is read.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.pad.lib.BaseFragmentActivity;
import cn.soltetro.utils.ConfigUrlData;

/** 节目详情。成功 260，失败 261 */
public class ProgramDetailsPage extends ListPage<ProgramDetailsPageData> {

	public ProgramDetailsPage(String url, String id, Handler handler, BaseFragmentActivity activity, boolean readCache) {
		super(url == null || url.length() == 0 ? ConfigUrlData.getInstance().getUrl("program") : url, id, handler, activity,
				260, ProgramDetailsPageData.class, readCache);
	}
}
