/*
 * Logging and toast helpers: debug output passes only when LOG_ON is true, while errors and
 * exception stack traces are always written.
 */
package cn.soltetro.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/** 日志与提示 */
public class LogUtils {

	public static boolean LOG_ON = false;
	private static final String TAG = "SolteTro";

	public static void DebugLog(String msg) {
		if (LOG_ON) {
			Log.d(TAG, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (LOG_ON) {
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	/**
	 * Logs the stack trace at warning level under the shared tag, regardless of LOG_ON.
	 */
	public static void PST(Exception e) {
		Log.w(TAG, e);
	}

	public static void ShowToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	public static void ShowToast(Context context, int resId, int duration) {
		Toast.makeText(context, resId, duration).show();
	}
}
