/*
 * Static helpers shared across the app: folder setup, meta-data and number parsing, view and
 * bitmap utilities, and the HTTP layer that protocol pages rely on. A protocol request joins its
 * parameters with the common device and user parameters, Base64-packs them into para, fetches the
 * url and decodes the reply as UTF-8. Favorites and login data live in files under gFilePath.
 * Several helpers run network work on a new thread and report through a Handler message.
 */
package cn.soltetro.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import cn.soltetro.pad.R;
import cn.soltetro.pad.bean.RadioItemBean;
import cn.soltetro.pad.lib.BaseFragmentActivity;
import cn.soltetro.pad.lib.SolteTroApplication;
import cn.soltetro.protocol.AdListProtocol;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioListData;

import com.weibo.android.model.Status;
import com.weibo.net.MyRequestListener;
import com.weibo.net.Weibo;

/** 公共工具 */
public class CommUtils {

	/** 头像等网络图片的默认清晰度 */
	public static int PIXELS_Defined = 3;

	/**
	 * Defaults used until initScreenSize reads the real display size.
	 */
	private static int screenWidth = 1024;
	private static int screenHeight = 600;
	/**
	 * Decoded resource bitmaps by resource id; entries are only added, never removed.
	 */
	private static final HashMap<Integer, Bitmap> imageCache = new HashMap<Integer, Bitmap>();

	// ---------------------------------------------------------------- 初始化

	public static void initScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	/** 建立应用的各个目录 */
	public static void InitSD() {
		Context context = SolteTroApplication.getContext();
		// Without an application context, no path is set and no folder is made.
		if (context == null) {
			return;
		}
		String data = context.getFilesDir().getAbsolutePath() + "/";
		// Shared media go to the app folder on external storage when it is mounted, otherwise to
		// internal storage alongside the private files.
		String base = HaveSdcard() ? Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
				+ SolteTroApplication.getAppBaseFolder() + "/" : data;
		// Login data, protocol cache and play history always stay in internal storage.
		SolteTroApplication.gFilePath = data;
		SolteTroApplication.gMyFilePath = data;
		SolteTroApplication.gFileProtocolCachePath = data + SolteTroApplication.ProtocolCachePath + "/";
		SolteTroApplication.gFileFolderHistoryPlay = data + "history/";
		SolteTroApplication.gFileFolder = base;
		SolteTroApplication.gFileFolderRecommend = base + "recommend/";
		SolteTroApplication.gFileFolderDownload = base + "download/";
		SolteTroApplication.gFileFolderAudioAD = base + "audioad/";
		SolteTroApplication.gFileFolderAudioPack = base + "audiopack/";
		SolteTroApplication.gFileFolderUpImage = base + "upimage/";
		SolteTroApplication.gFileFolderDownImage = base + "image/";
		SolteTroApplication.gFileFolderAudio = base + "record/";
		String[] folders = { SolteTroApplication.gFileProtocolCachePath, SolteTroApplication.gFileFolderHistoryPlay,
				SolteTroApplication.gFileFolderDownload, SolteTroApplication.gFileFolderUpImage,
				SolteTroApplication.gFileFolderDownImage, SolteTroApplication.gFileFolderAudio };
		// Only these six folders are made here, and an existing one is left as is. writeBytes
		// makes parent folders for the others when it writes.
		for (String f : folders) {
			new File(f).mkdirs();
		}
	}

	/** 取广告表 */
	public static void Init() {
		// Created once; later calls do nothing while the protocol object exists.
		if (SolteTroApplication.gAdListProtocol == null) {
			SolteTroApplication.gAdListProtocol = new AdListProtocol(null);
			SolteTroApplication.gAdListProtocol.refresh();
		}
	}

	public static boolean HaveSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	// ---------------------------------------------------------------- 清单 meta-data

