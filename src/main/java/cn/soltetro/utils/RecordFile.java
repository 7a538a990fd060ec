/*
 * Writes a recording to a file as bytes arrive from the receive thread. Raw bytes go through
 * writeFile(byte[]) and writeFile(int). Framed audio goes through the four-argument writeFile,
 * which writes the file header and the engine's configuration bytes once, then one tag per call.
 * All public methods are synchronized, so writes and close never interleave. After close(), or
 * after any write error, out is null and every later write does nothing.
 */
package cn.soltetro.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 录音文件: 接收线程把收到的数据写进来。mp3 字节流原样保存; flv/hls 的音频帧存为 flv 文件
 * (flv 头 + 引擎的 aac 配置帧 flvRealFile + 每帧一个音频 tag)。
 */
public class RecordFile {
	private final PlaybackEngine engine;
	private OutputStream out;
	/**
	 * Set by the first tag write, so the header and flvRealFile are written exactly once per file.
	 */
	private boolean flvStarted = false;
	/**
	 * Running tag time. Each tag is stamped with the value from before its own timeStamp is added.
	 */
	private long flvTime = 0;

	public RecordFile(File file, PlaybackEngine engine) throws IOException {
		this.engine = engine;
		file.getParentFile().mkdirs();
		// FileOutputStream truncates an existing file, so reusing a path overwrites the earlier
		// recording.
		out = new BufferedOutputStream(new FileOutputStream(file));
	}

	public synchronized boolean isRecord() {
		return out != null;
	}

	public synchronized void writeFile(byte[] data) {
		write(data, 0, data.length);
	}

	public synchronized void writeFile(int b) {
		// Only the low 8 bits of b are kept.
		write(new byte[] { (byte) b }, 0, 1);
	}

	/** 一个 flv 音频 tag: 正文为 firstBodyByte 加 data, 共 tagDataSize 字节 */
	public synchronized void writeFile(byte[] data, int tagDataSize, int firstBodyByte, int timeStamp) {
		if (!flvStarted) {
			flvStarted = true;
			// The fixed 13-byte file header, written before the first tag only.
			write(new byte[] { 'F', 'L', 'V', 1, 4, 0, 0, 0, 9, 0, 0, 0, 0 }, 0, 13);
			if (engine.flvRealFile != null) {
				write(engine.flvRealFile, 0, engine.flvRealFile.length);
			}
		}
		byte[] h = new byte[12];
		h[0] = 8;
		// The header layout is: byte 0 type, bytes 1-3 size big-endian, bytes 4-6 low 24 bits of
		// time, byte 7 high bits of time, bytes 8-10 zero, byte 11 the first body byte. For
		// example, tagDataSize 100 gives size bytes 00 00 64.
		putInt(h, 1, tagDataSize, 3);
		putInt(h, 4, (int) flvTime, 3);
		h[7] = (byte) (flvTime >> 24);
		h[11] = (byte) firstBodyByte;
		write(h, 0, h.length);
		// Body bytes after the first one. The count is capped at tagDataSize-1 so the body matches
		// the declared size when data is long enough.
		write(data, 0, Math.min(data.length, tagDataSize - 1));
		byte[] prev = new byte[4];
		// Trailing tag length is the 11 header bytes plus the body. For example, 100 gives 111,
		// written as 00 00 00 6F.
		putInt(prev, 0, tagDataSize + 11, 4);
		write(prev, 0, 4);
		// A negative timeStamp adds nothing. For example, three frames of 23 are stamped 0, 23 and
		// 46.
		flvTime += Math.max(timeStamp, 0);
	}

	public synchronized void close() {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				LogUtils.PST(e);
			}
			// Nulling out makes close idempotent and turns isRecord() false.
			out = null;
		}
	}

	private void write(byte[] b, int off, int len) {
		if (out == null) {
			return;
		}
		try {
			out.write(b, off, len);
		} catch (IOException e) {
			LogUtils.PST(e);
			// A failed write closes the file, so the rest of the recording is dropped silently.
			close();
		}
	}

	/**
	 * Writes the low n bytes of v big-endian at off. For example, putInt(b, 1, 300, 3) gives 00 01
	 * 2C.
	 */
	static void putInt(byte[] b, int off, int v, int n) {
		for (int i = n - 1; i >= 0; i--) {
			b[off + i] = (byte) v;
			v >>= 8;
		}
	}
}
