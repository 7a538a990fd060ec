/*
 * Exercises the PlayManager singleton through the player screens and directly: stub-server streams
 * and album chapters, pause and resume, seeking and play modes, recording and its playback, the
 * sleep timer, the default station and the play history. setUp registers a Handler that copies
 * each message the player posts into a shared list, and an AudioTrack shadow listener that sums
 * the PCM bytes written; tearDown stops playback and unregisters the handler and clears the list.
 * Tests then wait on getLastState, sawState or the PCM total while the main looper runs. Other
 * test classes reuse the static helpers.
 */
package cn.soltetro.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;

import cn.soltetro.pad.lib.SolteTroApplication;
import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.AodListData;
import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.PlayUrlData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.stub.StubServer;
import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.HistoryPlayPage;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.PrefUtils;

/** The player: live radio on the player screen, play pages, chapters, recording, sleep timer, play history. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	/**
	 * Running total of PCM bytes handed to Robolectric's AudioTrack shadow; tests compare it with
	 * a value read earlier, so it is never reset.
	 */
	public static final AtomicLong pcm = new AtomicLong();
	public static final ArrayList<Message> messages = new ArrayList<Message>();
	public static final Handler recorder = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The Looper recycles a Message once handleMessage returns, so a copy is kept instead
			// of msg itself.
			Message m = Message.obtain(msg);
			messages.add(m);
		}
	};
	private final PlayManager pm = PlayManager.getInstance();

	@Before
	public void setUp() throws Exception {
		listen();
	}

	@After
	public void tearDown() {
		stopListening();
	}

	/** The stub server, this test's app folders, and the player's messages and PCM recorded. */
	public static void listen() throws Exception {
		StubServer.start();
		CommUtils.InitSD(); // the folders of this test's app, not of the one before
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> pcm.addAndGet(data.length));
		PlayManager.getInstance().addHandler(recorder, true);
	}

	public static void stopListening() {
		PlayManager.getInstance().stop();
		PlayManager.getInstance().removeHandler(recorder);
		messages.clear();
	}

	/** Runs the main looper until the condition holds (at most 20 s). */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		TestUtil.waitUntil("for " + what, 20000, condition);
	}

	public static boolean sawState(int state) {
		for (Message m : messages) {
			// Matches only messages with what 1000 and arg1 1 whose arg2 equals state; it searches
			// everything recorded since the last clear, so tests clear the list before waiting for
			// a state an earlier step already reported.
			if (m.what == 1000 && m.arg1 == 1 && m.arg2 == state) {
				return true;
			}
		}
		return false;
	}

	public static RadioListData radio(String id, String path) {
		RadioData r = new RadioData();
		r.id = id;
		r.name = "电台" + id;
		PlayUrlData u = new PlayUrlData();
		// The stream address is the stub server's base URL, started by listen, plus the given path
		// such as live/r1.mp3.
		u.url = AppServerUtils.getInstance().getServerUrl() + path;
		r.playUrlList.add(u);
		return (RadioListData) RadioListData.createListData(r);
	}

	private static AlbumChaptersListData album(String... ids) {
		AlbumChaptersListData list = new AlbumChaptersListData();
		list.album = new AlbumData();
		list.album.name = "城市故事";
		for (String id : ids) {
			ChaptersData c = new ChaptersData();
			c.id = id;
			c.name = "章节" + id;
			// Each chapter id gives both the shown name, 章节ch13 for ch13, and a
			// media/chapter/<id>.mp3 address on the stub server.
			c.url = AppServerUtils.getInstance().getServerUrl() + "media/chapter/" + id + ".mp3";
			list.mList.add(c);
		}
		return list;
	}

	private void playLive() throws Exception {
		pm.play(radio("r1", "live/r1.mp3"), 0, RuntimeEnvironment.getApplication());
		waitFor("playing", () -> pm.getLastState() == 4);
	}

	@Test
	public void liveStationPlaysOnThePlayerScreen() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class);
		intent.putExtra(PlayActivity.PLAY_DATA, radio("r1", "live/r1.mp3"));
		intent.putExtra(PlayActivity.PLAY_INDEX, 0);
		ActivityController<PlayActivity> c = Robolectric.buildActivity(PlayActivity.class, intent).setup();
		final PlayActivity a = c.get();
		waitFor("playing", () -> pm.getLastState() == 4);
		// States 1, 2 and 3 must each have been reported on the way to 4.
		assertTrue(sawState(1) && sawState(2) && sawState(3));
		assertEquals(View.GONE, a.findViewById(R.id.roundbar_isloading).getVisibility());
		assertEquals("电台r1", ((TextView) a.findViewById(R.id.tv_play_type)).getText().toString());
		long before = pcm.get();
		// More than 32000 further PCM bytes must reach the AudioTrack, so the test checks that
		// audio is written and not only that the state changed.
		waitFor("PCM", () -> pcm.get() > before + 32000);
		pm.pause();
		assertTrue(pm.isPause());
		pm.resume();
		waitFor("playing again", () -> !pm.isPause() && pm.getLastState() == 4);
		a.finish();
		c.pause().stop().destroy();
		// opened without extras, each player screen goes on with the station that plays, and once
		// destroyed it is no longer among the player's handlers
		Field handlers = PlayManager.class.getDeclaredField("handlers");
		handlers.setAccessible(true);
		// The private handlers list is read by reflection; its size after the first screen is gone
		// is the count each later screen must leave once destroyed.
		int count = ((List<?>) handlers.get(pm)).size();
		for (Class<? extends Activity> cls : Arrays.asList(PlayActivity.class, NewPlayActivity.class, Play_Vehicle.class)) {
			// Each screen is built without an intent, set up and destroyed; station r1 must still
			// be current and in state 4.
			Robolectric.buildActivity(cls).setup().pause().stop().destroy();
			assertEquals("r1", pm.getCurPlayData().id);
			assertEquals(4, pm.getLastState());
			assertEquals(count, ((List<?>) handlers.get(pm)).size());
		}
	}

	@Test
	public void defaultStationFromTheMenuPlaysAtTheNextStartUntilCancelled() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class);
		intent.putExtra(PlayActivity.PLAY_DATA, radio("r1", "live/r1.mp3"));
		ActivityController<PlayActivity> c = Robolectric.buildActivity(PlayActivity.class, intent).setup();
		waitFor("playing", () -> pm.getLastState() == 4);
		shadowOf(c.get()).clickMenuItem(0); // 设为默认电台
		c.get().finish();
		c.pause().stop().destroy();
		// Playback is stopped and the record cleared so that a later state 4 can only come from
		// the main activity starting the saved station.
		pm.stop();
		messages.clear();
		ActivityController<SolteTroMainActivity> main = Robolectric.buildActivity(SolteTroMainActivity.class).setup();
		waitFor("default station playing", () -> sawState(4));
		assertEquals("电台r1", pm.getPlayTitle());
		shadowOf(main.get()).clickMenuItem(0); // 取消默认电台
		main.pause().stop().destroy();
		pm.stop();
		// After cancelling, a new main activity must leave the player stopped at once, with no
		// wait.
		main = Robolectric.buildActivity(SolteTroMainActivity.class).setup();
		assertTrue(pm.isStop());
		main.pause().stop().destroy();
	}

	@Test
	public void playPagesRotateLoadTheWebPageAndSaveTheShownPicture() throws Exception {
		// Mounted external storage and a re-run InitSD give the download folder in which saved
		// pictures are looked for.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CommUtils.InitSD();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class);
		intent.putExtra(PlayActivity.PLAY_DATA, radio("r1", "live/r1.mp3"));
		ActivityController<PlayActivity> c = Robolectric.buildActivity(PlayActivity.class, intent).setup();
		final ViewPager pager = (ViewPager) c.get().findViewById(R.id.playviewpager);
		waitFor("pages", () -> pager.getAdapter().getCount() == 2); // the station's pictures, then its web page
		View save = c.get().findViewById(R.id.downImage);
		save.performClick();
		waitFor("station logo saved", () -> new File(SolteTroApplication.gFileFolderDownImage, "r1.png").exists());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the page's interval
		save.performClick();
		// After the interval has moved the pictures on, the same button saves the newly shown one,
		// d1.png.
		waitFor("next picture saved", () -> new File(SolteTroApplication.gFileFolderDownImage, "d1.png").exists());
		pager.setCurrentItem(1);
		// The web view is the first child of the pager's second page; its last loaded URL must
		// carry the station type and id.
		WebView web = (WebView) ((ViewGroup) pager.getChildAt(1)).getChildAt(0);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("playpage.html?rtp=radio&rid=r1&"));
		c.get().finish();
		c.pause().stop().destroy();
	}

	@Test
	public void chapterListSeeksAndMovesOnByPlayMode() throws Exception {
		// changePlayMode steps through the modes, so it is called until loop-list is current; the
		// loop at the end steps on to list mode again.
		while (pm.getPlayMode() != PlayManager.PLAYMODE_LOOPLIST) {
			pm.changePlayMode();
		}
		// Index 1 starts on ch14, the last chapter, so its end exercises the wrap to the first one
		// under loop-list.
		pm.play(album("ch13", "ch14"), 1, RuntimeEnvironment.getApplication());
		assertEquals(PlayManager.PlayType_AodDemandPlay, pm.getPlayType());
		waitFor("playing", () -> pm.getLastState() == 4);
		// The chapter is reported as 3 s long, so the seek to 0.8 below lands near 2.4 s, which
		// the wait checks as position 2 or more.
		assertEquals(3, pm.getLastPlayDuration());
		messages.clear();
		pm.seek(0.8);
		waitFor("seeked", () -> sawState(4) && pm.getLastPlayPosition() >= 2);
		// a seek back to the start, as the play button makes at the end, unlocks the seek bar too
		messages.clear();
		pm.seek(0);
		waitFor("seek bar unlocked", () -> sawState(18));
		// the last item ends and the list starts again from the first one
		waitFor("next item", () -> pm.getPlayListData().playIndex == 0 && pm.getLastState() == 4);
		assertEquals("章节ch13", pm.getPlayTitle());
		while (pm.getPlayMode() != PlayManager.PLAYMODE_LIST) {
			pm.changePlayMode();
		}
	}

	@Test
	public void recordingPlaysBack() throws Exception {
		playLive();
		pm.StartToRecord();
		assertTrue(pm.Recording());
		// A real 1.5 s pause, not looper time, lets the recording gather data before it stops; the
		// file must then exceed 4000 bytes.
		Thread.sleep(1500);
		pm.StopToRecord();
		assertFalse(pm.Recording());
		File[] files = new File(SolteTroApplication.gFileFolderAudio).listFiles();
		// listen re-ran InitSD for this test's app, so the audio folder holds only this recording.
		assertEquals(1, files.length);
		assertTrue(files[0].length() > 4000);

		AodListData list = new AodListData();
		AodData rec = new AodData();
		rec.name = files[0].getName();
		// The recording is played from its absolute file path, and the player must classify it as
		// the record type.
		rec.url = files[0].getAbsolutePath();
		list.mList.add(rec);
		long before = pcm.get();
		pm.play(list, 0, RuntimeEnvironment.getApplication());
		assertEquals(PlayManager.PlayType_Record, pm.getPlayType());
		waitFor("playing the recording", () -> pm.getLastState() == 4 && pcm.get() > before);
		assertTrue(pm.getLastPlayDuration() >= 1);

		pm.stop();
		files[0].delete();
		pm.play(list, 0, RuntimeEnvironment.getApplication());
		// With the file deleted, playing the same list must end in state -3 instead of playing.
		waitFor("missing recording", () -> pm.getLastState() == -3);
	}

	@Test
	public void sleepTimerStopsPlayback() throws Exception {
		playLive();
		Calendar at = Calendar.getInstance();
		at.add(Calendar.MINUTE, 1);
		// The timer is set one minute ahead as hour and minute; the minute is kept as a preference
		// string.
		pm.setTimerStop(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
		assertEquals(String.valueOf(at.get(Calendar.MINUTE)),
				PrefUtils.getPrefString(RuntimeEnvironment.getApplication(), "stopMinute", ""));
		// 61 s of looper time run past the chosen minute without a real wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		boolean countdown = false;
		for (Message m : messages) {
			// At least one message with what 104 and a String in obj must have been posted while
			// the timer ran.
			countdown |= m.what == 104 && m.obj instanceof String;
		}
		assertTrue(countdown);
		assertTrue(pm.isStop());
		assertEquals(6, pm.getLastState());
		assertEquals("", PrefUtils.getPrefString(RuntimeEnvironment.getApplication(), "stopHour", ""));
	}

	@Test
	public void historyRowPlaysAgainAndDeletedOneIsGone() throws Exception {
		pm.play(radio("r3", "live/r3.mp3"), 0, RuntimeEnvironment.getApplication());
		pm.play(album("ch13", "ch14"), 0, RuntimeEnvironment.getApplication());
		// Only the history entries written by the two play calls are needed, so playback is
		// stopped at once.
		pm.stop();
		HistoryPlayActivity a = Robolectric.buildActivity(HistoryPlayActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.listView);
		waitFor("history", () -> list.getAdapter().getCount() >= 3); // two rows and the footer
		// populateItems makes the list create its child views so rows can be clicked by index.
		shadowOf(list).populateItems();
		// newest first: the album, then the station
		list.getChildAt(1).performClick();
		// The click only starts PlayActivity through an intent; the test builds that activity
		// itself to check it plays the row's station.
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		BaseListData row = (BaseListData) play.getSerializableExtra(PlayActivity.PLAY_DATA);
		assertEquals("电台r3", row.getCurPlayData().name);
		ActivityController<PlayActivity> player = Robolectric.buildActivity(PlayActivity.class, play).setup();
		assertEquals("电台r3", pm.getPlayTitle());
		player.get().finish();
		player.pause().stop().destroy();

		// Edit mode, a click selecting the station row, delete and the dialog's positive button
		// remove it; a fresh HistoryPlayPage then reads the stored history back.
		a.findViewById(R.id.editBtn).performClick();
		shadowOf(list).populateItems();
		list.getChildAt(1).performClick();
		a.findViewById(R.id.deleteBtn).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(d);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (BaseListData l : new HistoryPlayPage().mData) {
			assertFalse("电台r3".equals(l.getCurPlayData().name));
		}
	}
}
