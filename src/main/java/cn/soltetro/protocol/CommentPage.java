package cn.soltetro.protocol;

import android.os.Handler;

import org.json.JSONArray;

import java.util.ArrayList;

import cn.soltetro.pad.lib.BaseFragmentActivity;
import cn.soltetro.utils.ConfigUrlData;

/** 评论列表，新的在前。成功 230/232，失败 231 */
public class CommentPage extends BaseProtocolPage {

	public ArrayList<CommentData> mData = new ArrayList<CommentData>();

	public CommentPage(String url, UploadCommentData req, Handler handler, BaseFragmentActivity activity) {
		super(url == null ? ConfigUrlData.getInstance().getUrl("comment") : url, handler, activity, 230);
		loadCache(req);
	}

	public void refresh(UploadCommentData req) {
		doRefresh(req);
	}

	@Override
	protected String getParams(Object req) {
		UploadCommentData d = (UploadCommentData) req;
		return d == null ? "" : "rtp=" + d.rtp + "&rid=" + d.rid + "&mcd=" + d.mcd;
	}

	@Override
	protected void parse(JSONArray result, Object req) throws Exception {
		for (int i = 0; i < result.length(); i++) {
			mData.add(fill(new CommentData(), result.getJSONObject(i)));
		}
	}

	@Override
	protected void clearData() {
		mData.clear();
	}
}
