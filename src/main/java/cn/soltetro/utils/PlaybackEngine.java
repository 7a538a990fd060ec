/*
 * Works as a one-shot object: once stop() runs, the stopped flag never clears, and PlayManager
 * builds a new engine for any restart or seek. Receiving threads fill the shared cache and call
 * startDecoder once the audio mode is known; a DecodeThread then paces PCM so it stays at most the
 * buffer setting ahead of wall-clock play time. Position is the start offset plus elapsed play
 * time. An error end is reported through finish, and a file that plays out ends through
 * onEngineComplete.
 */
package cn.soltetro.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Locale;

import cn.soltetro.pad.bean.SolteTro_ItemPayload;
import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * 一次播放的引擎: 直播经 DataSupportLiveThread/HttpProtocolThread.runTask 接收, 点播、录音和下载的文件经
 * DataSupportFileThread 读取; 数据进下载缓存, 由解码线程解成 PCM 写入 AudioTrack。
 * 状态 (1000, 1, 状态) 经 PlayManager 发给界面; 也包括 runTask 用到的 asf/id3/icy/http 头解析。
 */
public class PlaybackEngine {
	/** 统计用: 容器和音频编码 */
	public static class HeartPara {
		public String container = "";
		public String audio_Content = "";
	}

	// ---------------------------------------------------------------- runTask 读写的参数
	public int httpProtocol = 0;
	/** 0 时自定义电台的 Host 头也换成解析出的 IP */
	public int getAddressbyName = 1;
	public int m_shoutcastUrlIndex = 0;
	public int hls_flag = 0;
	public int hls_timeStamp = 0;
	/** 1000 flv-mp3, 1001 aac, 1002 shoutcast mp3 */
	public volatile int m_audioMode = 0;
	public HeartPara heartPara = new HeartPara();
	public long m_capacity = 0;
	public volatile int reconnectCount = 0;
	public long AACTimeStamp = 0;
	public long AACTimeLastStamp = 0;
	/** 每帧时长 (毫秒) */
	public int timeStamp = 0;
	public int nChannels = 0;
	public int nChannels_decoder = 0;
	public int aacSample_Index = 0;
	public int nSamplesPerSec = 0;
	public int wBitsPerSample = 0;
	/** flv 的 aac 配置 tag */
	public byte[] flvRealFile;
	public byte[] wmaHeader;
	public int wmaHeaderLen = 0;
	public int packetLen = 0;
	public int payloadLen = 0;
	public int m_recordPacketLen = 0;
	public int cbSize, encoudOptPara, nAvgBytesPerSec, nBlockAlign, wFormatTag;

	// ---------------------------------------------------------------- 播放
	private final PlayManager manager;
	private final String url;
	private final boolean live;
	private final boolean fromSrv;
	private final boolean record;
	private final double startFraction;
	private final DownloadCacheMgr cache = new DownloadCacheMgr();
	private DataSupportLiveThread liveThread;
	private DataSupportFileThread fileThread;
	private DecodeThread decodeThread;

	private volatile boolean stopped = false;
	private volatile boolean paused = false;
	private volatile boolean unsupported = false;
	private volatile int errorPara = 0;
	/** 总字节数和总时长, 点播用 */
	volatile long sourceSize;
	volatile long durationMs;
	/**
	 * Start offset, fixed when the first PCM is written; it is -1 until then, so getPositionMs
	 * falls back to startFraction of the known duration.
	 */
	private volatile long baseMs = -1;
	/**
	 * Wall-clock play time, never above the written time.
	 */
	private volatile long playedMs = 0;

	/**
	 * Bytes already passed to FlowManager, so each flush adds only the new part.
	 */
	private long flowSent = 0;
	private long flowTime = 0;

	/**
	 * @param record 录音文件 (找不到时为 -3)
	 * @param startFraction 点播从这个位置开始 (0..1)
	 * @param sizeHint、durationHint 之前已知的文件大小和时长, 不知道时为 0
	 */
	public PlaybackEngine(PlayManager manager, String url, boolean live, boolean fromSrv, boolean record,
			double startFraction, long sizeHint, long durationHint) {
		this.manager = manager;
		this.url = url;
		this.live = live;
		this.fromSrv = fromSrv;
		this.record = record;
		this.startFraction = startFraction;
		this.sourceSize = sizeHint;
		this.durationMs = durationHint;
	}

