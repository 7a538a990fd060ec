/*
 * Abstract list adapter base that holds radio items in its own Vector and serves the count, the
 * item and a position-as-id from it; subclasses supply getView, using the inflater built from the
 * constructor's context.
 */
package cn.soltetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.Vector;

import cn.soltetro.pad.bean.RadioItemBean;

/** 电台列表适配器的基类 */
public abstract class BaseUIAdapter extends BaseAdapter {

	protected Vector<RadioItemBean> datas = new Vector<RadioItemBean>();
	protected LayoutInflater mInflater;

	public BaseUIAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the contents instead of the reference; a null list makes addAll throw after the old
	 * rows are already cleared.
	 */
	public void setDatas(java.util.List<RadioItemBean> list) {
		datas.clear();
		datas.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
