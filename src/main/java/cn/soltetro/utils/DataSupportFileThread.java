package cn.soltetro.utils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import cn.soltetro.pad.bean.SolteTro_ItemPayload;

/**
 * 点播接收线程: 从 http 地址 (从某一位置开始时用 Range) 或本地文件 (下载的节目、录音) 读取 mp3,
 * 或读取 flv 录音中的音频帧, 放进下载缓存。
 */
class DataSupportFileThread extends Thread {
	private final PlaybackEngine engine;
	private final String url;
	private final boolean record;
	private final double fraction;
	private final DownloadCacheMgr cache;
	private volatile boolean stop = false;
	private volatile HttpURLConnection conn;

	DataSupportFileThread(PlaybackEngine engine, String url, boolean record, double fraction, DownloadCacheMgr cache) {
		super("DataSupportFileThread");
		this.engine = engine;
		this.url = url;
		this.record = record;
		this.fraction = fraction;
		this.cache = cache;
	}

	/**
	 * Disconnecting unblocks a read waiting on the network; run then ignores the resulting
	 * exception because stop is already set.
	 */
	void stopThread() {
		stop = true;
		HttpURLConnection c = conn;
		if (c != null) {
			c.disconnect();
		}
	}

	@Override
	public void run() {
		try {
			if (url.startsWith("/")) {
				readLocal(new File(url));
			} else if (url.toLowerCase().startsWith("http://")) {
				readHttp();
			} else {
				engine.finish(-10);
			}
			// Also reached after finish has reported a missing file or a bad response, so the
			// cache reader is released in those cases too.
			cache.close();
		} catch (Exception e) {
			if (!stop) {
				LogUtils.PST(e);
				engine.finish(-1);
			}
		}
	}

	private void readLocal(File f) throws IOException {
		if (!f.isFile()) {
			engine.finish(record ? -3 : -8);
			return;
		}
		if (f.getName().toLowerCase().endsWith(".flv")) {
			// 跳转时新引擎已带着上次读到的时长，不必再扫一遍
			long duration = engine.getDurationMs() > 0 ? engine.getDurationMs() : readFlv(f, -1);
			// For example, fraction 0.5 with a 60000 ms duration starts at the first audio tag
			// stamped 30000 ms or later.
			engine.setSource(f.length(), duration);
			readFlv(f, (long) (fraction * duration));
			return;
		}
		InputStream in = new FileInputStream(f);
		try {
			engine.setSource(f.length(), 0);
			// For example, fraction 0.25 of a 4000000-byte file skips 1000000 bytes; skip may
			// return fewer bytes than asked, hence the loop.
			long off = (long) (fraction * f.length());
			while (off > 0) {
				off -= in.skip(off);
			}
			engine.startDecoder(1002);
			copy(in, false);
		} finally {
			in.close();
		}
	}

	private void readHttp() throws IOException {
		long total = engine.getSourceSize();
		// total is 0 when the engine has no size yet, so the first request then starts at 0
		// without a Range header.
		long off = (long) (fraction * total);
		HttpURLConnection c = open(off);
		if (c == null) {
			return;
		}
		total = getTotal(c);
		// For example, with fraction 0.5, an unknown size and a server reporting 2000000, the
		// second request asks for "bytes=1000000-".
		if (fraction > 0 && off == 0 && total > 0) {
			// 不知道大小时先取一次, 再从位置开始取
			c.disconnect();
			off = (long) (fraction * total);
			c = open(off);
			if (c == null) {
				return;
			}
		}
		engine.setSource(total, 0);
		engine.startDecoder(1002);
		InputStream in = c.getInputStream();
		try {
			copy(in, true);
		} finally {
			in.close();
			c.disconnect();
		}
	}

