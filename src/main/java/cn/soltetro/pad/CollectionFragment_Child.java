package cn.soltetro.pad;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.soltetro.adapter.CloudCollectionAdapter;
import cn.soltetro.pad.lib.SolteTroApplication;
import cn.soltetro.utils.CommUtils;

/** 收藏的电台 */
public class CollectionFragment_Child extends Fragment {

	protected ListView mListView;
	protected CloudCollectionAdapter mAdapter;

	protected String getFavorateFile() {
		return SolteTroApplication.gFavorateFile;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.collection_center_child_3, container, false);
		mListView = (ListView) view.findViewById(R.id.listView);
		mAdapter = new CloudCollectionAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		mAdapter.setDatas(CommUtils.readFavorate(getFavorateFile()));
	}

	/** 与服务器上的收藏同步 */
	public void startSync() {
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return super.onContextItemSelected(item);
	}
}
