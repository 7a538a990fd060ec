/*
 * Fetches one chapter's details by id into ChapterDetailsPageData. A null or empty url falls back
 * to the configured "chapter" url, and the cached reply is read at construction.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.pad.lib.BaseFragmentActivity;
import cn.soltetro.utils.ConfigUrlData;

/** 章节详情(含所属专辑)。成功 370，失败 371 */
public class ChapterDetailsPage extends ListPage<ChapterDetailsPageData> {

	public ChapterDetailsPage(String url, String id, Handler handler, BaseFragmentActivity activity) {
		super(url == null || url.length() == 0 ? ConfigUrlData.getInstance().getUrl("chapter") : url, id, handler, activity,
				370, ChapterDetailsPageData.class, true);
	}
}