	public void start() {
		if (live) {
			liveThread = new DataSupportLiveThread(this, url, cache);
			liveThread.start();
		} else {
			DemandSendMsgToUI(1000, 1, 14);
			fileThread = new DataSupportFileThread(this, url, record, startFraction, cache);
			fileThread.start();
		}
	}

	public void stop() {
		if (stopped) {
			return;
		}
		// Set first so that the receive and decode loops, which poll it, wind down, and a second
		// stop does nothing.
		stopped = true;
		stopRecord();
		if (liveThread != null) {
			liveThread.stopThread();
		}
		if (fileThread != null) {
			fileThread.stopThread();
		}
		cache.abort();
		// Bytes received since the last one-second flush are still counted.
		flushFlow();
	}

	public boolean isStopped() {
		return stopped;
	}

	public void setPause(boolean pause) {
		paused = pause;
	}

	public boolean isLive() {
		return live;
	}

	/** 位置 (毫秒) */
	public long getPositionMs() {
		// Example: startFraction 0.5 of 200000 ms with 3000 ms played gives 103000 ms, capped at
		// the duration when it is known.
		long base = baseMs >= 0 ? baseMs : (long) (startFraction * durationMs);
		long pos = base + playedMs;
		return durationMs > 0 ? Math.min(pos, durationMs) : pos;
	}

	public long getDurationMs() {
		return durationMs;
	}

	public long getSourceSize() {
		return sourceSize;
	}

	// ---------------------------------------------------------------- 录音

	public boolean isRecording() {
		// Recording exists only on live engines and is held in the live thread's recordThread
		// field.
		RecordFile r = liveThread == null ? null : liveThread.recordThread;
		return r != null && r.isRecord();
	}

	public boolean startRecord(RecordFile file) {
		if (liveThread == null || stopped) {
			return false;
		}
		liveThread.recordThread = file;
		return true;
	}

	public RecordFile stopRecord() {
		RecordFile r = liveThread == null ? null : liveThread.recordThread;
		if (r != null) {
			liveThread.recordThread = null;
			r.close();
		}
		return r;
	}

	/** 录音文件的扩展名: mp3 字节流原样, flv/hls 存 flv */
	public String getRecordExt() {
		return m_audioMode == 1002 ? ".mp3" : m_audioMode == 1000 || m_audioMode == 1001 ? ".flv" : ".asf";
	}

	// ---------------------------------------------------------------- 给 runTask 和接收线程

	public void DemandSendMsgToUI(int what, int arg1, int arg2) {
		// After stop, (1000, 1, state) messages are suppressed so that a late state from a
		// finishing thread cannot overwrite the end state; other messages still pass.
		if (!stopped || what != 1000 || arg1 != 1) {
			manager.onEngineMessage(this, what, arg1, arg2);
		}
	}

	public boolean isFromSrvRadio() {
		return fromSrv;
	}

	public static String getIPbyServer(String host) {
		try {
			return InetAddress.getByName(host).getHostAddress();
		} catch (Exception e) {
			// A failed lookup yields an empty string rather than an exception.
			return "";
		}
	}

	public int GetErrorPara() {
		return errorPara;
	}

	/** 已收到的总字节数: 每秒计入一次流量统计并报网速 (K/S) */
	public void sendCapacityToUI(long capacity) {
		long now = System.currentTimeMillis();
		if (flowTime == 0) {
			flowTime = now;
		}
		if (now - flowTime >= 1000) {
			// Rate in K/S over the interval: for example 204800 new bytes in 1000 ms gives
			// 204800/1024*1000/1000 = 200.
			DemandSendMsgToUI(1000, 12, (int) ((capacity - flowSent) / 1024 * 1000 / (now - flowTime)));
			flushFlow();
			flowTime = now;
		}
	}

	/**
	 * Synchronized because both the receiving thread and stop() may flush.
	 */
	private synchronized void flushFlow() {
		long delta = m_capacity - flowSent;
		if (delta > 0) {
			flowSent = m_capacity;
			FlowManager.addFlow(delta);
			FlowManager.checkFlow();
		}
	}

