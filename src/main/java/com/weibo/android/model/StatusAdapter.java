/*
 * A list adapter for posts. getView reuses recycled rows and fills them through the static bind,
 * which other views with weibo_item_layout can also call. bind sets the avatar, name, relative
 * time, text, picture and an optional retweet block. Empty picture URLs hide their ImageView.
 */
package com.weibo.android.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.pad.R;
import cn.soltetro.utils.CommUtils;

import java.util.ArrayList;

/** 微博列表 */
public class StatusAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	/**
	 * setItems keeps the caller's list itself, not a copy, and does not call notifyDataSetChanged.
	 */
	private ArrayList<Status> items = new ArrayList<Status>();

	public StatusAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setItems(ArrayList<Status> items) {
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable across list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when there is no recycled row. bind then overwrites every shown field,
			// so reused rows show no old post.
			convertView = inflater.inflate(R.layout.weibo_item_layout, parent, false);
		}
		bind(convertView, items.get(position), false);
		return convertView;
	}

	/** 把微博填进 weibo_item_layout 的各项；big 时用中图 */
	public static void bind(View v, Status s, boolean big) {
		CommUtils.SetImage((ImageView) v.findViewById(R.id.img_wb_item_head), s.getUser().getProfileImageUrl(), 3);
		((TextView) v.findViewById(R.id.tv_wb_item_uname)).setText(s.getUser().getScreenName());
		((TextView) v.findViewById(R.id.tv_wb_item_createtime)).setText(s.getCreatedAtDif());
		((TextView) v.findViewById(R.id.tv_wb_item_text)).setText(s.getText());
		setPic((ImageView) v.findViewById(R.id.img_wb_item_pic), big ? s.getBmiddle_pic() : s.getThumbnail_pic());
		Status r = s.getRetweeted_status();
		View sub = v.findViewById(R.id.wb_item_sublayout);
		// The retweet block is hidden when there is none, so its stale text on a reused row is
		// never visible.
		sub.setVisibility(r == null ? View.GONE : View.VISIBLE);
		if (r != null) {
			((TextView) v.findViewById(R.id.tv_wb_item_subtext)).setText("@" + r.getUser().getScreenName() + ": "
					+ r.getText());
			setPic((ImageView) v.findViewById(R.id.img_wb_item_subpic), big ? r.getBmiddle_pic() : r
					.getThumbnail_pic());
		}
	}

	private static void setPic(ImageView iv, String url) {
		// An empty URL hides the view. The drawable is cleared first so a reused row does not show
		// the previous image while loading.
		iv.setVisibility(url.length() == 0 ? View.GONE : View.VISIBLE);
		iv.setImageDrawable(null);
		CommUtils.SetImage(iv, url, 3);
	}
}
