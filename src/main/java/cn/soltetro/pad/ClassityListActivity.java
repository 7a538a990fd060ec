/*
 * Lists the mixed items of one category. The URL, id and title come from the intent, and a
 * GeneralListPage fetches the items into its mData. Classity_Adapter is built on that same mData,
 * so the handler's 250 only has to call notifyDataSetChanged. Code 251 shows a no-network or a
 * load-error toast. Tapping a row hands this activity to the item's own onClick.
 */
package cn.soltetro.pad;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import cn.soltetro.adapter.Classity_Adapter;
import cn.soltetro.pad.lib.BaseSecondFragmentActivity;
import cn.soltetro.pad.lib.SecondActivityTitleFragment;
import cn.soltetro.protocol.BaseProtocolPage;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.GeneralListPage;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;

/** 分类的内容：从分类的 url 取列表，电台、节目、主持人、点播、专辑、章节混排，点击打开各自的详情 */
@SuppressLint("HandlerLeak")
public class ClassityListActivity extends BaseSecondFragmentActivity implements OnItemClickListener {

	private GeneralListPage mPage;
	private Classity_Adapter mAdapter;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Late messages after the activity starts finishing are dropped, so no toast or redraw
			// hits a closing screen.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 250:
				mAdapter.notifyDataSetChanged();
				break;
			case 251:// 加载失败
				CommUtils.showToast(ClassityListActivity.this, msg.arg1 == BaseProtocolPage.NO_NETWORK ? R.string.no_network
						: R.string.loading_error);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classify_item_layout);
		Intent intent = getIntent();
		String id = intent.getStringExtra(ActivityUtils.S_ID);
		((SecondActivityTitleFragment) getSupportFragmentManager().findFragmentById(R.id.title))
				.setTitleText(intent.getStringExtra("NAME"));
		// 先显示缓存，再从网络更新
		mPage = new GeneralListPage(intent.getStringExtra(ActivityUtils.S_URL), id, mHandler, this, true);
		// The adapter receives mPage.mData, the list the page fills; the 250 message is what tells
		// it to redraw.
		mAdapter = new Classity_Adapter(this, mPage.mData, true);
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		mPage.refresh(id);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 电台行由 Classity_Adapter 自己处理点击(详情和播放)
		((GeneralBaseData) mAdapter.getItem(position)).onClick(this);
	}
}
