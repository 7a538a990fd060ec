/*
 * Binds each RadioItemBean of the inherited datas vector to a collection_list_item row showing the
 * channel name and a source icon. The row's ViewHolder is kept in its tag for reuse. The name
 * follows the locale with an English-name fallback. The icon depends on whether
 * CommUtils.isFromSrvRadio accepts the ChannelID.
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

import java.util.Vector;

public class CloudCollectionAdapter extends BaseUIAdapter {
	private Context mContext;

	public CloudCollectionAdapter(Context context) {
		super(context);
		mContext = context;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		Vector<RadioItemBean> data = datas;
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.collection_list_item, null);
			holder = new ViewHolder();
			holder.radio_name_text = (TextView) convertView
					.findViewById(R.id.radio_name);
			holder.flag = (ImageView) convertView
					.findViewById(R.id.collection_channel_icon);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (CommUtils.isChinese(mContext)) {
			holder.radio_name_text
					.setText(data.elementAt(position).ChannelName);
		} else {
			// A non-Chinese locale shows ChannelEnName only when it is non-empty, otherwise
			// ChannelName.
			if (data.elementAt(position).ChannelEnName.length() > 0) {
				holder.radio_name_text
						.setText(data.elementAt(position).ChannelEnName);
			} else {
				holder.radio_name_text
						.setText(data.elementAt(position).ChannelName);
			}
		}
		// A false result selects collection_channel_logo1 and a true one collection_channel_logo2;
		// both branches set an image, so a recycled row's icon is always overwritten.
		if (!CommUtils.isFromSrvRadio(data.elementAt(position).ChannelID))// 非服务器电台
		{
			CommUtils.setCacheImageResource(mContext, holder.flag,
					R.drawable.collection_channel_logo1);
		} else {
			// 从服务器获取到的电台
			CommUtils.setCacheImageResource(mContext, holder.flag,
					R.drawable.collection_channel_logo2);
		}

		return convertView;
	}

	public class ViewHolder {
		TextView radio_name_text;
		ImageView flag;
	}

}
