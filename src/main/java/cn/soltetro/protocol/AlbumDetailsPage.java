package cn.soltetro.protocol;

import android.os.Handler;

import org.json.JSONArray;

import java.util.ArrayList;

import cn.soltetro.pad.lib.BaseFragmentActivity;

/** 专辑详情的一页章节。成功 200/202，失败 201 */
public class AlbumDetailsPage extends BaseProtocolPage {

	public ArrayList<AlbumDetailsPageData> mData = new ArrayList<AlbumDetailsPageData>();

	public AlbumDetailsPage(String url, UploadAlbumData req, Handler handler, BaseFragmentActivity activity, boolean readCache) {
		super(url, handler, activity, 200);
		if (readCache) {
			loadCache(req);
		}
	}

	public void refresh(UploadAlbumData req) {
		doRefresh(req);
	}

	@Override
	protected String getParams(Object req) {
		UploadAlbumData d = (UploadAlbumData) req;
		return "amd=" + d.amd + "&pno=" + d.pno;
	}

	@Override
	protected void parse(JSONArray result, Object req) throws Exception {
		for (int i = 0; i < result.length(); i++) {
			mData.add(fill(new AlbumDetailsPageData(), result.getJSONObject(i)));
		}
	}

	@Override
	protected void clearData() {
		mData.clear();
	}
}
