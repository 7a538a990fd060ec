/*
 * Lists a channel's ProgramData schedule, with one channel_program_list_item row per program
 * showing start and end times, name and hosts. Each getView call looks up its child views afresh
 * and fills them from the program at that position. It marks the row whose time span contains the
 * current time with a playing indicator. It also stores the ProgramData in the row's tag.
 */
package cn.soltetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.pad.R;
import cn.soltetro.protocol.DjData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;

import java.text.ParseException;
import java.util.List;

public class ChannelInformationAdapter extends BaseAdapter {

	private Context mContext;
    private List<ProgramData> mProgram;
    public ChannelInformationAdapter(Context context, List<ProgramData> program) {
        this.mContext = context;
        this.mProgram = program;
        // Logs only whether the list passed in is null; getCount and getView read mProgram
        // directly.
        LogUtils.DebugLog("this.program=" + (mProgram == null));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // 加载布局
            convertView = View.inflate(mContext, R.layout.channel_program_list_item, null);
        }
        RelativeLayout rl_playing_indicator = (RelativeLayout) convertView.findViewById(R.id.rl_playing_indicator);
        TextView start_time = (TextView) convertView.findViewById(R.id.tv_start_time);
        TextView end_time = (TextView) convertView.findViewById(R.id.tv_end_time);
        TextView program_name = (TextView) convertView.findViewById(R.id.tv_program_name);
        TextView djs = (TextView) convertView.findViewById(R.id.tv_djs);
        
        ProgramData progr = mProgram.get(position);
        start_time.setText(progr.start_time);
        end_time.setText(progr.end_time);
        // Reset before the check, since a recycled row may still show the indicator of the program
        // it held before.
        rl_playing_indicator.setVisibility(View.INVISIBLE);
        try {
            if(CommUtils.isCurrentTimeBetween(progr.start_time, progr.end_time)){// 在正在播放的节目上显示指示器
                rl_playing_indicator.setVisibility(View.VISIBLE);
            }
        } catch (ParseException e) {
            LogUtils.PST(e);
        }
        program_name.setText(progr.name);
        List<DjData> dj = progr.dj;
        StringBuilder dj_names=new StringBuilder();
        // The label 主持人： is added only when at least one DJ exists, so hosts A and B give "主持人：A B
        // ". An empty list yields an empty string, which also clears the text a recycled row held.
        if(dj.size()!=0){
        	dj_names.append("主持人：");
        }
        for (int i = 0; i < dj.size(); i++) {
        	dj_names.append(dj.get(i).name).append(" ");
        }
        djs.setText(dj_names.toString());
        // 保存到Tag内
        convertView.setTag(progr);
        return convertView;
    }

    @Override
    public int getCount() {
        return mProgram.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the ProgramData; the program itself is reachable through
        // the row's tag set in getView.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

}
