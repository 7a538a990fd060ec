package cn.soltetro.pad;

import static org.junit.Assert.assertEquals;

import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextWrapper;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import cn.soltetro.pad.lib.SolteTroApplication;
import cn.soltetro.utils.PrefUtils;
import cn.soltetro.utils.UserManager;

/** Waits for the app's worker threads, collects what a screen shows, and starts screens and logins as the app does. */
public class TestUtil {

	/** Runs the main looper until the condition holds (10 s at most). */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		waitUntil("", 10000, condition);
	}

	/** Runs the main looper until the condition holds (millis at most). */
	public static void waitUntil(String what, long millis, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting " + what);
			}
			Thread.sleep(20);
		}
	}

	/** The main screen, as the launcher starts it. */
	public static SolteTroMainActivity startMain() {
		return Robolectric.buildActivity(SolteTroMainActivity.class).setup().get();
	}

	/** The screen that c started last, which must be a cls. */
	public static Intent next(ContextWrapper c, Class<?> cls) {
		Intent i = ((ShadowContextWrapper) Shadow.extract(c)).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The user logs in as the app's login does: login state and the "userName" pref. */
	public static void login(String name) {
		UserManager.getInstance().setLogin(true);
		PrefUtils.setPrefString(RuntimeEnvironment.getApplication(), SolteTroApplication.userNameKey, name);
	}

	/** The texts of every visible TextView under the view. */
	public static ArrayList<String> texts(View v) {
		ArrayList<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, ArrayList<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
