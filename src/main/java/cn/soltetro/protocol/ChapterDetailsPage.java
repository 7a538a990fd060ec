package cn.soltetro.protocol;

import android.os.Handler;

import org.json.JSONArray;

import java.util.ArrayList;

import cn.soltetro.pad.lib.BaseFragmentActivity;
import cn.soltetro.utils.ConfigUrlData;

/** 章节详情(含所属专辑)。成功 370/372，失败 371 */
public class ChapterDetailsPage extends BaseProtocolPage {

	public ArrayList<ChapterDetailsPageData> mData = new ArrayList<ChapterDetailsPageData>();
	private String mId;

	public ChapterDetailsPage(String url, String id, Handler handler, BaseFragmentActivity activity) {
		super(url == null || url.length() == 0 ? ConfigUrlData.getInstance().getUrl("chapter") : url, handler, activity, 370);
		mId = id;
		loadCache(id);
	}

	public void refresh(String id) {
		if (id != null) {
			mId = id;
		}
		doRefresh(mId);
	}

	@Override
	protected String getParams(Object req) {
		return "id=" + req;
	}

	@Override
	protected void parse(JSONArray result, Object req) throws Exception {
		for (int i = 0; i < result.length(); i++) {
			mData.add(fill(new ChapterDetailsPageData(), result.getJSONObject(i)));
		}
	}

	@Override
	protected void clearData() {
		mData.clear();
	}
}
