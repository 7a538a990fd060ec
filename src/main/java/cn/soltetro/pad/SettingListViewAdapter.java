/*
 * Backs the settings list. Each Row has a layout type and an id. The id decides which toggle state
 * isOn reads and what onRowClick does. Type 0 rows get the switch-or-arrow layout, are clickable
 * and show onIcon or offIcon. Types 1 and 2 are inert spacer layouts. Toggles write to
 * SettingManager and redraw. Other ids open dialogs or activities. checkUpdate is also called from
 * the main screen at startup. Network requests run on plain threads and report back through
 * runOnUiThread toasts.
 */
package cn.soltetro.pad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import java.util.ArrayList;

import cn.soltetro.pad.lib.SolteTroApplication;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.SettingManager;

/** 设置列表：type 0 开关, 3 箭头, 1/2 空行；每行的点击在这里处理 */
public class SettingListViewAdapter extends BaseAdapter {

	/** 缓冲时间选项 (秒)，与 play_buffer_item1..5 对应 */
	private static final int[] BUFFER_SECONDS = { 2, 4, 6, 8, 10 };

	/** 一行设置 */
	static class Row {
		/**
		 * type picks the layout, id picks the behaviour. onIcon and offIcon are only told apart
		 * for the toggle ids in isOn.
		 */
		int type, onIcon, offIcon, id;
		String text;
	}

	private final Context mContext;
	private final Activity mActivity;
	private final ArrayList<Row> rows = new ArrayList<Row>();

	public SettingListViewAdapter(Context context, Activity activity) {
		mContext = context;
		mActivity = activity;
	}

