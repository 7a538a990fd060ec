/*
 * Chapter list item with counts, duration, size and play state, plus the album it belongs to,
 * which stays null unless the JSON has an album object. Clicking opens the chapter details screen
 * by url and id.
 */
package cn.soltetro.protocol;

import android.content.Context;

import cn.soltetro.utils.ActivityUtils;

/** 专辑中的一章 */
public class ChaptersData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;

	public String listened_count = "0";
	public String comment_list = "";
	public String comment_count = "0";
	public String duration = "";
	public String size = "";
	public String played_time = "";
	public int download_point = 0;
	public AlbumData album;

	@Override
	public void onClick(Context context) {
		ActivityUtils.startChapterDetailsActivity(context, this);
	}
}
