/*
 * Resolves the server address anew on each call and derives host and port from it; the lazily
 * created singleton holds no other state.
 */
package cn.soltetro.utils;

import android.net.Uri;

import cn.soltetro.pad.lib.SolteTroApplication;

/**
 * 应用服务器地址。取系统属性 soltetro.server，没有时取清单中的 meta-data APP_SERVER，
 * 默认指向本机。
 */
public class AppServerUtils {

	private static AppServerUtils instance;

	public static synchronized AppServerUtils getInstance() {
		if (instance == null) {
			instance = new AppServerUtils();
		}
		return instance;
	}

	/** 形如 http://host:port/ */
	public String getServerUrl() {
		String url = System.getProperty("soltetro.server");
		if (url == null || url.length() == 0) {
			url = CommUtils.getString(SolteTroApplication.getContext(), "APP_SERVER");
		}
		if (url == null || url.length() == 0) {
			url = "http://localhost:8090/";
		}
		return url.endsWith("/") ? url : url + "/";
	}

	public String getServerIpFromServer() {
		return Uri.parse(getServerUrl()).getHost();
	}

	public int getServerPort() {
		int port = Uri.parse(getServerUrl()).getPort();
		// Uri.getPort returns -1 when the url names no port, which maps to 80.
		return port > 0 ? port : 80;
	}
}
