/*
 * Passes audio from a receiving thread to a decoding thread through two queues, one of byte arrays
 * and one of whole frames, guarded by the object's monitor. Writers block while a queue is at its
 * limit. Readers block while it is empty and the cache is neither closed nor aborted. abort
 * releases both sides at once.
 */
package cn.soltetro.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

import cn.soltetro.pad.bean.SolteTro_ItemPayload;

/**
 * 下载缓存: 接收线程放入 mp3 字节流 (addBuffer) 或整帧数据 (addPayload), 解码线程取出。
 * 缓存满时放入方等待, 空时取出方等待; close 之后取完即结束, abort 立即结束。
 */
public class DownloadCacheMgr {
	private static final int MAX_BYTES = 256 * 1024;
	private static final int MAX_PAYLOADS = 400;

	private final LinkedList<byte[]> buffers = new LinkedList<byte[]>();
	private final LinkedList<SolteTro_ItemPayload> payloads = new LinkedList<SolteTro_ItemPayload>();
	private int bytes = 0;
	/**
	 * Read position inside the first array; bytes counts what remains unread across all arrays.
	 */
	private int headPos = 0;
	private boolean closed = false;
	private boolean aborted = false;

	/** mp3 字节流 (shoutcast、文件) */
	public void addBuffer(SolteTro_ItemPayload payload) {
		write(payload.data, 0, payload.getLen());
	}

	public synchronized void write(byte[] data, int off, int len) {
		// The limit is checked before adding, so one large write can push bytes past 256 KB.
		while (bytes >= MAX_BYTES && !aborted) {
			waitQuietly();
		}
		if (aborted || len <= 0) {
			return;
		}
		// Copied so the caller can reuse its buffer.
		byte[] copy = new byte[len];
		System.arraycopy(data, off, copy, 0, len);
		buffers.add(copy);
		bytes += len;
		notifyAll();
	}

	/** 整帧数据 (aac) */
	public synchronized void addPayload(SolteTro_ItemPayload payload) {
		while (payloads.size() >= MAX_PAYLOADS && !aborted) {
			waitQuietly();
		}
		if (!aborted) {
			payloads.add(payload);
			notifyAll();
		}
	}

	/** 取一帧, 没有更多时返回 null */
	public synchronized SolteTro_ItemPayload takePayload() {
		while (payloads.isEmpty() && !closed && !aborted) {
			waitQuietly();
		}
		// After close the remaining frames are still handed out; null means the cache is empty and
		// closed, or aborted.
		if (aborted || payloads.isEmpty()) {
			return null;
		}
		SolteTro_ItemPayload p = payloads.removeFirst();
		notifyAll();
		return p;
	}

	synchronized int read(byte[] b, int off, int len) {
		while (bytes == 0 && !closed && !aborted) {
			waitQuietly();
		}
		if (aborted || bytes == 0) {
			return -1;
		}
		int n = 0;
		// For example, with arrays of 3000 and 5000 bytes and len 4000, all of the first array is
		// copied and removed, then 1000 bytes of the second, leaving headPos 1000 and bytes 4000.
		while (n < len && !buffers.isEmpty()) {
			byte[] head = buffers.getFirst();
			int c = Math.min(len - n, head.length - headPos);
			System.arraycopy(head, headPos, b, off + n, c);
			n += c;
			headPos += c;
			if (headPos == head.length) {
				buffers.removeFirst();
				headPos = 0;
			}
		}
		bytes -= n;
		notifyAll();
		return n;
	}

	/** 数据已全部放入 */
	public synchronized void close() {
		closed = true;
		notifyAll();
	}

	/** 停止: 两边都不再等待 */
	public synchronized void abort() {
		aborted = true;
		notifyAll();
	}

	public InputStream getInputStream() {
		return new InputStream() {
			private final byte[] one = new byte[1];

			@Override
			public int read() throws IOException {
				// Masks the byte so the value lies in 0–255, as InputStream requires.
				return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				// A zero-length read returns 0 without waiting, per the InputStream contract.
				return len == 0 ? 0 : DownloadCacheMgr.this.read(b, off, len);
			}
		};
	}

	private void waitQuietly() {
		try {
			// Timed, so waiters recheck their conditions at least every 200 ms.
			wait(200);
		} catch (InterruptedException e) {
			// Interruption aborts the cache, releasing both sides.
			aborted = true;
		}
	}
}
