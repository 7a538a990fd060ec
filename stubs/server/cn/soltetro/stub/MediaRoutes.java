// Stand-in server routes (see StubServer): the live streams and the audio files the catalogue points at.
package cn.soltetro.stub;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Live streams by the radio's "stream" kind, and the MP3 files of chapters and on-demand items. The audio is
 * generated here: MPEG-1 Layer III frames (32 kHz mono, 32 kbit/s) and ADTS AAC-LC frames (16 kHz mono) that
 * each carry one quantised spectral line, i.e. a steady tone, written with the few fixed Huffman codes that
 * takes (MP3 count1 table B; AAC codebook 1 and the scalefactor book, ISO 13818-3 / 14496-3).
 *
 * live/<id>.mp3      Shoutcast-style endless MP3 (icy-metaint), paced to real time after a 2 s burst
 * live/<id>.hls      HLS master playlist -> live/<id>/index.m3u8 (a sliding window of 1.024 s ADTS segments)
 * live/<id>.pls      PLS whose first entry is dead (404) and second the MP3 stream
 * live/<id>.m3u      M3U naming the MP3 stream
 * live/<id>.redirect 302 to the MP3 stream
 * live/<id>.wma      MMS-over-HTTP ASF header and one WMA2 packet (no decoder is served for it)
 * live/<id>.flv      FLV of AAC tags (about two seconds), after which the server closes the connection
 * live/<id>/broken.m3u8  the HLS media playlist with segments bad_<n>.aac, which are answered by a closed connection
 * media/chapter/<id>.mp3, media/aod/<id>.mp3  the catalogue's "seconds" of tone, with Range support
 */
class MediaRoutes {

	static final int MP3_FRAME = 144;
	static final int MP3_FRAME_MS = 36;
	static final int AAC_FRAMES_PER_SEGMENT = 16;
	static final String SEGMENT_SECONDS = "1.024";
	static final int METAINT = 2000;

	static void register(final StubServer s) {
		s.route("/live/", (req, res) -> {
			String name = req.path.substring("/live/".length());
			if (name.endsWith("/index.m3u8")) {
				res.send(200, "application/vnd.apple.mpegurl", mediaPlaylist().getBytes("utf-8"));
			} else if (name.endsWith("/broken.m3u8")) {
				res.send(200, "application/vnd.apple.mpegurl", mediaPlaylist().replace("seg_", "bad_").getBytes("utf-8"));
			} else if (name.contains("/bad_")) {
				res.exchange(); // no answer: the connection is closed
			} else if (name.endsWith(".flv")) {
				res.header("Connection", "close");
				res.send(200, "video/x-flv", flv());
			} else if (name.contains("/seg_") && name.endsWith(".aac")) {
				res.send(200, "audio/aac", aacSegment());
			} else if (name.endsWith(".mp3")) {
				liveMp3(res.exchange(), name);
			} else if (name.endsWith(".hls")) {
				String id = name.substring(0, name.length() - 4);
				res.send(200, "application/vnd.apple.mpegurl",
						("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=16000\n" + id + "/index.m3u8\n").getBytes("utf-8"));
			} else if (name.endsWith(".pls")) {
				String id = name.substring(0, name.length() - 4);
				String pls = "[playlist]\nNumberOfEntries=2\nFile1=" + req.base + "live/gone/" + id + ".none\nTitle1=" + id
						+ "\nFile2=" + req.base + "live/" + id + ".mp3\nTitle2=" + id + "\nVersion=2\n";
				res.send(200, "audio/x-scpls", pls.getBytes("utf-8"));
			} else if (name.endsWith(".m3u")) {
				String id = name.substring(0, name.length() - 4);
				res.send(200, "audio/x-mpegurl", (req.base + "live/" + id + ".mp3\n").getBytes("utf-8"));
			} else if (name.endsWith(".redirect")) {
				res.header("Location", req.base + "live/" + name.substring(0, name.length() - 9) + ".mp3");
				res.send(302, "text/plain", new byte[0]);
			} else if (name.endsWith(".wma")) {
				res.send(200, "application/x-mms-framed", wma());
			} else {
				res.send(404, "text/plain", "no such stream".getBytes());
			}
		});
		s.route("/media/", (req, res) -> {
			String[] parts = req.path.substring("/media/".length()).split("/");
			if (parts.length != 2 || !parts[1].endsWith(".mp3")) {
				res.send(404, "text/plain", "not found".getBytes());
				return;
			}
			String id = parts[1].substring(0, parts[1].length() - 4);
			JSONObject item = CatalogRoutes.find(s.catalog, "chapter".equals(parts[0]) ? "chapters" : "aods", id);
			byte[] file = mp3(frames(item.getInt("seconds")));
			java.util.List<String> ranges = req.headers.get("Range");
			String range = ranges == null ? null : ranges.get(0);
			int from = 0;
			if (range != null && range.startsWith("bytes=")) {
				from = Integer.parseInt(range.substring(6, range.indexOf('-')));
			}
			if (from >= file.length) {
				res.header("Content-Range", "bytes */" + file.length);
				res.send(416, "text/plain", new byte[0]);
			} else if (range != null) {
				res.header("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
				res.header("Accept-Ranges", "bytes");
				res.send(206, "audio/mpeg", Arrays.copyOfRange(file, from, file.length));
			} else {
				res.header("Accept-Ranges", "bytes");
				res.send(200, "audio/mpeg", file);
			}
		});
	}

	/** How many MP3 frames a file of these seconds has */
	static int frames(int seconds) {
		return (seconds * 1000 + MP3_FRAME_MS - 1) / MP3_FRAME_MS;
	}

	/** The play address of a radio: live/<id>.<kind> */
	static String streamUrl(JSONObject radio, String base) throws JSONException {
		return base + "live/" + radio.getString("id") + "." + radio.getString("stream");
	}

	// ---------------------------------------------------------------- live streams

	/** Endless: no chunked coding (the player reads the raw socket), so a length that never runs out. */
	private static OutputStream endless(HttpExchange ex, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, Long.MAX_VALUE);
		return ex.getResponseBody();
	}

