/*
 * Singleton that owns the current play list, the play mode, the pause flag and one PlaybackEngine
 * at a time, and relays engine events to every registered Handler. Each new item, each seek and
 * each live resume stops the old engine and builds a new one; engine callbacks are dropped unless
 * they come from the current engine. Completion is posted to the main thread, where the next index
 * is picked by play mode. Recording and the timed stop also run through this class, the timer on
 * the main looper.
 */
package cn.soltetro.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import cn.soltetro.pad.lib.SolteTroApplication;
import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RadioData;

/**
 * 播放管理：播放列表、播放方式、录音和定时停止。向所有加入的 handler 发送:
 * 1000 (arg1 0/3 进度, 1 状态在 arg2, 5 刷新按钮, 12 网速), 1001 进度, 104 定时停止剩余秒数, 1105 播放列表改变。
 */
public class PlayManager {

	/** 播放类型：直播电台、专辑章节、点播、录音 */
	public static final int PlayType_Radio = 1;
	public static final int PlayType_AodDemandPlay = 2;
	public static final int PlayType_AodListenPlay = 3;
	public static final int PlayType_Record = 4;
	public static final int PLAYTYPE_RADIO_LISTPLAY = PlayType_Radio;
	public static final int PLAYTYPE_DEMAND_LISTPLAY = PlayType_AodDemandPlay;
	public static final int PLAYTYPE_AOD_LISTPLAY = PlayType_AodListenPlay;
	public static final int PLAYTYPE_RECORD_LISTPLAY = PlayType_Record;

	/** 播放方式：列表、顺序、单曲循环、随机、列表循环 */
	public static final int PLAYMODE_LIST = 0;
	public static final int PLAYMODE_ORDER = 1;
	public static final int PLAYMODE_LOOP = 2;
	public static final int PLAYMODE_RANDOM = 3;
	public static final int PLAYMODE_LOOPLIST = 4;

	private static PlayManager instance;

	/**
	 * Creating the instance also publishes it on the application object.
	 */
	public static synchronized PlayManager getInstance() {
		if (instance == null) {
			instance = new PlayManager();
			SolteTroApplication.gPlayManager = instance;
		}
		return instance;
	}

	private final ArrayList<Handler> handlers = new ArrayList<Handler>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private BaseListData playList;
	private int playType = 0;
	private int playMode = PLAYMODE_LIST;
	/**
	 * The last state sent as (1000, 1, state), replayed when the same item is played again; it
	 * starts at 6, the value stop() sends.
	 */
	private int lastState = 6;
	private boolean hasShownWarnningDialog = false;
	private volatile PlaybackEngine engine;
	/** 暂停中; 直播暂停时断开, 继续时重新连接 */
	private boolean paused = false;
	private Context context;
	/**
	 * Uptime in milliseconds at which the timed stop fires; uptime does not jump with wall-clock
	 * changes.
	 */
	private long stopAtUptime = 0;

	public void addHandler(Handler handler, boolean clear) {
		synchronized (handlers) {
			if (!handlers.contains(handler)) {
				handlers.add(handler);
			}
		}
	}

	public void removeHandler(Handler handler) {
		synchronized (handlers) {
			handlers.remove(handler);
		}
	}

	/**
	 * Every (1000, 1, x) message also records x as lastState before fan-out; each handler gets its
	 * own Message, because one Message cannot be queued twice.
	 */
	private void sendMsg(int what, int arg1, int arg2, Object obj) {
		if (what == 1000 && arg1 == 1) {
			lastState = arg2;
		}
		synchronized (handlers) {
			for (Handler h : handlers) {
				Message msg = h.obtainMessage(what, arg1, arg2, obj);
				h.sendMessage(msg);
			}
		}
	}

	private void sendState(int state) {
		sendMsg(1000, 1, state, null);
	}

	private Context getContext() {
		return context != null ? context : SolteTroApplication.getContext();
	}

	/** 播放列表中的一项; list 为 null 时用当前列表, index 为 -1 时为当前一项。正在播放这一项时不重新开始。 */
	public synchronized void play(BaseListData list, int index, Context context) {
		if (context != null) {
			this.context = context.getApplicationContext();
		}
		if (list == null) {
			list = playList;
		}
		if (list == null || list.mList.isEmpty()) {
			return;
		}
		if (index < 0) {
			index = list.playIndex;
		}
		if (index < 0 || index >= list.mList.size()) {
			return;
		}
		GeneralBaseData item = list.mList.get(index);
		// same is decided before playList changes, so calling play on the item already playing
		// only re-sends the last state and does not restart.
		boolean same = !isStop() && item.equals(getCurPlayData());
		playList = list;
		list.playIndex = index;
		if (same) {
			sendState(lastState);
			return;
		}
		playType = getPlayType(item);
		// History is written only when playback actually restarts.
		HistoryPlayPage.addRecord(list);
		startEngine(0, 0, 0);
		sendMsg(1105, 0, 0, null);
	}

