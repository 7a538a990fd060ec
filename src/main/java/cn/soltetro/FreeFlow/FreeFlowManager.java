/*
 * Lazily created singleton whose isOrder answers false on every call and whose setContext ignores
 * its argument, so any caller checking the subscription takes the unsubscribed path.
 */
package cn.soltetro.FreeFlow;

import android.content.Context;

/**
 * 联通免流量。订购状态只能由运营商的鉴权服务给出；这里没有该服务，所以始终是未订购。
 */
public class FreeFlowManager {

	/** 鉴权结果，key 为空表示鉴权失败 */
	public static class FreeFlowBean {
		public String key = "";
	}

	private static FreeFlowManager instance;

	public static synchronized FreeFlowManager getInstance() {
		if (instance == null) {
			instance = new FreeFlowManager();
		}
		return instance;
	}

	public FreeFlowBean mFreeFlowBean = new FreeFlowBean();
	public void setContext(Context context) {
	}

	public boolean isOrder() {
		return false;
	}
}
