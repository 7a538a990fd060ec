/*
 * Protocol page whose reply array becomes a list of one class. parse turns each element into type
 * through newObject and appends it to mData, and clearData empties mData before each refreshed
 * reply is parsed. A String request is kept as mId.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import org.json.JSONArray;

import java.util.ArrayList;

import cn.soltetro.pad.lib.BaseFragmentActivity;

/** 应答为一组同类数据的协议页；默认按编号 (id) 请求 */
public abstract class ListPage<T> extends BaseProtocolPage {

	public ArrayList<T> mData = new ArrayList<T>();
	protected String mId;
	private final Class<T> type;

	protected ListPage(String url, Object req, Handler handler, BaseFragmentActivity activity, int okWhat,
			Class<T> type, boolean readCache) {
		super(url, handler, activity, okWhat);
		this.type = type;
		mId = req instanceof String ? (String) req : null;
		if (readCache) {
			loadCache(req);
		}
	}

	/**
	 * A null id reuses the last one, so refresh(null) repeats the previous request, including the
	 * id given at construction.
	 */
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
			mData.add(type.cast(newObject(type, result.getJSONObject(i))));
		}
	}

	@Override
	protected void clearData() {
		mData.clear();
	}
}
