/*
 * Binds each RadioItemBean in the inherited datas vector to an item_recommend row that shows a
 * channel name and an availability icon. getView reuses a recycled row through the ViewHolder kept
 * in its tag. It picks the name by locale, falling back to ChannelName when no English name is
 * set. It picks the icon from the SettingManager isAvailableChannel flag and, when that flag is
 * off, from the channel's ChannelAvailable code.
 */
package cn.soltetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.pad.R;
import cn.soltetro.pad.bean.RadioItemBean;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.SettingManager;

import java.util.Vector;

public class Adapter_Search extends BaseUIAdapter {
	private Context mcontext;

	public Adapter_Search(Context context) {
		super(context);
		mcontext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Reads the datas field inherited from BaseUIAdapter once per call, so position must be a
		// valid index into that vector.
		Vector<RadioItemBean> data = datas;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_recommend, null);
			holder = new ViewHolder();
			holder.radio_name_text = (TextView) convertView.findViewById(R.id.radio_name);
			holder.radio_enable = (ImageView) convertView.findViewById(R.id.radio_enable);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// When isAvailableChannel is true, every row gets the enabled icon whatever its
		// ChannelAvailable value; only the else branch looks at that value.
		if(SettingManager.getInstance().isAvailableChannel()){
			if (CommUtils.isChinese(mcontext)) {
				holder.radio_name_text.setText(data.elementAt(position).ChannelName);
			} else {
				// Outside a Chinese locale the English name is used only if it is non-empty; an
				// empty ChannelEnName falls back to ChannelName.
				if (data.elementAt(position).ChannelEnName.length() > 0) {
					holder.radio_name_text.setText(data.elementAt(position).ChannelEnName);
				} else {
					holder.radio_name_text.setText(data.elementAt(position).ChannelName);
				}
			}
			CommUtils.setCacheImageResource(mcontext, holder.radio_enable,R.drawable.radio_enable); 
		} else {
			if (CommUtils.isChinese(mcontext)) {
				holder.radio_name_text.setText(data.elementAt(position).ChannelName);
			} else {
				if (data.elementAt(position).ChannelEnName.length() > 0) {
					holder.radio_name_text.setText(data.elementAt(position).ChannelEnName);
				} else {
					holder.radio_name_text.setText(data.elementAt(position).ChannelName);
				}
			}
			// ChannelAvailable "1" shows radio_enable and "0" shows radio_disable, while any other
			// string also shows radio_enable.
			if(data.elementAt(position).ChannelAvailable.equals("1") ||data.elementAt(position).ChannelAvailable.equals("0")){
				if(data.elementAt(position).ChannelAvailable.equals("1"))
					CommUtils.setCacheImageResource(mcontext, holder.radio_enable,R.drawable.radio_enable); 
				else if(data.elementAt(position).ChannelAvailable.equals("0"))
					CommUtils.setCacheImageResource(mcontext, holder.radio_enable,R.drawable.radio_disable); 
			}else{
				CommUtils.setCacheImageResource(mcontext, holder.radio_enable,R.drawable.radio_enable); 
			}
		}
		return convertView;
	}
	
	/**
	 * Kept in the row's tag so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
		TextView radio_name_text;
		TextView radio_state_text;
		TextView radio_fm;
		ImageView radio_enable;
	}

}
