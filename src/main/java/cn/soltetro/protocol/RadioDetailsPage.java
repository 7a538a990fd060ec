/*
 * Fetches a radio by id into mData, reading the cache first. After parsing, each program is linked
 * back to its radio, and getCurProgram finds the one airing now.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import org.json.JSONArray;

import java.util.ArrayList;

import cn.soltetro.pad.lib.BaseFragmentActivity;
import cn.soltetro.utils.ConfigUrlData;

/** 电台详情及当天节目单。成功 270，失败 271 */
public class RadioDetailsPage extends ListPage<RadioData> {

	public RadioDetailsPage(String url, String id, Handler handler, BaseFragmentActivity activity) {
		super(url == null ? ConfigUrlData.getInstance().getUrl("radio") : url, id, handler, activity, 270,
				RadioData.class, true);
	}

	public ArrayList<ProgramData> getProgramList() {
		if (mData.size() > 0) {
			return mData.get(0).programList;
		}
		// With no radio loaded a new empty list is returned, so additions to it are not kept.
		return new ArrayList<ProgramData>();
	}

	/** 正在播出的节目，没有时返回 null */
	public ProgramData getCurProgram() {
		for (ProgramData p : getProgramList()) {
			if (p.isCurProgram()) {
				return p;
			}
		}
		return null;
	}

	@Override
	protected void parse(JSONArray result, Object req) throws Exception {
		super.parse(result, req);
		for (RadioData radio : mData) {
			for (ProgramData p : radio.programList) {
				// A radio object already given in the program's JSON is kept.
				if (p.radio == null) {
					p.radio = radio;
				}
			}
		}
	}
}
