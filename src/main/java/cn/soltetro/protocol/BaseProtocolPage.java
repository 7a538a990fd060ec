/*
 * Base for pages that fetch one JSON reply and turn its result array into fields. doRefresh reads
 * the reply on a new thread, then posts to the main thread. There the subclass's clearData and
 * parse replace the data, the reply is cached, and every registered handler hears the outcome. The
 * static fill, newItem and newObject map JSON objects onto public fields by reflection.
 */
package cn.soltetro.protocol;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import cn.soltetro.pad.lib.BaseFragmentActivity;
import cn.soltetro.pad.lib.SolteTroApplication;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;

/**
 * 协议页面：从 url 加参数取 JSON ({"errcode":"100000","result":[...]})，成功的应答存入协议缓存目录，
 * 下次构造时先显示缓存。成功时向 handler 发 okWhat，失败发 okWhat+1，
 * 没有网络时 arg1 为 -99999。
 */
public abstract class BaseProtocolPage {

	public static final int NO_NETWORK = -99999;

	protected String mUrl;
	protected BaseFragmentActivity mActivity;
	private final ArrayList<Handler> mHandlers = new ArrayList<Handler>();
	private final int okWhat;
	private boolean showWaitDialog = true;
	/**
	 * Bound to the main looper, so results are applied on the UI thread whichever thread made the
	 * page.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	protected BaseProtocolPage(String url, Handler handler, BaseFragmentActivity activity, int okWhat) {
		mUrl = url == null ? "" : url;
		this.okWhat = okWhat;
		if (handler != null) {
			mHandlers.add(handler);
		}
		mActivity = activity;
		if (activity != null) {
			activity.addProtocolPage(this);
		}
	}

	/** 请求参数 (未加密)，req 为 refresh 的参数 */
	protected abstract String getParams(Object req);

	/** 把 result 数组解析成本页的数据 */
	protected abstract void parse(JSONArray result, Object req) throws Exception;

	/** 清空本页数据，在 UI 线程调用 */
	protected abstract void clearData();

	public void setShowWaitDialogState(boolean show) {
		showWaitDialog = show;
	}

	public void addHandler(Handler handler) {
		synchronized (mHandlers) {
			if (handler != null && !mHandlers.contains(handler)) {
				mHandlers.add(handler);
			}
		}
	}

	public void delAllHandler() {
		synchronized (mHandlers) {
			mHandlers.clear();
		}
	}

	public void delAllActivity() {
		// A request already running still hides the dialog it showed, because doRefresh captures
		// the activity when it starts.
		mActivity = null;
	}

	/** 同步读出缓存的应答并显示 */
	protected void loadCache(Object req) {
		// Runs synchronously on the calling thread. A missing or unreadable file leaves the data
		// as it was, and a parse error is only logged.
		String cache = CommUtils.readFile(getCacheFile(req));
		if (cache == null) {
			return;
		}
		try {
			parse(new JSONObject(cache).getJSONArray("result"), req);
		} catch (Exception e) {
			LogUtils.PST(e);
		}
	}

	private String getCacheFile(Object req) {
		// Joins the hash of url, a question mark and the plain request parameters, in hex, with
		// the class simple name. Each page class and request therefore gets its own file, for
		// example the hash followed by _CommentPage.dat.
		return SolteTroApplication.gFileProtocolCachePath + Integer.toHexString((mUrl + "?" + getParams(req)).hashCode())
				+ "_" + getClass().getSimpleName() + ".dat";
	}