	private static void liveMp3(HttpExchange ex, String name) throws IOException {
		ex.getResponseHeaders().set("icy-metaint", String.valueOf(METAINT));
		ex.getResponseHeaders().set("icy-br", "32");
		OutputStream out = endless(ex, "audio/mpeg");
		byte[] frames = mp3(1); // every frame is the same
		byte[] title = ("StreamTitle='" + name + "';").getBytes("utf-8");
		int pos = 0;
		long start = System.currentTimeMillis();
		long sent = 0;
		try {
			for (int block = 0; block < 20000; block++) {
				byte[] chunk = new byte[METAINT];
				for (int i = 0; i < METAINT; i++) {
					chunk[i] = frames[pos];
					pos = (pos + 1) % frames.length;
				}
				out.write(chunk);
				// metadata: the title once, empty blocks after that
				int n = block == 0 ? (title.length + 15) / 16 : 0;
				out.write(n);
				out.write(Arrays.copyOf(title, n * 16));
				out.flush();
				sent += METAINT * 8 / 32;
				long ahead = sent - 2000 - (System.currentTimeMillis() - start);
				if (ahead > 0) {
					Thread.sleep(ahead);
				}
			}
		} catch (IOException | InterruptedException e) {
			// the player went away
		}
	}

	private static String mediaPlaylist() {
		long seq = System.currentTimeMillis() / 1024;
		StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:")
				.append(seq - 2).append('\n');
		for (long n = seq - 2; n <= seq; n++) {
			sb.append("#EXTINF:").append(SEGMENT_SECONDS).append(",\nseg_").append(n).append(".aac\n");
		}
		return sb.toString();
	}

	/** The ASF header and one data packet: enough for the player to read the stream's format, WMA2, and stop. */
	private static byte[] wma() {
		byte[] h = mmsh('H', asfHeader(200)), d = mmsh('D', asfPacket(200));
		byte[] b = Arrays.copyOf(h, h.length + d.length);
		System.arraycopy(d, 0, b, h.length, d.length);
		return b;
	}

