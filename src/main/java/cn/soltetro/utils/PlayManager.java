package cn.soltetro.utils;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

import cn.soltetro.pad.lib.SolteTroApplication;
import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.GeneralBaseData;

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

	public static synchronized PlayManager getInstance() {
		if (instance == null) {
			instance = new PlayManager();
			SolteTroApplication.gPlayManager = instance;
		}
		return instance;
	}

	private final ArrayList<Handler> handlers = new ArrayList<Handler>();
	private BaseListData playList;
	private int playType = 0;
	private int playMode = PLAYMODE_LIST;
	private int lastState = 6;
	private boolean hasShownWarnningDialog = false;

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

	public void play(BaseListData list, int index, Context context) {
	}

	public void stop() {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void seek(double fraction) {
	}

	public boolean isStop() {
		return true;
	}

	public boolean isPause() {
		return false;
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
		return null;
	}

	public GeneralBaseData getNextPlayData() {
		return null;
	}

	public String getPlayTitle() {
		GeneralBaseData d = getCurPlayData();
		return d == null ? "" : d.name;
	}

	public int getLastState() {
		return lastState;
	}

	public int getLastPlayPosition() {
		return 0;
	}

	public int getLastPlayDuration() {
		return 0;
	}

	public boolean isFromSrvRadio() {
		GeneralBaseData d = getCurPlayData();
		return d != null && CommUtils.isFromSrvRadio(d.id);
	}

	public int getPlayMode() {
		return playMode;
	}

	public void changePlayMode() {
		playMode = (playMode + 1) % 5;
	}

	public boolean Recording() {
		return false;
	}

	public void StartToRecord() {
	}

	public void StopToRecord() {
	}

	public void setTimerStop(int hour, int minute) {
	}

	public void removeCheckTimerStopMessage() {
	}

	public void setHasShownWarnningDialog(boolean b) {
		hasShownWarnningDialog = b;
	}

	public boolean isHasShownWarnningDialog() {
		return hasShownWarnningDialog;
	}

	/** 清空流量统计 */
	public static void SRVEmptyFlow(Context context) {
		FlowManager.EmptyFlow();
	}
}
