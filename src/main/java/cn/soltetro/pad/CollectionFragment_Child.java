/*
 * Shows favourites stored in a file as rows of a CloudCollectionAdapter, reloading them from the
 * file on every onResume. Tapping a row turns the saved RadioItemBean into a one-radio play list.
 * The long-press menu removes every saved entry with that row's ChannelID and writes the file
 * back. startSync runs on a worker thread: it sends the local list as JSON to the cloudCollection
 * protocol and saves the list the server returns. It then posts back to close the wait dialog and
 * show the result. Subclasses change the file, the sync type and what a tap opens.
 */
package cn.soltetro.pad;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;

import cn.soltetro.adapter.CloudCollectionAdapter;
import cn.soltetro.pad.bean.RadioItemBean;
import cn.soltetro.pad.lib.BaseFragmentActivity;
import cn.soltetro.pad.lib.SolteTroApplication;
import cn.soltetro.protocol.BaseProtocolPage;
import cn.soltetro.protocol.PlayUrlData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.ConfigUrlData;
import cn.soltetro.utils.LogUtils;

/** 收藏的电台：点一行播放，长按可删除；startSync 与服务器上的云收藏合并 */
public class CollectionFragment_Child extends Fragment {

	protected ListView mListView;
	protected CloudCollectionAdapter mAdapter;

	/**
	 * Subclasses override this so the same screen, sync and delete logic work on another
	 * favourites file.
	 */
	protected String getFavorateFile() {
		return SolteTroApplication.gFavorateFile;
	}

	/** 云收藏的种类 */
	protected String getType() {
		return "radio";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.collection_center_child_3, container, false);
		mListView = (ListView) view.findViewById(R.id.listView);
		mAdapter = new CloudCollectionAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				open((RadioItemBean) mAdapter.getItem(position));
			}
		});
		registerForContextMenu(mListView);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reading the file on each resume makes entries saved or removed while the fragment was
		// paused show up when it returns.
		mAdapter.setDatas(CommUtils.readFavorate(getFavorateFile()));
	}

	/** 播放收藏的电台 */
	protected void open(RadioItemBean b) {
		RadioData radio = new RadioData();
		radio.id = b.ChannelID;
		radio.name = b.ChannelName;
		radio.logo = b.RadioLogo;
		radio.intro = b.intro;
		// Only the exact string "0" marks the channel unavailable; any other value, including
		// null, counts as enabled.
		radio.enable = !"0".equals(b.ChannelAvailable);
		// The radio gets the configured "radio" URL, while the saved channel address becomes its
		// single play URL.
		radio.url = ConfigUrlData.getInstance().getUrl("radio");
		PlayUrlData u = new PlayUrlData();
		u.url = b.ChannelAddress;
		radio.playUrlList.add(u);
		ActivityUtils.startPlayActivity(getActivity(), RadioListData.createListData(radio), 0);
	}

	/** 与服务器上的收藏同步：本机的在前，再加上云端有而本机没有的，合并结果存回收藏文件 */
	public void startSync() {
		// Read before the worker starts, so the worker sends this snapshot even if the file
		// changes meanwhile.
		final ArrayList<RadioItemBean> local = CommUtils.readFavorate(getFavorateFile());
		final BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
		// Bound to the looper of the thread calling startSync, which must have one; the Runnable
		// posted at the end runs there, so it can touch the dialog and the adapter.
		final Handler handler = new Handler();
		activity.showWaitDialog(getString(R.string.start_sync));
		new Thread() {
			public void run() {
				ArrayList<RadioItemBean> merged = null;
				try {
					JSONArray lst = new JSONArray();
					for (RadioItemBean b : local) {
						JSONObject o = new JSONObject();
						// Every public field of RadioItemBean becomes a JSON key holding that
						// field's value, e.g. ChannelID and ChannelName go out under those exact
						// names.
						for (Field f : RadioItemBean.class.getFields()) {
							o.put(f.getName(), f.get(b));
						}
						lst.put(o);
					}
					// The JSON text is URL-encoded into lst, next to typ, which is "radio" here
					// and "album" in the album subclass.
					JSONObject json = CommUtils.getProtocolReply("cloudCollection", "typ=" + getType() + "&lst="
							+ CommUtils.ToEncoder(lst.toString()));
					// A null reply leaves merged null, so the file is not touched and the UI shows
					// a load error.
					if (json != null) {
						JSONArray result = json.getJSONArray("result");
						merged = new ArrayList<RadioItemBean>();
						for (int i = 0; i < result.length(); i++) {
							merged.add(BaseProtocolPage.fill(new RadioItemBean(), result.getJSONObject(i)));
						}
						// The file is overwritten with the server's list in the order returned,
						// before the UI is updated.
						CommUtils.saveFavorate(getFavorateFile(), merged);
					}
				} catch (Exception e) {
					LogUtils.PST(e);
				}
				// A final copy is needed for the anonymous Runnable; null here means the sync
				// failed at some step, including any JSON or reflection exception.
				final ArrayList<RadioItemBean> list = merged;
				handler.post(new Runnable() {
					public void run() {
						activity.hideWaitDialog();
						if (list == null) {
							CommUtils.showToast(activity, R.string.loading_error);
							return;
						}
						mAdapter.setDatas(list);
						CommUtils.showToast(activity, R.string.Synchronization_save);
					}
				});
			}
		}.start();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(0, 1, 0, R.string.delete_favorate);
	}

	/** 删除长按的一项 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Menu items that carry no adapter position are left to the superclass.
		if (!(item.getMenuInfo() instanceof AdapterContextMenuInfo)) {
			return super.onContextItemSelected(item);
		}
		RadioItemBean b = (RadioItemBean) mAdapter.getItem(((AdapterContextMenuInfo) item.getMenuInfo()).position);
		ArrayList<RadioItemBean> list = CommUtils.readFavorate(getFavorateFile());
		// Works on the file's current contents, not on the adapter's rows. It walks backwards so a
		// removal never shifts an unvisited index. Every entry with the same ChannelID goes, e.g.
		// two saved copies of one channel both disappear.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).ChannelID.equals(b.ChannelID)) {
				list.remove(i);
			}
		}
		CommUtils.saveFavorate(getFavorateFile(), list);
		// The adapter is reloaded from the list just saved, so the screen matches the file.
		mAdapter.setDatas(list);
		CommUtils.showToast(getActivity(), R.string.Select_Del_Success);
		return true;
	}
}