	/** FLV header, a script tag, the AAC sequence header (AAC-LC 16 kHz mono) and 32 raw AAC frames (2.048 s). */
	private static byte[] flv() {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(new byte[] { 'F', 'L', 'V', 1, 4 }, 0, 5); // version 1, audio only
		be(b, 9, 4);
		be(b, 0, 4);
		flvTag(b, 0x12, 0, new byte[] { 5 });
		flvTag(b, 8, 0, new byte[] { (byte) 0xAF, 0, 0x14, 0x08 });
		byte[] f = aacFrame();
		byte[] body = Arrays.copyOfRange(f, 5, f.length); // AF 01, then the frame without its 7-byte ADTS header
		body[0] = (byte) 0xAF;
		body[1] = 1;
		for (int i = 0; i < 2 * AAC_FRAMES_PER_SEGMENT; i++) {
			flvTag(b, 8, i * 64, body);
		}
		return b.toByteArray();
	}

	private static void flvTag(ByteArrayOutputStream b, int type, int ms, byte[] body) {
		b.write(type);
		be(b, body.length, 3);
		be(b, ms, 3);
		b.write(0);
		be(b, 0, 3);
		b.write(body, 0, body.length);
		be(b, 11 + body.length, 4);
	}

	private static void be(ByteArrayOutputStream b, long v, int n) {
		for (int i = n - 1; i >= 0; i--) {
			b.write((int) (v >> (8 * i)) & 0xff);
		}
	}