	/** hls 列表没有更新时, 等一个分片的时长再取 */
	public void waitForHls() {
		// Waits hls_timeStamp seconds, at least 500 ms, in 50 ms steps, so stop() ends the wait
		// quickly.
		long end = System.currentTimeMillis() + Math.max(hls_timeStamp * 1000, 500);
		while (!stopped && System.currentTimeMillis() < end) {
			sleep(50);
		}
	}

	/** 收到了数据的编码, 开始解码; wma 没有解码器, 返回 false */
	synchronized boolean startDecoder(int type) {
		// Only 1000, 1001 and 1002 are decoded; anything else marks the engine unsupported, so a
		// later onLiveEnd reports -2.
		if (type != 1000 && type != 1001 && type != 1002) {
			unsupported = true;
			return false;
		}
		// Only one decoder per engine even if this is called again, and none after stop.
		if (decodeThread == null && !stopped) {
			decodeThread = new DecodeThread(type == 1001);
			decodeThread.start();
		}
		return true;
	}

	/** 直播接收结束: 不支持 -2, 解码错误 -5, 地址错误 -10, 重连失败 -1 */
	void onLiveEnd(int rc) {
		if (stopped) {
			return;
		}
		// Return code 0 is a normal end and maps to state 6.
		finish(unsupported ? -2 : rc == 0 ? 6 : rc);
	}

	/** 点播数据出错: -3 录音文件没有, -8 文件没有, -1 连接失败, -5 解码错误 */
	void finish(int state) {
		if (stopped) {
			return;
		}
		// stop() first sets stopped, so later finish calls from other threads return early.
		stop();
		manager.onEngineEnd(this, state);
	}

	// ---------------------------------------------------------------- runTask 用到的头解析

	/** http 头中的 Content-Length, 没有时为 -1 */
	public int GetContentLengthJNI(byte[] header) {
		String h = new String(header).toLowerCase(Locale.US);
		int i = h.indexOf("content-length:");
		if (i < 0) {
			return -1;
		}
		int end = h.indexOf('\r', i);
		// 15 is the length of "content-length:"; the value runs to the next CR or to the end, and
		// a non-digit value yields -1.
		String v = h.substring(i + 15, end < 0 ? h.length() : end).trim();
		return v.matches("[0-9]+") ? CommUtils.convert2int(v) : -1;
	}

	/** icy 元数据长度 = 字节 x 16 */
	public int GetMetaLen(byte[] len) {
		// Example: byte 0x02 gives 32 bytes of metadata.
		return (len[0] & 0xff) * 16;
	}

	/** ID3v2 的总长 (含 10 字节头); b 为 "ID3" 之后的 7 字节 */
	public int GetTagLenFromFile(byte[] b) {
		// The size is four 7-bit groups, with the top bit of each byte ignored, and flag 0x10 in
		// b[2] adds a 10-byte footer. Example: 00 00 02 01 gives 257, plus 10 for the header, 267
		// in all.
		int size = (b[3] & 0x7f) << 21 | (b[4] & 0x7f) << 14 | (b[5] & 0x7f) << 7 | (b[6] & 0x7f);
		return size + 10 + ((b[2] & 0x10) != 0 ? 10 : 0);
	}

	private static final byte[] ASF_FILE_PROPERTIES = guid("8CABDCA1-A947-11CF-8EE4-00C00C205365");
	private static final byte[] ASF_STREAM_PROPERTIES = guid("B7DC0791-A9B7-11CF-8EE6-00C00C205365");
	private static final byte[] ASF_AUDIO_MEDIA = guid("F8699E40-5B4D-11CF-A8FD-00805F5C442B");

	/** asf 头中文件属性里的数据包长度 */
	public int HttpGetPacketLen(byte[] hdr, int len) {
		// The packet length is a 4-byte little-endian value 92 bytes into the matched object, so
		// 96 bytes must be available.
		int i = indexOf(hdr, len, ASF_FILE_PROPERTIES, 0);
		if (i < 0 || i + 96 > len) {
			return -1;
		}
		packetLen = le(hdr, i + 92, 4);
		return packetLen > 0 ? 0 : -1;
	}

