/*
 * Counts received bytes per local day, split between Wi-Fi and other networks. The counts live in
 * a static map loaded lazily from flow.dat in the app's files directory and rewritten after each
 * change. Static methods that touch the map synchronize on the class, while instance methods sum
 * day ranges from it. checkFlow compares this month's mobile total in MB with the settings, then
 * warns or pauses playback on the UI thread.
 */
package cn.soltetro.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;

import cn.soltetro.pad.lib.BaseFragmentActivity;
import cn.soltetro.pad.lib.SolteTroApplication;

/** 流量统计：按天记下移动网络和 Wi-Fi 的字节数，存于文件 */
public class FlowManager {

	/** 一段时间的流量 (字节) */
	public static class Flow implements Serializable {
		private static final long serialVersionUID = 1L;
		public long flowGprs = 0;
		public long flowWifi = 0;
	}

	/** 当天的索引 (自 1970 年起的天数) */
	public static int curIndex = getCurDayIndex();

	private static HashMap<Integer, Flow> days;

	public static int getCurDayIndex() {
		return getDayIndex(Calendar.getInstance());
	}

	private static int getDayIndex(Calendar c) {
		// Adds the zone and DST offsets to UTC milliseconds so the day boundary falls at local
		// midnight; for example, in a UTC+8 zone, 20:00 UTC already counts as the next day.
		return (int) ((c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / 86400000L);
	}

	private static String getFile() {
		return new File(SolteTroApplication.getContext().getFilesDir(), "flow.dat").getPath();
	}

	@SuppressWarnings("unchecked")
	private static synchronized HashMap<Integer, Flow> getDays() {
		if (days == null) {
			Object o = ObjectUtils.readObjectData(getFile());
			// Anything other than a HashMap read from the file starts an empty map.
			days = o instanceof HashMap ? (HashMap<Integer, Flow>) o : new HashMap<Integer, Flow>();
		}
		return days;
	}

	private static boolean isWifi() {
		Context context = SolteTroApplication.getContext();
		ConnectivityManager cm = context == null ? null
				: (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** 记下收到的字节 */
	public static synchronized void addFlow(long bytes) {
		// Bytes are ignored unless traffic control is on.
		if (!SettingManager.getInstance().isTrafficControl()) {
			return;
		}
		// Any network that is not Wi-Fi, or no network info at all, counts as mobile.
		boolean wifi = isWifi();
		int index = getCurDayIndex();
		Flow f = getDays().get(index);
		if (f == null) {
			f = new Flow();
			getDays().put(index, f);
		}
		if (wifi) {
			f.flowWifi += bytes;
		} else {
			f.flowGprs += bytes;
		}
		// Rewrites the file on every call.
		saveDefaultData();
	}

	/**
	 * 开启超出流量提醒时，移动网络流量超过提醒比例先提醒一次，超过上限则暂停播放并提示。
	 */
	public static void checkFlow() {
		SettingManager sm = SettingManager.getInstance();
		if (!sm.isCheckOverflow() || isWifi() || !(SolteTroApplication.mContext instanceof BaseFragmentActivity)) {
			return;
		}
		final BaseFragmentActivity act = (BaseFragmentActivity) SolteTroApplication.mContext;
		// Converts bytes to MB by dividing by 1024 twice.
		double used = (double) new FlowManager().getTotalFlow().flowGprs / 1024 / 1024;
		final PlayManager pm = PlayManager.getInstance();
		// For example, with a 100 MB limit and 80 percent, 80 MB shows the warning, but only while
		// PlayManager reports it has not been shown, and 100 MB pauses playback.
		if (used >= sm.getAvailable_TRAFFIC_MAX_NUMBER()) {
			act.runOnUiThread(new Runnable() {
				public void run() {
					pm.pause();
					act.StopPlayDialog();
				}
			});
		} else if (used >= (double) sm.getAvailable_TRAFFIC_MAX_NUMBER() * sm.getPercentage() / 100
				&& !pm.isHasShownWarnningDialog()) {
			act.runOnUiThread(new Runnable() {
				public void run() {
					act.FlowWarningDialog();
				}
			});
		}
	}

	public static synchronized void EmptyFlow() {
		getDays().clear();
		saveDefaultData();
	}

	public static synchronized void saveDefaultData() {
		// Saves a copy of the map.
		ObjectUtils.saveObjectData(new HashMap<Integer, Flow>(getDays()), getFile());
	}

	private Flow sum(int from, int to) {
		Flow r = new Flow();
		synchronized (FlowManager.class) {
			// Holds the class lock so the map cannot change during the sum.
			for (Integer i : getDays().keySet()) {
				if (i >= from && i <= to) {
					r.flowGprs += getDays().get(i).flowGprs;
					r.flowWifi += getDays().get(i).flowWifi;
				}
			}
		}
		return r;
	}

	private static int monthStart(int monthsBack) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -monthsBack);
		// Keeps the current time of day, which the division in getDayIndex drops.
		c.set(Calendar.DAY_OF_MONTH, 1);
		return getDayIndex(c);
	}

	/** 本月已用 */
	public Flow getTotalFlow() {
		// Open-ended, so it also counts days after curIndex, unlike getCurMonthFlow.
		return sum(monthStart(0), Integer.MAX_VALUE);
	}

	public Flow getTodayFlow() {
		return sum(curIndex, curIndex);
	}

	public Flow getYesterdayFlow() {
		return sum(curIndex - 1, curIndex - 1);
	}

	public Flow getCurMonthFlow() {
		return sum(monthStart(0), curIndex);
	}

	public Flow getPreMonthFlow() {
		// Runs from the previous month's first day through the day before this month's first day.
		return sum(monthStart(1), monthStart(0) - 1);
	}
}