	protected void doRefresh(final Object req) {
		// Read once here so the dialog that is shown and the one that is hidden belong to the same
		// activity, even if delAllActivity runs meanwhile.
		final BaseFragmentActivity act = mActivity;
		if (showWaitDialog && act != null) {
			act.showWaitDialog();
		}
		new Thread() {
			@Override
			public void run() {
				String answer = null;
				JSONArray result = null;
				if (CommUtils.isNetworkAvailable()) {
					try {
						answer = CommUtils.getProtocolData(mUrl, getParams(req));
						JSONObject json = new JSONObject(answer);
						// A reply without errcode is accepted; only a present code other than
						// 100000 is rejected.
						if (json.has("errcode") && !"100000".equals(json.getString("errcode"))) {
							throw new Exception("errcode " + json.getString("errcode"));
						}
						result = json.getJSONArray("result");
					} catch (Exception e) {
						LogUtils.PST(e);
					}
				}
				final String data = answer;
				final JSONArray list = result;
				// 在 UI 线程替换数据，界面读到的数据不会被改到一半
				mainHandler.post(new Runnable() {
					public void run() {
						if (showWaitDialog && act != null) {
							act.hideWaitDialog();
						}
						// A null answer means nothing was read. arg1 is NO_NETWORK when the
						// network is still down at this moment, otherwise 0.
						if (data == null) {
							sendMessage(okWhat + 1, CommUtils.isNetworkAvailable() ? 0 : NO_NETWORK, null);
							return;
						}
						try {
							// Clearing first makes the new reply replace the old data instead of
							// adding to it.
							clearData();
							parse(list, req);
						} catch (Exception e) {
							LogUtils.PST(e);
							sendMessage(okWhat + 1, 0, null);
							return;
						}
						// Written only after parse succeeds, so a reply that fails to parse never
						// becomes the cache shown next time.
						CommUtils.writeFile(getCacheFile(req), data);
						sendMessage(okWhat, 0, null);
					}
				});
			}
		}.start();
	}

	private void sendMessage(int what, int arg1, Object obj) {
		synchronized (mHandlers) {
			for (Handler h : mHandlers) {
				// Each handler gets its own Message, since one Message can be queued only once;
				// arg2 is always 0.
				Message msg = h.obtainMessage(what, arg1, 0, obj);
				h.sendMessage(msg);
			}
		}
	}

	/** 按 JSON 中的 type/show_type 生成对应的列表项 */
	public static GeneralBaseData newItem(JSONObject o) {
		// A non-zero show_type wins over type: {"type":2,"show_type":1} gives a NewCategoryData,
		// and an unknown type gives a plain GeneralBaseData.
		if (o.optInt("show_type", 0) != 0) {
			return new NewCategoryData();
		}
		switch (o.optInt("type", 0)) {
		case 1:
			return new CategoryData();
		case 2:
			return new RadioData();
		case 3:
			return new ProgramData();
		case 4:
			return new DjData();
		case 5:
			return new AodData();
		case 6:
			return new AlbumData();
		case 7:
			return new ChaptersData();
		default:
			return new GeneralBaseData();
		}
	}

	/** 把 JSON 对象按字段名填入对象的公有字段 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T> T fill(T target, JSONObject o) throws Exception {
		for (Field f : target.getClass().getFields()) {
			// getFields includes inherited public fields. Static fields, and keys that are missing
			// or JSON null, keep the field's current value.
			if (Modifier.isStatic(f.getModifiers()) || !o.has(f.getName()) || o.isNull(f.getName())) {
				continue;
			}
			Class<?> t = f.getType();
			String n = f.getName();
			if (t == String.class) {
				f.set(target, o.getString(n));
			} else if (t == int.class) {
				f.setInt(target, o.getInt(n));
			} else if (t == boolean.class) {
				f.setBoolean(target, o.getBoolean(n));
			} else if (List.class.isAssignableFrom(t)) {
				// The element class comes from the field's generic argument, so ArrayList<DjData>
				// fills DjData items and ArrayList<GeneralBaseData> goes through newItem. The list
				// is cleared first, so JSON replaces rather than appends.
				Class<?> e = (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
				List list = (List) f.get(target);
				if (list == null) {
					list = new ArrayList();
					f.set(target, list);
				}
				list.clear();
				JSONArray a = o.getJSONArray(n);
				for (int i = 0; i < a.length(); i++) {
					list.add(newObject(e, a.get(i)));
				}
			} else {
				f.set(target, newObject(t, o.getJSONObject(n)));
			}
		}
		return target;
	}

	/** json 的对象: 通用数据按类型选类 (newItem)，再填字段 */
	protected static Object newObject(Class<?> c, Object json) throws Exception {
		if (c == String.class) {
			return json.toString();
		}
		JSONObject o = (JSONObject) json;
		// Only the exact GeneralBaseData class goes through newItem. Any other class is made by
		// its public no-argument constructor, and String elements are taken as their text.
		Object item = c == GeneralBaseData.class ? newItem(o) : c.newInstance();
		return fill(item, o);
	}
}
