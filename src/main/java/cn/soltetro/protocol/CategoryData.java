/*
 * Category list item with a parent_id. Clicking it opens the category list screen, passing its
 * url, id and name.
 */
package cn.soltetro.protocol;

import android.content.Context;

import cn.soltetro.utils.ActivityUtils;

/** 分类 */
public class CategoryData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;

	public String parent_id = "";

	@Override
	public void onClick(Context context) {
		ActivityUtils.startCategoryActivity(context, this);
	}
}
