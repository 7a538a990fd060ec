/*
 * Host list item with profile text, rank and a comment count that defaults to "0". Clicking opens
 * the host details screen, passing url and id.
 */
package cn.soltetro.protocol;

import android.content.Context;

import cn.soltetro.utils.ActivityUtils;

/** 主持人 */
public class DjData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;

	public String sex = "";
	public String intro = "";
	public String introduction = "";
	public String sina_weibo_id = "";
	public String rank = "";
	public String comment_count = "0";

	@Override
	public void onClick(Context context) {
		ActivityUtils.startDJDetailsActivity(context, this);
	}
}