	private static byte[] mmsh(char type, byte[] body) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write('$');
		b.write(type);
		le(b, body.length, 2);
		b.write(body, 0, body.length);
		return b.toByteArray();
	}

	/** ASF header object holding file properties (packet size) and one WMA2 audio stream. */
	static byte[] asfHeader(int packetSize) {
		ByteArrayOutputStream fp = new ByteArrayOutputStream();
		guid(fp, "8CABDCA1-A947-11CF-8EE4-00C00C205365");
		le(fp, 104, 8);
		guid(fp, "11111111-1111-1111-1111-111111111111");
		le(fp, 0, 8 * 6);
		le(fp, 1, 4);
		le(fp, packetSize, 4);
		le(fp, packetSize, 4);
		le(fp, 16000, 4);
		ByteArrayOutputStream sp = new ByteArrayOutputStream();
		guid(sp, "B7DC0791-A9B7-11CF-8EE6-00C00C205365");
		le(sp, 78 + 28, 8);
		guid(sp, "F8699E40-5B4D-11CF-A8FD-00805F5C442B");
		guid(sp, "20FB5700-5B55-11CF-A8FD-00805F5C442B");
		le(sp, 0, 8);
		le(sp, 28, 4);
		le(sp, 0, 4);
		le(sp, 1, 2);
		le(sp, 0, 4);
		int[][] wave = { { 0x161, 2 }, { 1, 2 }, { 16000, 4 }, { 2000, 4 }, { 742, 2 }, { 16, 2 }, { 10, 2 },
				{ 2048, 4 }, { 0x17, 2 }, { 0, 4 } };
		for (int[] w : wave) {
			le(sp, w[0], w[1]);
		}
		ByteArrayOutputStream h = new ByteArrayOutputStream();
		guid(h, "75B22630-668E-11CF-A6D9-00AA0062CE6C");
		le(h, 30 + fp.size() + sp.size(), 8);
		le(h, 2, 4);
		h.write(1);
		h.write(2);
		h.write(fp.toByteArray(), 0, fp.size());
		h.write(sp.toByteArray(), 0, sp.size());
		return h.toByteArray();
	}

	/** One ASF data packet: error correction 82 00 00, one payload of stream 1 filling the packet. */
	static byte[] asfPacket(int size) {
		ByteArrayOutputStream p = new ByteArrayOutputStream();
		p.write(0x82);
		p.write(0);
		p.write(0);
		p.write(0x00);
		p.write(0x5D);
		le(p, 0, 4);
		le(p, 100, 2);
		p.write(0x81);
		p.write(0);
		le(p, 0, 4);
		p.write(8);
		le(p, size - 26, 4);
		le(p, 0, 4);
		for (int i = p.size(); i < size; i++) {
			p.write(0x11);
		}
		return p.toByteArray();
	}

	private static void guid(ByteArrayOutputStream b, String s) {
		String h = s.replace("-", "");
		int[] order = { 3, 2, 1, 0, 5, 4, 7, 6, 8, 9, 10, 11, 12, 13, 14, 15 };
		for (int i : order) {
			b.write(Integer.parseInt(h.substring(i * 2, i * 2 + 2), 16));
		}
	}

	private static void le(ByteArrayOutputStream b, long v, int n) {
		for (int i = 0; i < n; i++) {
			b.write((int) (v >> (8 * i)) & 0xff);
		}
	}

	// ---------------------------------------------------------------- generated audio

	/** Writes bits most significant first. */
	static class Bits {
		final byte[] buf;
		int pos = 0;

		Bits(int bytes) {
			buf = new byte[bytes];
		}

		void put(int value, int n) {
			for (int i = n - 1; i >= 0; i--) {
				if ((value >> i & 1) != 0) {
					buf[pos >> 3] |= 0x80 >> (pos & 7);
				}
				pos++;
			}
		}
	}

	/**
	 * MPEG-1 Layer III, 32 kHz, 32 kbit/s, mono, no CRC: 144-byte frames. Each granule has no scalefactor bits,
	 * no big values, and a count1 region (table B: 4-bit codes, the inverse of the quadruple) with a single +1
	 * at spectral line 15 (about 430 Hz).
	 */
	static byte[] mp3(int frames) {
		byte[] out = new byte[frames * MP3_FRAME];
		Bits f = new Bits(MP3_FRAME);
		f.put(0xFFFB18C0, 32);
		f.put(0, 9 + 5 + 4);
		for (int gr = 0; gr < 2; gr++) {
			f.put(17, 12); // part2_3_length
			f.put(0, 9); // big_values
			f.put(200, 8); // global_gain
			f.put(0, 4 + 1 + 15 + 4 + 3 + 1 + 1); // scalefac_compress .. scalefac_scale
			f.put(1, 1); // count1table_select: table B
		}
		for (int gr = 0; gr < 2; gr++) {
			f.put(0xFFF, 12); // three zero quadruples
			f.put(0xE, 4); // (0,0,0,1)
			f.put(0, 1); // sign +
		}
		for (int i = 0; i < frames; i++) {
			System.arraycopy(f.buf, 0, out, i * MP3_FRAME, MP3_FRAME);
		}
		return out;
	}

	/**
	 * One ADTS AAC-LC frame, 16 kHz mono: a single channel element, long window, max_sfb 7 in two sections
	 * (zero book for bands 0-5, book 1 for band 6), the band's scalefactor equal to global_gain (code "0"),
	 * and spectral line 48 set to +1 (code "10000"; the zero quadruple is "0"), about 380 Hz; 32 bytes in all.
	 */
	static byte[] aacFrame() {
		Bits r = new Bits(25);
		r.put(0, 3 + 4); // SCE, tag 0
		r.put(190, 8); // global_gain
		r.put(0, 1 + 2 + 1); // ics_reserved_bit, ONLY_LONG_SEQUENCE, window_shape
		r.put(7, 6); // max_sfb
		r.put(0, 1); // predictor_data_present
		r.put(0, 4);
		r.put(6, 5); // section: zero book, 6 bands
		r.put(1, 4);
		r.put(1, 5); // section: book 1, 1 band
		r.put(0, 1); // scalefactor difference 0
		r.put(0, 3); // pulse, tns, gain control
		r.put(0x10, 5); // (1,0,0,0)
		r.put(0, 1); // (0,0,0,0)
		r.put(7, 3); // END
		// zero bytes after END keep each frame above the 16 bytes below which the player drops a frame
		int len = 32;
		byte[] f = new byte[len];
		f[0] = (byte) 0xFF;
		f[1] = (byte) 0xF1;
		f[2] = (byte) (1 << 6 | 8 << 2);
		f[3] = (byte) (1 << 6 | len >> 11);
		f[4] = (byte) (len >> 3);
		f[5] = (byte) ((len & 7) << 5 | 0x1F);
		f[6] = (byte) 0xFC;
		System.arraycopy(r.buf, 0, f, 7, len - 7);
		return f;
	}

	static byte[] aacSegment() {
		byte[] frame = aacFrame();
		byte[] seg = new byte[frame.length * AAC_FRAMES_PER_SEGMENT];
		for (int i = 0; i < AAC_FRAMES_PER_SEGMENT; i++) {
			System.arraycopy(frame, 0, seg, i * frame.length, frame.length);
		}
		return seg;
	}
}
