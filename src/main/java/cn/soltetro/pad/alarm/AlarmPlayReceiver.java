/*
 * Runs when a booked alarm fires. It removes the booking named by the radio id and start time
 * extras, then plays that booking's radio as a one-item list from index 0.
 */
package cn.soltetro.pad.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.utils.PlayManager;

/** 预约的节目开始了：取消这条预约并播放它的电台 */
public class AlarmPlayReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String radioId = intent.getStringExtra(AddedTimer.EXTRA_RADIO_ID);
		String startTime = intent.getStringExtra(AddedTimer.EXTRA_START_TIME);
		ProgramData p = AddedTimer.remove(context, radioId, startTime);
		// Playback happens only when a saved booking matched. If the booking was cancelled before
		// the alarm went off, nothing plays.
		if (p != null) {
			PlayManager.getInstance().play(RadioListData.createListData(p.radio), 0, context);
		}
	}
}
