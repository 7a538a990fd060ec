package cn.soltetro.protocol;

import android.os.Handler;

import org.json.JSONArray;

import java.util.ArrayList;

import cn.soltetro.pad.lib.BaseFragmentActivity;
import cn.soltetro.utils.ConfigUrlData;

/** 节目详情。成功 260/262，失败 261 */
public class ProgramDetailsPage extends BaseProtocolPage {

	public ArrayList<ProgramDetailsPageData> mData = new ArrayList<ProgramDetailsPageData>();
	private String mId;

	public ProgramDetailsPage(String url, String id, Handler handler, BaseFragmentActivity activity, boolean readCache) {
		super(url == null || url.length() == 0 ? ConfigUrlData.getInstance().getUrl("program") : url, handler, activity, 260);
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
			mData.add(fill(new ProgramDetailsPageData(), result.getJSONObject(i)));
		}
	}

	@Override
	protected void clearData() {
		mData.clear();
	}
}
