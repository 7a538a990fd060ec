/*
 * Robolectric tests that drive the album, DJ, programme, alarm-timer and download screens against
 * a local stub server. setUp starts the stub, logs out and stops the player singleton, and
 * tearDown does the same, so each test starts logged out with nothing playing. Screens are opened
 * the way the app opens them: a data item's onClick starts an activity, and TestUtil.next picks up
 * that intent to build it. Network results arrive asynchronously, so checks poll with
 * TestUtil.waitUntil.
 */
package cn.soltetro.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;

import cn.soltetro.pad.alarm.TimerPlaySetActivity;
import cn.soltetro.pad.downloadmanager.DownloadManager;
import cn.soltetro.pad.lib.SolteTroApplication;
import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.AodListData;
import cn.soltetro.protocol.DjData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.stub.StubServer;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.UserManager;

/** Album pages and play-all, DJ praise, programme alarm and the timer screen, downloads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land")
public class AlbumTest {

	/**
	 * Stub server base URL, set again by each setUp. Pages such as album.jsp are added to it.
	 */
	private String base;
	private final Application app = RuntimeEnvironment.getApplication();
	private final PlayManager pm = PlayManager.getInstance();

	@Before
	public void setUp() throws Exception {
		base = StubServer.start().baseUrl();
		UserManager.getInstance().userCancel();
		pm.stop();
	}

	@After
	public void tearDown() {
		pm.stop();
		UserManager.getInstance().userCancel();
	}

	/** Opens the screen the item's starter asks for. */
	private <T extends android.app.Activity> T open(GeneralBaseData item, Class<T> cls) {
		// onClick starts the screen from the application context. TestUtil.next takes that started
		// intent for cls, and Robolectric builds and sets up the activity from it.
		item.onClick(app);
		return Robolectric.buildActivity(cls, TestUtil.next(app, cls)).setup().get();
	}

	private static View row(ListView list, int index, int id) {
		// Rows exist as child views only after populateItems, so index counts visible children,
		// not adapter positions.
		shadowOf(list).populateItems();
		return list.getChildAt(index).findViewById(id);
	}

	private static String toast() {
		// Null when no toast has been shown since the last reset.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void albumSecondPageLoadsByMoreAndPlayAllStartsThePlayer() throws Exception {
		AlbumData album = new AlbumData();
		album.id = "a1";
		album.url = base + "album.jsp";
		final NewAlbumInfoActivity a = open(album, NewAlbumInfoActivity.class);
		final ListView list = (ListView) a.findViewById(R.id.list);
		// a serial album: 5 chapters a row, the first page of 10 and "more"
		TestUtil.waitUntil(() -> {
			shadowOf(list).populateItems();
			return TestUtil.texts(list).contains("10集");
		});
		// Chapter 11 is absent until more is tapped, showing that only the first page loaded.
		assertFalse(TestUtil.texts(list).contains("11集"));
		assertTrue(TestUtil.texts(a.findViewById(R.id.tv_special_name)).contains("西游新说"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.moreLayout).getVisibility());

		// Loads page two. Once chapter 12 appears, the album is complete and the more row is
		// hidden.
		a.findViewById(R.id.add_msg).performClick();
		TestUtil.waitUntil(() -> {
			shadowOf(list).populateItems();
			return TestUtil.texts(list).contains("12集");
		});
		assertEquals(View.GONE, a.findViewById(R.id.moreLayout).getVisibility());

		a.findViewById(R.id.bt_play_special).performClick();
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		// Setting up the player screen from the started intent hands the play list to PlayManager,
		// which the checks then read.
		Robolectric.buildActivity(PlayActivity.class, play).setup();
		AlbumChaptersListData playing = (AlbumChaptersListData) pm.getPlayListData();
		assertEquals(12, playing.mList.size());
		assertEquals("西游新说", playing.album.name);
		assertEquals(PlayManager.PlayType_AodDemandPlay, pm.getPlayType());
		TestUtil.waitUntil(() -> pm.getLastState() == 4);
		assertEquals("ch1", pm.getCurPlayData().id);
	}

	@Test
	public void albumScreenGivenAnotherAlbumShowsOnlyThatAlbumInBothLayouts() throws Exception {
		// A private static field read by the album screen. Each pass sets it, and the finally
		// block restores the old value so later tests are not affected.
		Field orientation = SolteTroApplication.class.getDeclaredField("ScreenOrientation");
		orientation.setAccessible(true);
		Object before = orientation.get(null);
		// -1 once the network pass over the album's pages is over
		final Field refreshIndex = NewAlbumInfoActivity.class.getDeclaredField("refreshIndex");
		refreshIndex.setAccessible(true);
		try {
			for (String layout : new String[] { "landscape", "portrait" }) {
				orientation.set(null, layout);
				AlbumData first = new AlbumData();
				first.id = "a1";
				first.url = base + "album.jsp";
				first.onClick(app);
				ActivityController<NewAlbumInfoActivity> c = Robolectric.buildActivity(NewAlbumInfoActivity.class,
						TestUtil.next(app, NewAlbumInfoActivity.class)).setup();
				final NewAlbumInfoActivity a = c.get();
				final ListView list = (ListView) a.findViewById(R.id.list);
				TestUtil.waitUntil(() -> {
					shadowOf(list).populateItems();
					return TestUtil.texts(list).contains("10集") && refreshIndex.getInt(a) == -1;
				});

				// the screen is on top and is asked for album a2: Android pauses it around onNewIntent
				AlbumData second = new AlbumData();
				second.id = "a2";
				second.url = base + "album.jsp";
				second.onClick(app);
				// The same controller and activity are reused, so a2's data must replace a1's in
				// the existing list.
				c.pause().newIntent(TestUtil.next(app, NewAlbumInfoActivity.class)).resume();
				TestUtil.waitUntil(() -> {
					shadowOf(list).populateItems();
					return TestUtil.texts(list).contains("末班地铁") && refreshIndex.getInt(a) == -1;
				});
				assertTrue(layout, TestUtil.texts(a.findViewById(R.id.tv_special_name)).contains("城市故事"));
				assertEquals(layout, "        城市里的小故事。",
						((TextView) a.findViewById(R.id.tv_introduction_details)).getText().toString());
				assertFalse(layout, TestUtil.texts(list).contains("10集"));
				// Exactly one footer after the new intent means the footer was not added a second
				// time.
				assertEquals(layout, 1, list.getFooterViewsCount());
				// Torn down before the next layout pass so each pass starts a new activity.
				c.pause().stop().destroy();
			}
		} finally {
			orientation.set(null, before);
		}
	}

	/** Programme id's screen from the given page, once it shows the programme's name. */
	private ProgramInformation openProgramme(String id, String page, String name) throws Exception {
		ProgramData program = new ProgramData();
		program.id = id;
		program.url = base + page;
		final ProgramInformation a = open(program, ProgramInformation.class);
		TestUtil.waitUntil(() -> TestUtil.texts(a.findViewById(R.id.tv_program_name)).contains(name));
		return a;
	}

	/** DJ d1's screen, for a new logged-in user. */
	private NewDJDetailsActivity openDjLoggedIn() {
		// A name made unique with nanoTime gives a new user with no earlier praise on the stub.
		TestUtil.login("album" + System.nanoTime());
		DjData dj = new DjData();
		dj.id = "d1";
		dj.url = base + "dj.jsp";
		return open(dj, NewDJDetailsActivity.class);
	}

	@Test
	public void djPraiseCountRisesOnceAndSecondPraiseIsRefused() throws Exception {
		NewDJDetailsActivity a = openDjLoggedIn();
		final ListView list = (ListView) a.findViewById(R.id.listView);
		TestUtil.waitUntil(() -> list.getAdapter().getCount() > 0);
		assertTrue(TestUtil.texts(row(list, 0, R.id.tv_name)).contains("李明"));
		// until the server has told whether this user praised, a tap only asks to try again
		final String[] before = new String[1];
		// Each try resets toasts and taps praise while recording the count text just before the
		// tap. The loop ends on the first tap that shows no toast.
		TestUtil.waitUntil(() -> {
			before[0] = ((TextView) row(list, 0, R.id.tv_praise_total_num)).getText().toString();
			ShadowToast.reset();
			row(list, 0, R.id.zanYiXia).performClick();
			return toast() == null;
		});
		// Example: "3人赞过" parses to 3, and the test then waits for "4人赞过".
		final int count = Integer.parseInt(before[0].replace("人赞过", ""));
		TestUtil.waitUntil(() -> ((TextView) row(list, 0, R.id.tv_praise_total_num)).getText().toString()
				.equals((count + 1) + "人赞过"));
		assertEquals("已赞", ((TextView) row(list, 0, R.id.zanText)).getText().toString());

		// A second praise is refused on the device with a toast and leaves the count as it was.
		row(list, 0, R.id.zanYiXia).performClick();
		assertEquals(app.getString(R.string.repeat_praise_info), toast());
		assertEquals((count + 1) + "人赞过", ((TextView) row(list, 0, R.id.tv_praise_total_num)).getText().toString());
	}

	@Test
	public void djPraiseThatFailsShowsNotPraisedAndCanBeTriedAgain() throws Exception {
		NewDJDetailsActivity a = openDjLoggedIn();
		final ListView list = (ListView) a.findViewById(R.id.listView);
		Field flag = NewDJDetailsActivity.class.getDeclaredField("praise_status_flag");
		flag.setAccessible(true);
		// Waits until this private flag reads "0" before stopping the server, so the tap below
		// goes to the network and fails there.
		TestUtil.waitUntil(() -> list.getAdapter().getCount() > 0 && "0".equals(flag.get(a)));
		StubServer.stop();
		row(list, 0, R.id.zanYiXia).performClick();
		TestUtil.waitUntil(() -> "赞失败".equals(toast()));
		assertEquals(app.getString(R.string.not_praised), ((TextView) row(list, 0, R.id.zanText)).getText().toString());

		// A restarted stub lets the retry succeed, and the row then shows the praised label with a
		// count of 1.
		StubServer.start();
		row(list, 0, R.id.zanYiXia).performClick();
		TestUtil.waitUntil(() -> "1人赞过".equals(((TextView) row(list, 0, R.id.tv_praise_total_num)).getText().toString()));
		assertEquals("已赞", ((TextView) row(list, 0, R.id.zanText)).getText().toString());
	}

	@Test
	public void djDetailsScreenOpenedForAnotherDjListsThatDjsAudio() throws Exception {
		// This DJ screen takes its page URL and DJ id straight from intent extras.
		Intent i = new Intent(app, DJDetailsActivity_New.class).putExtra("URL", base + "dj.jsp").putExtra("ID", "d1");
		ActivityController<DJDetailsActivity_New> c = Robolectric.buildActivity(DJDetailsActivity_New.class, i).setup();
		final ListView list = (ListView) c.get().findViewById(R.id.list);
		TestUtil.waitUntil(() -> {
			shadowOf(list).populateItems();
			return TestUtil.texts(list).contains("新闻回顾：周一");
		});
		// the screen is on top, so the next DJ's details come to it as a new intent
		c.newIntent(new Intent(i).putExtra("ID", "d2"));
		TestUtil.waitUntil(() -> {
			shadowOf(list).populateItems();
			return TestUtil.texts(list).contains("午间访谈");
		});
		// d1's item is gone, so the new intent replaced the list instead of adding to it.
		assertFalse(TestUtil.texts(list).contains("新闻回顾：周一"));
	}

	@Test
	public void programmeWithoutStationOpensAndItsStationButtonsSayThereIsNone() throws Exception {
		// a programme whose details come without its station
		StubServer.start().route("/program_nostation.jsp", (req, res) -> res.result(new JSONArray().put(new JSONObject()
				.put("program", new JSONObject().put("id", "p0").put("name", "无台节目").put("start_time", "06:00")
						.put("end_time", "09:00").put("introduction", "没有电台的节目。"))
				.put("dj", new JSONArray()).put("mData", new JSONObject().put("mList", new JSONArray())))));
		ProgramInformation a = openProgramme("p0", "program_nostation.jsp", "无台节目");
		// Each of the three station buttons must give the no-station toast. Toasts are reset
		// before each click so an earlier button's toast cannot pass the check.
		for (int id : new int[] { R.id.KeepMoving, R.id.iv_dj_photo_layout, R.id.bt_play_nexttime_lqayout }) {
			ShadowToast.reset();
			a.findViewById(id).performClick();
			assertEquals(app.getString(R.string.no_radio_info), toast());
		}
	}

	@Test
	public void programmeIntroductionExpandsToItsOwnLines() throws Exception {
		// p1's introduction is longer than 80 characters, so it has the expand button
		ProgramInformation a = openProgramme("p1", "program.jsp", "早间新闻");
		TextView intro = (TextView) a.findViewById(R.id.tv_introduction_details);
		a.findViewById(R.id.more_spec_layout).performClick();
		TestUtil.waitUntil(() -> true);
		// When expanded, the view's min and max lines must enclose its actual line count. A second
		// tap collapses it back to 4 lines.
		assertTrue(intro.getMaxLines() >= intro.getLineCount());
		assertTrue("min lines " + intro.getMinLines() + " > " + intro.getLineCount(), intro.getMinLines() <= intro.getLineCount());
		a.findViewById(R.id.more_spec_layout).performClick();
		assertEquals(4, intro.getMaxLines());
	}

	@Test
	public void programmeAlarmIsSetListedAndFires() throws Exception {
		// a programme of station r1 that is not on air now
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Picks a programme that is not on air now: p3 from 5 to 10 o'clock, p1 at other hours.
		// p1's alarm is expected at 6:00 and p3's at 13:00. Example: at 8 the test uses p3 and
		// expects 13:00.
		String id = hour >= 5 && hour < 10 ? "p3" : "p1";
		String name = id.equals("p3") ? "下午茶时间" : "早间新闻";
		ProgramInformation a = openProgramme(id, "program.jsp", name);

		a.findViewById(R.id.bt_play_nexttime_lqayout).performClick();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(id.equals("p1") ? 6 : 13, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, at.get(Calendar.MINUTE));
		// The alarm must be in the future, even when today's start time has already passed.
		assertTrue(at.getTimeInMillis() > System.currentTimeMillis());

		ActivityUtils.startTimerPlaySetActivity(a);
		ActivityController<TimerPlaySetActivity> timers = Robolectric.buildActivity(TimerPlaySetActivity.class,
				shadowOf(a).getNextStartedActivity()).setup();
		ListView list = (ListView) timers.get().findViewById(R.id.alarms_list);
		shadowOf(list).populateItems();
		assertTrue(TestUtil.texts(list).containsAll(java.util.Arrays.asList(name, "城市新闻台")));

		// the alarm goes off: the station plays and the alarm is gone from the list
		alarm.operation.send();
		TestUtil.waitUntil(() -> pm.getLastState() == 4);
		assertEquals("城市新闻台", pm.getPlayTitle());
		assertEquals(PlayManager.PlayType_Radio, pm.getPlayType());
		// Pausing and resuming makes the timer list reload, and the fired alarm is no longer
		// listed.
		timers.pause().resume();
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void downloadLandsInFolderAndPlaysAsLocalFileWhileDuplicateIsRefused() throws Exception {
		// Logs in a new user before tapping download.
		TestUtil.login("album" + System.nanoTime());
		AlbumData album = new AlbumData();
		album.id = "a2";
		album.url = base + "album.jsp";
		final NewAlbumInfoActivity a = open(album, NewAlbumInfoActivity.class);
		final ListView list = (ListView) a.findViewById(R.id.list);
		TestUtil.waitUntil(() -> {
			shadowOf(list).populateItems();
			return TestUtil.texts(list).contains("末班地铁");
		});
		row(list, 0, R.id.playImage).performClick();
		row(list, 0, R.id.loadLayout).performClick();
		assertEquals("添加到下载列表", toast());
		// Waits for the background download to add its entry. The entry must then be a local file
		// directly inside the download folder and larger than 1000 bytes.
		TestUtil.waitUntil(() -> DownloadManager.getInstance().getDownloadList().mList.size() == 1);
		AodData d = (AodData) DownloadManager.getInstance().getDownloadList().mList.get(0);
		assertTrue(d.isLocalFile());
		File file = new File(d.url);
		assertEquals(new File(SolteTroApplication.gFileFolderDownload).getCanonicalPath(),
				file.getParentFile().getCanonicalPath());
		assertTrue(file.length() > 1000);

		// Tapping row 0 again is refused as a duplicate, and row 1 is an item the screen says
		// cannot be downloaded.
		row(list, 0, R.id.loadLayout).performClick();
		assertEquals("已在下载列表中", toast());
		row(list, 1, R.id.loadLayout).performClick();
		assertEquals("此资源暂不支持下载。", toast());

		AodListData downloads = DownloadManager.getInstance().getDownloadList();
		// Playing from the download list uses the listen-play type, not the demand-play type used
		// for albums.
		pm.play(downloads, 0, app);
		assertEquals(PlayManager.PlayType_AodListenPlay, pm.getPlayType());
		TestUtil.waitUntil(() -> pm.getLastState() == 4);
		assertEquals("街角的面包店", pm.getPlayTitle());
	}
}
