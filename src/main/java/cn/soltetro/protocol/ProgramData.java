/*
 * Program list item with daily start and end times, its radio, its hosts and its texts. Clicking
 * opens the program details screen.
 */
package cn.soltetro.protocol;

import android.content.Context;

import java.text.ParseException;
import java.util.ArrayList;

import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;

/** 节目，start_time/end_time 为每天的 "HH:mm" */
public class ProgramData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;

	public String start_time = "";
	public String end_time = "";
	public String intro = "";
	public String introduction = "";
	public String comment_count = "0";
	public RadioData radio;
	public ArrayList<DjData> dj = new ArrayList<DjData>();

	/** 当前时间是否在本节目的播出时间内 */
	public boolean isCurProgram() {
		try {
			// Times that don't parse as HH:mm, such as the empty default, count as not playing.
			// With 23:00 to 01:00, the time 00:30 counts as playing.
			return CommUtils.isCurrentTimeBetween(start_time, end_time);
		} catch (ParseException e) {
			return false;
		}
	}

	/** 下次播出的时间；节目每天同一时间播出 */
	public ProgramData getNextProgramPlayTimeData() {
		return this;
	}

	@Override
	public void onClick(Context context) {
		ActivityUtils.startProgramDetailsActivity(context, this);
	}
}
