package cn.soltetro.pad.alarm;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;

import cn.soltetro.protocol.ProgramDetailsPageData;

/** TODO-SKELETON 节目预约 */
public class AddedTimer {

	public static int Add(Activity activity, Button button, ProgramDetailsPageData data) {
		return -1;
	}

	public static int checkAlarm(Context context, String radioId, String startTime) {
		return -1;
	}
}