	private static int getPlayType(GeneralBaseData item) {
		if (item instanceof RadioData) {
			return PlayType_Radio;
		}
		if (item instanceof ChaptersData) {
			return PlayType_AodDemandPlay;
		}
		String folder = SolteTroApplication.gFileFolderAudio;
		// Audio items whose url lies inside the audio folder are recordings; item.url must be
		// non-null here.
		if (item instanceof AodData && folder != null && item.url.startsWith(folder)) {
			return PlayType_Record;
		}
		return PlayType_AodListenPlay;
	}

	/** 电台用第一个播放地址 */
	private static String getPlayUrl(GeneralBaseData item) {
		if (item instanceof RadioData && ((RadioData) item).playUrlList.size() > 0) {
			return ((RadioData) item).playUrlList.get(0).url;
		}
		return item.url;
	}

	/**
	 * fraction, size and duration are nonzero only for seeks, where they carry the old engine's
	 * size and duration into the new one.
	 */
	private void startEngine(double fraction, long size, long duration) {
		if (engine != null) {
			engine.stop();
		}
		paused = false;
		GeneralBaseData item = getCurPlayData();
		engine = new PlaybackEngine(this, getPlayUrl(item), playType == PlayType_Radio, isFromSrvRadio(),
				playType == PlayType_Record, fraction, size, duration);
		// State -9 goes out only on a fresh non-live start, not on seeks or radio.
		if (playType != PlayType_Radio && fraction == 0) {
			sendState(-9);
		}
		engine.start();
	}

	public synchronized void stop() {
		paused = false;
		if (engine != null) {
			engine.stop();
		}
		sendState(6);
	}

	public synchronized void pause() {
		if (isStop() || paused) {
			return;
		}
		paused = true;
		// An on-demand engine is kept, and only its decoder is held.
		if (engine.isLive()) {
			engine.stop();
		} else {
			engine.setPause(true);
		}
		sendState(13);
	}

	public synchronized void resume() {
		if (!paused) {
			return;
		}
		paused = false;
		if (engine.isLive()) {
			startEngine(0, 0, 0);
		} else {
			engine.setPause(false);
			sendState(8);
		}
	}

	/** 点播定位到 fraction (0..1) */
	public synchronized void seek(double fraction) {
		if (engine == null || playType == PlayType_Radio) {
			return;
		}
		// startEngine clears paused, so a seek made while paused applies pause again to the new
		// engine.
		boolean wasPaused = paused;
		// 10 and then 17 are sent before the restart; the new engine sends 18 when its first audio
		// is written.
		sendState(10);
		sendState(17);
		// The fraction is clamped to 0..0.999; for example 1.2 becomes 0.999, so the new start
		// stays inside the file.
		startEngine(Math.max(0, Math.min(fraction, 0.999)), engine.getSourceSize(), engine.getDurationMs());
		if (wasPaused) {
			paused = true;
			engine.setPause(true);
		}
	}

	public boolean isStop() {
		// A live stream paused by pause() has a stopped engine; the !paused check keeps it from
		// counting as stopped.
		return engine == null || (engine.isStopped() && !paused);
	}

	public boolean isPause() {
		return paused;
	}

	public int getPlayType() {
		return playType;
	}

	public BaseListData getPlayListData() {
		return playList;
	}

	public GeneralBaseData getCurPlayData() {
		return playList == null ? null : playList.getCurPlayData();
	}

	public GeneralBaseData getPrePlayData() {
		return getPlayData(-1);
	}

	public GeneralBaseData getNextPlayData() {
		return getPlayData(1);
	}

	private GeneralBaseData getPlayData(int step) {
		if (playList == null) {
			return null;
		}
		int i = playList.playIndex + step;
		return i >= 0 && i < playList.mList.size() ? playList.mList.get(i) : null;
	}

	public String getPlayTitle() {
		GeneralBaseData d = getCurPlayData();
		return d == null ? "" : d.name;
	}

	public int getLastState() {
		return lastState;
	}

	/** 秒 */
	public int getLastPlayPosition() {
		return engine == null ? 0 : (int) (engine.getPositionMs() / 1000);
	}

	/** 秒 */
	public int getLastPlayDuration() {
		return engine == null ? 0 : (int) (engine.getDurationMs() / 1000);
	}

	public boolean isFromSrvRadio() {
		GeneralBaseData d = getCurPlayData();
		return d != null && CommUtils.isFromSrvRadio(d.id);
	}

	public int getPlayMode() {
		return playMode;
	}

	public void changePlayMode() {
		// Cycles 0..4: LIST, ORDER, LOOP, RANDOM, LOOPLIST, then back to LIST.
		playMode = (playMode + 1) % 5;
	}

	/** 一项放完后按播放方式选下一项, 没有时为 -1 */
	private int getNextIndexByMode() {
		int size = playList.mList.size();
		int i = playList.playIndex;
		switch (playMode) {
		case PLAYMODE_LOOP:
			return i;
		case PLAYMODE_RANDOM:
			if (size <= 1) {
				return 0;
			}
			// Picks evenly among the other size-1 items: r lies in 0..size-2 and is shifted past
			// i. With size 4 and i 1, r 0 gives 0, r 1 gives 2 and r 2 gives 3.
			int r = new Random().nextInt(size - 1);
			return r >= i ? r + 1 : r;
		case PLAYMODE_LOOPLIST:
			return (i + 1) % size;
		default:
			// LIST and ORDER both stop after the last item.
			return i + 1 < size ? i + 1 : -1;
		}
	}

