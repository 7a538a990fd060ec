/*
 * Opens a WebView on the URL in the GET_ACTION_PAGE extra after CommUtils adds its common
 * parameters. The title bar shows the action_title extra, or an empty string when that extra is
 * missing.
 */
package cn.soltetro.pad;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.soltetro.pad.lib.BaseSecondFragmentActivity;
import cn.soltetro.pad.lib.SecondActivityTitleFragment;
import cn.soltetro.pad.lib.SolteTroApplication;
import cn.soltetro.utils.CommUtils;

/** 网页界面 (论坛、广告等)：extra "cn.soltetro.pad.action_page" 为地址，"cn.soltetro.pad.action_title" 为标题 */
public class SolteTro_Forum extends BaseSecondFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		String title = getIntent().getStringExtra("cn.soltetro.pad.action_title");
		((SecondActivityTitleFragment) getSupportFragmentManager().findFragmentById(R.id.title))
				.setTitleText(title == null ? "" : title);
		WebView webView = (WebView) findViewById(R.id.webView);
		// Pages shown here need JavaScript.
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps links loading inside this WebView instead of handing them to
		// an external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(CommUtils.addCommonParameter2Url(getIntent().getStringExtra(SolteTroApplication.GET_ACTION_PAGE)));
	}
}
