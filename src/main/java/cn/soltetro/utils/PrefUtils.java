/*
 * Static helpers that read and write single values in the app's default SharedPreferences. Each
 * call looks up the preferences from the given context. Each setter commits synchronously before
 * it returns.
 */
package cn.soltetro.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/** 配置项读写 */
public class PrefUtils {

	public static long getPrefLong(Context context, String key, long def) {
		// If no value is stored under key, def is returned. If the key holds a value of another
		// type, SharedPreferences throws ClassCastException.
		return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, def);
	}

	public static void setPrefLong(Context context, String key, long value) {
		// commit() writes to storage on the calling thread and returns a success flag, which is
		// discarded here.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).commit();
	}

	public static boolean getPrefBoolean(Context context, String key, boolean def) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, def);
	}

	public static void setPrefBoolean(Context context, String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static String getPrefString(Context context, String key, String def) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, def);
	}

	public static void setPrefString(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}
}
