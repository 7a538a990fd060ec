/*
 * Fetches a host's details by id into DjDetailsPageData, reading the cache first. A null or empty
 * url falls back to the configured "dj" url.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.pad.lib.BaseFragmentActivity;
import cn.soltetro.utils.ConfigUrlData;

/** DJ详情。成功 240，失败 241 */
public class DjDetailsPage extends ListPage<DjDetailsPageData> {

	public DjDetailsPage(String url, String id, Handler handler, BaseFragmentActivity activity) {
		super(url == null || url.length() == 0 ? ConfigUrlData.getInstance().getUrl("dj") : url, id, handler, activity,
				240, DjDetailsPageData.class, true);
	}
}
