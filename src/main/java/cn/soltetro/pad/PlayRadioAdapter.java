/*
 * Reuses ChannelInformationAdapter as it is for the play screen's station schedule, passing the
 * context and program list straight through.
 */
package cn.soltetro.pad;

import android.content.Context;

import java.util.ArrayList;

import cn.soltetro.adapter.ChannelInformationAdapter;
import cn.soltetro.protocol.ProgramData;

/** 播放界面的电台节目单; 正在播出的节目有标记 */
public class PlayRadioAdapter extends ChannelInformationAdapter {

	public PlayRadioAdapter(Context context, ArrayList<ProgramData> list) {
		super(context, list);
	}
}
