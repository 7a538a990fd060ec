/*
 * Album record whose onClick opens the album details screen for itself. Text fields default to ""
 * and comment_count defaults to "0".
 */
package cn.soltetro.protocol;

import android.content.Context;

import cn.soltetro.utils.ActivityUtils;

/** 专辑；chapter_type 为 "serial" 时章节按集显示 */
public class AlbumData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;

	public String author = "";
	public String intro = "";
	public String introduction = "";
	public String chapter_type = "";
	public String comment_count = "0";

	@Override
	public void onClick(Context context) {
		ActivityUtils.startAlbumDetailsActivity(context, this);
	}
}
