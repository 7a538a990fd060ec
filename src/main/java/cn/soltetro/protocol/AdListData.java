/*
 * Ad table from the server. getAdData returns the first ad whose pos_id matches, or null. After
 * closeAdData, every lookup on this object returns null.
 */
package cn.soltetro.protocol;

import java.io.Serializable;
import java.util.ArrayList;

import cn.soltetro.pad.lib.SolteTroApplication;

/** 服务器下发的广告表 */
public class AdListData implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<AdData> mList = new ArrayList<AdData>();
	/**
	 * Not transient, so the closed state is part of the serialized form.
	 */
	private boolean closed = false;

	/** 某位置的广告；用户关闭后不再显示 */
	public AdData getAdData(String pos_id) {
		if (closed) {
			return null;
		}
		for (AdData ad : mList) {
			if (ad.pos_id.equals(pos_id)) {
				return ad;
			}
		}
		return null;
	}

	public void clickAdData(AdData ad) {
		Action.actionOnClick(ad.actionList, SolteTroApplication.mContext);
	}

	public void closeAdData() {
		closed = true;
	}
}
