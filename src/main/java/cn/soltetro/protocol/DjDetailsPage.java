package cn.soltetro.protocol;

import android.os.Handler;

import org.json.JSONArray;

import java.util.ArrayList;

import cn.soltetro.pad.lib.BaseFragmentActivity;
import cn.soltetro.utils.ConfigUrlData;

/** DJ详情。成功 240/242，失败 241 */
public class DjDetailsPage extends BaseProtocolPage {

	public ArrayList<DjDetailsPageData> mData = new ArrayList<DjDetailsPageData>();
	private String mId;

	public DjDetailsPage(String url, String id, Handler handler, BaseFragmentActivity activity) {
		super(url == null || url.length() == 0 ? ConfigUrlData.getInstance().getUrl("dj") : url, handler, activity, 240);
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
			mData.add(fill(new DjDetailsPageData(), result.getJSONObject(i)));
		}
	}

	@Override
	protected void clearData() {
		mData.clear();
	}
}
