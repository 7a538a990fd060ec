/*
 * Requests the ad table from the configured "ad" url with no parameters and no wait dialog. It
 * passes 350 as its code, which the class comment names as success.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.ConfigUrlData;

/** 广告表。成功 350，失败 351 */
public class AdListProtocol extends ListPage<AdListData> {

	public AdListProtocol(Handler handler) {
		super(ConfigUrlData.getInstance().getUrl("ad"), "", handler, null, 350, AdListData.class, true);
		setShowWaitDialogState(false);
	}

	public void refresh() {
		refresh("");
	}

	@Override
	protected String getParams(Object req) {
		// With no parameters, every refresh requests the same url.
		return "";
	}
}