	/** 连接, 出错时结束播放并返回 null */
	private HttpURLConnection open(long off) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(15000);
		c.setReadTimeout(15000);
		if (off > 0) {
			c.setRequestProperty("Range", "bytes=" + off + "-");
		}
		// Stored before getResponseCode so that stopThread can disconnect a connect that is still
		// blocking.
		conn = c;
		int code = c.getResponseCode();
		// 206 is the partial-content answer to a Range request.
		if (code != 200 && code != 206) {
			c.disconnect();
			engine.finish(code == 404 ? -8 : -1);
			return null;
		}
		return c;
	}

	/** 文件总长: Content-Range 的 "/总长", 或 Content-Length */
	private static long getTotal(HttpURLConnection c) {
		String range = c.getHeaderField("Content-Range");
		if (range != null && range.indexOf('/') > 0) {
			// For example, "bytes 1000000-1999999/2000000" yields 2000000.
			return CommUtils.convert2int(range.substring(range.indexOf('/') + 1));
		}
		// getContentLength returns -1 when the length is unknown, which becomes 0 here.
		return Math.max(c.getContentLength(), 0);
	}

	private void copy(InputStream in, boolean network) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		// Ends at end of stream or once stop is set.
		while (!stop && (n = in.read(buf)) > 0) {
			cache.write(buf, 0, n);
			if (network) {
				// Only network bytes are added to the engine's received count and pushed to the
				// UI.
				engine.m_capacity += n;
				engine.sendCapacityToUI(engine.m_capacity);
			}
		}
	}

	/**
	 * 读 flv 录音的音频 tag。seekMs < 0 时只扫描, 返回最后一个 tag 的时间 (即时长);
	 * 否则把 seekMs 之后的帧放进缓存: aac 帧同直播一样 data[0] 为要去掉的一个字节, mp3 帧为字节流。
	 */
	private long readFlv(File f, long seekMs) throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(f)));
		long last = 0;
		boolean configured = false;
		try {
			// Skips the 9-byte FLV header and the first 4-byte previous-tag-size field.
			in.skipBytes(13);
			while (!stop) {
				int type = in.read();
				if (type < 0) {
					break;
				}
				// Each tag holds a type byte, a 24-bit body size, a 24-bit timestamp plus an
				// extended byte carrying its top 8 bits, and then 3 stream-ID bytes.
				int size = in.readUnsignedShort() << 8 | in.readUnsignedByte();
				int ts = in.readUnsignedShort() << 8 | in.readUnsignedByte() | in.readUnsignedByte() << 24;
				in.skipBytes(3);
				byte[] body = new byte[size];
				in.readFully(body);
				// Skips the trailing previous-tag-size field.
				in.skipBytes(4);
				last = ts;
				// A scan only records timestamps; type 8 is audio, and a usable body needs the
				// sound header byte plus one more.
				if (seekMs < 0 || type != 8 || size < 2) {
					continue;
				}
				int format = (body[0] & 0xff) >> 4;
				// Sound format 10 is AAC, and packet type 0 is the AudioSpecificConfig, which is
				// read once to set up the AAC decoder; frames arriving before it are dropped.
				if (format == 10 && !configured && body[1] == 0 && size >= 4) {
					configured = true;
					// The sampling-frequency index spans the low 3 bits of body[2] and the top bit
					// of body[3]; the channel configuration is the next 4 bits.
					engine.aacSample_Index = (body[2] & 7) << 1 | (body[3] & 0xff) >> 7;
					engine.nChannels = (body[3] >> 3) & 0xf;
					engine.m_audioMode = 1001;
					engine.startDecoder(1001);
				} else if (format == 10 && configured && ts >= seekMs) {
					// Keeps the packet-type byte as data[0], the same layout live frames use.
					SolteTro_ItemPayload p = new SolteTro_ItemPayload();
					p.data = Arrays.copyOfRange(body, 1, size);
					cache.addPayload(p);
				} else if (format == 2 && ts >= seekMs) {
					// Format 2 is MP3; the sound header byte is dropped and the rest is written as
					// a byte stream.
					engine.m_audioMode = 1000;
					engine.startDecoder(1000);
					cache.write(body, 1, size - 1);
				}
			}
		} catch (EOFException e) {
			// 录音最后一帧可能不完整
		} finally {
			in.close();
		}
		return last;
	}
}
