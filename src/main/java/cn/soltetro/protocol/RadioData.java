/*
 * Radio list item with an enable flag, an intro, its program list and its play addresses, all
 * filled by reflection. Clicking opens the radio details screen by url and id.
 */
package cn.soltetro.protocol;

import android.content.Context;

import java.util.ArrayList;

import cn.soltetro.utils.ActivityUtils;

/** 电台 */
public class RadioData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;

	public boolean enable = true;
	public String intro = "";
	public ArrayList<ProgramData> programList = new ArrayList<ProgramData>();
	public ArrayList<PlayUrlData> playUrlList = new ArrayList<PlayUrlData>();

	@Override
	public void onClick(Context context) {
		ActivityUtils.startRadioDetailsActivity(context, this);
	}
}
