/*
 * Fetches a mixed list by id, where newItem picks each item's class from its type and show_type;
 * the caller chooses whether the cache is read.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.pad.lib.BaseFragmentActivity;

/** 通用列表：分类、电台、节目、DJ、点播、专辑、章节混排。成功 250，失败 251 */
public class GeneralListPage extends ListPage<GeneralBaseData> {

	public GeneralListPage(String url, String id, Handler handler, BaseFragmentActivity activity, boolean readCache) {
		super(url, id, handler, activity, 250, GeneralBaseData.class, readCache);
	}
}
