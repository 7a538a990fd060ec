/*
 * Exercises the Weibo screens against StubServer's Weibo endpoints: a DJ's timeline in MicroblogDJ
 * with its detail screen and paging, following, authorization when the token is refused, posting
 * to the own timeline, PlayActivity's ticker, and MicroBlogMainActivity's station list. The
 * screens keep their statuses in static lists, which the tests read directly and which settle
 * waits on. setUp logs in a fresh app user and sets Values.personalWeibo to 0, which the
 * own-timeline test changes to 1. post writes statuses straight through the Weibo HTTP API, so
 * that screens have something to show.
 */
package com.weibo.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.soltetro.pad.PlayActivity;
import cn.soltetro.pad.R;
import cn.soltetro.pad.TestUtil;
import cn.soltetro.protocol.PlayUrlData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.stub.StubServer;
import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.UserManager;

import com.weibo.android.model.Status;
import com.weibo.android.model.User;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

/** Weibo against the stand-in Weibo: a DJ's timeline, follow, Sina authorization, posting, the player's ticker, a station's microblog. */
@RunWith(RobolectricTestRunner.class)
public class WeiboTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		UserManager.getInstance().userCancel();
		TestUtil.login("wb" + System.nanoTime());
		// personalWeibo is static and would otherwise carry over from aPostShowsInTheOwnTimeline.
		Values.personalWeibo = 0;
	}

	@Test
	public void timelineLoadsNewestFirstOpensAStatusAndMoreAddsOlderOnes() throws Exception {
		MicroblogDJ a = open(dj());
		// The first page holds ten statuses.
		TestUtil.waitUntil(() -> MicroblogDJ.weiboListItem.size() == 10);
		String oldest = MicroblogDJ.weiboListItem.get(9).getId();
		ListView list = (ListView) a.findViewById(R.id.weibo_list_view);
		// Header rows come first in the list's positions, so header count + 1 is the second
		// status, index 1 of weiboListItem, as compared below.
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		MicroblogDetails d = Robolectric.buildActivity(MicroblogDetails.class,
				Shadows.shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals(MicroblogDJ.weiboListItem.get(1).getText(),
				((TextView) d.findViewById(R.id.tv_wb_item_text)).getText().toString());
		// The "more" row is the adapter's last row; getView builds it afresh and its tv_msg
		// carries the click.
		View more = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.tv_msg);
		more.performClick();
		// The second page adds five older statuses, giving 15.
		TestUtil.waitUntil(() -> MicroblogDJ.weiboListItem.size() == 15);
		for (int i = 0; i < 15; i++) {
			Status s = MicroblogDJ.weiboListItem.get(i);
			assertEquals("李明", s.getUser().getScreenName());
			// Ids are compared as strings: every status past the first ten must sort before the
			// oldest id of the first page, and times must strictly fall.
			assertTrue(i < 10 || s.getId().compareTo(oldest) < 0);
			assertTrue(i == 0 || s.getCreatedTime() < MicroblogDJ.weiboListItem.get(i - 1).getCreatedTime());
		}
		more.performClick();
		// A further tap finds nothing older and leaves the list at 15.
		TestUtil.waitUntil(() -> "没有更多微博了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(15, MicroblogDJ.weiboListItem.size());
	}

	@Test
	public void theHeaderPanelAndFooterRowsOpenNoStatus() throws Exception {
		MicroblogDJ a = open(dj());
		TestUtil.waitUntil(() -> MicroblogDJ.weiboListItem.size() == 10);
		ListView list = (ListView) a.findViewById(R.id.weibo_list_view);
		list.performItemClick(null, list.getHeaderViewsCount() - 1, 0);
		// One less than the header count is the last header row and header count + 10 the footer
		// after the ten statuses; neither may open a status.
		list.performItemClick(null, list.getHeaderViewsCount() + 10, 0);
		assertNull(Shadows.shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void postsSharingTheirTimesSortNewestFirst() throws Exception {
		MicroblogDJ a = open(dj());
		TestUtil.waitUntil(() -> MicroblogDJ.weiboListItem.size() == 10);
		ListView list = (ListView) a.findViewById(R.id.weibo_list_view);
		// earlier pages whose posts were sent within the same few seconds
		Random r = new Random(7);
		// The created_at format of Weibo's API, in English so the parser can read day and month
		// names.
		SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		for (int i = 0; i < 40; i++) {
			Status s = new Status(a);
			s.parseWeiboStatus(new com.weibo.org.json.JSONObject(new JSONObject().put("idstr", String.valueOf(40 - i))
					.put("text", "早间新闻 " + i).put("created_at", f.format(new Date(1300000000000L + 1000 * r.nextInt(3))))
					.toString()));
			MicroblogDJ.weiboListItem.add(s);
		}
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.tv_msg).performClick();
		TestUtil.waitUntil(() -> "没有更多微博了".equals(ShadowToast.getTextOfLatestToast()));
		// After the "more" tap found nothing new, the 10 + 40 = 50 statuses must be in
		// non-increasing time order, ties allowed.
		for (int i = 1; i < 50; i++) {
			assertTrue(MicroblogDJ.weiboListItem.get(i).getCreatedTime() <= MicroblogDJ.weiboListItem.get(i - 1).getCreatedTime());
		}
	}

	@Test
	public void followingRaisesTheFansCount() throws Exception {
		MicroblogDJ a = bound();
		a.bindWeibo(3);
		final TextView fans = (TextView) a.findViewById(R.id.tv_attention_total_num);
		TestUtil.waitUntil(() -> fans.getText().toString().endsWith("粉丝"));
		// The label reads "<count> 粉丝"; its first word is the count, so "12 粉丝" gives 12 and the
		// wait below expects "13 粉丝".
		int before = Integer.parseInt(fans.getText().toString().split(" ")[0]);
		assertEquals("加关注", ((TextView) a.findViewById(R.id.tv_attention_status)).getText().toString());
		a.findViewById(R.id.attention_layout).performClick();
		TestUtil.waitUntil(() -> fans.getText().toString().equals((before + 1) + " 粉丝"));
		assertEquals("已关注", ((TextView) a.findViewById(R.id.tv_attention_status)).getText().toString());
	}

	@Test
	public void staleTokenGoesThroughAuthorizationAndEndsWithoutSpinner() throws Exception {
		// A token the server does not accept, so the tap below has to go through authorization
		// again.
		UserManager.getInstance().setToken("2.00stale");
		UserManager.getInstance().setuID("1000000000");
		MicroblogDJ a = open(dj());
		// Lets the screen's own token check finish first, so it does not run alongside the one the
		// tap starts.
		settle();
		a.findViewById(R.id.talk_to_ta).performClick();
		TestUtil.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing() && UserManager.getInstance().isBind());
		assertNotEquals("2.00stale", UserManager.getInstance().getToken());
		// The progress panel must be hidden again once authorization has ended.
		assertEquals(View.GONE, a.findViewById(R.id.RelativeLayoutForProgressBar).getVisibility());
	}

	@Test
	public void aPostShowsInTheOwnTimeline() throws Exception {
		// Binds Sina once to get a token, then closes that screen; only the token is needed.
		bound().finish();
		Values.personalWeibo = 1;
		User me = new User();
		// The own uid together with personalWeibo 1 opens the own timeline.
		me.setUid(UserManager.getInstance().getuID());
		MicroblogDJ a = open(me);
		settle();
		a.findViewById(R.id.BtnSend).performClick();
		TestUtil.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) Shadows.shadowOf(d).getView()).setText("早间新闻真好听");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestUtil.waitUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		ListView list = (ListView) a.findViewById(R.id.weibo_list_view);
		long t = SystemClock.uptimeMillis();
		// A drag down the list from y 10 to 800 in 300 ms triggers the refresh that reloads the
		// own timeline with the new post.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 10, 800, 0));
		TestUtil.waitUntil(() -> MicroblogDJ.weiboListItem.size() == 1);
		assertEquals("早间新闻真好听", MicroblogDJ.weiboListItem.get(0).getText());
	}

	@Test
	public void liveStationTickerShowsTheLatestStatus() throws Exception {
		// The status carries the station's name as a topic, which is what the ticker picks up.
		post("#城市新闻台# 路上听新闻，顺利到家");
		RadioData r = new RadioData();
		r.id = "r1";
		r.name = "城市新闻台";
		PlayUrlData u = new PlayUrlData();
		// A live stream from the same server, so PlayActivity really plays; it is stopped at the
		// end so playback does not run into the next test.
		u.url = AppServerUtils.getInstance().getServerUrl() + "live/r1.mp3";
		r.playUrlList.add(u);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class);
		i.putExtra(PlayActivity.PLAY_DATA, RadioListData.createListData(r)).putExtra(PlayActivity.PLAY_INDEX, 0);
		PlayActivity a = Robolectric.buildActivity(PlayActivity.class, i).setup().get();
		final TextView ticker = (TextView) a.findViewById(R.id.tv_content);
		TestUtil.waitUntil(() -> "#城市新闻台# 路上听新闻，顺利到家".equals(ticker.getText().toString()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_inner).getVisibility());
		PlayManager.getInstance().stop();
	}

	@Test
	public void stationMicroblogListsTheLatestStatusesOfItsAccountsAndTopicNewestFirst() throws Exception {
		post("#城市新闻台# 下午茶时间的歌单真好听");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MicroBlogMainActivity.class).putExtra("ID", "r1");
		MicroBlogMainActivity a = Robolectric.buildActivity(MicroBlogMainActivity.class, i).setup().get();
		// The loading dialog exists and is no longer showing once the station's statuses have
		// arrived.
		TestUtil.waitUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		ArrayList<Status> l = MicroBlogMainActivity.weiboListItem;
		Set<String> names = new HashSet<String>(), ids = new HashSet<String>();
		for (int k = 0; k < l.size(); k++) {
			names.add(l.get(k).getUser().getScreenName());
			// add returns false for an id already seen, so each status must appear only once.
			assertTrue(ids.add(l.get(k).getId()));
			assertTrue(k == 0 || l.get(k).getCreatedTime() <= l.get(k - 1).getCreatedTime());
		}
		assertTrue(names.containsAll(Arrays.asList("城市新闻台", "李明", "王芳")));
		// The status just posted is the newest, so it comes first.
		assertEquals("#城市新闻台# 下午茶时间的歌单真好听", l.get(0).getText());
		ListView list = (ListView) a.findViewById(R.id.weibo_list_view);
		// Position 1 here is l.get(1), as the detail text below checks.
		list.performItemClick(null, 1, 0);
		MicroblogDetails d = Robolectric.buildActivity(MicroblogDetails.class,
				Shadows.shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals(l.get(1).getText(), ((TextView) d.findViewById(R.id.tv_wb_item_text)).getText().toString());
		int dj = 0;
		// Finds the first status by the DJ; tapping its head image opens the user screen with a
		// serialized User.
		while (!l.get(dj).getUser().getScreenName().equals("李明")) {
			dj++;
		}
		list.getAdapter().getView(dj, null, list).findViewById(R.id.img_wb_item_head).performClick();
		User u = (User) Shadows.shadowOf(a).getNextStartedActivity().getSerializableExtra("com.weibo.android.user");
		assertEquals("8001 d1 sina_dj", u.getUid() + " " + u.getOwnerID() + " " + u.getRaiseType());
	}

	/** A status of a new local Weibo user */
	private static void post(String text) throws Exception {
		Bundle p = new Bundle();
		p.putString("grant_type", "local");
		// grant_type "local" asks the server's token endpoint for a token of a new user; the same
		// bundle then carries the status.
		String token = new JSONObject(Utility.openUrl(Weibo.getServerUrl() + "oauth2/access_token", "POST", p, null))
				.getString("access_token");
		p.putString("status", text);
		Utility.openUrl(Weibo.getServerUrl() + "statuses/update.json", "POST", p, token);
	}

	private static User dj() {
		User u = new User();
		u.setUid("8001");
		u.setOwnerID("d1");
		u.setName("李明");
		u.setRaiseType("dj");
		u.setCurrentProgramme("早间新闻");
		return u;
	}

	private static MicroblogDJ open(User u) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MicroblogDJ.class);
		return Robolectric.buildActivity(MicroblogDJ.class, i.putExtra("com.weibo.android.user", u)).setup().get();
	}

	/** A DJ's screen once the user has bound Sina Weibo from it */
	private static MicroblogDJ bound() throws Exception {
		MicroblogDJ a = open(dj());
		settle();
		new BindingSina().Login(a);
		TestUtil.waitUntil(() -> UserManager.getInstance().isBind());
		return a;
	}

	/** Waits for the token check the screen starts by itself, so that it does not meet the one a tap starts */
	private static void settle() throws Exception {
		// Either the DJ's list has loaded or the screen is in own-timeline mode, where the list
		// may stay empty.
		TestUtil.waitUntil(() -> MicroblogDJ.weiboListItem.size() > 0 || Values.personalWeibo == 1);
		// Scans every live thread for a running CheckToken.
		TestUtil.waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof CheckToken));
		// Runs whatever the finished check posted to the main thread.
		ShadowLooper.idleMainLooper();
	}
}