	/** asf 头中音频流的 WAVEFORMATEX */
	public int AnalyseFromHeaderJNI(byte[] hdr, int hdrLen, int payloadLen) {
		for (int i = indexOf(hdr, hdrLen, ASF_STREAM_PROPERTIES, 0); i >= 0; i = indexOf(hdr, hdrLen,
				ASF_STREAM_PROPERTIES, i + 1)) {
			// Stream objects whose type field at offset 24 is not the audio GUID are skipped.
			if (i + 96 > hdrLen || indexOf(Arrays.copyOfRange(hdr, i + 24, i + 40), 16, ASF_AUDIO_MEDIA, 0) != 0) {
				continue;
			}
			// The WAVEFORMATEX starts 78 bytes into the stream object.
			int w = i + 78;
			wFormatTag = le(hdr, w, 2);
			nChannels = le(hdr, w + 2, 2);
			nSamplesPerSec = le(hdr, w + 4, 4);
			nAvgBytesPerSec = le(hdr, w + 8, 4);
			nBlockAlign = le(hdr, w + 12, 2);
			wBitsPerSample = le(hdr, w + 14, 2);
			cbSize = le(hdr, w + 16, 2);
			// wma1 的附加数据: 每块采样数(2) 编码选项(2); wma2: 每块采样数(4) 编码选项(2) ...
			int opt = wFormatTag == 0x160 ? w + 20 : w + 22;
			// The options word is read only if cbSize covers it and it lies inside the header;
			// otherwise it is 0.
			encoudOptPara = cbSize >= opt - w - 16 && opt + 2 <= hdrLen ? le(hdr, opt, 2) : 0;
			return 0;
		}
		return -1;
	}

	/**
	 * 一个 asf 数据包 (不含开头的 82 00 00) 中的负载: 返回负载数据, 设 payloadLen 和 timeStamp (包的时长)。
	 */
	public byte[] AnalysePayloadJNI(byte[] pkt, int packetLen, int count) {
		payloadLen = 0;
		try {
			int flags = pkt[0] & 0xff;
			int props = pkt[1] & 0xff;
			int p = 2;
			// flags holds 2-bit length types for the packet length, sequence and padding fields;
			// of these, only the padding value is kept.
			int packetSize = fieldLen(flags >> 5);
			p += packetSize + fieldLen(flags >> 1);
			int padding = le(pkt, p, fieldLen(flags >> 3));
			p += fieldLen(flags >> 3);
			// Skips the 4-byte send time; the 2-byte duration that follows becomes timeStamp.
			p += 4;
			timeStamp = le(pkt, p, 2);
			p += 2;
			int payloads = 1;
			int lenType = 0;
			boolean multiple = (flags & 1) != 0;
			if (multiple) {
				// With multiple payloads, the next byte holds the count in its low 6 bits and the
				// payload length type in its top 2.
				payloads = pkt[p] & 0x3f;
				lenType = (pkt[p] & 0xff) >> 6;
				p++;
			}
			byte[] out = new byte[pkt.length];
			for (int n = 0; n < payloads; n++) {
				// Each payload has a stream number byte, then the media object number and offset
				// fields, then the replicated data length and its data.
				p += 1 + fieldLen(props >> 4) + fieldLen(props >> 2);
				int replicated = le(pkt, p, fieldLen(props));
				p += fieldLen(props) + replicated;
				int len;
				if (multiple) {
					len = le(pkt, p, fieldLen(lenType));
					p += fieldLen(lenType);
				} else {
					// A single payload fills the rest of the packet, minus the padding.
					len = pkt.length - p - padding;
				}
				// A length that runs past the packet stops the loop and keeps the payloads already
				// copied.
				if (len < 0 || p + len > pkt.length) {
					break;
				}
				System.arraycopy(pkt, p, out, payloadLen, len);
				payloadLen += len;
				p += len;
			}
			return Arrays.copyOf(out, payloadLen);
		} catch (ArrayIndexOutOfBoundsException e) {
			payloadLen = 0;
			return new byte[0];
		}
	}

	private static int fieldLen(int type) {
		type &= 3;
		// Example: type 1 gives 1 byte, 2 gives 2, 3 gives 4, and 0 means the field is absent.
		return type == 3 ? 4 : type;
	}

	/**
	 * Little-endian read of n bytes; for example the bytes 34 12 give 0x1234.
	 */
	private static int le(byte[] b, int off, int n) {
		int v = 0;
		for (int i = n - 1; i >= 0; i--) {
			v = v << 8 | (b[off + i] & 0xff);
		}
		return v;
	}

