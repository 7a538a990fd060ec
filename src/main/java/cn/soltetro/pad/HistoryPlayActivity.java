/*
 * Lists play-history records and lets the user pick several and delete them. getDataList shows a
 * wait dialog and builds a HistoryPlayPage on a background thread, then posts LoadOK. The
 * UI-thread handler copies its mData into mDataList, the list handed to the adapter, and refreshes
 * the view. The edit button switches the adapter's selection mode and shows or hides the delete
 * button and the select-all box. The delete button asks for confirmation, then removes the flagged
 * records and leaves selection mode. Data loads in onCreate and again in every onResume.
 */
package cn.soltetro.pad;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.soltetro.pad.lib.BaseSecondFragmentActivity;
import cn.soltetro.pad.lib.PlayStateFragment;
import cn.soltetro.protocol.BaseListData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.HistoryPlayPage;
import cn.soltetro.utils.LogUtils;

import java.util.ArrayList;

public class HistoryPlayActivity extends BaseSecondFragmentActivity {

	private LinearLayout checkBoxLayout;
	private ImageButton deleteBtn;// 删除按钮
	private ImageButton editBtn;// 编辑按钮

	private CheckBox selectAllBt;// 选择所有
	private ImageButton backBtn;// 返回按钮
	private ListView listView;// 数据列表
	private PlayStateFragment playFragment;

	private HistoryPlay_Adapter adapter; // 历史适配器
	HistoryPlayPage historyPlayPage;

	private final int LoadOK = 100;
	// 显示的数据列表
	public ArrayList<BaseListData> mDataList = new ArrayList<BaseListData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_historyplay);// 历史界面
		// Must run after setContentView, since it looks up the back, edit and delete buttons
		// itself.
		backListener();

		listView = (ListView) findViewById(R.id.listView);
		editBtn = (ImageButton) findViewById(R.id.editBtn);
		selectAllBt = (CheckBox)findViewById(R.id.check_box);
		checkBoxLayout = (LinearLayout)findViewById(R.id.checkbox_layout);

		playFragment = (PlayStateFragment) getSupportFragmentManager().findFragmentById(R.id.playstatebar);
		playFragment.hideHistroy();
		deleteBtn = (ImageButton) findViewById(R.id.deleteBtn);

		View footView = LayoutInflater.from(this).inflate(R.layout.bottom_item, null);
		// The footer is added before setAdapter, the order older ListView versions require.
		listView.addFooterView(footView);

		adapter = new HistoryPlay_Adapter(HistoryPlayActivity.this, mDataList);
		listView.setAdapter(adapter);
		getDataList();
		listView.setOnTouchListener(this);
		
		selectAllBt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean ischeck) {
				if(ischeck)selectAllBt.setText("取消全选");
				else selectAllBt.setText("全选");
				// The adapter only changes its selection flags; notifyDataSetChanged is what
				// redraws the check boxes.
				adapter.selectAll(ischeck);
				adapter.notifyDataSetChanged();
			}
		});
		editBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaving selection mode hides the delete controls and restores the normal edit
				// icon.
				if (adapter.isSelectState()) {
					deleteBtn.setVisibility(View.GONE);
					checkBoxLayout.setVisibility(View.GONE);
					CommUtils.setCacheImageResource(HistoryPlayActivity.this, editBtn, R.drawable.page_6_02_1);
					adapter.setSelectState(false);
					adapter.notifyDataSetChanged();					
				} else {
					// Selection mode opens only when the adapter reports at least one row; with an
					// empty history the button does nothing.
					if (adapter.getCount() > 0) {
						deleteBtn.setVisibility(View.VISIBLE);
						checkBoxLayout.setVisibility(View.VISIBLE);
						CommUtils.setCacheImageResource(HistoryPlayActivity.this, editBtn, R.drawable.page_6_01_1);
						adapter.setSelectState(true);
						adapter.notifyDataSetChanged();
					}
				}
			}
		});

		deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// One flag per row from the adapter, kept final so the dialog's button listener
				// can pass the same list to removeRecord.
				final ArrayList<Boolean> isDelete = adapter.getIsDelete();
				for (int i = 0; i < isDelete.size(); i++) {
					LogUtils.DebugLog("isDelete.get(i):"
							+ String.valueOf(isDelete.get(i)));
				}

					// With no row flagged, no dialog appears and nothing is deleted.
					if (isHaveDelete(isDelete)) {
							new AlertDialog.Builder(HistoryPlayActivity.this).setTitle("提示").setMessage("确定要删除吗?")
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,int which) {											
											// Deletes through the HistoryPlayPage from the most
											// recent load, then starts a fresh load.
											historyPlayPage.removeRecord(isDelete);
											getDataList();
											adapter.setDataList(mDataList);
											deleteBtn.setVisibility(View.GONE);
											checkBoxLayout.setVisibility(View.GONE);
											CommUtils.setCacheImageResource(HistoryPlayActivity.this, editBtn, R.drawable.page_6_02_1);
											adapter.setSelectState(false);
											adapter.notifyDataSetChanged();

											LogUtils.ShowToast(HistoryPlayActivity.this,getString(R.string.Select_Del_Success),Toast.LENGTH_LONG);
										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {

										}
									}).show();
					}
			}
		});
	}

	private void backListener() {
		View.OnTouchListener listener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					CommUtils.setViewBackgroundResource(v, R.drawable.comm_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					CommUtils.setViewBackgroundResource(v, R.drawable.comm_unpressed);
				}
				// Returning false lets the buttons' click listeners still receive the gesture
				// after the pressed background is drawn.
				return false;
			}
		};
		editBtn = (ImageButton) findViewById(R.id.editBtn);
		deleteBtn = (ImageButton) findViewById(R.id.deleteBtn);
		backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnTouchListener(listener);
		editBtn.setOnTouchListener(listener);
		deleteBtn.setOnTouchListener(listener);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ActivityUtils.finishActivity(HistoryPlayActivity.this);
			}
		});
	}

	/**
	 * 取得解析到的数据
	 */
	private void getDataList() {
		// The dialog stays up until the handler receives LoadOK.
		showWaitDialog();
		new Thread() {
			public void run() {
				super.run();
				historyPlayPage = new HistoryPlayPage();
				// The list the adapter holds is refilled on the UI thread, in the LoadOK message.
				mHandler.sendEmptyMessage(LoadOK);
			}
		}.start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Once the activity is finishing, the message is ignored, so neither the dialog nor
			// the list is touched.
			if (!isFinishing()) {
				hideWaitDialog();
				switch (msg.what) {
				case LoadOK:
					mDataList.clear();
					// Refills the list in place rather than replacing it, so the adapter keeps
					// showing the current data after notifyDataSetChanged.
					for (int i = 0; i < historyPlayPage.mData.size(); i++) {
						mDataList.add(historyPlayPage.mData.get(i));
					}
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * 重新加载后可以执行刷新操作
	 */
	protected void onResume() {
		super.onResume();		
		// Reloads every time the screen returns, so records added elsewhere show up; the first
		// resume after onCreate loads a second time.
		getDataList();
		adapter.notifyDataSetChanged();
	};
	/**
	 * 判断是否有选择的
	 */
	private boolean isHaveDelete(ArrayList<Boolean> isDelete) {

		// Returns at the first true flag; an empty list returns false.
		for (int i = 0; i < isDelete.size(); i++) {
			if (isDelete.get(i)) {
				return true;
			}
		}
		return false;
	}
}
