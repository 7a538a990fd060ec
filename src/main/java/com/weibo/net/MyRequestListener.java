/*
 * Handles the result of a background Weibo request by logging only: the response on success, and
 * the stack trace on an I/O or Weibo error.
 */
package com.weibo.net;

import cn.soltetro.utils.LogUtils;

import java.io.IOException;

/** 后台发微博的结果，只记日志 */
public class MyRequestListener implements AsyncWeiboRunner.RequestListener {

	public void onComplete(String response) {
		LogUtils.DebugLog("weibo sent: " + response);
	}

	public void onIOException(IOException e) {
		LogUtils.PST(e);
	}

	public void onError(WeiboException e) {
		LogUtils.PST(e);
	}
}
