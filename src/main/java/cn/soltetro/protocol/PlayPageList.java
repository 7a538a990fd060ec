package cn.soltetro.protocol;

import android.app.Activity;
import android.os.Handler;

import org.json.JSONArray;

import java.util.ArrayList;

import cn.soltetro.pad.lib.BaseFragmentActivity;
import cn.soltetro.utils.ConfigUrlData;

/** 播放界面上的图片页和网页。收到列表后发 340，失败 341 */
public class PlayPageList extends BaseProtocolPage {

	private ArrayList<PlayPageItem> mList = new ArrayList<PlayPageItem>();
	private int curPageIndex = 0;

	public PlayPageList(String url, Handler handler, BaseFragmentActivity activity) {
		super(url == null ? ConfigUrlData.getInstance().getUrl("playpage") : url, handler, activity, 340);
	}

	public void refresh(UpPageListData req) {
		doRefresh(req);
	}

	public ArrayList<PlayPageItem> getList() {
		return mList;
	}

	public void setmList(ArrayList<PlayPageItem> list) {
		mList = list;
		curPageIndex = 0;
	}

	public int getCurPageIndex() {
		return curPageIndex;
	}

	public void setCurPageIndex(int index) {
		curPageIndex = index;
	}

	public PlayPageItem getCurPlayPageItem() {
		if (curPageIndex >= 0 && curPageIndex < mList.size()) {
			return mList.get(curPageIndex);
		}
		return null;
	}

	public PlayPageItemData getCurPlayPageItemData() {
		PlayPageItem item = getCurPlayPageItem();
		if (item != null && item.mList.size() > 0) {
			return item.mList.get(item.curIndex % item.mList.size());
		}
		return null;
	}

	/** 当前图片页换到下一张 */
	public void toNextImageIndex() {
		PlayPageItem item = getCurPlayPageItem();
		if (item != null && item.mList.size() > 0) {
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
	protected void parse(JSONArray result, Object req) throws Exception {
		for (int i = 0; i < result.length(); i++) {
			mList.add(fill(new PlayPageItem(), result.getJSONObject(i)));
		}
	}

	@Override
	protected void clearData() {
		mList.clear();
		curPageIndex = 0;
	}
}
