/*
 * Screen listing the saved programme bookings, with a delete button on each row. The adapter reads
 * the alarms field. loadAlarms replaces that field with a fresh read from AddedTimer on every
 * resume and after each delete, then notifies the list. The empty view is shown when there are no
 * bookings.
 */
package cn.soltetro.pad.alarm;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import cn.soltetro.pad.R;
import cn.soltetro.pad.lib.BaseSecondFragmentActivity;
import cn.soltetro.pad.lib.SecondActivityTitleFragment;
import cn.soltetro.protocol.ProgramData;

/** 定时播放：列出预约的节目，可以取消 */
public class TimerPlaySetActivity extends BaseSecondFragmentActivity {

	/**
	 * This list is replaced, never changed in place, by loadAlarms. The adapter reads whatever
	 * list the field currently holds.
	 */
	private ArrayList<ProgramData> alarms = new ArrayList<ProgramData>();

	private final BaseAdapter adapter = new BaseAdapter() {
		public int getCount() {
			return alarms.size();
		}

		public Object getItem(int position) {
			return alarms.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused through convertView. The delete listener is set again on every bind,
			// so it always acts on the row's current programme.
			View view = convertView != null ? convertView : View.inflate(TimerPlaySetActivity.this,
					R.layout.item_set_timer, null);
			final ProgramData p = alarms.get(position);
			((TextView) view.findViewById(R.id.tv_program_name)).setText(p.name);
			((TextView) view.findViewById(R.id.tv_start_time)).setText(p.start_time + "-" + p.end_time);
			((TextView) view.findViewById(R.id.tv_channel_name)).setText(p.radio.name);
			view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// remove also cancels the system alarm. Reloading from disk then drops the
					// row.
					AddedTimer.remove(TimerPlaySetActivity.this, p.radio.id, p.start_time);
					loadAlarms();
				}
			});
			return view;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_clock);
		((SecondActivityTitleFragment) getSupportFragmentManager().findFragmentById(R.id.title))
				.setTitleText(getString(R.string.set_timer_play));
		ListView listView = (ListView) findViewById(R.id.alarms_list);
		listView.setEmptyView(findViewById(R.id.emptyTextView));
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here picks up bookings made elsewhere, or removed by a fired alarm, while this
		// screen was not shown.
		loadAlarms();
	}

	private void loadAlarms() {
		alarms = AddedTimer.getAlarms(this);
		adapter.notifyDataSetChanged();
	}
}
