/*
 * Serializable link action used by ads. onClick opens url in SolteTro_Forum with the url and title
 * as extras, and onLoad hands url to the application's hidden web view. Both do nothing when url
 * is empty. actionOnClick runs onClick on each action of a list, in order.
 */
package cn.soltetro.protocol;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;

import cn.soltetro.pad.SolteTro_Forum;
import cn.soltetro.pad.lib.SolteTroApplication;
import cn.soltetro.utils.ActivityUtils;

/** 广告或播放页的动作：点击时打开 url 的网页，展示时在后台加载 url */
public class Action implements Serializable {
	private static final long serialVersionUID = 1L;

	public String url = "";
	public String title = "";

	public static void actionOnClick(ArrayList<Action> list, Context context) {
		// A null list is ignored.
		if (list == null) {
			return;
		}
		for (Action a : list) {
			a.onClick(context);
		}
	}

	public void onClick(Context context) {
		if (url.length() == 0) {
			return;
		}
		Intent intent = new Intent(context, SolteTro_Forum.class);
		intent.putExtra(SolteTroApplication.GET_ACTION_PAGE, url);
		intent.putExtra("cn.soltetro.pad.action_title", title);
		ActivityUtils.startActivity(context, intent);
	}

	public void onLoad(Context context) {
		if (url.length() > 0) {
			SolteTroApplication.startHideWebView(url, context);
		}
	}
}