	/**
	 * Rows added without an id get 0, which matches no case in onRowClick, so clicking them does
	 * nothing.
	 */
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
		// Rows show in the order they were added.
		rows.add(r);
	}

	/** 免流量一行 (15/16/17) 的状态可能已变，按任一个 id 找到这一行 */
	public void refresh(String text, int id) {
		// Example: a row holding id 15 and refresh(text, 16) get the new text, and the row now
		// holds id 16. Any id outside 15 to 17 matches only an equal id.
		for (Row r : rows) {
			if (r.id == id || (id >= 15 && id <= 17 && r.id >= 15 && r.id <= 17)) {
				r.text = text;
				r.id = id;
			}
		}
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
		// The item id is the setting id, not the position.
		return rows.get(position).id;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		int type = rows.get(position).type;
		// Types other than 1 and 2, such as 3, share view type 0. Example: type 3 becomes 0.
		return type == 1 ? 1 : type == 2 ? 2 : 0;
	}

	@Override
	public boolean isEnabled(int position) {
		// Spacer rows cannot be selected or clicked.
		return getItemViewType(position) == 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		if (convertView == null) {
			int layout = viewType == 1 ? R.layout.setting_type2 : viewType == 2 ? R.layout.setting_type3
					: R.layout.setting_type1;
			// Inflating with the parent and false applies the layout params from the XML without
			// attaching the view.
			convertView = LayoutInflater.from(mContext).inflate(layout, parent, false);
		}
		if (viewType == 0) {
			Row r = rows.get(position);
			((TextView) convertView.findViewById(R.id.itemName)).setText(r.text);
			((ImageView) convertView.findViewById(R.id.imageButton)).setImageResource(isOn(r.id) ? r.onIcon
					: r.offIcon);
			// The Row is stored on the view so the shared click handler reads the row the recycled
			// view shows now.
			convertView.setTag(r);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onRowClick((Row) v.getTag());
				}
			});
		}
		return convertView;
	}

	/** 开关行的状态；其他行总是 onIcon */
	private boolean isOn(int id) {
		SettingManager sm = SettingManager.getInstance();
		switch (id) {
		case 1:
			return sm.isAvailableChannel();
		case 2:
			return sm.isNetRemind();
		case 12:
			return sm.isAutoUpdate();
		}
		// Ids other than 1, 2 and 12 always show onIcon.
		return true;
	}

	private void onRowClick(Row r) {
		SettingManager sm = SettingManager.getInstance();
		// Toggle ids 1, 2 and 12 flip a SettingManager flag and redraw so isOn picks the new icon.
		// Ids 3, 4 and 7 have no case and do nothing.
		switch (r.id) {
		case 1:
			sm.setAvailableChannel(!sm.isAvailableChannel());
			notifyDataSetChanged();
			break;
		case 2:
			sm.setNetRemind(!sm.isNetRemind());
			notifyDataSetChanged();
			break;
		case 12:
			sm.setAutoUpdate(!sm.isAutoUpdate());
			notifyDataSetChanged();
			break;
		case 5:
			feedback();
			break;
		case 6:
			showMessage(r.text, mContext.getString(R.string.app_name) + "\n"
					+ mContext.getString(R.string.currentVersion) + SolteTroApplication.getVersionInfo());
			break;
		case 8:
			playBuffer();
			break;
		case 9:
			ActivityUtils.startActivity(mActivity, FlowMonitor.class);
			break;
		case 10:
			showMessage(r.text, mContext.getString(R.string.currentVersion) + SolteTroApplication.getVersionInfo());
			break;
		case 11:
			ActivityUtils.startActivity(mActivity, HelpInfo.class);
			break;
		case 13:
			LogUtils.ShowToast(mActivity, mContext.getString(R.string.check_update_prompt), Toast.LENGTH_SHORT);
			checkUpdate(mActivity, false);
			break;
		case 14:
			Intent intent = new Intent(mActivity, SolteTroMainActivity.class);
			// CLEAR_TOP with NEW_TASK brings back the existing main activity, whose onNewIntent
			// sees the Exit extra, stops playback and finishes.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("Exit", true);
			mActivity.startActivity(intent);
			break;
		case 15:
		case 16:
		case 17:
			// The free-data rows only repeat their current text as a toast.
			LogUtils.ShowToast(mActivity, r.text, Toast.LENGTH_SHORT);
			break;
		}
	}

	private void showMessage(String title, String message) {
		new AlertDialog.Builder(mActivity).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.Warn_Yes, null).show();
	}

	private void playBuffer() {
		final SettingManager sm = SettingManager.getInstance();
		int[] names = { R.string.play_buffer_item1, R.string.play_buffer_item2, R.string.play_buffer_item3,
				R.string.play_buffer_item4, R.string.play_buffer_item5 };
		String[] items = new String[names.length];
		// Stays -1 when the saved buffer is not one of the five values, and the dialog then opens
		// with nothing selected.
		int checked = -1;
		for (int i = 0; i < names.length; i++) {
			items[i] = mContext.getString(names[i]);
			if (BUFFER_SECONDS[i] == sm.getPlayBuffer()) {
				checked = i;
			}
		}
		new AlertDialog.Builder(mActivity).setTitle(R.string.play_buffer)
				.setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the item index, so it maps to seconds by position. Example:
						// choosing the third item stores 6.
						sm.setPlayBuffer(BUFFER_SECONDS[which]);
						dialog.dismiss();
					}
				}).show();
	}

	/** 意见反馈：输入的文字发给服务器 */
	private void feedback() {
		final EditText edit = new EditText(mActivity);
		edit.setMinLines(3);
		new AlertDialog.Builder(mActivity).setTitle(R.string.user_comm).setView(edit)
				.setPositiveButton(R.string.Warn_Yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final String text = edit.getText().toString().trim();
						// Blank or whitespace-only feedback is dropped without a request or a
						// message.
						if (text.length() == 0) {
							return;
						}
						// The request runs off the main thread. toast brings the result back to
						// the UI thread.
						new Thread() {
							public void run() {
								// The text is encoded by CommUtils.ToEncoder before it goes into
								// the parameter string. Any non-null first result counts as sent.
								boolean ok = request("feedback", "content=" + CommUtils.ToEncoder(text)) != null;
								toast(mActivity, ok ? "谢谢您的反馈" : "反馈发送失败，请稍后再试");
							}
						}.start();
					}
				}).setNegativeButton(R.string.Warn_No1, null).show();
	}

	/**
	 * 向服务器查询最新版本。quiet 为 true 时 (启动时的自动检查) 只在有新版本时提示。
	 */
	public static void checkUpdate(final Activity activity, final boolean quiet) {
		new Thread() {
			public void run() {
				// The current version string is sent to the server, which answers with an update
				// flag and a version.
				JSONObject r = request("newestVersion", "ver=" + CommUtils.ToEncoder(SolteTroApplication.getVersionInfo()));
				// Only "1" counts as an update. A missing or different flag falls through to the
				// no-update branch.
				if (r != null && "1".equals(r.optString("update"))) {
					toast(activity, activity.getString(R.string.UpdateVersion) + r.optString("version"));
				} else if (!quiet) {
					toast(activity, r == null ? "检查更新失败，请稍后再试" : activity.getString(R.string.No_updata_prompt));
				}
			}
		}.start();
	}

	/** 取协议页 name.jsp 的第一条结果，失败时为 null */
	private static JSONObject request(String name, String params) {
		try {
			JSONObject o = CommUtils.getProtocolReply(name, params);
			// A missing "result" array or an empty one throws, and the catch below turns that into
			// null.
			return o != null ? o.getJSONArray("result").getJSONObject(0) : null;
		} catch (Exception e) {
			// Every failure, network or parsing, becomes null, which callers treat as a failed
			// request.
			LogUtils.PST(e);
			return null;
		}
	}

	private static void toast(final Activity activity, final String text) {
		// Callers are background threads, and the toast has to be shown on the UI thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				LogUtils.ShowToast(activity, text, Toast.LENGTH_LONG);
			}
		});
	}
}
