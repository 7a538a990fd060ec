/*
 * Fetches comments for the item in an UploadCommentData request, sending its rtp, rid and mcd as
 * parameters; a null request sends none. Only a null url falls back to the configured "comment"
 * url, and the cache is read at construction.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.pad.lib.BaseFragmentActivity;
import cn.soltetro.utils.ConfigUrlData;

/** 评论列表，新的在前。成功 230，失败 231 */
public class CommentPage extends ListPage<CommentData> {

	public CommentPage(String url, UploadCommentData req, Handler handler, BaseFragmentActivity activity) {
		super(url == null ? ConfigUrlData.getInstance().getUrl("comment") : url, req, handler, activity, 230,
				CommentData.class, true);
	}

	public void refresh(UploadCommentData req) {
		doRefresh(req);
	}

	@Override
	protected String getParams(Object req) {
		UploadCommentData d = (UploadCommentData) req;
		return d == null ? "" : "rtp=" + d.rtp + "&rid=" + d.rid + "&mcd=" + d.mcd;
	}
}