	private static int indexOf(byte[] data, int len, byte[] what, int from) {
		for (int i = from; i + what.length <= len; i++) {
			int j = 0;
			while (j < what.length && data[i + j] == what[j]) {
				j++;
			}
			if (j == what.length) {
				return i;
			}
		}
		return -1;
	}

	/** GUID 字符串转成 asf 中的字节顺序 (前三段低位在前) */
	static byte[] guid(String s) {
		String h = s.replace("-", "");
		byte[] b = new byte[16];
		for (int i = 0; i < 16; i++) {
			b[i] = (byte) Integer.parseInt(h.substring(i * 2, i * 2 + 2), 16);
		}
		byte[] r = b.clone();
		// The first three groups (4, 2 and 2 bytes) are reversed; the last 8 bytes keep their
		// order.
		int[] order = { 3, 2, 1, 0, 5, 4, 7, 6 };
		for (int i = 0; i < 8; i++) {
			r[i] = b[order[i]];
		}
		return r;
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	// ---------------------------------------------------------------- 解码和输出

	/** 点播源知道了总字节数 (以及起始时间, flv 录音) */
	void setSource(long size, long duration) {
		// Zero or negative values keep the hints passed to the constructor.
		if (size > 0) {
			sourceSize = size;
		}
		if (duration > 0) {
			durationMs = duration;
		}
	}

	/** 解码线程: mp3 用 jlayer, aac 用 jaad; PCM 写入 AudioTrack, 按播放时间控制写入的速度 */
	private class DecodeThread extends Thread {
		private final boolean aac;
		private AudioTrack track;
		private int trackRate, trackChannels;
		private long writtenUs = 0;
		private long writtenMs = 0;
		private long clockStart = 0;
		private boolean playingSent = false;
		private long lastProgress = 0;
		/** 解码后在播放前面缓冲的时长 (设置中的播放缓冲) */
		private final long bufferMs = SettingManager.getInstance().getPlayBuffer() * 1000L;

		DecodeThread(boolean aac) {
			super("PlaybackEngine.Decode");
			this.aac = aac;
		}

		@Override
		public void run() {
			boolean ok = true;
			try {
				ok = aac ? decodeAac() : decodeMp3();
				// 数据取完: 等声音放完
				while (ok && !stopped && playedMs < writtenMs) {
					waitWhilePaused();
					updatePlayed();
					PlaybackEngine.sleep(20);
				}
			} catch (Exception e) {
				LogUtils.PST(e);
				ok = false;
			} finally {
				if (track != null) {
					track.release();
				}
			}
			// A decode failure or exception reports -5 through finish; a file that played out
			// stops the engine and then asks the manager for the next item, while a live stream
			// that runs out reports nothing here.
			if (!ok) {
				errorPara = 1;
				finish(-5);
			} else if (!stopped && !live) {
				PlaybackEngine.this.stop();
				manager.onEngineComplete(PlaybackEngine.this);
			}
		}

		private boolean decodeMp3() throws Exception {
			Bitstream bs = new Bitstream(cache.getInputStream());
			javazoom.jl.decoder.Decoder decoder = new javazoom.jl.decoder.Decoder();
			int errors = 0;
			while (!stopped) {
				Header h = bs.readFrame();
				if (h == null) {
					break;
				}
				if (durationMs <= 0 && sourceSize > 0 && h.bitrate() > 0) {
					// Duration estimated from the size and the first frame's bitrate: for example
					// 4,800,000 bytes at 128000 bit/s gives 300000 ms.
					durationMs = sourceSize * 8000 / h.bitrate();
				}
				try {
					SampleBuffer out = (SampleBuffer) decoder.decodeFrame(h, bs);
					short[] s = out.getBuffer();
					int n = out.getBufferLength();
					byte[] pcm = new byte[n * 2];
					for (int i = 0; i < n; i++) {
						pcm[i * 2] = (byte) s[i];
						pcm[i * 2 + 1] = (byte) (s[i] >> 8);
					}
					output(pcm, pcm.length, out.getSampleFrequency(), out.getChannelCount());
					errors = 0;
				} catch (Exception e) {
					// Up to 20 bad frames in a row are skipped; the 21st ends decoding as an
					// error.
					if (++errors > 20) {
						return false;
					}
				}
				bs.closeFrame();
			}
			return true;
		}

		private boolean decodeAac() throws Exception {
			net.sourceforge.jaad.aac.Decoder decoder = null;
			net.sourceforge.jaad.aac.SampleBuffer buf = new net.sourceforge.jaad.aac.SampleBuffer();
			buf.setBigEndian(false);
			int errors = 0;
			while (!stopped) {
				SolteTro_ItemPayload p = cache.takePayload();
				if (p == null) {
					break;
				}
				if (decoder == null) {
					// 有了第一帧时采样率和声道已知. AudioSpecificConfig: AAC-LC (2), 采样率序号, 声道数
					decoder = new net.sourceforge.jaad.aac.Decoder(new byte[] { (byte) (2 << 3 | aacSample_Index >> 1),
							(byte) ((aacSample_Index & 1) << 7 | nChannels << 3) });
				}
				// data[0] 不是音频: flv 中为 AACPacketType, hls 中为 adts 头的最后一个字节
				try {
					decoder.decodeFrame(Arrays.copyOfRange(p.data, 1, p.data.length), buf);
					output(buf.getData(), buf.getData().length, buf.getSampleRate(), buf.getChannels());
					errors = 0;
				} catch (Exception e) {
					if (++errors > 20) {
						return false;
					}
				}
			}
			return true;
		}

		private void output(byte[] pcm, int len, int rate, int channels) {
			if (len <= 0 || rate <= 0 || channels <= 0) {
				return;
			}
			// A change of rate or channel count replaces the track.
			if (track == null || rate != trackRate || channels != trackChannels) {
				if (track != null) {
					track.release();
				}
				int cfg = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
				int min = AudioTrack.getMinBufferSize(rate, cfg, AudioFormat.ENCODING_PCM_16BIT);
				// The buffer is the larger of the platform minimum and bufferMs of 16-bit PCM: for
				// example 44100 Hz stereo with 3000 ms gives 529200 bytes.
				track = new AudioTrack(AudioManager.STREAM_MUSIC, rate, cfg, AudioFormat.ENCODING_PCM_16BIT,
						(int) Math.max(min, rate * channels * 2 * bufferMs / 1000), AudioTrack.MODE_STREAM);
				trackRate = rate;
				trackChannels = channels;
				track.play();
			}
			waitWhilePaused();
			if (stopped) {
				return;
			}
			// The play clock starts at the first write.
			if (clockStart == 0) {
				clockStart = System.currentTimeMillis();
			}
			track.write(pcm, 0, len);
			// Counting in microseconds avoids rounding loss per chunk: 4608 bytes at 44100 Hz
			// stereo add 26122 us.
			writtenUs += len * 1000000L / (rate * channels * 2);
			writtenMs = writtenUs / 1000;
			if (!playingSent) {
				playingSent = true;
				// baseMs is fixed once, using the duration known at that moment.
				if (baseMs < 0) {
					baseMs = (long) (startFraction * durationMs);
				}
				// 18 ends the seek lock (17) of a seek, one back to the start included
				DemandSendMsgToUI(1000, 1, 18);
				DemandSendMsgToUI(1000, 1, 4);
			}
			// 写在播放前面不超过缓冲时长
			updatePlayed();
			// Throttles writing so it stays at most bufferMs ahead of playedMs; when paused the
			// loop is skipped, because waitWhilePaused blocks on the next write.
			while (!stopped && !paused && writtenMs - playedMs > bufferMs) {
				PlaybackEngine.sleep(50);
				updatePlayed();
			}
		}

		private void updatePlayed() {
			if (clockStart != 0) {
				// Played time is the wall time elapsed since clockStart, capped at what was
				// written.
				playedMs = Math.min(writtenMs, System.currentTimeMillis() - clockStart);
			}
			if (!live && System.currentTimeMillis() - lastProgress >= 1000) {
				lastProgress = System.currentTimeMillis();
				DemandSendMsgToUI(1001, 0, 0);
			}
		}

		private void waitWhilePaused() {
			if (!paused || stopped) {
				return;
			}
			long t = System.currentTimeMillis();
			if (track != null) {
				track.pause();
			}
			while (paused && !stopped) {
				PlaybackEngine.sleep(50);
			}
			if (track != null && !stopped) {
				track.play();
			}
			// Shifts clockStart by the paused span, so paused time does not count as played.
			clockStart += System.currentTimeMillis() - t;
		}
	}
}