	public static String getString(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Meta-data values of any type become strings, so an integer 5 yields "5"; a missing
			// key or a failed lookup yields null.
			if (ai.metaData != null && ai.metaData.get(key) != null) {
				return String.valueOf(ai.metaData.get(key));
			}
		} catch (Exception e) {
			LogUtils.PST(e);
		}
		return null;
	}

	public static int getInt(Context context, String key) {
		// A missing key gives null, which convert2int turns into 0.
		return convert2int(getString(context, key));
	}

	// ---------------------------------------------------------------- 字符串与数字

	public static int convert2int(String s) {
		return convert2int(s, 10);
	}

	public static int convert2int(String s, int radix) {
		try {
			// Null, blank, non-numeric or out-of-range input all give 0. For example, " 42 " gives
			// 42, and "ff" in radix 16 gives 255.
			return Integer.parseInt(s.trim(), radix);
		} catch (Exception e) {
			return 0;
		}
	}

	public static int IntegerObject(String s) {
		return convert2int(s);
	}

	public static double StringToDouble(String s) {
		try {
			// Same fallback as convert2int: any failure gives 0.
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		// False when a is null; String.equalsIgnoreCase also gives false for a null b.
		return a != null && a.equalsIgnoreCase(b);
	}

	public static boolean existIgnoreCase(String s, String sub) {
		return existIndexIgnoreCase(s, sub) >= 0;
	}

	public static int existIndexIgnoreCase(String s, String sub) {
		if (s == null || sub == null) {
			return -1;
		}
		// Locale.US lowercasing avoids locale-specific case rules. The result is an index in the
		// lowercased text, so ("Radio", "DI") gives 2.
		return s.toLowerCase(Locale.US).indexOf(sub.toLowerCase(Locale.US));
	}

	public static String ReplaceBlank(String s) {
		return s == null ? "" : s.replaceAll("\\s*|\t|\r|\n", "");
	}

	public static String ToEncoder(String s) {
		try {
			// Form encoding in UTF-8, so a space becomes + and a null input becomes an empty
			// string.
			return URLEncoder.encode(s == null ? "" : s, "utf-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** 补足两位 */
	public static String getDoubleTime(String s) {
		// Pads one character: "5" gives "05", and longer text is returned as is.
		return s.length() < 2 ? "0" + s : s;
	}

	public static String formatTime(String s) {
		// Parsing first normalises the input: "7" gives "07", " 09" gives "09", and non-numbers
		// give "00".
		return getDoubleTime(String.valueOf(convert2int(s)));
	}

	/** 现在是否在 start-end (HH:mm) 之间；end 早于 start 时跨过午夜 */
	public static boolean isCurrentTimeBetween(String start, String end) throws ParseException {
		SimpleDateFormat f = new SimpleDateFormat("HH:mm", Locale.US);
		Calendar c = Calendar.getInstance();
		// Times are compared as minutes since midnight. For example, 08:00 to 09:30 becomes 480 to
		// 570, and 09:30 itself falls outside.
		int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		int s = minutes(f.parse(start));
		int e = minutes(f.parse(end));
		if (e <= s) {
			// Equal start and end, such as 10:00 to 10:00, count as the whole day; 22:00 to 02:00
			// includes 23:15 and 01:00.
			return now >= s || now < e;
		}
		return now >= s && now < e;
	}

	private static int minutes(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		// The parsed Date and this Calendar share the default time zone, so the hour and minute
		// read back match the text.
		return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
	}

	public static boolean isChinese(Context context) {
		// getLanguage gives "zh" for any Chinese region.
		return context.getResources().getConfiguration().locale.getLanguage().equals("zh");
	}

	// ---------------------------------------------------------------- 界面

	public static int dip2px(Context context, int dip) {
		// Adding 0.5 rounds to the nearest pixel: 3 dip at density 1.5 is 4.5, which becomes 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void autoAdjustSetText(TextView tv, String text, int maxWidth) {
		autoAdjustSetText(tv, text, maxWidth, 18);
	}

	/** 文字过宽时缩小字号 */
	public static void autoAdjustSetText(TextView tv, String text, int maxWidth, int textSize) {
		// A copy of the view's paint is measured, so the view's own paint stays untouched until
		// setTextSize.
		TextPaint p = new TextPaint(tv.getPaint());
		float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
				tv.getResources().getDisplayMetrics());
		p.setTextSize(size);
		// Shrinks one pixel at a time and stops at 10 pixels even if the text is still too wide; a
		// maxWidth of zero or less keeps the starting size.
		while (size > 10 && maxWidth > 0 && p.measureText(text == null ? "" : text) > maxWidth) {
			size--;
			p.setTextSize(size);
		}
		// The size is applied in pixels because it was converted from sp above.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		tv.setText(text);
	}

	public static Bitmap getCacheImageResource(Context context, int resId) {
		Bitmap b = imageCache.get(resId);
		// Each resource is decoded once, and later callers share the same Bitmap object.
		if (b == null) {
			b = BitmapFactory.decodeResource(context.getResources(), resId);
			imageCache.put(resId, b);
		}
		return b;
	}

	public static void setCacheImageResource(Context context, ImageView iv, int resId) {
		iv.setImageResource(resId);
	}

	public static void setViewBackgroundResource(View v, int resId) {
		v.setBackgroundResource(resId);
	}

	public static Drawable convertBitmap2Drawable(Bitmap b) {
		return new BitmapDrawable(SolteTroApplication.getContext().getResources(), b);
	}

	/** 图片左右拼接 */
	public static Bitmap add2Bitmap(Bitmap a, Bitmap b) {
		// Width is the sum and height the larger of the two, so 100x50 and 60x80 give 160x80. b is
		// drawn at x 100, and the uncovered area stays transparent.
		Bitmap r = Bitmap.createBitmap(a.getWidth() + b.getWidth(), Math.max(a.getHeight(), b.getHeight()),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(r);
		c.drawBitmap(a, 0, 0, null);
		c.drawBitmap(b, a.getWidth(), 0, null);
		return r;
	}

	public static Bitmap add3Bitmap(Bitmap a, Bitmap b, Bitmap c) {
		// Joins a, b and c from left to right.
		return add2Bitmap(add2Bitmap(a, b), c);
	}

	/** 缩小再放大得到模糊图 */
	public static Bitmap fastblur(Bitmap b, int radius) {
		// Scaling down by radius and back up with filtering blurs the image: 400x300 with radius 8
		// passes through 50x37. Neither side drops below 1 pixel.
		int w = Math.max(1, b.getWidth() / radius);
		int h = Math.max(1, b.getHeight() / radius);
		return Bitmap.createScaledBitmap(Bitmap.createScaledBitmap(b, w, h, true), b.getWidth(), b.getHeight(), true);
	}

	public static void SetImage(ImageView iv, String url) {
		SetImage(iv, url, PIXELS_Defined);
	}

	/** kind: 2 电台与DJ标识, 3 专辑、节目与头像, 4 评论头像 */
	public static void SetImage(ImageView iv, String url, int kind) {
		// A null or empty url leaves the view's current image; other urls go to the shared loader
		// from getFinalBitmap.
		if (url != null && url.length() > 0) {
			SolteTroApplication.getFinalBitmap().display(iv, url);
		}
	}

	public static void SetImage(ImageView iv, String url, int width, int height) {
		SetImage(iv, url, PIXELS_Defined);
	}

	public static WebView getWebView(Context context) {
		WebView webView = new WebView(context);
		// Each call makes a new WebView with JavaScript turned on.
		webView.getSettings().setJavaScriptEnabled(true);
		return webView;
	}

	/** 提示登录 */
	public static void LoginDialog(final Context context, String msg) {
		// Yes opens the login screen; no only closes the dialog, because its listener is null.
		new AlertDialog.Builder(context).setTitle(R.string.prompt).setMessage(msg)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ActivityUtils.startLoginActivity(context);
					}
				}).setNegativeButton(R.string.no, null).show();
	}

	public static void onClickShare(Context context) {
		onClickShare(context, context.getString(R.string.app_name));
	}

	public static void onClickShare(Context context, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser = Intent.createChooser(intent, context.getString(R.string.share_send));
		// NEW_TASK lets the chooser start from a context that is not an Activity.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}

	/** 回到桌面，播放在后台继续 */
	public static void startHome(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// Starting the home screen sends the app to the background without finishing it.
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static boolean isPackagePresent(String pkg, PackageManager pm) {
		try {
			// getPackageInfo throws when the package is not installed, which maps to false.
			pm.getPackageInfo(pkg, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** 是否联通卡 */
	public static boolean isFreeFlowUsable(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String op = tm == null ? null : tm.getSimOperator();
		return "46001".equals(op) || "46006".equals(op) || "46009".equals(op);
	}

	// ---------------------------------------------------------------- 线程

	public static void setThreadPriorityNormal() {
		// Both priority setters act on the calling thread only.
		Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
	}

	public static void setThreadPrioritySecHigh() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
	}

	// ---------------------------------------------------------------- 网络

	public static boolean isNetworkAvailable() {
		Context context = SolteTroApplication.getContext();
		if (context == null) {
			// With no application context yet, the network is assumed up and requests go ahead.
			return true;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// True only for an active network that is connected.
		return info != null && info.isConnected();
	}

	/** 公共参数：系统、版本、渠道、子渠道、设备号和用户名 */
	public static String GetCommonParameter() {
		String userName = "";
		Context context = SolteTroApplication.getContext();
		if (context != null) {
			userName = PrefUtils.getPrefString(context, SolteTroApplication.userNameKey, "");
		}
		// Only imei and userName are URL-encoded; the other values are inserted as they are.
		return "sid=" + SolteTroApplication.getSysID() + "&vid=" + SolteTroApplication.getVersionID() + "&cid="
				+ SolteTroApplication.getChannelID() + "&sub=" + SolteTroApplication.getSubVersionID() + "&imei="
				+ ToEncoder(SolteTroApplication.getImei()) + "&userName=" + ToEncoder(userName);
	}

	/** 参数打包为 para=(base64)，服务器解开后按原样读取 */
	public static String GetEncryptPara(String para) {
		try {
			// UTF-8 bytes are Base64-encoded without line breaks, then URL-encoded because Base64
			// text can contain +, / and =. Any failure gives an empty string.
			return "para=" + ToEncoder(Base64.encodeToString(para.getBytes("utf-8"), Base64.NO_WRAP));
		} catch (Exception e) {
			return "";
		}
	}

	public static String addCommonParameter2Url(String url) {
		// Appends with & when the url already has a query, otherwise with ?.
		return url + (url.contains("?") ? "&" : "?") + GetCommonParameter();
	}

	/** 论坛页 */
	public static String getUrl() {
		return ConfigUrlData.getInstance().getUrl("forum");
	}

	/** 取协议数据：url?para=(参数与公共参数)&format=json */
	public static String getProtocolData(String url, String params) throws Exception {
		// Empty params send only the common parameters, and para is joined with & instead of ?
		// when the url already has a query.
		String p = GetEncryptPara(params.length() > 0 ? params + "&" + GetCommonParameter() : GetCommonParameter());
		return new String(getUrlData(url + (url.contains("?") ? "&" : "?") + p + "&format=json"), "utf-8");
	}

	/** 协议页 name.jsp 的回复，errcode 不是 100000 时为 null */
	public static JSONObject getProtocolReply(String name, String params) throws Exception {
		JSONObject o = new JSONObject(getProtocolData(ConfigUrlData.getInstance().getUrl(name), params));
		// A missing errcode reads as an empty string, so such replies also give null.
		return "100000".equals(o.optString("errcode")) ? o : null;
	}

	/** 服务器上的页面 */
	public static byte[] GetHttpURLData(String host, String page, String params) throws Exception {
		// The port comes from the configured server url, and params are appended as given, so they
		// must already be encoded.
		return getUrlData("http://" + host + ":" + AppServerUtils.getInstance().getServerPort() + "/" + page + "?"
				+ params);
	}

	public static byte[] getUrlData(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Both connect and read give up after 15 seconds.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			// Any status other than 200 throws with the code and url.
			if (conn.getResponseCode() != 200) {
				throw new Exception("HTTP " + conn.getResponseCode() + " " + url);
			}
			return readAll(conn.getInputStream());
		} finally {
			// Disconnect runs whether the read succeeds or throws.
			conn.disconnect();
		}
	}

	/** 读完并关闭流 */
	public static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// Reads 8 KB at a time until the stream ends.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** 下载图片到下载图片目录，成功发 100001，失败 100002 */
	public static void DownImageFile(final String url, final Handler handler) {
		new Thread() {
			public void run() {
				int what = 100002;
				try {
					// The file is named after the last path segment, so .../img/logo.png is saved
					// as logo.png, replacing an earlier file of that name.
					String name = url.substring(url.lastIndexOf('/') + 1);
					writeBytes(SolteTroApplication.gFileFolderDownImage + name, getUrlData(url));
					what = 100001;
				} catch (Exception e) {
					LogUtils.PST(e);
				}
				// The message is sent after either outcome, so the handler always hears back.
				handler.sendEmptyMessage(what);
			}
		}.start();
	}

	// ---------------------------------------------------------------- 文件

	public static String readFile(String path) {
		try {
			File f = new File(path);
			// A missing file and a failed read both give null.
			if (!f.exists()) {
				return null;
			}
			return new String(readAll(new FileInputStream(f)), "utf-8");
		} catch (Exception e) {
			return null;
		}
	}

	public static void writeFile(String path, String data) {
		try {
			writeBytes(path, data.getBytes("utf-8"));
		} catch (Exception e) {
			LogUtils.PST(e);
		}
	}

	public static void writeBytes(String path, byte[] data) throws Exception {
		File f = new File(path);
		// Parent folders are made first, and an existing file is overwritten.
		f.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
	}

	/** 登录信息 name&pwd&自动登录&记住密码&登录方式 */
	public static String ReadRegisterINFO() {
		String s = readFile(SolteTroApplication.gFilePath + "register.dat");
		// A missing file reads as an empty string.
		return s == null ? "" : s;
	}

	public static void WriteRegisterINFO(String name, String pwd, String auto, String save, String type) {
		writeFile(SolteTroApplication.gFilePath + "register.dat", name + "&" + pwd + "&" + auto + "&" + save + "&" + type);
	}

	// ---------------------------------------------------------------- 收藏与默认电台

	@SuppressWarnings("unchecked")
	public static ArrayList<RadioItemBean> readFavorate(String file) {
		Object o = ObjectUtils.readObjectData(SolteTroApplication.gFilePath + file);
		// A missing file, or any stored object that is not an ArrayList, gives a new empty list;
		// element types are not checked.
		return o instanceof ArrayList ? (ArrayList<RadioItemBean>) o : new ArrayList<RadioItemBean>();
	}

	public static void saveFavorate(String file, ArrayList<RadioItemBean> list) {
		ObjectUtils.saveObjectData(list, SolteTroApplication.gFilePath + file);
	}

	private static boolean haveFavorate(ArrayList<RadioItemBean> list, String id) {
		for (RadioItemBean b : list) {
			if (b.ChannelID.equals(id)) {
				return true;
			}
		}
		return false;
	}

	public static boolean HaveFavorate(RadioItemBean bean) {
		// A null bean counts as not saved, and the file is read again on every call.
		return bean != null && haveFavorate(readFavorate(SolteTroApplication.gFavorateFile), bean.ChannelID);
	}

	public static boolean HaveFavorate_Album(String id) {
		return haveFavorate(readFavorate(SolteTroApplication.gFavorateFile_Album), id);
	}

	/** 收藏电台，已收藏返回 -1 */
	public static int AddChanneltoFavorateFile(RadioItemBean bean) {
		return addFavorate(SolteTroApplication.gFavorateFile, bean);
	}

	public static int AddChanneltoFavorateFile_Album(RadioItemBean bean) {
		return addFavorate(SolteTroApplication.gFavorateFile_Album, bean);
	}

	private static int addFavorate(String file, RadioItemBean bean) {
		if (bean == null) {
			return -1;
		}
		ArrayList<RadioItemBean> list = readFavorate(file);
		// A null bean or a ChannelID already in the list gives -1 without writing.
		if (haveFavorate(list, bean.ChannelID)) {
			return -1;
		}
		// New entries go first, so the list is newest first; 0 means saved.
		list.add(0, bean);
		saveFavorate(file, list);
		return 0;
	}

	/** 是否服务器上的电台 (自定义电台没有编号) */
	public static boolean isFromSrvRadio(String channelId) {
		// Null or empty ids count as not from the server.
		return channelId != null && channelId.length() > 0;
	}

	/** 正在播放的电台 */
	public static RadioItemBean getPlayingItem() {
		Object d = PlayManager.getInstance().getCurPlayData();
		// Returns an empty RadioItemBean rather than null when the play data is not a RadioData.
		if (d instanceof RadioData) {
			return RadioItemBean.convert2RadioItemBean((RadioData) d);
		}
		return new RadioItemBean();
	}

	/** 设为默认的电台，没有时为 null */
	public static RadioListData getRadioData() {
		Object o = ObjectUtils.readObjectData(SolteTroApplication.gFilePath + SolteTroApplication.gIntSysID + "_"
				+ SolteTroApplication.gUserRadioFile);
		// The file name is gIntSysID, an underscore and gUserRadioFile under gFilePath; anything
		// else stored there gives null.
		return o instanceof RadioListData ? (RadioListData) o : null;
	}

	// ---------------------------------------------------------------- 微博与账号

	/** 微博按时间排序，新的在前 */
	public static void WeiboSort(ArrayList<Status> list) {
		Collections.sort(list, new Comparator<Status>() {
			public int compare(Status a, Status b) {
				// Comparing b to a sorts in place by creation time, newest first: times 100 and
				// 200 put 200 first.
				return Long.compare(b.getCreatedTime(), a.getCreatedTime());
			}
		});
	}

	/** 查微博昵称，成功发 okWhat (data: screen_name, sex, profile_image_url)，失败发 failWhat */
	public static void getWeiboScreenName(Context context, final String token, final String uid,
			final Handler handler, final int okWhat, final int failWhat) {
		new Thread() {
			public void run() {
				// The failure message is prepared first and replaced only when showUser returns a
				// Bundle, so an exception or a null result sends failWhat.
				Message msg = handler.obtainMessage(failWhat);
				try {
					Bundle b = Weibo.getInstance().showUser(token, uid);
					if (b != null) {
						msg = handler.obtainMessage(okWhat);
						msg.setData(b);
					}
				} catch (Exception e) {
					LogUtils.PST(e);
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/** 发一条微博 */
	public static void updateRaiseThread(final Weibo weibo, final String appKey, final String content,
			final MyRequestListener listener) {
		new Thread() {
			public void run() {
				// Runs on a new thread and passes listener on to the update call.
				weibo.update(appKey, content, null, listener);
			}
		}.start();
	}

	/** 下载图片后连同文字发一条微博 */
	public static void DownImageFileToWeibo(final Weibo weibo, final String appKey, final String content,
			final String picUrl, final MyRequestListener listener) {
		new Thread() {
			public void run() {
				try {
					// Every picture is saved to the same weibo.jpg, replacing the previous one. If
					// the download fails, only a log entry is made and no update is sent.
					String path = SolteTroApplication.gFileFolderUpImage + "weibo.jpg";
					writeBytes(path, getUrlData(picUrl));
					weibo.update(appKey, content, path, listener);
				} catch (Exception e) {
					LogUtils.PST(e);
				}
			}
		}.start();
	}

	/** 解除绑定 ("qq" 或 "sina")，成功发 okWhat，失败发 failWhat */
	public static void unBindWeiBo(final String platform, final Handler handler, final int okWhat,
			final int failWhat) {
		new Thread() {
			public void run() {
				int what = failWhat;
				try {
					// Calls unBind.jsp on the server host and port with wpf and the common
					// parameters packed into para, then strips whitespace from the reply.
					String r = ReplaceBlank(new String(GetHttpURLData(AppServerUtils.getInstance()
							.getServerIpFromServer(), "unBind.jsp", GetEncryptPara("wpf=" + platform + "&"
							+ GetCommonParameter())), "utf-8"));
					// Only the exact text Success counts; any other reply or an exception sends
					// failWhat.
					if (r.equals("Success")) {
						what = okWhat;
					}
				} catch (Exception e) {
					LogUtils.PST(e);
				}
				handler.sendEmptyMessage(what);
			}
		}.start();
	}

	/** 下载图片并上传为用户头像 */
	public static void DownAndUpFile(final String url, final BaseFragmentActivity activity) {
		new Thread() {
			public void run() {
				try {
					// The downloaded bytes go straight to UserManager's upUserPhoto, and failures
					// are only logged.
					UserManager.getInstance().upUserPhoto(getUrlData(url));
				} catch (Exception e) {
					LogUtils.PST(e);
				}
			}
		}.start();
	}
}
