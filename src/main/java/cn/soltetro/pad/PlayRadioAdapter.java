package cn.soltetro.pad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import cn.soltetro.protocol.ProgramData;

/** 播放界面的电台节目单; 正在播出的节目有标记 */
public class PlayRadioAdapter extends BaseAdapter {
	private final Context mContext;
	private final ArrayList<ProgramData> mList;

	public PlayRadioAdapter(Context context, ArrayList<ProgramData> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.channel_program_list_item, null);
		}
		ProgramData program = mList.get(position);
		((TextView) convertView.findViewById(R.id.tv_start_time)).setText(program.start_time);
		((TextView) convertView.findViewById(R.id.tv_end_time)).setText(program.end_time);
		((TextView) convertView.findViewById(R.id.tv_program_name)).setText(program.name);
		StringBuilder djs = new StringBuilder();
		for (int i = 0; i < program.dj.size(); i++) {
			djs.append(i == 0 ? "主持人：" : " ").append(program.dj.get(i).name);
		}
		((TextView) convertView.findViewById(R.id.tv_djs)).setText(djs.toString());
		convertView.findViewById(R.id.rl_playing_indicator).setVisibility(
				program.isCurProgram() ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
