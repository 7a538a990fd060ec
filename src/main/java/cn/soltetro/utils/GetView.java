/*
 * Builds the views of the category page from CategoryData: a title row, a clickable cell with name
 * and logo, and an empty filler cell. Each view is inflated with a null parent, so the caller adds
 * it to its own layout.
 */
package cn.soltetro.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.pad.R;
import cn.soltetro.pad.lib.SolteTroApplication;
import cn.soltetro.protocol.CategoryData;

/** 分类页的标题行和格子 */
public class GetView {

	public static View getTitleView(CategoryData data, Activity activity) {
		View view = LayoutInflater.from(activity).inflate(R.layout.classify_mian_title, null);
		((TextView) view.findViewById(R.id.title)).setText(data.name);
		return view;
	}

	/** 一个分类格子，点击打开分类的内容 */
	public static View getView(final CategoryData data, final Activity activity) {
		View view = LayoutInflater.from(activity).inflate(R.layout.classify_mian_item, null);
		((TextView) view.findViewById(R.id.name)).setText(data.name);
		CommUtils.SetImage((ImageView) view.findViewById(R.id.logo), data.logo);
		// The click is forwarded to the data item together with the activity, so the item itself
		// decides what opens.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				data.onClick(activity);
			}
		});
		return view;
	}

	/** 补齐一行的空格子 */
	public static View getNullView(Context context) {
		return LayoutInflater.from(context != null ? context : SolteTroApplication.mContext).inflate(
				R.layout.classify_mian_item_null, null);
	}
}
