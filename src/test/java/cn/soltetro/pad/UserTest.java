/*
 * Drives the app's account flows end to end against StubServer: registering, password login, QQ
 * sign-in, signing in by itself when the main screen starts again, logging out, and syncing
 * favourites with the cloud. Each test starts the main screen, clicks a panel button, builds the
 * screen that click started from its intent, and waits on the main looper for toasts, views or
 * UserManager's state. UserManager is a shared singleton, so setUp clears it, and each test makes
 * its user name from System.nanoTime so that no name is refused as taken by an earlier test.
 */
package cn.soltetro.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import cn.soltetro.pad.bean.RadioItemBean;
import cn.soltetro.pad.lib.SolteTroApplication;
import cn.soltetro.stub.StubServer;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.UserManager;

/** Register, log in, QQ sign-in, auto-login at the next start, log out, cloud favourites. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land")
public class UserTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// Without this a login left by the previous test would make isLogin true from the start.
		UserManager.getInstance().userCancel();
	}

	@Test
	public void registerLogsInAndATakenNameIsRefused() throws Exception {
		SolteTroMainActivity main = TestUtil.startMain();
		// The unique name means the taken-name toast can only come from the second register call
		// below.
		String name = "reg" + System.nanoTime();
		assertTrue(register(main, name, "pw1").isFinishing());
		assertTrue(UserManager.getInstance().isLogin());
		// The panel's name label is filled in after the login, so the test waits for it instead of
		// asserting at once.
		TestUtil.waitUntil(() -> name.equals(text(main, R.id.userName1)));
		assertEquals(View.VISIBLE, main.findViewById(R.id.userMessageLayout).getVisibility());

		// Clearing the login lets the second register run from a logged-out state, so the isLogin
		// check below shows that the refusal did not log anyone in.
		UserManager.getInstance().userCancel();
		RegisterActivity again = register(main, name, "pw2");
		assertEquals("用户名已被使用，请换一个", ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing() || UserManager.getInstance().isLogin());
	}

	@Test
	public void loginRefusesAWrongPasswordThenLogsInAndTheNextStartLogsInByItself() throws Exception {
		SolteTroMainActivity main = TestUtil.startMain();
		String name = "log" + System.nanoTime();
		register(main, name, "secret");
		// Logging out puts the panel back on its login button, so the login below starts from a
		// logged-out state.
		logout(main);

		main.findViewById(R.id.radioLogin).performClick();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		((EditText) login.findViewById(R.id.username)).setText(name);
		login.findViewById(R.id.loginBtn).performClick();
		// Read straight after the click with no wait, so this toast for the empty password comes
		// before any request is sent.
		assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.password)).setText("wrong");
		login.findViewById(R.id.loginBtn).performClick();
		// The wrong password is refused by the server, so this toast arrives later and has to be
		// waited for.
		TestUtil.waitUntil(() -> "登录失败，请检查用户名和密码".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(UserManager.getInstance().isLogin());

		((EditText) login.findViewById(R.id.password)).setText("secret");
		login.findViewById(R.id.loginBtn).performClick();
		TestUtil.waitUntil(() -> login.isFinishing()
				&& main.findViewById(R.id.userMessageLayout).getVisibility() == View.VISIBLE);
		assertTrue(UserManager.getInstance().isLogin());
		assertEquals(name, text(main, R.id.userName1));

		// the next start: the app's state is gone, the saved login signs in again
		UserManager.getInstance().userCancel();
		SolteTroMainActivity next = TestUtil.startMain();
		// Waits for both the login flag and the label, since this sign-in runs without a click and
		// only the wait shows when it has finished.
		TestUtil.waitUntil(() -> UserManager.getInstance().isLogin() && name.equals(text(next, R.id.userName1)));
	}

	@Test
	public void qqSignInShowsTheThirdPartyPanelAndSignsInAgainAtTheNextStart() throws Exception {
		SolteTroMainActivity main = TestUtil.startMain();
		main.findViewById(R.id.qqWeiBoLogin).performClick();
		// No name or password is typed: the QQ button alone leads to a login whose shown name
		// starts with "QQ用户".
		TestUtil.waitUntil(() -> UserManager.getInstance().isLogin() && text(main, R.id.userName).startsWith("QQ用户"));
		assertTrue(UserManager.getInstance().isQQLogin() && UserManager.getInstance().isBindQQ());
		assertEquals(View.VISIBLE, main.findViewById(R.id.bingLayout).getVisibility());
		String qqName = text(main, R.id.userName);

		UserManager.getInstance().userCancel();
		SolteTroMainActivity next = TestUtil.startMain();
		// The new main screen restores the QQ login by itself and shows the same QQ name as
		// before.
		TestUtil.waitUntil(() -> UserManager.getInstance().isQQLogin() && qqName.equals(text(next, R.id.userName)));
		assertTrue(UserManager.getInstance().isLogin());
	}

	@Test
	public void logoutClosesTheSyncGate() throws Exception {
		SolteTroMainActivity main = TestUtil.startMain();
		register(main, "out" + System.nanoTime(), "pw");
		logout(main);
		assertFalse(UserManager.getInstance().isLogin());
		// The log-out is written to the saved register info, not only to UserManager's in-memory
		// state.
		assertTrue(CommUtils.ReadRegisterINFO().endsWith("&2"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.userLoginLayout).getVisibility());

		View flush = collection(main);
		flush.performClick();
		AlertDialog gate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("同步云收藏需要先登录，是否现在登录？", shadowOf(gate).getMessage().toString());
		gate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog's click handler posts its work, so the looper is idled before reading the
		// started activity.
		ShadowLooper.idleMainLooper();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void syncMergesTheDevicesFavouritesWithTheCloud() throws Exception {
		SolteTroMainActivity main = TestUtil.startMain();
		register(main, "syn" + System.nanoTime(), "pw");
		// Writes a one-station list to the local favourites file; the first sync sends r1 to the
		// cloud.
		save(station("r1", "城市新闻台"));
		View flush = collection(main);
		flush.performClick();
		TestUtil.waitUntil(() -> "云收藏已同步".equals(ShadowToast.getTextOfLatestToast()));

		// the list of another device
		save(station("r2", "都市音乐台"));
		flush.performClick();
		TestUtil.waitUntil(() -> CommUtils.readFavorate(SolteTroApplication.gFavorateFile).size() == 2);
		ArrayList<RadioItemBean> merged = CommUtils.readFavorate(SolteTroApplication.gFavorateFile);
		// Merged order puts the device's entry first and the cloud's after: device [r2] and cloud
		// [r1] give [r2, r1].
		assertEquals("r2", merged.get(0).ChannelID);
		assertEquals("城市新闻台", merged.get(1).ChannelName);
		// The page's list also refreshes to show the merged names.
		TestUtil.waitUntil(() -> TestUtil.texts(main.findViewById(R.id.listView)).contains("城市新闻台"));
	}

	private static String text(SolteTroMainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The register screen from the panel, filled in and sent; returns once it has finished or refused the name */
	private static RegisterActivity register(SolteTroMainActivity main, String name, String pwd) throws Exception {
		main.findViewById(R.id.radioRegister).performClick();
		// Robolectric records the started screen but does not create it, so the helper builds it
		// from that intent.
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		((EditText) r.findViewById(R.id.username)).setText(name);
		((EditText) r.findViewById(R.id.password)).setText(pwd);
		((EditText) r.findViewById(R.id.password2)).setText(pwd);
		r.findViewById(R.id.userRegister).performClick();
		// Waiting for either outcome lets the helper serve both a successful and a refused
		// registration.
		TestUtil.waitUntil(() -> r.isFinishing() || "用户名已被使用，请换一个".equals(ShadowToast.getTextOfLatestToast()));
		return r;
	}

	/** The panel's log-out button, confirmed */
	private static void logout(SolteTroMainActivity main) {
		main.findViewById(R.id.cancelBtn).performClick();
		// Log-out asks for confirmation first; the positive button confirms it, and the idle runs
		// what the click posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The cloud favourites page; returns its sync button */
	private static View collection(SolteTroMainActivity main) throws Exception {
		main.findViewById(R.id.btn_collection).performClick();
		// The favourites page appears asynchronously, and its sync button exists only once it is
		// shown.
		TestUtil.waitUntil(() -> main.findViewById(R.id.flush_button) != null);
		return main.findViewById(R.id.flush_button);
	}

	private static RadioItemBean station(String id, String name) {
		RadioItemBean b = new RadioItemBean();
		b.ChannelID = id;
		b.ChannelName = name;
		return b;
	}

	private static void save(RadioItemBean b) {
		ArrayList<RadioItemBean> list = new ArrayList<RadioItemBean>();
		list.add(b);
		CommUtils.saveFavorate(SolteTroApplication.gFavorateFile, list);
	}
}
