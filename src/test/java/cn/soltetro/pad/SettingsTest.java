/*
 * Checks the settings screen and the pages it leads to: a toggle row and its stored value, the
 * update check, the traffic monitor with its monthly limit and warnings, the help page, and the
 * file manager's copy and view actions. Settings tests open the main activity on the stub server
 * and reach rows through row, which asks the list's adapter for each row view, while the traffic
 * tests reset FlowManager's counts and drive FlowMonitor and FlowWarnning directly. Each waits on
 * the main looper with TestUtil.waitUntil.
 */
package cn.soltetro.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Map;

import cn.soltetro.stub.StubServer;
import cn.soltetro.utils.FlowManager;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.SettingManager;

/** Settings rows, traffic monitor with its limits, help, file manager. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land")
public class SettingsTest {

	/**
	 * Each call starts the server and a new main activity, so the returned list belongs to a fresh
	 * settings page.
	 */
	private static ListView openSettings() throws Exception {
		StubServer.start();
		SolteTroMainActivity a = TestUtil.startMain();
		a.findViewById(R.id.btn_setting).performClick();
		TestUtil.waitUntil(() -> a.findViewById(R.id.setting_listView) != null);
		return (ListView) a.findViewById(R.id.setting_listView);
	}

	/** The row with this label, drawn by the list's adapter. */
	private static View row(ListView list, int label) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows are inflated anew by getView with no recycled view, so the returned view shows
			// the adapter's current state; rows without an itemName text are passed over, and no
			// matching label throws an AssertionError.
			View v = adapter.getView(i, null, list);
			TextView name = (TextView) v.findViewById(R.id.itemName);
			if (name != null && name.getText().toString().equals(list.getContext().getString(label))) {
				return v;
			}
		}
		throw new AssertionError("no row " + label);
	}

	private static int icon(View row) {
		// The resource id the shown drawable was created from, read through Robolectric's drawable
		// shadow.
		return shadowOf(((ImageView) row.findViewById(R.id.imageButton)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void toggleRowFlipsAndPersistsAndUpdateNowAsksTheServer() throws Exception {
		ListView list = openSettings();
		// The channel row starts off; one click both stores the setting in SettingManager and
		// redraws the row's icon as on.
		assertEquals(R.drawable.setting_off, icon(row(list, R.string.chanel_dis)));
		row(list, R.string.chanel_dis).performClick();
		assertTrue(SettingManager.getInstance().isAvailableChannel());
		assertEquals(R.drawable.setting_on, icon(row(list, R.string.chanel_dis)));
		// a settings page opened afresh reads it back
		assertEquals(R.drawable.setting_on, icon(row(openSettings(), R.string.chanel_dis)));

		String latest = list.getContext().getString(R.string.No_updata_prompt);
		row(list, R.string.update_now).performClick();
		TestUtil.waitUntil(() -> latest.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void trafficFollowsPlayedBytesThenWarnsOnceAndStopsPastTheLimit() throws Exception {
		StubServer.start();
		PlayManager pm = PlayManager.getInstance();
		pm.stop();
		// The player is stopped and its warning flag and all counts reset, so only the bytes this
		// test adds are counted.
		pm.setHasShownWarnningDialog(false);
		FlowManager.EmptyFlow();
		// 5 MB kept on a day of last month count neither as used this month nor against the limit
		Calendar lastMonth = Calendar.getInstance();
		lastMonth.add(Calendar.MONTH, -1);
		FlowManager.Flow old = new FlowManager.Flow();
		old.flowGprs = 5 << 20;
		Field days = FlowManager.class.getDeclaredField("days");
		days.setAccessible(true);
		((Map<Integer, FlowManager.Flow>) days.get(null)).put((int) ((lastMonth.getTimeInMillis()
				+ lastMonth.get(Calendar.ZONE_OFFSET) + lastMonth.get(Calendar.DST_OFFSET)) / 86400000L), old);
		ActivityController<FlowMonitor> c = Robolectric.buildActivity(FlowMonitor.class).setup();
		FlowMonitor a = c.get();
		TextView today = (TextView) a.findViewById(R.id.today_flush_23G);
		assertEquals("0KB", today.getText().toString());
		assertEquals("5MB", ((TextView) a.findViewById(R.id.pre_month_flush_23g)).getText().toString());
		assertEquals(a.getString(R.string.Have_used) + "0KB", ((TextView) a.findViewById(R.id.use_id)).getText().toString());

		pm.play(PlayerTest.radio("r1", "live/r1.mp3"), 0, a);
		// Live playback must raise today's mobile count, while the WLAN count stays 0KB.
		TestUtil.waitUntil(() -> !today.getText().toString().equals("0KB"));
		assertEquals("0KB", ((TextView) a.findViewById(R.id.today_flush_wifi)).getText().toString());

		// the limit editor: 1 MB, warning at the default 90%
		a.findViewById(R.id.button_available_max).performClick();
		Intent edit = shadowOf(a).getNextStartedActivity();
		// The monitor is paused while the limit editor runs and resumed afterwards, as on a real
		// switch between activities.
		c.pause();
		ActivityController<FlowWarnning> w = Robolectric.buildActivity(FlowWarnning.class, edit).setup();
		((EditText) w.get().findViewById(R.id.traffic_key_id)).setText("1");
		w.get().findViewById(R.id.Button_OK).performClick();
		w.pause().stop().destroy();
		c.resume();
		assertEquals(1, SettingManager.getInstance().getAvailable_TRAFFIC_MAX_NUMBER());
		a.findViewById(R.id.TrafficOnOff).performClick();
		assertTrue(SettingManager.getInstance().isCheckOverflow());

		// earlier use up to the warning mark; the next bytes played pass it
		FlowManager.addFlow(943719 - new FlowManager().getTotalFlow().flowGprs);
		TestUtil.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& a.getString(R.string.traffic_overflow).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		long used = new FlowManager().getTotalFlow().flowGprs;
		TestUtil.waitUntil(() -> new FlowManager().getTotalFlow().flowGprs > used);
		// More bytes are counted after the warning is confirmed, yet the latest dialog is still
		// that one and playback runs, so the warning is shown once.
		assertSame(warning, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(pm.isPause());

		// Topping the total up to exactly 1048576 bytes, the whole limit, must pause playback and
		// show the stop message.
		FlowManager.addFlow(1048576 - new FlowManager().getTotalFlow().flowGprs);
		TestUtil.waitUntil(() -> pm.isPause());
		TestUtil.waitUntil(() -> a.getString(R.string.traffic_overflow_stop)
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		c.pause().stop().destroy();
		pm.stop();
	}

	@Test
	public void monitorBarCountsMegabytesPastTwoGigabytesAndMarksTheWarningShare() throws Exception {
		FlowManager.EmptyFlow();
		SettingManager.getInstance().setAvailable_TRAFFIC_MAX_NUMBER(4096);
		// 3L << 30 bytes is 3 GiB, beyond Integer.MAX_VALUE; in megabytes it is 3072 of the 4096
		// MB limit, and the secondary progress marks 90%: 4096 × 90 / 100 = 3686.
		FlowManager.addFlow(3L << 30);
		FlowMonitor a = Robolectric.buildActivity(FlowMonitor.class).setup().get();
		ProgressBar bar = (ProgressBar) a.findViewById(R.id.progressBarHorizontal);
		assertEquals(3072, bar.getProgress());
		assertEquals(4096 * 90 / 100, bar.getSecondaryProgress());
		FlowManager.EmptyFlow();
	}

	@Test
	public void helpRowShowsTheHelpPage() throws Exception {
		ListView list = openSettings();
		row(list, R.string.help_faq).performClick();
		Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HelpInfo.class.getName(), help.getComponent().getClassName());
		HelpInfo h = Robolectric.buildActivity(HelpInfo.class, help).setup().get();
		WebView page = (WebView) ((ViewGroup) h.findViewById(R.id.RelativeLayoutAdView)).getChildAt(0);
		assertEquals("file:///android_asset/help.html", shadowOf(page).getLastLoadedUrl());
		// Reading a first byte checks that the help.html asset exists and is not empty, not only
		// that its URL was loaded.
		assertNotEquals(-1, h.getAssets().open("help.html").read());
	}

	@Test
	public void fileManagerCopiesAFileToExternalStorageAndHandsItToAViewer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File f = new File(app.getFilesDir(), "note.txt");
		byte[] data = new byte[3000];
		for (int i = 0; i < data.length; i++) {
			// Each byte holds the low eight bits of its index, so the copy is compared byte for
			// byte against a known pattern.
			data[i] = (byte) i;
		}
		Files.write(f.toPath(), data);
		Intent i = new Intent(app, FileManagerActivity.class).putExtra("rootpath", app.getFilesDir().getPath());
		FileManagerActivity a = Robolectric.buildActivity(FileManagerActivity.class, i).setup().get();
		ListView ls = (ListView) shadowOf(a).getContentView();
		int pos = 0;
		// Adapter items are maps; the loop walks them by the name key until it reaches note.txt.
		while (!"note.txt".equals(((Map<?, ?>) ls.getAdapter().getItem(pos)).get("name"))) {
			pos++;
		}
		// A long press opens a confirmation dialog; its positive button copies the file to
		// yt/note.txt on external storage.
		ls.getOnItemLongClickListener().onItemLongClick(ls, null, pos, pos);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		File copy = new File(Environment.getExternalStorageDirectory(), "yt/note.txt");
		// The wait ends only when the copy has all 3000 bytes and the latest dialog is no longer
		// showing.
		TestUtil.waitUntil(() -> copy.length() == data.length && !ShadowAlertDialog.getLatestDialog().isShowing());
		assertTrue(java.util.Arrays.equals(data, Files.readAllBytes(copy.toPath())));

		// a tap hands the file to a viewer as a content address that it is allowed to read
		ls.getOnItemClickListener().onItemClick(ls, null, pos, pos);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals("content", view.getData().getScheme());
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertTrue(java.util.Arrays.equals(data, app.getContentResolver().openInputStream(view.getData()).readAllBytes()));
	}
}
