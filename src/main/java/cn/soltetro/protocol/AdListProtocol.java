package cn.soltetro.protocol;

import android.os.Handler;

import org.json.JSONArray;

import java.util.ArrayList;

import cn.soltetro.utils.ConfigUrlData;

/** 广告表。成功 350/352，失败 351 */
public class AdListProtocol extends BaseProtocolPage {

	public ArrayList<AdListData> mData = new ArrayList<AdListData>();

	public AdListProtocol(Handler handler) {
		super(ConfigUrlData.getInstance().getUrl("ad"), handler, null, 350);
		setShowWaitDialogState(false);
		loadCache("");
	}

	public void refresh() {
		doRefresh("");
	}

	@Override
	protected String getParams(Object req) {
		return "";
	}

	@Override
	protected void parse(JSONArray result, Object req) throws Exception {
		for (int i = 0; i < result.length(); i++) {
			mData.add(fill(new AdListData(), result.getJSONObject(i)));
		}
	}

	@Override
	protected void clearData() {
		mData.clear();
	}
}
