/*
 * Books a programme's next daily start time with AlarmManager and keeps the booked programmes,
 * each with its radio, in alarm.dat under the app files directory. Add toggles a booking.
 * checkAlarm looks it up in the saved list; if it is missing, Add appends it and sets an
 * RTC_WAKEUP alarm, otherwise it calls remove, which rewrites the list and cancels the alarm. Both
 * paths build the PendingIntent with getIntent from the same radio id and start time, so cancel
 * reaches the alarm that set created. A booking is identified by radio id plus start_time, and
 * AlarmPlayReceiver reads these two extras back.
 */
package cn.soltetro.pad.alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import cn.soltetro.pad.R;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.ProgramDetailsPageData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.ObjectUtils;

/**
 * 节目预约：在节目下次播出时 (start_time "HH:mm"，每天) 由 AlarmManager 叫醒 AlarmPlayReceiver 播放电台。
 * 预约的节目 (带电台) 存在 alarm.dat 中，TimerPlaySetActivity 列出它们。
 */
public class AddedTimer {

	/**
	 * Extra keys shared with AlarmPlayReceiver, which reads them to find and remove the matching
	 * booking.
	 */
	static final String EXTRA_RADIO_ID = "radioId";
	static final String EXTRA_START_TIME = "startTime";

	/** 预约节目；已预约时取消。返回 1 已预约，0 已取消 */
	public static int Add(Activity activity, Button button, ProgramDetailsPageData data) {
		ProgramData p = data.program.getNextProgramPlayTimeData();
		// Any result other than 2 takes the booking branch. That covers 1 (not booked) and -1
		// (empty id or time).
		boolean set = checkAlarm(activity, data.radio.id, p.start_time) != 2;
		if (set) {
			// The radio is attached so the saved entry carries what to play, and find can compare
			// on p.radio.id.
			p.radio = data.radio;
			ArrayList<ProgramData> list = getAlarms(activity);
			list.add(p);
			// The whole list is rewritten to the file. getAlarms reads the file again on every
			// call, so nothing is kept in memory between calls.
			ObjectUtils.saveObjectData(list, getFile(activity));
			AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
			// The alarm fires once, at the next occurrence of start_time.
			am.set(AlarmManager.RTC_WAKEUP, getNextTime(p.start_time), getIntent(activity, data.radio.id, p.start_time));
			CommUtils.showToast(activity, "已预约，" + p.start_time + " 开始播放" + data.radio.name);
		} else {
			remove(activity, data.radio.id, p.start_time);
			CommUtils.showToast(activity, "已取消预约");
		}
		// The icon shows the new state: clock just after booking, clock_false after cancelling.
		button.setCompoundDrawablesWithIntrinsicBounds(null, null,
				activity.getResources().getDrawable(set ? R.drawable.clock : R.drawable.clock_false), null);
		return set ? 1 : 0;
	}

	/** 是否已预约：2 已预约，1 未预约，-1 参数不全 */
	public static int checkAlarm(Context context, String radioId, String startTime) {
		if (radioId == null || radioId.length() == 0 || startTime == null || startTime.length() == 0) {
			return -1;
		}
		// A linear scan of the saved list, matching both radio id and start time exactly.
		return find(getAlarms(context), radioId, startTime) != null ? 2 : 1;
	}

	/** 预约的节目，p.radio 为要播放的电台 */
	@SuppressWarnings("unchecked")
	public static ArrayList<ProgramData> getAlarms(Context context) {
		// A null read becomes an empty list, so callers can add to it and iterate without
		// checking.
		ArrayList<ProgramData> list = (ArrayList<ProgramData>) ObjectUtils.readObjectData(getFile(context));
		return list != null ? list : new ArrayList<ProgramData>();
	}

	/** 取消预约，返回取消的节目 (没有时 null) */
	public static ProgramData remove(Context context, String radioId, String startTime) {
		ArrayList<ProgramData> list = getAlarms(context);
		// p is null when nothing matches. The list is still saved and the alarm still cancelled,
		// and null is returned.
		ProgramData p = find(list, radioId, startTime);
		list.remove(p);
		ObjectUtils.saveObjectData(list, getFile(context));
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// AlarmManager cancels by PendingIntent match, so rebuilding it with the same request code
		// and target finds the alarm set in Add.
		am.cancel(getIntent(context, radioId, startTime));
		return p;
	}

	private static ProgramData find(ArrayList<ProgramData> list, String radioId, String startTime) {
		for (ProgramData p : list) {
			// Every stored entry needs a non-null radio, which Add always sets before saving.
			if (p.radio.id.equals(radioId) && p.start_time.equals(startTime)) {
				return p;
			}
		}
		return null;
	}

	private static String getFile(Context context) {
		return new File(context.getFilesDir(), "alarm.dat").getPath();
	}

	private static PendingIntent getIntent(Context context, String radioId, String startTime) {
		Intent intent = new Intent(context, AlarmPlayReceiver.class);
		intent.putExtra(EXTRA_RADIO_ID, radioId);
		intent.putExtra(EXTRA_START_TIME, startTime);
		// The request code is the hash of "id time", which gives each booking its own
		// PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras when one already exists.
		return PendingIntent.getBroadcast(context, (radioId + " " + startTime).hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/** 下次到 "HH:mm" 的时间 */
	private static long getNextTime(String startTime) {
		// Example: at 21:00, "20:30" gives today 20:30:00.000, which has passed, so one day is
		// added, giving tomorrow 20:30. "22:15" stays today.
		String[] hm = startTime.split(":");
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, CommUtils.convert2int(hm[0]));
		c.set(Calendar.MINUTE, CommUtils.convert2int(hm[1]));
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Because the test is <=, a time equal to now also moves to the next day.
		if (c.getTimeInMillis() <= System.currentTimeMillis()) {
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return c.getTimeInMillis();
	}
}