	// ---------------------------------------------------------------- 引擎的通知 (来自引擎的线程)

	void onEngineMessage(PlaybackEngine e, int what, int arg1, int arg2) {
		if (e == engine) {
			sendMsg(what, arg1, arg2, null);
		}
	}

	/** 引擎因错误或停止而结束, state 为最后的状态 */
	void onEngineEnd(PlaybackEngine e, int state) {
		if (e == engine) {
			sendState(state);
		}
	}

	/** 点播一项放完 */
	void onEngineComplete(final PlaybackEngine e) {
		// Posted to the main thread and checked again under the lock, because by then another item
		// may have started or playback may be paused.
		mainHandler.post(new Runnable() {
			public void run() {
				synchronized (PlayManager.this) {
					if (e != engine || paused) {
						return;
					}
					int next = getNextIndexByMode();
					if (next < 0) {
						sendState(6);
						return;
					}
					playList.playIndex = next;
					startEngine(0, 0, 0);
					sendMsg(1105, 0, 0, null);
				}
			}
		});
	}

	// ---------------------------------------------------------------- 录音

	public boolean Recording() {
		return engine != null && engine.isRecording();
	}

	/** 把正在收听的电台录到录音目录 */
	public synchronized void StartToRecord() {
		if (playType != PlayType_Radio || isStop() || Recording()) {
			return;
		}
		if (SolteTroApplication.gFileFolderAudio == null) {
			CommUtils.InitSD();
		}
		String folder = SolteTroApplication.gFileFolderAudio;
		if (folder == null) {
			return;
		}
		// Characters not allowed in file names become _; the name is title_yyyyMMddHHmmss plus the
		// extension for the stream's audio mode.
		String name = getPlayTitle().replaceAll("[\\\\/:*?\"<>|]", "_") + "_"
				+ new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + engine.getRecordExt();
		try {
			engine.startRecord(new RecordFile(new File(folder, name), engine));
		} catch (IOException e) {
			LogUtils.PST(e);
		}
		// arg1 5 tells the UI to refresh its buttons, even when recording could not start.
		sendMsg(1000, 5, 0, null);
	}

	public synchronized void StopToRecord() {
		if (engine != null) {
			engine.stopRecord();
		}
		sendMsg(1000, 5, 0, null);
	}

	// ---------------------------------------------------------------- 定时停止

	private final Runnable checkTimerStop = new Runnable() {
		public void run() {
			// Reposts itself at most once a second; for example 2500 ms left sends "3" and waits
			// 1000 ms, and 400 ms left sends "1" and waits 400 ms.
			long left = stopAtUptime - SystemClock.uptimeMillis();
			if (left <= 0) {
				removeCheckTimerStopMessage();
				stop();
				return;
			}
			sendMsg(104, 0, 0, String.valueOf((left + 999) / 1000));
			mainHandler.postDelayed(this, Math.min(left, 1000));
		}
	};

	/** 到 hour:minute (今天已过则为明天) 停止播放, 每秒发送剩余秒数 (104) */
	public void setTimerStop(int hour, int minute) {
		PrefUtils.setPrefString(getContext(), "stopHour", String.valueOf(hour));
		PrefUtils.setPrefString(getContext(), "stopMinute", String.valueOf(minute));
		SolteTroApplication.isCheckStopTimer = true;
		Calendar now = Calendar.getInstance();
		Calendar at = (Calendar) now.clone();
		at.set(Calendar.HOUR_OF_DAY, hour);
		at.set(Calendar.MINUTE, minute);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		if (!at.after(now)) {
			at.add(Calendar.DAY_OF_MONTH, 1);
		}
		// The wall-clock gap to the target becomes an uptime deadline; for example at 22:30 a
		// 07:00 target falls on the next day, 8.5 hours ahead.
		stopAtUptime = SystemClock.uptimeMillis() + at.getTimeInMillis() - now.getTimeInMillis();
		// Removing first keeps only one check loop running.
		mainHandler.removeCallbacks(checkTimerStop);
		mainHandler.post(checkTimerStop);
	}

	/** 取消定时停止 */
	public void removeCheckTimerStopMessage() {
		mainHandler.removeCallbacks(checkTimerStop);
		SolteTroApplication.isCheckStopTimer = false;
		// Empty strings mark that no stop time is saved.
		PrefUtils.setPrefString(getContext(), "stopHour", "");
		PrefUtils.setPrefString(getContext(), "stopMinute", "");
	}

	public void setHasShownWarnningDialog(boolean b) {
		hasShownWarnningDialog = b;
	}

	public boolean isHasShownWarnningDialog() {
		return hasShownWarnningDialog;
	}

	/** 播放这边没有另记流量：统计在 FlowManager，由 FlowManager.EmptyFlow 清空 */
	public static void SRVEmptyFlow(Context context) {
	}
}
