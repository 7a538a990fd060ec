/*
 * Robolectric tests that walk from the main screen's categories to item lists, station schedules,
 * chapter and album details, and comments, against the stub server. Most checks read the intent a
 * tap started with TestUtil.next instead of building the next screen. setUp starts the stub and
 * logs out, so the comment test begins logged out.
 */
package cn.soltetro.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.stub.StubServer;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.UserManager;

/** A category's items, station and chapter details, comments. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land")
public class BrowseTest {

	private String base;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		base = StubServer.start().baseUrl();
		UserManager.getInstance().userCancel();
	}

	/**
	 * Depth-first search for the first TextView whose text matches exactly. Returns null when none
	 * matches.
	 */
	private static TextView find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Lays the list out and waits until it shows n rows. */
	private static void waitRows(final ListView list, final int n) throws Exception {
		// Each poll measures and lays out the list at a fixed 1000 by 2000 pixels so its rows
		// become child views. The wait ends when exactly n are present.
		TestUtil.waitUntil(() -> {
			list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 1000, 2000);
			return list.getChildCount() == n;
		});
	}

	/** The activity the context started last, checked to be cls. */
	@Test
	public void categoryCellOpensItsItems() throws Exception {
		SolteTroMainActivity main = TestUtil.startMain();
		final View rows = main.findViewById(R.id.RelativeLayoutForListView);
		// Waits for the category name, then taps its parent view, which is the cell.
		TestUtil.waitUntil(() -> TestUtil.texts(rows).contains("新闻台"));
		((View) find(rows, "新闻台").getParent()).performClick();

		ClassityListActivity a = Robolectric.buildActivity(ClassityListActivity.class, TestUtil.next(main, ClassityListActivity.class))
				.setup().get();
		ListView list = (ListView) a.findViewById(R.id.listView);
		waitRows(list, 3);
		assertTrue(TestUtil.texts(list).containsAll(java.util.Arrays.asList("城市新闻台", "交通广播", "早间新闻")));

		// a station's play area plays the listed stations from the tapped one
		list.getChildAt(1).findViewById(R.id.playLayout).performClick();
		Intent play = TestUtil.next(a, PlayActivity.class);
		// Example: tapping row 1 passes the 2 stations in the list with index 1, so play starts at
		// the tapped station, and the programme row is left out.
		assertEquals(2, ((BaseListData) play.getSerializableExtra(PlayActivity.PLAY_DATA)).mList.size());
		assertEquals(1, play.getIntExtra(PlayActivity.PLAY_INDEX, -1));
		// its detail area and the other rows open their details
		list.getChildAt(0).findViewById(R.id.detailLayout).performClick();
		assertEquals("r1", TestUtil.next(a, RadioDetailsActivity.class).getStringExtra("ID"));
		// The programme row is opened through the list's own item click, not through an inner area
		// like the station rows.
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertEquals("p1", TestUtil.next(a, ProgramInformation.class).getStringExtra("ID"));
	}

	@Test
	public void stationDetailsShowScheduleWithOnAirMarked() throws Exception {
		RadioData r = new RadioData();
		r.id = "r1";
		r.url = base + "radio.jsp";
		r.onClick(app);
		RadioDetailsActivity a = Robolectric.buildActivity(RadioDetailsActivity.class, TestUtil.next(app, RadioDetailsActivity.class))
				.setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_program_list);
		// r1's schedule has five programmes.
		waitRows(list, 5);
		assertEquals("城市新闻台", ((TextView) a.findViewById(R.id.tv_channel_name)).getText().toString());

		int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Expected on-air programme by the current hour, with boundaries at 6, 9, 13 and 18.
		// Example: at 10 the single marked row must be the third one.
		String onAir = h < 6 ? "午夜电波" : h < 9 ? "早间新闻" : h < 13 ? "午间快报" : h < 18 ? "下午茶时间" : "晚间新闻";
		int marked = 0;
		for (int i = 0; i < 5; i++) {
			View row = list.getChildAt(i);
			if (row.findViewById(R.id.rl_playing_indicator).getVisibility() == View.VISIBLE) {
				marked++;
				assertEquals(onAir, ((TextView) row.findViewById(R.id.tv_program_name)).getText().toString());
			}
		}
		// Exactly one row carries the playing mark.
		assertEquals(1, marked);

		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("p1", TestUtil.next(a, ProgramInformation.class).getStringExtra("ID"));
		a.findViewById(R.id.bt_play_channel).performClick();
		// Play channel passes a list whose first item is r1.
		assertEquals("r1", ((BaseListData) TestUtil.next(a, PlayActivity.class).getSerializableExtra(PlayActivity.PLAY_DATA))
				.mList.get(0).id);
	}

	@Test
	public void chapterDetailsOpenItsAlbum() throws Exception {
		ChaptersData c = new ChaptersData();
		c.id = "ch2";
		c.url = base + "media/chapter/ch2.mp3";
		c.onClick(app);
		final ChapterDetailsActivity a = Robolectric.buildActivity(ChapterDetailsActivity.class,
				TestUtil.next(app, ChapterDetailsActivity.class)).setup().get();
		// The chapter's URL points at its media file, and the screen fills in the chapter and
		// album names once its details load.
		TestUtil.waitUntil(() -> TestUtil.texts(a.findViewById(android.R.id.content)).contains("专辑：西游新说"));
		assertTrue(TestUtil.texts(a.findViewById(android.R.id.content)).contains("第二集 拜师学艺"));

		a.findViewById(R.id.albumLayout).performClick();
		Intent album = TestUtil.next(a, NewAlbumInfoActivity.class);
		assertEquals("a1", album.getStringExtra("ID"));
		// The album tap passes both the album id and its page URL.
		assertEquals(base + "album.jsp", album.getStringExtra("URL"));
	}

	@Test
	public void commentWrittenLoggedInIsListedLoggedOutAsksLogin() throws Exception {
		ActivityUtils.startCommentActivity(app, "aod2", "新闻回顾：周二", "aod");
		final CommentActivity a = Robolectric.buildActivity(CommentActivity.class, TestUtil.next(app, CommentActivity.class))
				.setup().get();
		final ListView list = (ListView) a.findViewById(R.id.commentList);
		EditText edit = (EditText) a.findViewById(R.id.etEdit);
		View send = a.findViewById(R.id.BtnSend);

		edit.setText("好节目");
		send.performClick();
		// When logged out, sending opens a dialog asking the user to log in instead of posting.
		assertEquals(a.getString(R.string.send_comment_no_login),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		TestUtil.login("听众甲");
		edit.setText("  ");
		send.performClick();
		// Text that is only spaces is refused with a toast, even when logged in.
		assertEquals(a.getString(R.string.talk_content), ShadowToast.getTextOfLatestToast());

		for (String text : new String[] { "好节目", "再听一遍" }) {
			edit.setText(text);
			send.performClick();
			// Each sent comment must show at position 0, which also checks newest-first order as
			// comments are added.
			TestUtil.waitUntil(() -> list.getAdapter().getCount() > 0
					&& TestUtil.texts(list.getAdapter().getView(0, null, list)).contains(text));
		}
		// newest first, with the writer's name
		assertEquals(2, list.getAdapter().getCount());
		// After both sends, the earlier comment sits at position 1 with the writer's name.
		assertTrue(TestUtil.texts(list.getAdapter().getView(1, null, list)).containsAll(
				java.util.Arrays.asList("听众甲", "好节目")));
	}
}
