package cn.soltetro.pad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** 设置列表：type 0 开关, 3 箭头, 1/2 空行 */
public class SettingListViewAdapter extends BaseAdapter {

	/** 一行设置 */
	static class Row {
		int type, onIcon, offIcon, id;
		String text, status;
	}

	private final Context mContext;
	private final Activity mActivity;
	private final ArrayList<Row> rows = new ArrayList<Row>();

	public SettingListViewAdapter(Context context, Activity activity) {
		mContext = context;
		mActivity = activity;
	}

	public void add(int type, String text, int onIcon, int offIcon) {
		add(type, text, onIcon, offIcon, 0, "");
	}

	public void add(int type, String text, int onIcon, int offIcon, int id) {
		add(type, text, onIcon, offIcon, id, "");
	}

	public void add(int type, String text, int onIcon, int offIcon, int id, String status) {
		Row r = new Row();
		r.type = type;
		r.text = text;
		r.onIcon = onIcon;
		r.offIcon = offIcon;
		r.id = id;
		r.status = status;
		rows.add(r);
	}

	public void refresh(String text, int id) {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return rows.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = new TextView(mContext);
		tv.setText(rows.get(position).text);
		return tv;
	}
}
