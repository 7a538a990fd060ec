/*
 * Drives the main activity against the stub server in a landscape tablet-sized configuration and
 * checks what its category list shows. Each test starts the server before TestUtil.startMain, then
 * runs the looper with TestUtil.waitUntil until the expected views or texts appear, since loading
 * finishes later. The failure tests stop the server or alter its catalog to bring up the fail
 * banner, then restore it and click the banner to show that a retry reloads.
 */
package cn.soltetro.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.soltetro.stub.StubServer;

/** The app starts on its main screen with the server's categories; the left menu and the retry banner. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land")
public class MainScreenTest {

	@Test
	public void mainScreenShowsCategoriesInRowsAndMenuSwitchesCentre() throws Exception {
		StubServer.start();
		final SolteTroMainActivity a = TestUtil.startMain();
		final LinearLayout rows = (LinearLayout) a.findViewById(R.id.RelativeLayoutForListView);
		// 交通台 is awaited rather than a root title, so the child rows have loaded before the
		// assertions run.
		TestUtil.waitUntil(() -> TestUtil.texts(rows).contains("交通台"));
		// root titles, then a row of children for each
		assertTrue(TestUtil.texts(rows).containsAll(java.util.Arrays.asList("电台直播", "新闻台", "音乐台", "专辑点播", "有声小说")));
		// Child 0 is the first root title, so child 1 is its row of children, expected to hold six
		// views.
		View firstRow = rows.getChildAt(1);
		assertTrue(firstRow instanceof LinearLayout && ((LinearLayout) firstRow).getChildCount() == 6);

		// The menu swaps the centre: the collection button brings in a view with tabGroup, and the
		// classify button brings the category list back.
		a.findViewById(R.id.btn_collection).performClick();
		TestUtil.waitUntil(() -> a.findViewById(R.id.tabGroup) != null);
		a.findViewById(R.id.btn_classify).performClick();
		TestUtil.waitUntil(() -> a.findViewById(R.id.RelativeLayoutForListView) != null);
	}

	@Test
	public void serverDownShowsBannerAndTapRetries() throws Exception {
		StubServer.start();
		// Stopping right after starting leaves nothing answering, so the first load fails.
		StubServer.stop();
		final SolteTroMainActivity a = TestUtil.startMain();
		final View banner = a.findViewById(R.id.failLayout);
		TestUtil.waitUntil(() -> banner.getVisibility() == View.VISIBLE);
		assertEquals("数据更新失败了,点此再试一次", ((TextView) a.findViewById(R.id.showText)).getText().toString());

		StubServer.start();
		banner.performClick();
		final LinearLayout rows = (LinearLayout) a.findViewById(R.id.RelativeLayoutForListView);
		TestUtil.waitUntil(() -> TestUtil.texts(rows).contains("新闻台"));
		assertEquals(View.GONE, banner.getVisibility());

		// the next start shows the cached tree at once, with the server down
		StubServer.stop();
		// No wait here, so the categories must come from the cache written by the successful
		// retry.
		SolteTroMainActivity again = TestUtil.startMain();
		assertTrue(TestUtil.texts(again.findViewById(R.id.RelativeLayoutForListView)).contains("新闻台"));
	}

	@Test
	public void childPageFailingAfterTheRootShowsBannerAndTapLoadsIt() throws Exception {
		// the root and its first children load, then the page of 主持人's children fails
		JSONObject star = StubServer.start().catalog.getJSONArray("categories").getJSONObject(8); // 明星主持
		// Removing this entry's logo is what makes its child page fail; the finally block puts it
		// back whether or not the banner appears, so the retry after the tap succeeds.
		Object logo = star.remove("logo");
		final SolteTroMainActivity a = TestUtil.startMain();
		final View banner = a.findViewById(R.id.failLayout);
		try {
			TestUtil.waitUntil(() -> banner.getVisibility() == View.VISIBLE);
		} finally {
			star.put("logo", logo);
		}
		final LinearLayout rows = (LinearLayout) a.findViewById(R.id.RelativeLayoutForListView);
		banner.performClick();
		TestUtil.waitUntil(() -> TestUtil.texts(rows).contains("明星主持"));
	}
}
