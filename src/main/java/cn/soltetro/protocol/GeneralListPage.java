package cn.soltetro.protocol;

import android.os.Handler;

import org.json.JSONArray;

import java.util.ArrayList;

import cn.soltetro.pad.lib.BaseFragmentActivity;

/** 通用列表：分类、电台、节目、DJ、点播、专辑、章节混排。成功 250/252，失败 251 */
public class GeneralListPage extends BaseProtocolPage {

	public ArrayList<GeneralBaseData> mData = new ArrayList<GeneralBaseData>();
	private String mId;

	public GeneralListPage(String url, String id, Handler handler, BaseFragmentActivity activity, boolean readCache) {
		super(url, handler, activity, 250);
		mId = id;
		if (readCache) {
			loadCache(id);
		}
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
			mData.add(fill(newItem(result.getJSONObject(i)), result.getJSONObject(i)));
		}
	}

	@Override
	protected void clearData() {
		mData.clear();
	}
}
