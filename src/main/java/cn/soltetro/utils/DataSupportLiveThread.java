/*
 * Runs a live stream on its own thread by calling HttpProtocolThread.runTask in a loop and acting
 * on each return code until stopped. The protocol code reports the codec through
 * notifyHaveDataType and sends frames through addItemPayload. addItemPayload routes each frame
 * into the shared DownloadCacheMgr according to the engine's audio mode. The final code goes to
 * engine.onLiveEnd.
 */
package cn.soltetro.utils;

import java.util.Vector;

import cn.soltetro.pad.bean.SolteTro_ItemPayload;
import cn.soltetro.pad.bean.SolteTro_M3u8List;

/**
 * 直播接收线程: 反复调用 HttpProtocolThread.runTask, 按返回值转向 (1003/1008)、重连 (-1)
 * 或结束 (-2 不支持、-5 解码错误、0 停止)。收到的数据交给下载缓存, 由 PlaybackEngine 解码播放。
 */
public class DataSupportLiveThread extends Thread {
	/** 重连次数上限和每次增加的等待时间 */
	static final int RECONNECT_MAX = 3;
	static final int RECONNECT_DELAY = 300;

	public Vector<SolteTro_M3u8List> iM3uUrlItems = new Vector<SolteTro_M3u8List>();
	public int pls_Flag = 0;
	public int hls_Flag = 0;
	public int curM3U8Index = 0;
	public int m_getInitPara = 0;
	public final DownloadCacheMgr downloadCacheMgr;
	public volatile RecordFile recordThread;

	private final PlaybackEngine engine;
	private final String url;
	private volatile boolean stop = false;

	public DataSupportLiveThread(PlaybackEngine engine, String url, DownloadCacheMgr cache) {
		super("DataSupportLiveThread");
		this.engine = engine;
		this.url = url;
		this.downloadCacheMgr = cache;
	}

	public boolean isStop() {
		return stop;
	}

	public void stopThread() {
		stop = true;
		interrupt();
	}

	/** 知道了编码: 1000/1001/1002, 或 wma 的 wFormatTag */
	public void notifyHaveDataType(int type) {
		// A decoder that fails to start sets stop, which ends the loop and is visible through
		// isStop.
		if (!engine.startDecoder(type)) {
			stop = true;
		}
	}

	/** flv、hls、wma 的一帧 */
	public void addItemPayload(SolteTro_ItemPayload payload) {
		// Every frame resets the counter, so only consecutive failed connects count toward the
		// limit.
		engine.reconnectCount = 0;
		// Mode 1000 data goes in as a byte stream; other modes go in as whole frames.
		if (engine.m_audioMode == 1000) {
			downloadCacheMgr.addBuffer(payload);
		} else {
			downloadCacheMgr.addPayload(payload);
		}
	}

	@Override
	public void run() {
		PlayEngineData playData = new PlayEngineData();
		if (!playData.parseUrl(url)) {
			engine.onLiveEnd(-10);
			return;
		}
		int rc = 0;
		while (!stop) {
			rc = HttpProtocolThread.runTask(engine, playData, this);
			if (stop) {
				break;
			}
			if (rc == 1003 || rc == 1008) {
				// An empty redirect URL retries the address that is already parsed.
				if (playData.m_shoutcastUrl.length() > 0 && !playData.parseUrl(playData.m_shoutcastUrl)) {
					rc = -10;
					break;
				}
			} else if (rc == -1) {
				// Waits 300, 600, then 900 ms; the fourth consecutive failure leaves the loop with
				// rc -1.
				engine.reconnectCount++;
				if (engine.reconnectCount > RECONNECT_MAX) {
					break;
				}
				engine.DemandSendMsgToUI(1000, 1, 0);
				try {
					Thread.sleep(RECONNECT_DELAY * engine.reconnectCount);
				} catch (InterruptedException e) {
					// The interrupt from stopThread cuts the wait short.
					break;
				}
			} else {
				break;
			}
		}
		// Reached on every exit, including stop, and passes the last code.
		engine.onLiveEnd(rc);
	}
}
