/*
 * Title bar with a back button that finishes the host activity. setTitleText may be called before
 * the view exists: the text is kept in title and applied in onCreateView, or set directly once
 * titleText is bound.
 */
package cn.soltetro.pad.lib;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soltetro.pad.R;
import cn.soltetro.utils.ActivityUtils;

/** 二级界面的标题栏：返回按钮和标题 */
public class SecondActivityTitleFragment extends Fragment {

	private TextView titleText;
	private String title = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.secondactivity_title, container, false);
		titleText = (TextView) view.findViewById(R.id.titleText);
		titleText.setText(title);
		view.findViewById(R.id.seek_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ActivityUtils.finishActivity(getActivity());
			}
		});
		return view;
	}

	public void setTitleText(String text) {
		title = text;
		// titleText is null until onCreateView has run.
		if (titleText != null) {
			titleText.setText(text);
		}
	}
}
