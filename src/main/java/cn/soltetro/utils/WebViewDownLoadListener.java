/*
 * Hands a WebView download URL to whichever activity handles ACTION_VIEW, so the page does not
 * download the file itself.
 */
package cn.soltetro.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/** 网页中的下载交给系统 (浏览器) 处理 */
public class WebViewDownLoadListener implements DownloadListener {
	private final Context context;

	public WebViewDownLoadListener(Context context) {
		this.context = context;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK lets startActivity work when context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			// Failures such as no app for the URL are logged and otherwise ignored.
			LogUtils.PST(e);
		}
	}
}
