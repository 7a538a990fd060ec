/*
 * One page of the play screen. page_type tells picture from web page, interval and curIndex drive
 * picture rotation, and mList holds the pictures or pages.
 */
package cn.soltetro.protocol;

import java.io.Serializable;
import java.util.ArrayList;

/** 播放页：图片(轮换间隔 interval 秒)或网页 */
public class PlayPageItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final int TYPE_PIC = 1;
	public static final int TYPE_WEBVIEW = 2;

	public int page_type = TYPE_PIC;
	public int interval = 5;
	public int curIndex = 0;
	public ArrayList<PlayPageItemData> mList = new ArrayList<PlayPageItemData>();

	public int getPageType() {
		return page_type;
	}
}
