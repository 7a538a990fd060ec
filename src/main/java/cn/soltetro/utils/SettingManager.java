/*
 * Holds the user's settings as a process-wide singleton. There is no cached state: every getter
 * reads the default preferences through PrefUtils, and every setter commits at once, using the
 * application context. Numeric settings are stored as long and narrowed to int on read. Each
 * getter and setter pair shares a key string, so renaming a key in only one of them splits the
 * setting in two.
 */
package cn.soltetro.utils;

import android.content.Context;

import cn.soltetro.pad.lib.SolteTroApplication;

/** 设置项，存于配置中 */
public class SettingManager {

	private static SettingManager instance;

	/**
	 * Lazily created. Synchronization ensures only one instance exists across threads.
	 */
	public static synchronized SettingManager getInstance() {
		if (instance == null) {
			instance = new SettingManager();
		}
		return instance;
	}

	private Context context() {
		// Looked up on every call instead of stored, so the singleton holds no Context of its own.
		return SolteTroApplication.getContext();
	}

	/** 只显示可用电台 */
	public boolean isAvailableChannel() {
		// Default is false, so all channels are shown until this is set.
		return PrefUtils.getPrefBoolean(context(), "availableChannel", false);
	}

	public void setAvailableChannel(boolean b) {
		PrefUtils.setPrefBoolean(context(), "availableChannel", b);
	}

	/** 流量上限 (MB) */
	public int getAvailable_TRAFFIC_MAX_NUMBER() {
		// Default 30. Stored as long and cast back, so a value set through the int setter reads
		// back unchanged.
		return (int) PrefUtils.getPrefLong(context(), "trafficMax", 30);
	}

	public void setAvailable_TRAFFIC_MAX_NUMBER(int mb) {
		PrefUtils.setPrefLong(context(), "trafficMax", mb);
	}

	/** 达到上限的百分之几时提醒 */
	public int getPercentage() {
		// Default 90, a percentage of the traffic maximum.
		return (int) PrefUtils.getPrefLong(context(), "trafficPercentage", 90);
	}

	public void setPercentage(int p) {
		PrefUtils.setPrefLong(context(), "trafficPercentage", p);
	}

	/** 流量统计开关 */
	public boolean isTrafficControl() {
		// Default true.
		return PrefUtils.getPrefBoolean(context(), "trafficControl", true);
	}

	public void setTrafficControl(boolean b) {
		PrefUtils.setPrefBoolean(context(), "trafficControl", b);
	}

	/** 超出流量提醒开关 */
	public boolean isCheckOverflow() {
		// Default false.
		return PrefUtils.getPrefBoolean(context(), "checkOverflow", false);
	}

	public void setCheckOverflow(boolean b) {
		PrefUtils.setPrefBoolean(context(), "checkOverflow", b);
	}

	/** 切换到移动网络时提醒 */
	public boolean isNetRemind() {
		// Default true.
		return PrefUtils.getPrefBoolean(context(), "netRemind", true);
	}

	public void setNetRemind(boolean b) {
		PrefUtils.setPrefBoolean(context(), "netRemind", b);
	}

	/** 启动时自动检查更新 */
	public boolean isAutoUpdate() {
		// Default true.
		return PrefUtils.getPrefBoolean(context(), "autoUpdate", true);
	}

	public void setAutoUpdate(boolean b) {
		PrefUtils.setPrefBoolean(context(), "autoUpdate", b);
	}

	/** 播放缓冲时间 (秒) */
	public int getPlayBuffer() {
		// Default 4 seconds.
		return (int) PrefUtils.getPrefLong(context(), "playBuffer", 4);
	}

	public void setPlayBuffer(int seconds) {
		PrefUtils.setPrefLong(context(), "playBuffer", seconds);
	}
}
