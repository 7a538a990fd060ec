/*
 * Shows one post in full by finding it in a static list owned by another screen. FROM picks the
 * list and MBITEM gives the index. When either is not valid, the screen finishes at once without
 * setting a layout.
 */
package com.weibo.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.soltetro.pad.R;
import cn.soltetro.pad.lib.BaseSecondFragmentActivity;
import cn.soltetro.utils.ActivityUtils;

import com.weibo.android.model.Status;
import com.weibo.android.model.StatusAdapter;

import java.util.ArrayList;

/**
 * 一条微博的详情：MBITEM 为它在来源列表 (FROM 为 "DJWB" 时是 MicroblogDJ.weiboListItem，"MAINWB" 时是
 * MicroBlogMainActivity.weiboListItem) 中的位置
 */
public class MicroblogDetails extends BaseSecondFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String from = getIntent().getStringExtra("FROM");
		// Any FROM other than MAINWB picks MicroblogDJ's list. An unknown FROM is then rejected by
		// the check below.
		ArrayList<Status> list = "MAINWB".equals(from) ? MicroBlogMainActivity.weiboListItem : MicroblogDJ.weiboListItem;
		int index = getIntent().getIntExtra("MBITEM", -1);
		// 列表头、列表尾没有对应的微博
		if (!"DJWB".equals(from) && !"MAINWB".equals(from) || index < 0 || index >= list.size()) {
			finish();
			return;
		}
		Status status = list.get(index);
		setContentView(R.layout.weibo_mbxq);
		((TextView) findViewById(R.id.title)).setText(status.getUser().getScreenName());
		findViewById(R.id.BtnBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ActivityUtils.finishActivity(MicroblogDetails.this);
			}
		});
		// The shared row binder fills the common fields. Source, repost count and comment count
		// are then set only on this screen, with an empty source giving an empty label.
		StatusAdapter.bind(getWindow().getDecorView(), status, true);
		((TextView) findViewById(R.id.tv_wb_item_from)).setText(status.getSource().length() > 0 ? "来自"
				+ status.getSource() : "");
		((TextView) findViewById(R.id.tv_wb_item_reposts)).setText("转发 " + status.getReposts_count());
		((TextView) findViewById(R.id.tv_wb_item_comment)).setText("评论 " + status.getComments_count());
	}
}
