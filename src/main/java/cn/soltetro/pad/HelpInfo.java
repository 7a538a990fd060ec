/*
 * Shows the help screen. onCreate builds a WebView in code with JavaScript on, a transparent
 * background and no scroll bars, then loads the bundled help.html asset. It adds the WebView to
 * the layout's RelativeLayout and sets the title fragment's text.
 */
package cn.soltetro.pad;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import cn.soltetro.pad.lib.BaseSecondFragmentActivity;
import cn.soltetro.pad.lib.SecondActivityTitleFragment;

public class HelpInfo extends BaseSecondFragmentActivity {
	private SecondActivityTitleFragment fragment;
	WebView HelpWebView = null;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_info);

		HelpWebView = new WebView(this);
		HelpWebView.getSettings().setJavaScriptEnabled(true);
		HelpWebView.setHorizontalScrollBarEnabled(false);	
		// 指定透明背景
		HelpWebView.setBackgroundColor(0); 
		HelpWebView.setVerticalScrollBarEnabled(false);
        HelpWebView.requestFocusFromTouch();
		HelpWebView.loadUrl("file:///android_asset/help.html");

		RelativeLayout adlayout = (RelativeLayout) findViewById(R.id.RelativeLayoutAdView);
		adlayout.addView(HelpWebView);
		
		// The activity is passed as the listener, so the base class must implement
		// View.OnTouchListener.
		HelpWebView.setOnTouchListener(this);
		
		// The layout must contain a SecondActivityTitleFragment with id title, or setTitleText
		// below runs on null.
		fragment = (SecondActivityTitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
		fragment.setTitleText("帮助");	
	}	
}
