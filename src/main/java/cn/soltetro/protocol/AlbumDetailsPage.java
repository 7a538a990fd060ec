/*
 * Fetches one page of an album's chapters into AlbumDetailsPageData. The query string is built
 * from the amd and pno fields of UploadAlbumData.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.pad.lib.BaseFragmentActivity;

/** 专辑详情的一页章节。成功 200，失败 201 */
public class AlbumDetailsPage extends ListPage<AlbumDetailsPageData> {

	public AlbumDetailsPage(String url, UploadAlbumData req, Handler handler, BaseFragmentActivity activity, boolean readCache) {
		super(url, req, handler, activity, 200, AlbumDetailsPageData.class, readCache);
	}

	public void refresh(UploadAlbumData req) {
		doRefresh(req);
	}

	@Override
	protected String getParams(Object req) {
		UploadAlbumData d = (UploadAlbumData) req;
		// Example: amd "7" with pno 2 gives "amd=7&pno=2".
		return "amd=" + d.amd + "&pno=" + d.pno;
	}
}
