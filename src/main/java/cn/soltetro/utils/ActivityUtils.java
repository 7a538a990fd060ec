/*
 * Builds intents for the app's screens and starts them through one startActivity, which adds
 * FLAG_ACTIVITY_NEW_TASK when the context is not an Activity. Detail screens get the item's url
 * and id under the "URL" and "ID" keys. Play screens get a serializable list and a start index,
 * and the finish helpers pair finish with an exit animation.
 */
package cn.soltetro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.soltetro.pad.AodDetailsActivity;
import cn.soltetro.pad.ChapterDetailsActivity;
import cn.soltetro.pad.ClassityListActivity;
import cn.soltetro.pad.CommentActivity;
import cn.soltetro.pad.HistoryPlayActivity;
import cn.soltetro.pad.LoginActivity;
import cn.soltetro.pad.NewAlbumInfoActivity;
import cn.soltetro.pad.NewDJDetailsActivity;
import cn.soltetro.pad.PlayActivity;
import cn.soltetro.pad.Play_Vehicle;
import cn.soltetro.pad.ProgramInformation;
import cn.soltetro.pad.R;
import cn.soltetro.pad.RadioDetailsActivity;
import cn.soltetro.pad.RegisterActivity;
import cn.soltetro.pad.SolteTroMainActivity;
import cn.soltetro.pad.alarm.TimerPlaySetActivity;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.CategoryData;
import cn.soltetro.protocol.DjData;
import cn.soltetro.protocol.GeneralBaseData;

import com.weibo.android.ui.MicroBlogMainActivity;

/** 打开各个界面 */
public class ActivityUtils {

	/**
	 * Extra keys that the receiving screens read back; startDetails, startCategoryActivity,
	 * startCommentActivity and startMicroBlogMainActivity use them.
	 */
	public static final String S_URL = "URL";
	public static final String S_ID = "ID";

	public static void startActivity(Context context, Intent intent) {
		// Without this flag, Android refuses to start a screen from an application or service
		// context, because there is no task to hold it.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void startActivity(Context context, Class<?> cls) {
		startActivity(context, new Intent(context, cls));
	}

	public static void finishActivity(Activity activity) {
		// overridePendingTransition follows finish so that the leaving screen slides out to the
		// right while the entering one uses no_anim.
		activity.finish();
		activity.overridePendingTransition(R.anim.no_anim, R.anim.push_right_out);
	}

	public static void finishUpToBottomActivity(Activity activity) {
		activity.finish();
		// Same as finishActivity, but the screen leaves downward with push_bottom_out.
		activity.overridePendingTransition(R.anim.no_anim, R.anim.push_bottom_out);
	}

	/**
	 * Shared by the album, host, program, radio and chapter screens; only url and id are passed,
	 * not the rest of the item.
	 */
	private static void startDetails(Context context, Class<?> cls, GeneralBaseData data) {
		Intent intent = new Intent(context, cls);
		intent.putExtra(S_URL, data.url);
		intent.putExtra(S_ID, data.id);
		startActivity(context, intent);
	}

	public static void startMainActivity(Context context, String tab) {
		Intent intent = new Intent(context, SolteTroMainActivity.class);
		// CLEAR_TOP removes every screen above an existing main screen in the task, so returning
		// to it unwinds the stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(context, intent);
	}

	public static void startPlayActivity(Context context, BaseListData list, int index) {
		Intent intent = new Intent(context, PlayActivity.class);
		// The list travels as a Serializable extra, together with the index of the entry to start
		// from.
		intent.putExtra(PlayActivity.PLAY_DATA, list);
		intent.putExtra(PlayActivity.PLAY_INDEX, index);
		startActivity(context, intent);
	}

	public static void startPlay_Vehicle(Context context, BaseListData list, int index) {
		Intent intent = new Intent(context, Play_Vehicle.class);
		// Uses PlayActivity's extra keys, so both play screens read the same data layout.
		intent.putExtra(PlayActivity.PLAY_DATA, list);
		intent.putExtra(PlayActivity.PLAY_INDEX, index);
		startActivity(context, intent);
	}

	public static void startCategoryActivity(Context context, CategoryData data) {
		Intent intent = new Intent(context, ClassityListActivity.class);
		intent.putExtra(S_URL, data.url);
		intent.putExtra(S_ID, data.id);
		// Also passes the name under "NAME", unlike the other detail screens.
		intent.putExtra("NAME", data.name);
		startActivity(context, intent);
	}

	public static void startAlbumDetailsActivity(Context context, AlbumData album) {
		startDetails(context, NewAlbumInfoActivity.class, album);
	}

	public static void startDJDetailsActivity(Context context, DjData dj) {
		startDetails(context, NewDJDetailsActivity.class, dj);
	}

	public static void startProgramDetailsActivity(Context context, GeneralBaseData program) {
		startDetails(context, ProgramInformation.class, program);
	}

	public static void startRadioDetailsActivity(Context context, GeneralBaseData radio) {
		startDetails(context, RadioDetailsActivity.class, radio);
	}

	public static void startChapterDetailsActivity(Context context, GeneralBaseData chapter) {
		startDetails(context, ChapterDetailsActivity.class, chapter);
	}

	public static void startAodDetailsActivity(Context context, GeneralBaseData aod) {
		Intent intent = new Intent(context, AodDetailsActivity.class);
		// Passes the whole item as a Serializable extra under "AodData" rather than url and id.
		intent.putExtra("AodData", aod);
		startActivity(context, intent);
	}

	/** type: "dj", "album", "chapter", "aod", "program" */
	public static void startCommentActivity(Context context, String id, String name, String type) {
		// The type string tells the comment screen which kind of item id refers to.
		Intent intent = new Intent(context, CommentActivity.class);
		intent.putExtra(S_ID, id);
		intent.putExtra("NAME", name);
		intent.putExtra("TYPE", type);
		startActivity(context, intent);
	}

	/** 电台的微博 */
	public static void startMicroBlogMainActivity(Context context, String radioId) {
		Intent intent = new Intent(context, MicroBlogMainActivity.class);
		intent.putExtra(S_ID, radioId);
		startActivity(context, intent);
	}

	public static void startHistoryPlayActivity(Context context) {
		startActivity(context, HistoryPlayActivity.class);
	}

	public static void startLoginActivity(Context context) {
		startActivity(context, LoginActivity.class);
	}

	public static void startRegisterActivity(Context context) {
		startActivity(context, RegisterActivity.class);
	}

	public static void startTimerPlaySetActivity(Context context) {
		startActivity(context, TimerPlaySetActivity.class);
	}
}
