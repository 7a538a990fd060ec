/*
 * Base activity that ties each screen's lifecycle to app-wide state, analytics and a shared
 * options menu. onCreate and onResume make this activity the global SolteTroApplication.mContext.
 * The network receiver is registered in onResume and unregistered in onPause, so those two calls
 * pair up. Wait-dialog requests and action lists are posted as messages to fHandler and handled
 * later on its thread. Protocol pages registered through addProtocolPage are detached in
 * onDestroy. The options menu is rebuilt each time it opens, from the current PlayManager state.
 */
package cn.soltetro.pad.lib;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import cn.soltetro.FreeFlow.FreeFlowManager;
import cn.soltetro.pad.SolteTroMainActivity;
import cn.soltetro.pad.NetBroadcastReceiver;
import cn.soltetro.pad.PlayActivity;
import cn.soltetro.pad.R;
import cn.soltetro.protocol.Action;
import cn.soltetro.protocol.BaseProtocolPage;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.ObjectUtils;
import cn.soltetro.utils.PlayManager;

import com.flurry.android.FlurryAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class BaseFragmentActivity extends FragmentActivity {

	/**
	 * Created in onCreate. Each onPause unregisters the instance that the preceding onResume
	 * registered.
	 */
	private NetBroadcastReceiver mNetworkStateReceiver;

	/**
	 * When true, onPrepareOptionsMenu leaves out the back-to-home item.
	 */
	public boolean mIsHome = false;
	/**
	 * -1 means no wait dialog is up, and DIALOG_WAIT means one is shown. The handler checks this
	 * value so it can skip repeated show and hide messages.
	 */
	private int dialogId = -1;
	private ArrayList<BaseProtocolPage> mProtocolPageList = new ArrayList<BaseProtocolPage>();

	public void addProtocolPage(BaseProtocolPage protocolPage) {
		// Pages already in the list (by equals) are not added again, so onDestroy detaches each
		// page once.
		if (!mProtocolPageList.contains(protocolPage)) {
			mProtocolPageList.add(protocolPage);
		}
		LogUtils.DebugLog(getClass().getCanonicalName()
				+ " addProtocolPage mProtocolPageList size: "
				+ mProtocolPageList.size() + " " + protocolPage);
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		LogUtils.DebugLog(getClass().getCanonicalName()
				+ " BaseFragmentActivity onCreate()");
		mNetworkStateReceiver = new NetBroadcastReceiver();

		// Other code reaches the current activity through this global. onResume sets it again
		// because another activity may have replaced it in the meantime.
		SolteTroApplication.mContext = this;
		CommUtils.initScreenSize(this);
		CommUtils.InitSD();
		SolteTroApplication.setIntChannelIDCode(BaseFragmentActivity.this);
		// -1 is treated as unset and replaced by 1.
		if (SolteTroApplication.BitmapInSampleSize == -1) {
			SolteTroApplication.BitmapInSampleSize = 1;
		}
		CommUtils.Init();
	}

	@Override
	protected void onDestroy() {
		LogUtils.DebugLog(getClass().getCanonicalName()
				+ " BaseFragmentActivity onDestroy()");
		// Ends the timed event that onStart began with logEvent(name, true), using the same class
		// name.
		FlurryAgent.endTimedEvent(getLocalClassName());
		LogUtils.DebugLog(getClass().getCanonicalName()
				+ " onDestroy mProtocolPageList size: "
				+ mProtocolPageList.size());
		// Every registered page drops all its handlers and activities before the list is cleared.
		for (int i = 0; i < mProtocolPageList.size(); i++) {
			LogUtils.DebugLog(getClass().getCanonicalName()
					+ " onDestroy mProtocolPageList " + i + " "
					+ mProtocolPageList.get(i));
			mProtocolPageList.get(i).delAllHandler();
			mProtocolPageList.get(i).delAllActivity();
		}
		mProtocolPageList.clear();
		// Queues a hide message. The handler acts on it only while isFinishing() is false.
		hideWaitDialog();
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		LogUtils.DebugLog(getClass().getCanonicalName()
				+ " BaseFragmentActivity onPause()");

		super.onPause();
		// Matches the registerReceiver call in onResume.
		unregisterReceiver(mNetworkStateReceiver);
		MobclickAgent.onPause(this);
		// Both onPause and onResume hand this activity to FreeFlowManager.
		FreeFlowManager.getInstance().setContext(this);

	}

	@Override
	protected void onResume() {
		LogUtils.DebugLog(getClass().getCanonicalName()
				+ " BaseFragmentActivity onResume()");
		SolteTroApplication.mContext = this;
		super.onResume();
		// Connectivity changes are received only between onResume and onPause.
		registerReceiver(mNetworkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		MobclickAgent.onResume(this);
		FreeFlowManager.getInstance().setContext(this);

	}

	@Override
	protected void onStart() {
		LogUtils.DebugLog(getClass().getCanonicalName()
				+ " BaseFragmentActivity onStart()");
		super.onStart();

		// The user id is set before the session starts.
		FlurryAgent.setUserId(SolteTroApplication.getImei());
		FlurryAgent.onStartSession(BaseFragmentActivity.this, "YOUR_FLURRY_API_KEY");
		// 调用该函数统计时长
		FlurryAgent.logEvent(getLocalClassName(), true);
	}

	@Override
	protected void onStop() {
		LogUtils.DebugLog(getClass().getCanonicalName() + " onStop()");
		hideWaitDialog();

		super.onStop();
		FlurryAgent.onEndSession(BaseFragmentActivity.this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed and closes the activity through ActivityUtils. Other keys get
		// the default handling, and its result is returned.
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityUtils.finishActivity(this);
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;

	}

	/**
	 * Id for the managed-dialog calls: showDialog and dismissDialog, which lead to onCreateDialog
	 * and onPrepareDialog.
	 */
	private static final int DIALOG_WAIT = 102;

	public void showWaitDialog() {
		// Shows the standard loading text.
		sendShowWaitDialogMsg(getString(R.string.loading));
	}

	/**
	 * Message codes that fHandler switches on.
	 */
	private static final int MSG_WHAT_ACTION_LOAD = 103;
	private static final int MSG_WHAT_SHOW_WAIT_DIALOG = 104;
	private static final int MSG_WHAT_HIDE_WAIT_DIALOG = 105;

	private void sendShowWaitDialogMsg(String waitMessage) {
		// Drops any queued show that has not yet run. showMessage is set before sending, so
		// onCreateDialog and onPrepareDialog read the latest text.
		fHandler.removeMessages(MSG_WHAT_SHOW_WAIT_DIALOG);
		showMessage = waitMessage;
		Message msg = new Message();
		msg.what = MSG_WHAT_SHOW_WAIT_DIALOG;
		fHandler.sendMessage(msg);
	}

	private void sendHideWaitDialogMsg() {
		// Pending hide messages collapse into this one.
		fHandler.removeMessages(MSG_WHAT_HIDE_WAIT_DIALOG);
		Message msg = new Message();
		msg.what = MSG_WHAT_HIDE_WAIT_DIALOG;
		fHandler.sendMessage(msg);
	}

	public void showWaitDialog(String waitMessage) {
		sendShowWaitDialogMsg(waitMessage);
	}

	public void hideWaitDialog() {
		fHandler.removeMessages(MSG_WHAT_HIDE_WAIT_DIALOG);
		sendHideWaitDialogMsg();
	}

	/**
	 * Dialog text read by onCreateDialog and onPrepareDialog. An empty value falls back to the
	 * loading string.
	 */
	private String showMessage = "";
	/**
	 * Created without a looper, so it runs on the thread that builds the activity. All dialog and
	 * action-load work passes through it.
	 */
	public Handler fHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Unpacks the list that actionLoadOnClick stored and calls onLoad on each Action. It
			// passes the global context as it is at handling time, which may be a different
			// activity.
			case MSG_WHAT_ACTION_LOAD:
				Bundle bundle = msg.getData();
				if (bundle != null) {
					Serializable obj = bundle
							.getSerializable(MSG_PARAM_ACTION);
					ArrayList<Action> actionList = (ArrayList<Action>) obj;
					if (actionList != null) {
						for (int i = 0; i < actionList.size(); i++) {
							actionList.get(i).onLoad(
									SolteTroApplication.mContext);
						}
					}
				}
				break;
			case MSG_WHAT_SHOW_WAIT_DIALOG:
				// A show is honoured only when no wait dialog is up. Example: two shows handled in
				// turn; the first sets dialogId to 102 and shows the dialog, and the second finds
				// 102 and does nothing.
				if (!isFinishing() && dialogId == -1) {
					dialogId = DIALOG_WAIT;
					showDialog(DIALOG_WAIT);
				}
				break;
			case MSG_WHAT_HIDE_WAIT_DIALOG:
				// dialogId is reset to -1 before dismissing. Any exception from dismissDialog is
				// ignored.
				if (!isFinishing() && dialogId == DIALOG_WAIT) {
					dialogId = -1;
					try {
						dismissDialog(DIALOG_WAIT);
					} catch (Exception e) {
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Runs on every showDialog, also when the managed dialog is reused, so the reused dialog picks
	 * up the current showMessage.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DIALOG_WAIT:
			if (!TextUtils.isEmpty(showMessage)) {
				((ProgressDialog) dialog).setMessage(showMessage);
			} else {
				((ProgressDialog) dialog).setMessage(getString(R.string.loading));
			}

			break;
		}
	}

	/**
	 * The managed-dialog mechanism calls this to build the dialog for an id. For DIALOG_WAIT it
	 * makes an indeterminate, cancelable progress dialog; other ids go to super.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_WAIT:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			if (!TextUtils.isEmpty(showMessage)) {
				progressDialog.setMessage(showMessage);
			} else {
				progressDialog.setMessage(getString(R.string.loading));
			}
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * A null or hidden dialog lets the next call build a new one.
	 */
	private AlertDialog warningDialog, stopDialog;

	/**
	 * Builds a new warning only when none is visible. The positive button records in PlayManager
	 * that the warning was shown; the negative button pauses playback and clears the reference.
	 */
	public void FlowWarningDialog() {
		if (warningDialog == null || !warningDialog.isShowing()) {
			warningDialog = new AlertDialog.Builder(BaseFragmentActivity.this)
					.setTitle(R.string.set_Warning)
					.setMessage(R.string.traffic_overflow)
					.setPositiveButton(R.string.to_playing,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									PlayManager.getInstance()
											.setHasShownWarnningDialog(true);

								}
							})
					.setNegativeButton(R.string.to_stop,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									PlayManager.getInstance().pause();
									warningDialog = null;
								}
							}).show();
		}
	}

	/**
	 * Closes any traffic warning first, then shows the stop notice if it is not already visible.
	 */
	public void StopPlayDialog() {
		if (warningDialog != null) {

			if (warningDialog.isShowing()) {
				warningDialog.dismiss();
			}
			warningDialog = null;
		}

		if (stopDialog == null || !stopDialog.isShowing()) {
			stopDialog = new AlertDialog.Builder(BaseFragmentActivity.this)
					.setTitle(R.string.set_Warning)
					.setMessage(R.string.traffic_overflow_stop)
					.setNegativeButton(R.string.Warn_Yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									stopDialog = null;
								}
							}).show();
			// The listener is attached after show(), so it fires when this dialog is dismissed by
			// any means, including the button.
			stopDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Reads the global context at dismiss time, not this activity. The cast
					// requires that context to be a BaseFragmentActivity, and only a PlayActivity
					// is finished.
					BaseFragmentActivity temp = (BaseFragmentActivity) SolteTroApplication.mContext;
					if (temp instanceof PlayActivity) {
						temp.finish();
					}

				}
			});
		}

	}

	/**
	 * Bundle key shared by actionLoadOnClick and the handler.
	 */
	private static final String MSG_PARAM_ACTION = "action";

	public void actionLoadOnClick(ArrayList<Action> actionList) {

		// A null list is ignored. Otherwise the list goes into a Bundle and runs later on
		// fHandler, not during this call.
		if (actionList != null) {
			Message msg = new Message();
			msg.what = MSG_WHAT_ACTION_LOAD;
			Bundle bundle = new Bundle();
			msg.setData(bundle);
			bundle.putSerializable(MSG_PARAM_ACTION, actionList);
			fHandler.sendMessage(msg);
			LogUtils.DebugLog("BaseFragmentActivity.actionLoadOnClick size: "
					+ actionList.size());
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LogUtils.DebugLog(getClass().getCanonicalName() + " SaveInstance onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	private void DeleteRadio() {
		// Path is gFilePath + gIntSysID + "_" + gUserRadioFile, the same file that
		// AddedRadioToDefault writes.
		String pFilePath = SolteTroApplication.gFilePath
				+ SolteTroApplication.gIntSysID
				+ "_" + SolteTroApplication.gUserRadioFile;
		// Writes null to the default-radio file, then shows a cancel toast.
		ObjectUtils.saveObjectData(null, pFilePath);
		LogUtils.ShowToast(this, getString(R.string.radio_default_cancel),
				Toast.LENGTH_LONG);
	}

	private void AddedRadioToDefault() {
		String pFilePath = SolteTroApplication.gFilePath
				+ SolteTroApplication.gIntSysID
				+ "_" + SolteTroApplication.gUserRadioFile;
		// Stores the current play list data as the default, then shows a toast with the play
		// title.
		ObjectUtils.saveObjectData(PlayManager.getInstance().getPlayListData(),
				pFilePath);
		LogUtils.ShowToast(
				BaseFragmentActivity.this,
				PlayManager.getInstance().getPlayTitle() + "\n"
						+ getString(R.string.radio_default), Toast.LENGTH_LONG);
	}

	/**
	 * Item ids added in onPrepareOptionsMenu and dispatched in onOptionsItemSelected.
	 */
	private static final int MenuSetDefaultPlay = 0;
	private static final int MenuShare = 1;
	private static final int MenuBackgroundRun = 2;
	private static final int MenuExit = 3;
	private static final int MenuHome = 4;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		PlayManager pm = PlayManager.getInstance();
		switch (item.getItemId()) {
		case MenuSetDefaultPlay:
			RadioListData defaultRadio = CommUtils.getRadioData();
			// Same test as in onPrepareOptionsMenu, so the action matches the label shown. If the
			// saved default's current play equals what is playing, it is removed; otherwise the
			// current play is saved.
			if (defaultRadio != null && defaultRadio.getCurPlayData() != null
					&& defaultRadio.getCurPlayData().equals(pm.getCurPlayData())) {
				DeleteRadio();
			} else {
				AddedRadioToDefault();
			}
			break;
		case MenuShare:
			CommUtils.onClickShare(this);
			break;
		case MenuBackgroundRun:
			CommUtils.startHome(this);
			break;
		case MenuExit:
			// Starts the main activity with CLEAR_TOP and NEW_TASK and an Exit extra set to true.
			Intent intent = new Intent(this, SolteTroMainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("Exit", true);
			startActivity(intent);
			break;
		case MenuHome:
			ActivityUtils.startMainActivity(BaseFragmentActivity.this, "");
			break;
		}

		// Super's result is returned after any handling above.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (menu != null) {
			// The menu is cleared and rebuilt on each opening, so the items follow the current
			// play state.
			menu.clear();
		}

		PlayManager pm = PlayManager.getInstance();
		// The default-station item appears only while a station (PlayType_Radio) plays.
		if (pm.getPlayType() == PlayManager.PlayType_Radio) {
			RadioListData defaultRadio = CommUtils.getRadioData();
			if (defaultRadio != null && defaultRadio.getCurPlayData() != null
					&& defaultRadio.getCurPlayData().equals(pm.getCurPlayData())) {
				menu.add(0, MenuSetDefaultPlay, 0,
						getString(R.string.del_default_radio)).setIcon(
						R.drawable.del_user_radio);
			} else {
				menu.add(0, MenuSetDefaultPlay, 0,
						getString(R.string.set_default_radio)).setIcon(
						R.drawable.user_radio);
			}
		}

		// The third argument orders the items: share and home 1, background 2, exit 3.
		menu.add(0, MenuShare, 1, getString(R.string.share_send)).setIcon(
				R.drawable.ic_menu_share_holo_dark);

		if (!mIsHome) {
			menu.add(0, MenuHome, 1, getString(R.string.back_home)).setIcon(
					R.drawable.home_normal);
		}
		// The background-run item appears only while playback is neither paused nor stopped.
		if (!pm.isPause() && !pm.isStop()) {
			menu.add(0, MenuBackgroundRun, 2,
					getString(R.string.backgroud_run)).setIcon(
					R.drawable.menu_background_play);
		}

		menu.add(0, MenuExit, 3, getString(R.string.exit)).setIcon(
				R.drawable.exit_icon);

		return true;
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
