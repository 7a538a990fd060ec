/*
 * Keeps the play screen's pages: curPageIndex picks a PlayPageItem from mData, and each item's own
 * curIndex picks the picture within it. Requests send rtp, rid and plu from an UpPageListData, and
 * the cache is never read at construction.
 */
package cn.soltetro.protocol;

import android.app.Activity;
import android.os.Handler;

import java.util.ArrayList;

import cn.soltetro.pad.lib.BaseFragmentActivity;
import cn.soltetro.utils.ConfigUrlData;

/** 播放界面上的图片页和网页。收到列表后发 340，失败 341 */
public class PlayPageList extends ListPage<PlayPageItem> {

	private int curPageIndex = 0;

	public PlayPageList(String url, Handler handler, BaseFragmentActivity activity) {
		super(url == null ? ConfigUrlData.getInstance().getUrl("playpage") : url, null, handler, activity, 340,
				PlayPageItem.class, false);
	}

	public void refresh(UpPageListData req) {
		doRefresh(req);
	}

	public ArrayList<PlayPageItem> getList() {
		return mData;
	}

	/**
	 * Only the page index resets; each item keeps its own picture index.
	 */
	public void setmList(ArrayList<PlayPageItem> list) {
		mData = list;
		curPageIndex = 0;
	}

	public int getCurPageIndex() {
		return curPageIndex;
	}

	public void setCurPageIndex(int index) {
		curPageIndex = index;
	}

	public PlayPageItem getCurPlayPageItem() {
		if (curPageIndex >= 0 && curPageIndex < mData.size()) {
			return mData.get(curPageIndex);
		}
		return null;
	}

	public PlayPageItemData getCurPlayPageItemData() {
		PlayPageItem item = getCurPlayPageItem();
		if (item != null && item.mList.size() > 0) {
			// The modulo keeps an index valid after the list shrinks: curIndex 5 with 3 pictures
			// gives picture 2.
			return item.mList.get(item.curIndex % item.mList.size());
		}
		return null;
	}

	/** 当前图片页换到下一张 */
	public void toNextImageIndex() {
		PlayPageItem item = getCurPlayPageItem();
		if (item != null && item.mList.size() > 0) {
			// Wraps to the start, so with 3 pictures index 2 moves to 0.
			item.curIndex = (item.curIndex + 1) % item.mList.size();
		}
	}

	/** 执行当前页的动作 */
	public void OnClick(Activity activity) {
		PlayPageItemData data = getCurPlayPageItemData();
		if (data != null) {
			Action.actionOnClick(data.actionList, activity);
		}
	}

	@Override
	protected String getParams(Object req) {
		UpPageListData d = (UpPageListData) req;
		return d == null ? "" : "rtp=" + d.rtp + "&rid=" + d.rid + "&plu=" + d.plu;
	}

	@Override
	protected void clearData() {
		// Runs on the UI thread before a new reply is parsed, so the page index starts again at
		// the first new page.
		super.clearData();
		curPageIndex = 0;
	}
}
